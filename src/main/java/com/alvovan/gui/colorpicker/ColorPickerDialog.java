/*
 * A colour-picking AlertDialog whose content is one custom view that holds the colour as hue,
 * saturation, value and a separate alpha, and draws every part from those four fields on each
 * onDraw. onMeasure derives the height from the width, and onSizeChanged lays out the square, the
 * hue bar, the optional alpha bar and the preview strip with the same arithmetic. A touch that
 * goes down in one of the parts selects it in dragging, and each later move, up or cancel passes
 * through pick, which maps the position onto that part's field and redraws. getColor packs the
 * four fields into an ARGB int.
 */
package com.alvovan.gui.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A dialog for picking a colour: saturation and brightness in a square, the hue in a bar beside
 * it and, if shown, the opacity in a bar below. A strip at the bottom compares the colour the
 * dialog was opened with to the one picked. The buttons are added by the caller with setButton;
 * getColor gives the colour picked.
 */
public class ColorPickerDialog extends AlertDialog {

    private final PickerView pickerView;

    /**
     * The colour it is opened with stays in the view for the left half of the preview strip.
     */
    public ColorPickerDialog(Activity activity, int initialColor) {
        super(activity);
        pickerView = new PickerView(activity, initialColor);
        setView(pickerView);
    }

    /**
     * Hiding the slider also makes the colour fully opaque, so getColor drops any translucency of
     * the initial colour.
     */
    public void setAlphaSliderVisible(boolean visible) {
        pickerView.setAlphaSliderVisible(visible);
    }

    public int getColor() {
        return pickerView.getColor();
    }

