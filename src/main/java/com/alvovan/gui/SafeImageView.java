package com.alvovan.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alvovan.util.AppLog;

/**
 * An ImageView for thumbnails whose bitmaps the image cache may recycle while they are still
 * shown. Once an image has been loaded, a recycled bitmap is not drawn; in safe mode any other
 * failure while drawing is logged instead of ending the app.
 */
public class SafeImageView extends ImageView {

    private boolean safeMode = false;
    private boolean imageLoaded = false;

    public SafeImageView(Context context) {
        super(context);
    }

    public SafeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSafeMode(boolean safeMode) {
        this.safeMode = safeMode;
    }

    public void setImageLoaded(boolean imageLoaded) {
        this.imageLoaded = imageLoaded;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final Drawable drawable = getDrawable();
        if (imageLoaded && drawable instanceof BitmapDrawable) {
            final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && bitmap.isRecycled()) {
                return;
            }
        }
        if (safeMode) {
            try {
                super.onDraw(canvas);
            } catch (RuntimeException e) {
                AppLog.warn("SafeImageView.onDraw: " + e);
            }
        } else {
            super.onDraw(canvas);
        }
    }
}
