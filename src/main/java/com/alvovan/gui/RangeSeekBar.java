package com.alvovan.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.alvovan.util.UiUtils;

/**
 * A bar over the whole length of a video with three thumbs: the start and the end of the selected
 * range and the current playback position between them. Positions are normalized from 0 to 1.
 * A thumb follows the finger while it is dragged, and its new value goes to the
 * RangeSeekBarChangeListener when the finger is lifted. Once the media duration is known the
 * positions are also shown as times.
 */
public class RangeSeekBar extends View {

    private enum Thumb { MIN, MAX, CURRENT }

    private static final int TRACK_COLOR = 0x80FFFFFF;
    private static final int RANGE_COLOR = 0xFFFF9800;
    // in split mode the part after the split point
    private static final int SECOND_PART_COLOR = 0xFF42A5F5;
    private static final int THUMB_COLOR = 0xFFFFFFFF;
    private static final int PRESSED_THUMB_COLOR = 0xFFFFE0B2;
    private static final int CURRENT_COLOR = 0xFFF44336;

    private float normalizedMinPos = 0f;
    private float normalizedMaxPos = 1f;
    private float normalizedCurrentPos = 0f;
    private int mediaFileDuration = 0;
    private boolean endThumbVisible = true;
    private boolean splitMode = false;

