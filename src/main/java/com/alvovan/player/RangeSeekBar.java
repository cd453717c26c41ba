/*
 * Keeps the selection as two fractions of the range between the absolute values, from 0 to 1, and
 * converts them to screen x for drawing and back to values of type T only when the listener is
 * told. Touches go through findThumb to pick a thumb, then moveThumb turns each x into a fraction
 * and clamps it against the other thumb. setRangeValues has to come first: before it, touches are
 * ignored and every value set maps to 0. Each change calls invalidate, and onDraw paints the
 * track, the selection, the position mark, the thumbs and, with a duration, their times.
 */
package com.alvovan.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.alvovan.util.UiUtils;

/**
 * A bar for selecting a range between two values of a number type with a MIN and a MAX thumb.
 * The selection is reported to an OnRangeSeekBarChangeListener when a thumb is released and, with
 * notifyWhileDragging, also while it moves. A playback position can be marked on it, and once the
 * media duration is known the thumbs show their times.
 *
 * @param <T> the value type, e.g. Integer milliseconds
 */
public class RangeSeekBar<T extends Number> extends View {

    public enum Thumb { MIN, MAX }

    public interface OnRangeSeekBarChangeListener<T extends Number> {
        /**
         * @param isDragging true while the thumb is still held, false once it is released
         * @param thumb the thumb that moved
         */
        void onRangeSeekBarValuesChanged(RangeSeekBar<T> bar, T minValue, T maxValue,
                boolean isDragging, Thumb thumb);
    }

    private static final int TRACK_COLOR = 0xFF9E9E9E;
    private static final int RANGE_COLOR = 0xFFFF9800;
    private static final int THUMB_COLOR = 0xFFFFFFFF;
    private static final int THUMB_BORDER_COLOR = 0xFF616161;
    private static final int PRESSED_THUMB_COLOR = 0xFFFFE0B2;
    private static final int POSITION_COLOR = 0xFFF44336;

