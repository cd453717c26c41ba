package com.alvovan.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An ImageView whose image is clipped to a rectangle with rounded corners and framed by a border
 * of a settable colour.
 */
public class RoundedImageView extends ImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final float cornerRadius;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics()));
        borderPaint.setColor(Color.WHITE);
    }

    /**
     * Colour of the border; Color.TRANSPARENT hides it.
     */
    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // the border is drawn half inside the view, so the rectangle is inset by half its width
        final float inset = borderPaint.getStrokeWidth() / 2f;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, borderPaint);
    }
}
