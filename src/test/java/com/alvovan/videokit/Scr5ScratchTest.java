package com.alvovan.videokit;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import com.alvovan.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Scr5ScratchTest {
    @Test
    public void inflate() {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        int[] ids = {R.layout.image_add_music_activity, R.layout.alvovan_audio_result_activity, R.layout.split_activity_main, R.layout.video_reverse_activity};
        for (int id : ids) {
            System.out.println("== " + a.getResources().getResourceEntryName(id));
            System.out.flush();
            LayoutInflater.from(a).inflate(id, null);
            System.out.flush();
        }
        System.out.println("== setTitle"); System.out.flush();
        a.getSupportActionBar().setTitle(R.string.ADD_MUSIC);
        System.out.println("== done"); System.out.flush();
    }
}
