/*
 * Draws an asset bitmap stretched to the drawable's bounds, with two thin rounded bars spinning on
 * top of it. The bitmap is chosen in the constructor from Constant.gameID. An ObjectAnimator moves
 * the "angle" property from 0 to 360 and calls invalidateSelf on each frame so that draw runs
 * again. Each bounds change builds and starts a new animator, so start, stop and isRunning depend
 * on bounds having been set at least once.
 */
package com.bravalio.platform.android.chatsystem.widget.common;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;

public class CSLoadingDrawable extends Drawable implements Animatable {
    private Paint mPaint;
    Rect targetRect = new Rect();
    private ValueAnimator animator;
    int angle = 0;
    Bitmap bitmap;
    /**
     * ObjectAnimator finds this setter by reflection through the "angle" property name, so
     * renaming it or changing its int type stops the animation.
     */
    public void setAngle(int angle) {
        this.angle = angle;
    }

    public int getAngle() {
        return angle;
    }
    public CSLoadingDrawable() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if(Constant.gameID == 176){
            bitmap = XinydPictureUtils.getBitmapFromAssets("pw_chat_message_loading.png");
        }else{
            bitmap = XinydPictureUtils.getBitmapFromAssets("grand_chat_loading_bg.png");
        }
    }
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The stored copy of the bounds is what draw uses; if a previous animator is still running
        // it is ended first, so only one animator drives the angle.
        targetRect.set(bounds);
        if (isRunning()) {
            stop();
        }
        // The animation runs linearly from 0 to 360 over 3000 ms and restarts forever, so the
        // angle completes one cycle every 3 seconds.
        animator = ObjectAnimator.ofInt(this, "angle", 0, 360);
        animator.setDuration(3000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidateSelf();
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        start();
    }

    @Override
    public void draw(Canvas canvas) {
        // The source rect covers the whole bitmap, so the full image is scaled into targetRect
        // whatever its pixel size.
        Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, srcRect, targetRect, mPaint);
        canvas.save();
        // This keeps the paint's current alpha in the top byte and replaces only the RGB part, so
        // setAlpha still fades the bars; with alpha 255 the colour is 0xff775c4a.
        mPaint.setColor((mPaint.getAlpha() << 24) | 0x775c4a);
        // The bar is 4 px wide and centred at right/2. For bounds 0,0,100,100 it spans x 48 to 52
        // and y 0 to 51.
        RectF rectF = new RectF(targetRect.right / 2 - 2, 0, targetRect.right / 2 + 2, targetRect.bottom / 2 + 1);
        canvas.restore();
        canvas.save();
        // The pivot is (right/2, right/2), which is the centre only for square bounds starting at
        // 0,0. This first bar turns by 2×angle, which is two full turns per 3-second cycle.
        canvas.rotate(angle * 2, targetRect.right / 2, targetRect.right / 2);
        canvas.drawRoundRect(rectF, targetRect.right, targetRect.right, mPaint);
        canvas.save();
        canvas.restore();
        // The save/restore pair above cancels out, so this rotation adds to the earlier 2×angle
        // and the second bar ends up at 3×angle. For example, at angle 30 the first bar is at 60°
        // and the second is at 90°.
        canvas.rotate(angle, targetRect.right / 2, targetRect.right / 2);
        // The second bar starts at bottom/10 and so is shorter. With a bottom of 100 it spans y 10
        // to 51.
        rectF = new RectF(targetRect.right / 2 - 2, targetRect.bottom / 10, targetRect.right / 2 + 2, targetRect.bottom / 2 + 1);
        canvas.drawRoundRect(rectF, targetRect.right, targetRect.right, mPaint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        // The paint alpha applies to the bitmap and is also read back in draw to build the bar
        // colour.
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public void stop() {
        animator.end();
    }

    @Override
    public boolean isRunning() {
        // The null check covers the time before the first bounds change, when no animator exists
        // yet.
        return animator != null && animator.isRunning();
    }
}