    private static class PickerView extends View {
        private static final int[] HUE_COLORS = {
                0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

        private final int initialColor;
        // hue 0..360 from the bottom of the hue bar to its top (red, yellow, green, cyan, blue,
        // magenta, red), saturation and value 0..1
        private float hue;
        private float saturation;
        private float value;
        private int alpha;
        private boolean alphaSliderVisible = true;

        private final RectF squareRect = new RectF();
        private final RectF hueRect = new RectF();
        private final RectF alphaRect = new RectF();
        private final RectF previewRect = new RectF();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float spacing;
        private final float barSize;
        // the part being dragged: 0 none, 1 square, 2 hue, 3 alpha
        private int dragging = 0;

        /**
         * HSV carries no opacity, so alpha is read separately from the initial colour.
         */
        PickerView(Context context, int initialColor) {
            super(context);
            this.initialColor = initialColor;
            final float[] hsv = new float[3];
            Color.colorToHSV(initialColor, hsv);
            hue = hsv[0];
            saturation = hsv[1];
            value = hsv[2];
            alpha = Color.alpha(initialColor);
            spacing = dp(12);
            barSize = dp(28);
            markerPaint.setStyle(Paint.Style.STROKE);
            markerPaint.setStrokeWidth(dp(2));
            markerPaint.setColor(Color.WHITE);
        }

        void setAlphaSliderVisible(boolean visible) {
            alphaSliderVisible = visible;
            if (!visible) {
                alpha = 255;
            }
            requestLayout();
            invalidate();
        }

        /**
         * For example, hue 0, saturation 1, value 1 and alpha 255 give opaque red, 0xFFFF0000.
         */
        int getColor() {
            return Color.HSVToColor(alpha, new float[] {hue, saturation, value});
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Without an exact width from the parent, 300dp is used. At density 1 that is 300 px:
            // the square is 300 - 36 - 28 = 236, and the height is 12 + 236 + 12 + 28 + 12 = 300,
            // or 340 with the alpha bar.
            final int width = getDefaultSize((int) dp(300), widthMeasureSpec);
            // the square is as high as it is wide, then the bars below it
            final float squareSize = width - 3 * spacing - barSize;
            float height = spacing + squareSize + spacing + barSize + spacing;
            if (alphaSliderVisible) {
                height += barSize + spacing;
            }
            // resolveSize keeps the height within any limit the parent sets.
            setMeasuredDimension(width, resolveSize((int) height, heightMeasureSpec));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // This repeats the onMeasure formula. The hue bar then spans from squareRect.right +
            // spacing to w - spacing, which is exactly barSize wide.
            final float squareSize = w - 3 * spacing - barSize;
            squareRect.set(spacing, spacing, spacing + squareSize, spacing + squareSize);
            hueRect.set(squareRect.right + spacing, squareRect.top, w - spacing, squareRect.bottom);
            float top = squareRect.bottom + spacing;
            if (alphaSliderVisible) {
                alphaRect.set(spacing, top, w - spacing, top + barSize);
                top += barSize + spacing;
            } else {
                // An empty rectangle contains no point, and onTouchEvent also checks the flag
                // before testing it.
                alphaRect.setEmpty();
            }
            previewRect.set(spacing, top, w - spacing, top + barSize);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // This is the colour at full saturation and brightness, shown at the square's
            // top-right corner.
            final int hueColor = Color.HSVToColor(new float[] {hue, 1f, 1f});

            // saturation from left to right, brightness from bottom to top
            final Shader valueShader = new LinearGradient(squareRect.left, squareRect.top,
                    squareRect.left, squareRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
            final Shader saturationShader = new LinearGradient(squareRect.left, squareRect.top,
                    squareRect.right, squareRect.top, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
            // Multiplying the white-to-black vertical gradient by the white-to-hue horizontal one
            // gives white at the top left, the pure hue at the top right and black along the
            // bottom.
            paint.setShader(new ComposeShader(valueShader, saturationShader, PorterDuff.Mode.MULTIPLY));
            canvas.drawRect(squareRect, paint);
            // For example, saturation 0.5 and value 0.25 on a 200 px square put the marker 100 px
            // right of the left edge and 150 px below the top.
            canvas.drawCircle(squareRect.left + saturation * squareRect.width(),
                    squareRect.top + (1f - value) * squareRect.height(), dp(6), markerPaint);

            paint.setShader(new LinearGradient(hueRect.left, hueRect.bottom, hueRect.left, hueRect.top,
                    HUE_COLORS, null, Shader.TileMode.CLAMP));
            canvas.drawRect(hueRect, paint);
            // The bar grows upward, so the hue is measured from the bottom: hue 90 on a 240 px bar
            // sits 60 px above it.
            final float hueY = hueRect.bottom - hue / 360f * hueRect.height();
            canvas.drawRect(hueRect.left, hueY - dp(2), hueRect.right, hueY + dp(2), markerPaint);

            if (alphaSliderVisible) {
                final int opaque = Color.HSVToColor(new float[] {hue, saturation, value});
                // The mask clears the alpha byte, so the bar fades from a fully transparent
                // version of the colour to the opaque one.
                paint.setShader(new LinearGradient(alphaRect.left, alphaRect.top, alphaRect.right,
                        alphaRect.top, opaque & 0x00FFFFFF, opaque, Shader.TileMode.CLAMP));
                canvas.drawRect(alphaRect, paint);
                // Alpha 0 is at the left edge and 255 at the right.
                final float alphaX = alphaRect.left + alpha / 255f * alphaRect.width();
                canvas.drawRect(alphaX - dp(2), alphaRect.top, alphaX + dp(2), alphaRect.bottom, markerPaint);
            }

            // the colour the dialog was opened with, then the one picked
            paint.setShader(null);
            paint.setColor(initialColor);
            canvas.drawRect(previewRect.left, previewRect.top, previewRect.centerX(), previewRect.bottom, paint);
            // getColor includes alpha, so the right half shows the picked opacity over whatever
            // lies behind the view.
            paint.setColor(getColor());
            canvas.drawRect(previewRect.centerX(), previewRect.top, previewRect.right, previewRect.bottom, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            final float x = event.getX();
            final float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (squareRect.contains(x, y)) {
                        dragging = 1;
                    } else if (hueRect.contains(x, y)) {
                        dragging = 2;
                    } else if (alphaSliderVisible && alphaRect.contains(x, y)) {
                        dragging = 3;
                    } else {
                        dragging = 0;
                        // Returning false on a down means this view gets no more events of that
                        // gesture.
                        return false;
                    }
                    // Picking at once lets a single tap set a value without any move.
                    pick(x, y);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    pick(x, y);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The last reported position is applied before the drag ends.
                    pick(x, y);
                    dragging = 0;
                    return true;
                default:
                    // Other actions, such as extra pointers, go to the default View handling.
                    return super.onTouchEvent(event);
            }
        }

        private void pick(float x, float y) {
            switch (dragging) {
                case 1:
                    // Clamping keeps each value in 0..1 when the finger slides past the square; a
                    // touch 30 px left of it gives saturation 0.
                    saturation = clamp((x - squareRect.left) / squareRect.width());
                    value = 1f - clamp((y - squareRect.top) / squareRect.height());
                    break;
                case 2:
                    // The top of the bar gives 360 and the bottom gives 0; both are red.
                    hue = 360f * (1f - clamp((y - hueRect.top) / hueRect.height()));
                    break;
                case 3:
                    // This rounds to an integer from 0 to 255; the middle of the bar gives 128.
                    alpha = Math.round(255f * clamp((x - alphaRect.left) / alphaRect.width()));
                    break;
                default:
                    // No part selected: nothing changes and no redraw is requested.
                    return;
            }
            invalidate();
        }

        private static float clamp(float fraction) {
            return Math.max(0f, Math.min(fraction, 1f));
        }

        /**
         * Converts density-independent units to pixels with the display density; 12dp at density 2
         * is 24 px.
         */
        private float dp(float dp) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                    getResources().getDisplayMetrics());
        }
    }
}
