/*
 * Shows one text page. onCreate puts the title from titleId into the action bar and the text from
 * textId into the page. The home button closes the screen.
 */
package com.alvovan.videokit;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.alvovan.R;
import com.alvovan.util.ActivityUtils;

/**
 * The manual: the text of R.string.screen_manual_text. Other text pages set their title and text.
 */
public class AlvovanManualActivity extends AppCompatActivity {

    /**
     * A subclass changes these two in its constructor, which runs before onCreate reads them.
     */
    protected int titleId = R.string.screen_manual;
    protected int textId = R.string.screen_manual_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_page_activity);
        ActivityUtils.setupActionBar(this, titleId);
        ((TextView) findViewById(R.id.text_page_text)).setText(textId);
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
