package com.alvovan.videokit;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.alvovan.R;
import com.alvovan.util.AppLog;

/**
 * Asks whether to delete the audio items whose media ids the "items" extra holds, with the
 * "description" extra as the question; yes deletes them (files and media store rows) and answers
 * RESULT_OK, anything else RESULT_CANCELED.
 */
public class DeleteItems extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.info("DeleteItems.onCreate");
        super.onCreate(savedInstanceState);
        final int[] items = getIntent().getIntArrayExtra("items");
        setResult(RESULT_CANCELED);
        new AlertDialog.Builder(this)
                .setMessage(getIntent().getStringExtra("description"))
                .setPositiveButton(R.string.DELETE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (items != null) {
                            MusicUtils.deleteTracks(DeleteItems.this, items);
                            setResult(RESULT_OK);
                        }
                    }
                })
                .setNegativeButton(R.string.CANCEL, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
