/*
 * Pages through pictures given by path. onCreate reads the flags and paths from the extras and
 * gives the ViewPager an adapter that decodes each picture when its page is made. The menu shows
 * delete and save as the flags allow. Delete removes the current path from the list, at once for
 * grabbed frames or after the confirmation dialog calls back; the pager then rebuilds its pages,
 * or the screen closes when none are left. Save copies the current picture to the output folder
 * and has it scanned.
 */
package com.alvovan.videokit;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvovan.R;
import com.alvovan.gui.dialogs.ImageDeletionConfirmationDialogFragment;
import com.alvovan.util.ActivityUtils;
import com.alvovan.util.AppLog;
import com.alvovan.util.FileUtils;
import com.alvovan.util.ImageSelection;
import com.alvovan.util.MediaScanner;
import com.alvovan.util.UiUtils;
import com.alvovan.util.ZoomOutPageTransformer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows the pictures the extras name ("ImageCount", "img_0"...), one page each. The delete and
 * save items are there when "m_bDeleteMenuButtonExist" and "m_bSaveMenuButtonExist" say so;
 * grabbed frames ("bIsForGrabbedFrames") are plain files, the other pictures the media store's.
 */
public class ViewImageActivity extends AppCompatActivity
        implements ImageDeletionConfirmationDialogFragment.DeletionListener {

    /**
     * Holds the pages in order; a page's position is its index here, so removing the current index
     * removes that page.
     */
    private final List<String> imagePaths = new ArrayList<>();
    private boolean forGrabbedFrames = false;
    private boolean deleteItemShown = false;
    private boolean saveItemShown = false;
    private ViewPager pager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.info("ViewImageActivity.onCreate");
        super.onCreate(savedInstanceState);
        UiUtils.applyWindowSettings(this);
        setContentView(R.layout.view_image_activity);
        ActivityUtils.setupActionBar(this, 0);

        Bundle extras = getIntent().getExtras();
        // Missing flags give a plain viewer: no delete item, no save item, and media-store
        // pictures.
        forGrabbedFrames = extras.getBoolean("bIsForGrabbedFrames", false);
        deleteItemShown = extras.getBoolean("m_bDeleteMenuButtonExist", false);
        saveItemShown = extras.getBoolean("m_bSaveMenuButtonExist", false);
        int count = extras.getInt("ImageCount", 0);
        for (int i = 0; i < count; i++) {
            // Keys run from img_0 to img_(count-1), so with count 3 they are img_0, img_1 and
            // img_2; Locale.US keeps the digits ASCII in every locale.
            imagePaths.add(extras.getString(String.format(Locale.US, "img_%d", i)));
        }

        pager = (ViewPager) findViewById(R.id.view_image_pager);
        pager.setPageTransformer(true, new ZoomOutPageTransformer());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imagePaths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's object is its own ImageView, as instantiateItem returns it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ViewImageActivity.this);
                // The picture is decoded for the longer screen side, for example 1920 on a 1080 by
                // 1920 screen.
                imageView.setImageBitmap(UiUtils.decodeSampledBitmap(new File(imagePaths.get(position)),
                        Math.max(getResources().getDisplayMetrics().widthPixels,
                                getResources().getDisplayMetrics().heightPixels)));
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // pages are made again after a deletion
                return POSITION_NONE;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_image_menu, menu);
        menu.findItem(R.id.option_delete_image).setVisible(deleteItemShown);
        menu.findItem(R.id.option_save_image).setVisible(saveItemShown);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // With no pictures there is no current page to index, so only the up item is handled.
        if (imagePaths.isEmpty()) {
            return super.onOptionsItemSelected(item);
        }
        String path = imagePaths.get(pager.getCurrentItem());
        switch (item.getItemId()) {
            case R.id.option_delete_image:
                if (forGrabbedFrames) {
                    FileUtils.deleteFile(path);
                    // Frames are removed without asking and then take the same path as a confirmed
                    // deletion.
                    onImageDeleted(null);
                } else {
                    ImageInfo image = ImageManager.getInstance(this).getImageFromUri(Uri.fromFile(new File(path)), false);
                    // The dialog reports back through the deletion listener methods below, which
                    // drop the current page.
                    ImageDeletionConfirmationDialogFragment.newInstance(new ImageSelection(image), true).showDialog(this);
                }
                break;
            case R.id.option_save_image:
                // kept in the output folder, where the media store finds it
                String savedPath = AppDirectories.getInstance().getOutputDirectory() + "/" + new File(path).getName();
                // When the copy fails, nothing is scanned and no message is shown.
                if (FileUtils.copyFile(path, savedPath)) {
                    new MediaScanner(getApplicationContext()).scanFile(savedPath);
                    UiUtils.showMessage(this, getString(R.string.screen_picture_saved) + " " + savedPath);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The picture shown is gone; with none left the screen closes.
     */
    @Override
    public void onImageDeleted(ImageInfo entry) {
        // The current page is removed whatever entry is passed; grabbed frames pass null.
        imagePaths.remove(pager.getCurrentItem());
        if (imagePaths.isEmpty()) {
            finish();
        } else {
            // getItemPosition returns POSITION_NONE, so every page is made again from the
            // shortened list.
            pager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onImagesDeleted(List<ImageInfo> entries) {
        // One call removes one page, the current one, however many entries are listed.
        onImageDeleted(null);
    }
}