    private T absoluteMinValue = null;
    private T absoluteMaxValue = null;
    /**
     * Always 0 <= normalizedMinValue <= normalizedMaxValue <= 1; the setters and moveThumb clamp
     * each one against the other.
     */
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    // the playback position, -1 while none is shown
    private double normalizedCurrentValue = -1d;
    private int mediaFileDuration = 0;
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener<T> listener = null;
    /**
     * Null while no thumb is held; set on ACTION_DOWN, cleared on release or cancel, and read by
     * onDraw to paint the held thumb in the pressed colour.
     */
    private Thumb pressedThumb = null;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    private final float thumbRadius;
    private final float barHalfHeight;
    /**
     * Larger than thumbRadius, so a touch a little beside a thumb still takes it.
     */
    private final float touchRadius;
    private final int desiredHeight;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = dp(16);
        thumbRadius = dp(10);
        barHalfHeight = dp(2);
        touchRadius = dp(24);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFF616161);
        // a line of text below the thumbs
        desiredHeight = (int) (dp(4) + 2 * thumbRadius + dp(4) + textPaint.getFontSpacing());
        setFocusable(true);
    }

    /**
     * The values at the two ends of the bar; the selection then covers all of it.
     */
    public void setRangeValues(T minValue, T maxValue) {
        // Resets the selection to the whole bar, so selected values set before this call are lost.
        absoluteMinValue = minValue;
        absoluteMaxValue = maxValue;
        normalizedMinValue = 0d;
        normalizedMaxValue = 1d;
        invalidate();
    }

    public void setSelectedMinValue(T value) {
        // Clamped to the current max, e.g. with max at 0.5 of 0..1000, setSelectedMinValue(800)
        // gives 0.5; when the new selection lies above the old max, set the max first.
        normalizedMinValue = Math.min(toNormalized(value), normalizedMaxValue);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMaxValue = Math.max(toNormalized(value), normalizedMinValue);
        invalidate();
    }

    /**
     * Marks the playback position on the bar.
     */
    public void setCurrentValue(T value) {
        // Clamped to 0..1, so a value outside the range is drawn at the nearer end.
        normalizedCurrentValue = toNormalized(value);
        invalidate();
    }

    /**
     * Duration of the media the bar covers, in milliseconds, for showing the thumbs as times.
     */
    public void setMediaFileDuration(int duration) {
        mediaFileDuration = duration;
        invalidate();
    }

    public void setNotifyWhileDragging(boolean notify) {
        notifyWhileDragging = notify;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the spec size for EXACTLY and AT_MOST and falls back to 200 dp only
        // when the width is unspecified; resolveSize caps the desired height by an AT_MOST limit.
        final int width = getDefaultSize((int) dp(200), widthMeasureSpec);
        final int height = resolveSize(desiredHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // toValue reads the absolute values, so touches are refused until setRangeValues has given
        // them.
        if (!isEnabled() || absoluteMinValue == null) {
            return false;
        }
        final float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = findThumb(x);
                // Returning false for a touch away from both thumbs lets the rest of that gesture
                // go to other views.
                if (pressedThumb == null) {
                    return false;
                }
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    moveThumb(x);
                    invalidate();
                    if (notifyWhileDragging) {
                        notifyListener(true, pressedThumb);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pressedThumb != null) {
                    // pressedThumb is cleared before the listener runs, so the released thumb is
                    // kept to report which one moved.
                    final Thumb releasedThumb = pressedThumb;
                    moveThumb(x);
                    pressedThumb = null;
                    setPressed(false);
                    invalidate();
                    notifyListener(false, releasedThumb);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A canceled drag leaves the thumb where the last move put it and sends no final
                // notification.
                pressedThumb = null;
                setPressed(false);
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void notifyListener(boolean isDragging, Thumb thumb) {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, toValue(normalizedMinValue),
                    toValue(normalizedMaxValue), isDragging, thumb);
        }
    }

    private void moveThumb(float x) {
        final double value = screenToNormalized(x);
        if (pressedThumb == Thumb.MIN) {
            // The MIN thumb stops at the MAX thumb instead of passing it, and the MAX thumb
            // likewise stops at the MIN thumb.
            normalizedMinValue = Math.min(value, normalizedMaxValue);
        } else if (pressedThumb == Thumb.MAX) {
            normalizedMaxValue = Math.max(value, normalizedMinValue);
        }
    }

    /**
     * The thumb within the touch radius of x; where both lie together, the side of the touch
     * picks the one that can move there.
     */
    private Thumb findThumb(float x) {
        final float minX = normalizedToScreen(normalizedMinValue);
        final float maxX = normalizedToScreen(normalizedMaxValue);
        final boolean nearMin = Math.abs(x - minX) <= touchRadius;
        final boolean nearMax = Math.abs(x - maxX) <= touchRadius;
        if (nearMin && nearMax) {
            if (minX == maxX) {
                // With both thumbs at the same x, a touch to the right takes MAX, the only one
                // that can move right, and a touch at or left of them takes MIN.
                return x > maxX ? Thumb.MAX : Thumb.MIN;
            }
            // Otherwise the nearer thumb wins, and MIN on a tie.
            return Math.abs(x - minX) <= Math.abs(x - maxX) ? Thumb.MIN : Thumb.MAX;
        }
        if (nearMin) {
            return Thumb.MIN;
        }
        if (nearMax) {
            return Thumb.MAX;
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Thumb centres sit 4 dp below the top, matching the layout summed in desiredHeight.
        final float centerY = dp(4) + thumbRadius;
        final float minX = normalizedToScreen(normalizedMinValue);
        final float maxX = normalizedToScreen(normalizedMaxValue);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(TRACK_COLOR);
        canvas.drawRect(padding, centerY - barHalfHeight, getWidth() - padding,
                centerY + barHalfHeight, paint);
        paint.setColor(RANGE_COLOR);
        canvas.drawRect(minX, centerY - barHalfHeight, maxX, centerY + barHalfHeight, paint);

        // A negative value means no position is shown.
        if (normalizedCurrentValue >= 0d) {
            final float currentX = normalizedToScreen(normalizedCurrentValue);
            paint.setColor(POSITION_COLOR);
            canvas.drawRect(currentX - dp(1), centerY - thumbRadius, currentX + dp(1),
                    centerY + thumbRadius, paint);
        }

        drawThumb(canvas, minX, centerY, pressedThumb == Thumb.MIN);
        drawThumb(canvas, maxX, centerY, pressedThumb == Thumb.MAX);

        if (mediaFileDuration > 0) {
            // ascent is negative, so subtracting it puts the top of the text 4 dp below the
            // thumbs.
            final float baseline = centerY + thumbRadius + dp(4) - textPaint.ascent();
            drawTime(canvas, normalizedMinValue, minX, baseline);
            drawTime(canvas, normalizedMaxValue, maxX, baseline);
        }
    }

    private void drawThumb(Canvas canvas, float x, float centerY, boolean pressed) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pressed ? PRESSED_THUMB_COLOR : THUMB_COLOR);
        canvas.drawCircle(x, centerY, thumbRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(THUMB_BORDER_COLOR);
        canvas.drawCircle(x, centerY, thumbRadius, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * The time of a thumb is its share of the media duration, e.g. 0.25 of 80000 ms gives
     * "00:00:20"; the text is kept inside the bar.
     */
    private void drawTime(Canvas canvas, double normalized, float x, float baseline) {
        final String text = UiUtils.formatTime((int) (normalized * mediaFileDuration), false);
        final float halfWidth = textPaint.measureText(text) / 2f;
        // Keeps the centred text inside the view, e.g. a thumb at the left end draws its time at x
        // = halfWidth.
        final float textX = Math.max(halfWidth, Math.min(x, getWidth() - halfWidth));
        canvas.drawText(text, textX, baseline, textPaint);
    }

    private double toNormalized(T value) {
        if (absoluteMinValue == null || absoluteMaxValue == null) {
            return 0d;
        }
        final double min = absoluteMinValue.doubleValue();
        final double max = absoluteMaxValue.doubleValue();
        // With equal ends every value maps to 0 instead of dividing by zero.
        if (max == min) {
            return 0d;
        }
        // For example, with a range of 1000..5000 the value 2000 gives (2000 - 1000) / 4000 =
        // 0.25, and values outside the range are clamped to 0 or 1.
        return Math.max(0d, Math.min(1d, (value.doubleValue() - min) / (max - min)));
    }

    /**
     * The value at a normalized position, in the type of the range values; whole number types are
     * rounded, e.g. 0.5 of 0..1001 gives 501.
     */
    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        final double min = absoluteMinValue.doubleValue();
        final double value = min + normalized * (absoluteMaxValue.doubleValue() - min);
        // The result type follows the runtime class of absoluteMinValue; Integer and Long are
        // rounded, not cut off.
        if (absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (absoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) value);
        }
        return (T) Double.valueOf(value);
    }

    private float normalizedToScreen(double normalized) {
        // For example, on a 1000 px wide view with 48 px padding, 0.5 gives 48 + 0.5 * 904 = 500.
        return (float) (padding + normalized * (getWidth() - 2 * padding));
    }

    private double screenToNormalized(float x) {
        final float width = getWidth() - 2 * padding;
        // Before layout, or when the padding leaves no track, the width is not positive and every
        // x maps to 0.
        if (width <= 0) {
            return 0d;
        }
        // A touch inside the padding maps to the nearer end of the track.
        return Math.max(0d, Math.min(1d, (x - padding) / width));
    }

    private float dp(float value) {
        // Converts density-independent pixels to pixels for the current display.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
