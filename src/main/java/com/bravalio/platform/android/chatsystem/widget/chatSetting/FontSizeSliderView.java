/*
 * A four-stop font size slider drawn entirely from bitmaps: a track background, a fill that covers
 * the track up to the selected stop, a scale line overlay, a slider thumb below the track at the
 * selected stop, and a "standard" label over stop 1. The selected stop lives in currentPosition,
 * and every draw reads it. A drag or a lift snaps it to the nearest stop. increaseLevel and
 * decreaseLevel step it by one. Each of these paths notifies the listener when the stop changes,
 * while setPosition only redraws. The constructor casts its context, so it must be given an
 * Activity.
 */
package com.bravalio.platform.android.chatsystem.widget.chatSetting;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;

/**
 * 字体大小缩放
 */
public class FontSizeSliderView extends View {
    public Activity mActivity;

    /**
     * Number of stops; it sizes points and divides the fill bitmap, and increaseLevel caps the
     * index at scaleCount - 1.
     */
    private int scaleCount = 4;
    /**
     * Selected stop index. Touch, increaseLevel and decreaseLevel keep it within 0..scaleCount-1;
     * setPosition stores whatever it is given.
     */
    private int currentPosition = 0;

    private float currentX = 0;
    private int height;
    private int width;

    private int[] points;
    //点与点的距离
    private int scaleLength;

    private int scaleLineTop;
    private int scaleLineLeft;
    private int sliderWidth;
    private int sliderHeight;
    private int sliderOffset;
    private int scaleLineTotalWidth;
    private int scaleLineHeight;

    //标准的标志
    private Paint mTextPaint;
    /**
     * Pixel width of the "standard" label, measured once so onDraw can centre the text on stop 1.
     */
    private final int mTextPaintX;

    public FontSizeSliderView(Context context) {
        super(context);

        // Throws ClassCastException when the context is not an Activity.
        mActivity = (Activity) context;
        scaleLineTop = ChatSystemUtils.ui2px(62);
        scaleLineLeft = ChatSystemUtils.ui2px(11);
        sliderWidth = ChatSystemUtils.ui2px(46);
        sliderHeight = ChatSystemUtils.ui2px(75);
        sliderOffset = ChatSystemUtils.ui2px(11);
        scaleLineTotalWidth = ChatSystemUtils.ui2px(742);
        scaleLineHeight = ChatSystemUtils.ui2px(65);
        this.scaleLength = ChatSystemUtils.ui2px(240);
        currentX = 0;

        // Stop x positions are scaleLineLeft + scaleLength * i. In design units before ui2px, they
        // are 11, 251, 491 and 731, on a 742-wide track that runs from 11 to 753.
        points = new int[scaleCount];
        for (int i = 0; i < scaleCount; i++) {
            points[i] = scaleLineLeft + scaleLength * i;
        }

        fontViewFill = XinydPictureUtils.getBitmapFromResource(mActivity, "grand_chat_font_view_fill");
        fontViewScaleBg = XinydPictureUtils.getBitmapFromResource(mActivity, "grand_chat_font_view_scale_bg");
        fontViewScaleLine = XinydPictureUtils.getBitmapFromResource(mActivity, "grand_chat_font_view_scale_line");
        fontViewSlider = XinydPictureUtils.getBitmapFromResource(mActivity, "grand_chat_font_adjust_slider");

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(0xFFEADB9A);
        mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint.setShadowLayer(1, 2f, 4f, Color.BLACK);
        mTextPaint.setTextSize(ChatSystemUtils.ui2px(32));
        mTextPaintX = (int) mTextPaint.measureText(ChatSystemUtils.getMessage("chat_size_standard"));
    }

