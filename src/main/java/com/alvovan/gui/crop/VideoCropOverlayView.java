package com.alvovan.gui.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.alvovan.player.ZeoVideoView;
import com.alvovan.videokit.TouchListener;

/**
 * Lies over the video and shows a crop window the user can move by dragging inside it and
 * resize by its corners and edges, optionally with a fixed aspect ratio. Everything outside the
 * window is dimmed. The window stays inside the video area given by setBitmapRect, and
 * computeCropRect gives it in video pixels. A tap that moves nothing is passed on as a touch on
 * the screen.
 */
public class VideoCropOverlayView extends View {

    /**
     * Told when the crop window has changed and when the screen was tapped.
     */
    public interface OnSizeChangeListener extends TouchListener {
        /**
         * @param width the width of the crop window on the screen
         * @param height the height of the crop window on the screen
         */
        void updateTitleForSize(int width, int height);
    }

    // what a touch moves
    private static final int HANDLE_NONE = 0;
    private static final int HANDLE_MOVE = 1;
    private static final int HANDLE_LEFT = 2;
    private static final int HANDLE_TOP = 3;
    private static final int HANDLE_RIGHT = 4;
    private static final int HANDLE_BOTTOM = 5;
    private static final int HANDLE_TOP_LEFT = 6;
    private static final int HANDLE_TOP_RIGHT = 7;
    private static final int HANDLE_BOTTOM_LEFT = 8;
    private static final int HANDLE_BOTTOM_RIGHT = 9;

    private final Rect bitmapRect = new Rect();
    private final RectF cropRect = new RectF();
    private boolean initialized = false;
    private boolean fixedAspectRatio = false;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private OnSizeChangeListener sizeChangeListener = null;

    private int pressedHandle = HANDLE_NONE;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private boolean moved = false;

    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchRadius;
    private final float minSize;
    private final float cornerLength;
    private final int touchSlop;

