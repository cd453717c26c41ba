package com.alvovan.videokit;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.alvovan.R;
import com.alvovan.util.ActivityUtils;

/**
 * The manual: the text of R.string.screen_manual_text.
 */
public class AlvovanManualActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_page_activity);
        ActivityUtils.setupActionBar(this, R.string.screen_manual);
        ((TextView) findViewById(R.id.text_page_text)).setText(R.string.screen_manual_text);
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
