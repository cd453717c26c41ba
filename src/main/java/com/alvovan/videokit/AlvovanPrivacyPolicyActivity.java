package com.alvovan.videokit;

import com.alvovan.R;

/**
 * The privacy policy: the text of R.string.screen_privacy_policy_text, on the manual's page.
 */
public class AlvovanPrivacyPolicyActivity extends AlvovanManualActivity {

    public AlvovanPrivacyPolicyActivity() {
        titleId = R.string.screen_privacy_policy;
        textId = R.string.screen_privacy_policy_text;
    }
}