    private Paint mPaint;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        height = h;
        width = w;
    }

    private Bitmap fontViewFill;
    private Bitmap fontViewScaleBg;
    private Bitmap fontViewScaleLine;
    private Bitmap fontViewSlider;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Centres the label on stop 1 (scaleLineLeft + scaleLength), shifted right by
        // sliderOffset, with its baseline at 65 design units.
        canvas.drawText(ChatSystemUtils.getMessage("chat_size_standard"), scaleLineLeft + scaleLength + sliderOffset - mTextPaintX/2, ChatSystemUtils.ui2px(65), mTextPaint);

        // The background is stretched over the whole track rectangle, whatever size the bitmap is.
        canvas.drawBitmap(
                fontViewScaleBg,
                new Rect(0, 0, fontViewScaleBg.getWidth(), fontViewScaleBg.getHeight()),
                new Rect(scaleLineLeft, scaleLineTop, scaleLineLeft + scaleLineTotalWidth, scaleLineTop + scaleLineHeight),
                mPaint
        );

        // At stop 0 no fill is drawn. Otherwise the fill covers the track from its left edge to
        // sliderOffset past the selected stop. The source crop takes a matching share of the fill
        // bitmap, fillWidth / scaleCount * currentPosition plus sliderOffset; at stop 2 that is
        // half the bitmap width plus the offset.
        if (currentPosition != 0) {
            canvas.drawBitmap(
                    fontViewFill,
                    new Rect(0, 0,
                            sliderOffset + fontViewFill.getWidth() / scaleCount * currentPosition,
                            fontViewFill.getHeight()),
                    new Rect(scaleLineLeft, scaleLineTop,
                            sliderOffset + scaleLineLeft + scaleLength * currentPosition,
                            scaleLineTop + scaleLineHeight),
                    mPaint
            );
        }

        // Drawn after the fill so the scale marks sit on top of it.
        canvas.drawBitmap(
                fontViewScaleLine,
                new Rect(0, 0, fontViewScaleLine.getWidth(), fontViewScaleLine.getHeight()),
                new Rect(scaleLineLeft, scaleLineTop, scaleLineLeft + scaleLineTotalWidth, scaleLineTop + scaleLineHeight),
                mPaint
        );

        // The thumb's left edge is the stop x minus sliderOffset, and its top edge touches the
        // bottom of the track.
        int sliderLeft = scaleLineLeft + scaleLength * currentPosition - sliderOffset;
        canvas.drawBitmap(
                fontViewSlider,
                new Rect(0, 0, fontViewSlider.getWidth(), fontViewSlider.getHeight()),
                new Rect(sliderLeft, scaleLineTop + scaleLineHeight, sliderLeft + sliderWidth, scaleLineTop + scaleLineHeight + sliderHeight),
                mPaint
        );
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        currentX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            // Only MOVE and UP select a stop. DOWN is ignored, so a plain tap takes effect when
            // the finger lifts.
            case MotionEvent.ACTION_MOVE:
                //找出点的哪一段
                int position = getNearestPoint(currentX);
                // Nothing happens when the finger is too far from every stop (-1) or is still
                // nearest the current stop, so the listener fires only on a real change.
                if (position != -1 && position != currentPosition) {
                    currentPosition = position;
                    // Snaps the stored touch x onto the chosen stop.
                    currentX = points[position];
                    invalidate();

                    if (onChangeCallbackListener != null) {
                        onChangeCallbackListener.onChangeListener(currentPosition);
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
            default:
                break;
        }

        // Consumes every event; without this the view would not receive the MOVE and UP that
        // follow a DOWN.
        return true;
    }

    /**
     * Returns the first stop within half a spacing of x. Integer division makes the limit 120
     * design units. For example, x = 370 is 119 from stop 1, so it returns 1, and x = 372 is 119
     * from stop 2, so it returns 2. At exactly x = 371 both distances are 120, neither is below
     * the limit, and the result is -1.
     */
    private int getNearestPoint(float x) {
        for (int i = 0; i < points.length; i++) {
            if (Math.abs(points[i] - x) < this.scaleLength / 2) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Null until set; every caller checks it before notifying.
     */
    private OnChangeCallbackListener onChangeCallbackListener;

    /**
     * 设置接口
     *
     * @param callbackListener 观察者模式
     */
    public void setChangeCallbackListener(OnChangeCallbackListener callbackListener) {
        // Replaces any earlier listener; passing null stops notifications.
        onChangeCallbackListener = callbackListener;
    }

    /**
     * 观察者模式的 接口
     */
    public interface OnChangeCallbackListener {
        /**
         * Receives the newly selected stop index.
         */
        void onChangeListener(int position);
    }

    /**
     * Does nothing at stop 0, so the listener is not called there.
     */
    public void decreaseLevel() {
        if (currentPosition > 0) {
            currentPosition--;
            invalidate();

            if (onChangeCallbackListener != null) {
                onChangeCallbackListener.onChangeListener(currentPosition);
            }
        }
    }

    /**
     * Stops at the last index, scaleCount - 1, which is 3.
     */
    public void increaseLevel() {
        if (currentPosition < this.scaleCount - 1) {
            currentPosition++;
            invalidate();

            if (onChangeCallbackListener != null) {
                onChangeCallbackListener.onChangeListener(currentPosition);
            }
        }
    }

    /**
     * Unlike the other ways of changing the stop, this only redraws and never calls the listener,
     * so it suits restoring a saved value.
     */
    public void setPosition(int index) {
        currentPosition = index;
        invalidate();
    }
}