    public VideoCropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        borderPaint.setColor(0xAAFFFFFF);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dp(1));
        cornerPaint.setColor(0xFFFFFFFF);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(dp(3));
        guidePaint.setColor(0x66FFFFFF);
        guidePaint.setStrokeWidth(dp(1));
        touchRadius = dp(24);
        minSize = dp(32);
        cornerLength = dp(16);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSizeChangeListener(OnSizeChangeListener listener) {
        sizeChangeListener = listener;
    }

    /**
     * True once the video area has been given.
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Sets the area of the video in this view's coordinates and places the crop window in it: the
     * largest window of the aspect ratio when it is fixed, else the area less a tenth on each side.
     */
    public void setBitmapRect(Rect rect) {
        bitmapRect.set(rect);
        cropRect.set(rect);
        if (!fixedAspectRatio) {
            cropRect.inset(rect.width() / 10f, rect.height() / 10f);
        }
        initialized = true;
        applyAspectRatio();
        invalidate();
        notifySizeChanged();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        applyAspectRatio();
        invalidate();
        if (initialized) {
            notifySizeChanged();
        }
    }

    public void setAspectRatioX(int aspectRatioX) {
        this.aspectRatioX = aspectRatioX;
        applyAspectRatio();
        invalidate();
        if (initialized) {
            notifySizeChanged();
        }
    }

    public void setAspectRatioY(int aspectRatioY) {
        this.aspectRatioY = aspectRatioY;
        applyAspectRatio();
        invalidate();
        if (initialized) {
            notifySizeChanged();
        }
    }

    /**
     * The crop window in pixels of a video of videoWidth x videoHeight shown in videoView, with
     * even sizes and offsets as the 4:2:0 encoders need. For example the left half of a
     * 1080x608 view over a 1920x1080 video gives (0,0)-(960,1080). Before the video area is known
     * it is the whole video.
     */
    public Rect computeCropRect(int videoWidth, int videoHeight, ZeoVideoView videoView) {
        final int viewWidth = videoView.getWidth();
        final int viewHeight = videoView.getHeight();
        if (!initialized || viewWidth <= 0 || viewHeight <= 0) {
            return new Rect(0, 0, videoWidth, videoHeight);
        }
        final float scaleX = videoWidth / (float) viewWidth;
        final float scaleY = videoHeight / (float) viewHeight;
        int left = Math.round((cropRect.left - bitmapRect.left) * scaleX) & ~1;
        int top = Math.round((cropRect.top - bitmapRect.top) * scaleY) & ~1;
        left = Math.max(0, left);
        top = Math.max(0, top);
        final int width = Math.min(Math.round(cropRect.width() * scaleX), videoWidth - left) & ~1;
        final int height = Math.min(Math.round(cropRect.height() * scaleY), videoHeight - top) & ~1;
        return new Rect(left, top, left + width, top + height);
    }

    /**
     * With a fixed ratio the window becomes the largest one of that ratio that fits in it, around
     * the same centre and inside the video area.
     */
    private void applyAspectRatio() {
        if (!initialized || !fixedAspectRatio || aspectRatioX <= 0 || aspectRatioY <= 0) {
            return;
        }
        final float ratio = aspectRatioX / (float) aspectRatioY;
        float width = cropRect.width();
        float height = cropRect.height();
        if (width / height > ratio) {
            width = height * ratio;
        } else {
            height = width / ratio;
        }
        if (width < minSize || height < minSize) {
            // too small a window grows to the largest one of the ratio
            width = bitmapRect.width();
            height = width / ratio;
            if (height > bitmapRect.height()) {
                height = bitmapRect.height();
                width = height * ratio;
            }
        }
        setCentered(cropRect.centerX(), cropRect.centerY(), width, height);
    }

    /**
     * Places a window of the given size around the centre, shifted back inside the video area.
     */
    private void setCentered(float centerX, float centerY, float width, float height) {
        float left = centerX - width / 2f;
        float top = centerY - height / 2f;
        left = Math.max(bitmapRect.left, Math.min(left, bitmapRect.right - width));
        top = Math.max(bitmapRect.top, Math.min(top, bitmapRect.bottom - height));
        cropRect.set(left, top, left + width, top + height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!initialized) {
            return false;
        }
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedHandle = findHandle(x, y);
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(x - downX, y - downY) < touchSlop) {
                    return true;
                }
                moved = true;
                drag(x, y);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                final boolean changed = moved && pressedHandle != HANDLE_NONE;
                pressedHandle = HANDLE_NONE;
                invalidate();
                if (changed) {
                    notifySizeChanged();
                } else if (!moved && sizeChangeListener != null) {
                    sizeChangeListener.onTouchEventOccurred(event);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                final boolean cancelledChange = moved && pressedHandle != HANDLE_NONE;
                pressedHandle = HANDLE_NONE;
                invalidate();
                if (cancelledChange) {
                    notifySizeChanged();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void notifySizeChanged() {
        if (sizeChangeListener != null) {
            sizeChangeListener.updateTitleForSize(Math.round(cropRect.width()),
                    Math.round(cropRect.height()));
        }
    }

    /**
     * Corners come before edges, and edges before the inside of the window.
     */
    private int findHandle(float x, float y) {
        final boolean nearLeft = Math.abs(x - cropRect.left) <= touchRadius;
        final boolean nearRight = Math.abs(x - cropRect.right) <= touchRadius;
        final boolean nearTop = Math.abs(y - cropRect.top) <= touchRadius;
        final boolean nearBottom = Math.abs(y - cropRect.bottom) <= touchRadius;
        final boolean withinX = x > cropRect.left - touchRadius && x < cropRect.right + touchRadius;
        final boolean withinY = y > cropRect.top - touchRadius && y < cropRect.bottom + touchRadius;
        if (nearLeft && nearTop) {
            return HANDLE_TOP_LEFT;
        } else if (nearRight && nearTop) {
            return HANDLE_TOP_RIGHT;
        } else if (nearLeft && nearBottom) {
            return HANDLE_BOTTOM_LEFT;
        } else if (nearRight && nearBottom) {
            return HANDLE_BOTTOM_RIGHT;
        } else if (nearLeft && withinY) {
            return HANDLE_LEFT;
        } else if (nearRight && withinY) {
            return HANDLE_RIGHT;
        } else if (nearTop && withinX) {
            return HANDLE_TOP;
        } else if (nearBottom && withinX) {
            return HANDLE_BOTTOM;
        } else if (cropRect.contains(x, y)) {
            return HANDLE_MOVE;
        }
        return HANDLE_NONE;
    }

    private void drag(float x, float y) {
        // the finger is kept inside the video area
        final float px = Math.max(bitmapRect.left, Math.min(x, bitmapRect.right));
        final float py = Math.max(bitmapRect.top, Math.min(y, bitmapRect.bottom));
        switch (pressedHandle) {
            case HANDLE_MOVE:
                setCentered(cropRect.centerX() + x - lastX, cropRect.centerY() + y - lastY,
                        cropRect.width(), cropRect.height());
                break;
            case HANDLE_TOP_LEFT:
                resizeFromCorner(cropRect.right, cropRect.bottom, px, py);
                break;
            case HANDLE_TOP_RIGHT:
                resizeFromCorner(cropRect.left, cropRect.bottom, px, py);
                break;
            case HANDLE_BOTTOM_LEFT:
                resizeFromCorner(cropRect.right, cropRect.top, px, py);
                break;
            case HANDLE_BOTTOM_RIGHT:
                resizeFromCorner(cropRect.left, cropRect.top, px, py);
                break;
            case HANDLE_LEFT:
                resizeWidth(cropRect.right, Math.min(px, cropRect.right - minSize));
                break;
            case HANDLE_RIGHT:
                resizeWidth(cropRect.left, Math.max(px, cropRect.left + minSize));
                break;
            case HANDLE_TOP:
                resizeHeight(cropRect.bottom, Math.min(py, cropRect.bottom - minSize));
                break;
            case HANDLE_BOTTOM:
                resizeHeight(cropRect.top, Math.max(py, cropRect.top + minSize));
                break;
            default:
                break;
        }
    }

    /**
     * The corner opposite the dragged one stays where it is; with a fixed ratio the window takes
     * the smaller of the two sizes the finger asks for.
     */
    private void resizeFromCorner(float anchorX, float anchorY, float x, float y) {
        final float directionX = x < anchorX ? -1f : 1f;
        final float directionY = y < anchorY ? -1f : 1f;
        float width = Math.max(Math.abs(x - anchorX), minSize);
        float height = Math.max(Math.abs(y - anchorY), minSize);
        if (fixedAspectRatio) {
            final float ratio = aspectRatioX / (float) aspectRatioY;
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }
        // a minimum size must not push the window out of the video area
        width = Math.min(width, directionX < 0 ? anchorX - bitmapRect.left : bitmapRect.right - anchorX);
        height = Math.min(height, directionY < 0 ? anchorY - bitmapRect.top : bitmapRect.bottom - anchorY);
        final float otherX = anchorX + directionX * width;
        final float otherY = anchorY + directionY * height;
        cropRect.set(Math.min(anchorX, otherX), Math.min(anchorY, otherY),
                Math.max(anchorX, otherX), Math.max(anchorY, otherY));
        pressedHandle = directionY < 0
                ? (directionX < 0 ? HANDLE_TOP_LEFT : HANDLE_TOP_RIGHT)
                : (directionX < 0 ? HANDLE_BOTTOM_LEFT : HANDLE_BOTTOM_RIGHT);
    }

    /**
     * The edge opposite the dragged one stays; with a fixed ratio the height follows around the
     * same vertical centre.
     */
    private void resizeWidth(float anchorX, float x) {
        float width = Math.abs(x - anchorX);
        if (fixedAspectRatio) {
            final float ratio = aspectRatioX / (float) aspectRatioY;
            final float height = Math.min(width / ratio, bitmapRect.height());
            width = height * ratio;
            final float left = x < anchorX ? anchorX - width : anchorX;
            setCentered(left + width / 2f, cropRect.centerY(), width, height);
        } else if (x < anchorX) {
            cropRect.left = x;
        } else {
            cropRect.right = x;
        }
    }

    /**
     * The edge opposite the dragged one stays; with a fixed ratio the width follows around the
     * same horizontal centre.
     */
    private void resizeHeight(float anchorY, float y) {
        float height = Math.abs(y - anchorY);
        if (fixedAspectRatio) {
            final float ratio = aspectRatioX / (float) aspectRatioY;
            final float width = Math.min(height * ratio, bitmapRect.width());
            height = width / ratio;
            final float top = y < anchorY ? anchorY - height : anchorY;
            setCentered(cropRect.centerX(), top + height / 2f, width, height);
        } else if (y < anchorY) {
            cropRect.top = y;
        } else {
            cropRect.bottom = y;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!initialized) {
            return;
        }
        // dim the video outside the window
        canvas.drawRect(bitmapRect.left, bitmapRect.top, bitmapRect.right, cropRect.top, dimPaint);
        canvas.drawRect(bitmapRect.left, cropRect.bottom, bitmapRect.right, bitmapRect.bottom, dimPaint);
        canvas.drawRect(bitmapRect.left, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect.right, cropRect.top, bitmapRect.right, cropRect.bottom, dimPaint);

        // thirds while the window is being changed
        if (pressedHandle != HANDLE_NONE) {
            final float thirdWidth = cropRect.width() / 3f;
            final float thirdHeight = cropRect.height() / 3f;
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(cropRect.left + i * thirdWidth, cropRect.top,
                        cropRect.left + i * thirdWidth, cropRect.bottom, guidePaint);
                canvas.drawLine(cropRect.left, cropRect.top + i * thirdHeight,
                        cropRect.right, cropRect.top + i * thirdHeight, guidePaint);
            }
        }

        canvas.drawRect(cropRect, borderPaint);
        drawCorner(canvas, cropRect.left, cropRect.top, 1, 1);
        drawCorner(canvas, cropRect.right, cropRect.top, -1, 1);
        drawCorner(canvas, cropRect.left, cropRect.bottom, 1, -1);
        drawCorner(canvas, cropRect.right, cropRect.bottom, -1, -1);
    }

    private void drawCorner(Canvas canvas, float x, float y, int directionX, int directionY) {
        canvas.drawLine(x, y, x + directionX * cornerLength, y, cornerPaint);
        canvas.drawLine(x, y, x, y + directionY * cornerLength, cornerPaint);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
