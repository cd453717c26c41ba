package com.alvovan.videokit;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.alvovan.R;
import com.alvovan.util.ActivityUtils;

/**
 * The privacy policy: the text of R.string.screen_privacy_policy_text.
 */
public class AlvovanPrivacyPolicyActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_page_activity);
        ActivityUtils.setupActionBar(this, R.string.screen_privacy_policy);
        ((TextView) findViewById(R.id.text_page_text)).setText(R.string.screen_privacy_policy_text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
