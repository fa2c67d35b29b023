/*
 * Draws the ImageView's drawable into a rectangle interpolated between the thumbnail's screen
 * rectangle and the aspect-fitted full-size rectangle, driven by a progress value from 0 to 1.
 * transformIn and transformOut animate progress over 300 ms with a ValueAnimator, while
 * onTouchEvent sets it directly from the drag distance. Every change goes through setProgress,
 * which reports alpha and redraws. In STATE_NORMAL with no drag offset, onDraw falls back to plain
 * ImageView drawing. Without a setThumbRect call the thumb rectangle is empty, and the picture
 * grows from the centre of its fitted rectangle.
 */
package com.bravalio.platform.android.chatsystem.widget.common.SmoothImageView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Full-screen picture that grows out of its thumbnail (transformIn), shrinks back into it
 * (transformOut), and can be dragged down to close. The backdrop alpha (0-255) follows the
 * picture through OnAlphaChangeListener.
 */
public class SmoothImageView extends ImageView {

    public enum Status {
        STATE_NORMAL, STATE_IN, STATE_OUT, STATE_MOVE
    }

    public interface onTransformListener {
        void onTransformCompleted(Status status);
    }

    public interface OnAlphaChangeListener {
        void onAlphaChange(int alpha);
    }

    public interface OnTransformOutListener {
        void onTransformOut();
    }

    private static final int DURATION = 300;

    private Status status = Status.STATE_NORMAL;
    private final Rect thumbRect = new Rect();
    /** 0 = at the thumbnail, 1 = full size. */
    private float progress = 1f;
    /**
     * Downward offset in pixels added to the drawn rectangle during a drag; it is reset to 0 when
     * the drag ends or transformIn starts.
     */
    private float dragY;
    private float downY;
    private boolean dragging;
    private OnAlphaChangeListener alphaChangeListener;
    private OnTransformOutListener transformOutListener;

    public SmoothImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** The thumbnail's place on screen. */
    public void setThumbRect(Rect rect) {
        // The values are copied into thumbRect, so later changes to the caller's Rect have no
        // effect.
        thumbRect.set(rect);
    }

    public void setAlphaChangeListener(OnAlphaChangeListener listener) {
        alphaChangeListener = listener;
    }

    public void setTransformOutListener(OnTransformOutListener listener) {
        transformOutListener = listener;
    }

    public void transformIn(onTransformListener listener) {
        dragY = 0;
        animateTo(Status.STATE_IN, 0f, 1f, listener);
    }

    public void transformOut(onTransformListener listener) {
        // Starts from the current progress rather than from 1.
        animateTo(Status.STATE_OUT, progress, 0f, listener);
    }

    private void animateTo(final Status state, float from, float to, final onTransformListener listener) {
        // Set before starting so the first frame takes the interpolating path in onDraw; the end
        // listener puts it back to STATE_NORMAL.
        status = state;
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                status = Status.STATE_NORMAL;
                if (listener != null) {
                    // Receives the state that was animated, not the STATE_NORMAL just assigned.
                    listener.onTransformCompleted(state);
                }
            }
        });
        animator.start();
    }

    private void setProgress(float value) {
        progress = value;
        if (alphaChangeListener != null) {
            // For example, progress 0.5 reports alpha 127, because the cast truncates 127.5.
            alphaChangeListener.onAlphaChange((int) (255 * progress));
        }
        invalidate();
    }

    /**
     * A downward drag moves the picture and fades the backdrop; let go past a fifth of the height
     * it closes, else it springs back. Taps still reach the click listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                // A drag starts only once the finger has moved down more than a twentieth of the
                // height, 60 px on a 1200 px view; after that it continues even if the finger
                // moves back up.
                if (dragging || dy > getHeight() / 20f) {
                    dragging = true;
                    status = Status.STATE_MOVE;
                    // Upward movement is clamped to 0, and progress falls in a straight line with
                    // the drag: 300 px on a 1200 px view gives 0.75 and alpha 191. The height is
                    // floored at 1, so a view that has not been laid out does not divide by zero.
                    dragY = Math.max(dy, 0);
                    setProgress(1f - Math.min(dragY / Math.max(getHeight(), 1), 1f));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Closing needs a drag beyond a fifth of the height (240 px on 1200 px) and a
                    // listener; without a listener the picture always springs back.
                    if (dragY > getHeight() / 5f && transformOutListener != null) {
                        dragY = 0;
                        transformOutListener.onTransformOut();
                    } else {
                        dragY = 0;
                        status = Status.STATE_NORMAL;
                        setProgress(1f);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Because && binds tighter than ||, plain drawing happens when there is no drawable, or
        // when idle with no drag offset.
        if (drawable == null || status == Status.STATE_NORMAL && dragY == 0) {
            super.onDraw(canvas);
            return;
        }
        RectF full = fittedRect(drawable);
        int[] location = new int[2];
        getLocationOnScreen(location);
        RectF thumb = new RectF(thumbRect);
        // thumbRect is in screen coordinates, so it is shifted by the view's screen position into
        // the view's own coordinates.
        thumb.offset(-location[0], -location[1]);
        if (thumb.isEmpty()) {
            thumb.set(full.centerX(), full.centerY(), full.centerX(), full.centerY());
        }
        // During a drag the size stays full and only dragY moves the picture; progress then only
        // drives the alpha.
        float p = status == Status.STATE_MOVE ? 1f : progress;
        // Each edge moves in a straight line from thumb to full, so a left edge going from 100 to
        // 0 is at 75 when p is 0.25. dragY shifts the top and bottom by the same amount.
        RectF current = new RectF(
                thumb.left + (full.left - thumb.left) * p,
                thumb.top + (full.top - thumb.top) * p + dragY,
                thumb.right + (full.right - thumb.right) * p,
                thumb.bottom + (full.bottom - thumb.bottom) * p + dragY);
        // ImageView draws with its own bounds and matrix, so they are put back afterwards.
        Rect bounds = new Rect(drawable.getBounds());
        canvas.save();
        canvas.clipRect(current);
        drawable.setBounds((int) current.left, (int) current.top, (int) current.right, (int) current.bottom);
        drawable.draw(canvas);
        canvas.restore();
        drawable.setBounds(bounds);
    }

    /** Where the picture lies when fitted into the view, keeping its shape. */
    private RectF fittedRect(Drawable drawable) {
        float width = getWidth();
        float height = getHeight();
        float imageWidth = Math.max(drawable.getIntrinsicWidth(), 1);
        float imageHeight = Math.max(drawable.getIntrinsicHeight(), 1);
        // The smaller ratio makes the whole picture fit, so a 2000 by 1000 image in a 1000 by 1000
        // view scales by 0.5 to 1000 by 500, with its top at 250. A drawable without an intrinsic
        // size counts as 1 by 1.
        float scale = Math.min(width / imageWidth, height / imageHeight);
        float left = (width - imageWidth * scale) / 2;
        float top = (height - imageHeight * scale) / 2;
        return new RectF(left, top, left + imageWidth * scale, top + imageHeight * scale);
    }
}