    private RangeSeekBarChangeListener listener = null;
    private Thumb pressedThumb = null;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    private final float barHalfHeight;
    private final float thumbHalfWidth;
    private final float thumbHalfHeight;
    private final float touchRadius;
    private final int desiredHeight;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = dp(16);
        barHalfHeight = dp(2);
        thumbHalfWidth = dp(4);
        thumbHalfHeight = dp(12);
        touchRadius = dp(24);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // a line of text above and below the thumbs
        desiredHeight = (int) (2 * thumbHalfHeight + 2 * (textPaint.getFontSpacing() + dp(2)));
        setFocusable(true);
    }

    public void setOnRangeSeekBarChangeListener(RangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Duration of the media in milliseconds, for showing the positions as times.
     */
    public void setMediaFileDuration(int duration) {
        mediaFileDuration = duration;
        invalidate();
    }

    /**
     * Moves the start thumb, at most up to the end thumb, without telling the listener.
     */
    public void setNormalizedMinPos(float value) {
        normalizedMinPos = clamp(value, 0f, normalizedMaxPos);
        normalizedCurrentPos = Math.max(normalizedCurrentPos, normalizedMinPos);
        invalidate();
    }

    /**
     * Moves the end thumb, at least down to the start thumb, without telling the listener.
     */
    public void setNormalizedMaxPos(float value) {
        normalizedMaxPos = clamp(value, normalizedMinPos, 1f);
        normalizedCurrentPos = Math.min(normalizedCurrentPos, normalizedMaxPos);
        invalidate();
    }

    /**
     * Shows the playback position; it is not reported to the listener, and a thumb being dragged
     * is left alone.
     */
    public void setNormalizedCurrentPos(float value) {
        if (pressedThumb == Thumb.CURRENT) {
            return;
        }
        normalizedCurrentPos = clamp(value, 0f, 1f);
        invalidate();
    }

    /**
     * Hides the end thumb; the range then runs to the end of the media.
     */
    void setEndThumbVisible(boolean visible) {
        endThumbVisible = visible;
        if (!visible) {
            normalizedMaxPos = 1f;
        }
        invalidate();
    }

    /**
     * In split mode the start thumb is a split point and both parts are shown as kept.
     */
    void setSplitMode(boolean splitMode) {
        this.splitMode = splitMode;
        invalidate();
    }

    /**
     * Moves the start of the range to the current position and tells the listener.
     */
    void setMinToCurrentPos() {
        setNormalizedMinPos(normalizedCurrentPos);
        if (listener != null) {
            listener.onMinValueChanged(normalizedMinPos);
            listener.onRangeUpdated();
        }
    }

    /**
     * Moves the end of the range to the current position and tells the listener.
     */
    void setMaxToCurrentPos() {
        setNormalizedMaxPos(normalizedCurrentPos);
        if (listener != null) {
            listener.onMaxValueChanged(normalizedMaxPos);
            listener.onRangeUpdated();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = getDefaultSize((int) dp(200), widthMeasureSpec);
        final int height = resolveSize(desiredHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        final float x = event.getX();
        final float value = toNormalized(x);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                pressedThumb = findThumb(x);
                if (listener != null) {
                    listener.onPointerDown(value);
                }
                if (pressedThumb == Thumb.CURRENT) {
                    if (listener != null) {
                        listener.onCurrentThumbPressed(normalizedCurrentPos);
                    }
                } else if (pressedThumb == null) {
                    // a tap beside the thumbs moves the current position there
                    pressedThumb = Thumb.CURRENT;
                    moveThumb(value);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    moveThumb(value);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                final Thumb releasedThumb = pressedThumb;
                pressedThumb = null;
                setPressed(false);
                if (releasedThumb != null) {
                    moveThumb(releasedThumb, value);
                    notifyReleased(releasedThumb);
                }
                if (listener != null) {
                    listener.onPointerUp(value);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                final Thumb cancelledThumb = pressedThumb;
                pressedThumb = null;
                setPressed(false);
                if (cancelledThumb != null) {
                    notifyReleased(cancelledThumb);
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void notifyReleased(Thumb thumb) {
        if (listener == null) {
            return;
        }
        switch (thumb) {
            case MIN:
                listener.onMinValueChanged(normalizedMinPos);
                listener.onRangeUpdated();
                break;
            case MAX:
                listener.onMaxValueChanged(normalizedMaxPos);
                listener.onRangeUpdated();
                break;
            case CURRENT:
                listener.onCurrentValueChanged(normalizedCurrentPos);
                break;
        }
    }

    private void moveThumb(float value) {
        moveThumb(pressedThumb, value);
    }

    /**
     * The start stays before the end, and the current position inside the range.
     */
    private void moveThumb(Thumb thumb, float value) {
        switch (thumb) {
            case MIN:
                normalizedMinPos = clamp(value, 0f, normalizedMaxPos);
                normalizedCurrentPos = Math.max(normalizedCurrentPos, normalizedMinPos);
                break;
            case MAX:
                normalizedMaxPos = clamp(value, normalizedMinPos, 1f);
                normalizedCurrentPos = Math.min(normalizedCurrentPos, normalizedMaxPos);
                break;
            case CURRENT:
                normalizedCurrentPos = clamp(value, splitMode ? 0f : normalizedMinPos,
                        normalizedMaxPos);
                break;
        }
    }

    /**
     * The thumb nearest to x within the touch radius; where they lie together the start and end
     * thumbs win over the current position, which can still be moved by a tap beside them.
     */
    private Thumb findThumb(float x) {
        Thumb found = null;
        float best = touchRadius;
        final float minDistance = Math.abs(x - toScreen(normalizedMinPos));
        if (minDistance <= best) {
            found = Thumb.MIN;
            best = minDistance;
        }
        if (endThumbVisible) {
            final float maxDistance = Math.abs(x - toScreen(normalizedMaxPos));
            // Where both sit together, the side of the touch picks the one that can move there.
            if (maxDistance < best || (maxDistance == best && x > toScreen(normalizedMaxPos))) {
                found = Thumb.MAX;
                best = maxDistance;
            }
        }
        final float currentDistance = Math.abs(x - toScreen(normalizedCurrentPos));
        if (currentDistance < best) {
            found = Thumb.CURRENT;
        }
        return found;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float left = padding;
        final float right = getWidth() - padding;
        final float centerY = getHeight() / 2f;
        final float minX = toScreen(normalizedMinPos);
        final float maxX = toScreen(normalizedMaxPos);
        final float currentX = toScreen(normalizedCurrentPos);

        // the whole media
        paint.setColor(TRACK_COLOR);
        canvas.drawRect(left, centerY - barHalfHeight, right, centerY + barHalfHeight, paint);
        // the selected range, or in split mode the two parts on either side of the split point
        paint.setColor(RANGE_COLOR);
        if (splitMode) {
            canvas.drawRect(left, centerY - barHalfHeight, minX, centerY + barHalfHeight, paint);
            paint.setColor(SECOND_PART_COLOR);
            canvas.drawRect(minX, centerY - barHalfHeight, right, centerY + barHalfHeight, paint);
        } else {
            canvas.drawRect(minX, centerY - barHalfHeight, maxX, centerY + barHalfHeight, paint);
        }

        drawThumb(canvas, minX, centerY, pressedThumb == Thumb.MIN);
        if (endThumbVisible) {
            drawThumb(canvas, maxX, centerY, pressedThumb == Thumb.MAX);
        }

        paint.setColor(CURRENT_COLOR);
        canvas.drawRect(currentX - dp(1), centerY - thumbHalfHeight, currentX + dp(1),
                centerY + thumbHalfHeight, paint);
        canvas.drawCircle(currentX, centerY - thumbHalfHeight, dp(3), paint);

        if (mediaFileDuration > 0) {
            final float topBaseline = centerY - thumbHalfHeight - dp(2) - textPaint.descent();
            final float bottomBaseline = centerY + thumbHalfHeight + dp(2) - textPaint.ascent();
            drawTime(canvas, normalizedCurrentPos, currentX, topBaseline);
            drawTime(canvas, normalizedMinPos, minX, bottomBaseline);
            if (endThumbVisible) {
                drawTime(canvas, normalizedMaxPos, maxX, bottomBaseline);
            }
        }
    }

    private void drawThumb(Canvas canvas, float x, float centerY, boolean pressed) {
        paint.setColor(pressed ? PRESSED_THUMB_COLOR : THUMB_COLOR);
        canvas.drawRect(x - thumbHalfWidth, centerY - thumbHalfHeight, x + thumbHalfWidth,
                centerY + thumbHalfHeight, paint);
    }

    /**
     * The time at a position, e.g. 0.5 of 120000 ms gives "00:01:00", kept inside the bar.
     */
    private void drawTime(Canvas canvas, float position, float x, float baseline) {
        final String text = UiUtils.formatTime((int) (position * mediaFileDuration), false);
        final float halfWidth = textPaint.measureText(text) / 2f;
        final float textX = Math.max(halfWidth, Math.min(x, getWidth() - halfWidth));
        canvas.drawText(text, textX, baseline, textPaint);
    }

    private float toScreen(float normalized) {
        return padding + normalized * (getWidth() - 2 * padding);
    }

    private float toNormalized(float x) {
        final float width = getWidth() - 2 * padding;
        if (width <= 0) {
            return 0f;
        }
        return clamp((x - padding) / width, 0f, 1f);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
