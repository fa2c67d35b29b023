/*
 * A 643 by 168 unit banner with an icon on the left, a title, a row of star images and an optional
 * "X<count>" label. setSingleTitleBanner fills these from a SingleTitleBanner, resizing the star
 * view's params in place and loading the icon and background images asynchronously. StarDrawable
 * draws at most five stars at 60-unit steps, turning leading stars into "plus" stars when the
 * count is over five.
 */
package com.bravalio.platform.android.chatsystem.widget.chatMessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.chatsystem.model.message.SingleTitleBanner;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;

public class CSMessageSingleTitleBanner extends RelativeLayout{
    private Context mContext;

    private ImageView iconView;
    private TextView titleView;
    private ImageView starView;
    /**
     * Kept as a field so setSingleTitleBanner can change the star row's width for each banner.
     */
    private RelativeLayout.LayoutParams starLp;
    private TextView starTextView;
    private StarDrawable starDrawable;

    public CSMessageSingleTitleBanner(Context context) {
        super(context);
        mContext = context;
        initView();
        initChildView();
    }

    private void initView(){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(643), ChatSystemUtils.ui2px(168));
        setLayoutParams(params);
    }

    private void initChildView(){
        iconView = new ImageView(mContext);
        titleView = new TextView(mContext);
        starView = new ImageView(mContext);
        starTextView = new TextView(mContext);

        // The icon is 182 by 194 units, taller than the 168-unit banner, and is scaled to fit from
        // its start.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(182), ChatSystemUtils.ui2px(194));
        params.setMargins(ChatSystemUtils.ui2px(55), 0, 0, 0);
        iconView.setLayoutParams(params);
        iconView.setScaleType(ImageView.ScaleType.FIT_START);

        params = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(340), RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(ChatSystemUtils.ui2px(280), 0, 0, 0);
        titleView.setLayoutParams(params);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(33));
        titleView.setTextColor(Color.rgb(232, 149, 30));

        starLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(46));
        starLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        starLp.setMargins(ChatSystemUtils.ui2px(280), 0, 0, ChatSystemUtils.ui2px(12));
        starView.setLayoutParams(starLp);
        starDrawable = new StarDrawable();
        // Three stars are shown until real data is bound.
        starDrawable.setNum(3);
        starView.setImageDrawable(starDrawable);
        starView.setScaleType(ImageView.ScaleType.FIT_XY);

        starTextView.setSingleLine();
        starTextView.setTextColor(Color.rgb(247, 200, 148));
        starTextView.setBackgroundColor(0x00);
        starTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(34));
        // Starts at 345 units, just past a single star at 280 plus 60, where the "X" count goes in
        // the one-star case.
        params = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(300), ChatSystemUtils.ui2px(50));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(ChatSystemUtils.ui2px(345), 0, 0, ChatSystemUtils.ui2px(12));
        starTextView.setLayoutParams(params);

        // Later children draw on top, so the icon is painted over the title and the star text over
        // the stars.
        addView(titleView);
        addView(iconView);
        addView(starView);
        addView(starTextView);
    }

    public void setSingleTitleBanner(SingleTitleBanner singleTitleBanner) {
        // A null banner is only hidden; the previous title and images remain in the child views.
        if (singleTitleBanner == null) {
            setVisibility(GONE);
        } else {
            titleView.setText(singleTitleBanner.getTitle());
            // With no star count, getStar() stars are drawn and the width is capped at five. For
            // example, 7 stars give a width of 5 × 60 = 300 units, and the drawable draws 5 stars,
            // the first 2 as plus stars. Otherwise one star is shown followed by text such as
            // "X12".
            if (singleTitleBanner.getStarNum() == 0) {
                starLp.width = Math.min(singleTitleBanner.getStar(), 5) * ChatSystemUtils.ui2px(60);
                starDrawable.setNum(singleTitleBanner.getStar());

                starTextView.setText("");
            } else {
                starLp.width = ChatSystemUtils.ui2px(60);
                starDrawable.setNum(1);
                starTextView.setText("X" + singleTitleBanner.getStarNum());
            }
            // The params width was changed in place, so layout must be requested; invalidate makes
            // the drawable redraw with its new count.
            starView.requestLayout();
            starView.invalidate();
            String iconUrl = singleTitleBanner.getIconUrl();
            // An empty or null icon URL hides the icon; any other URL shows it and loads it
            // asynchronously.
            if (TextUtils.isEmpty(iconUrl)) {
                iconView.setVisibility(GONE);
            } else {
                iconView.setVisibility(VISIBLE);
                AsyncImageLoader.getInstance().setImageBitmapAsyncError(iconView, iconUrl);
            }
            // The banner background is reloaded from the background URL on every bind.
            AsyncImageLoader.getInstance().setBackgroundAsync(this, singleTitleBanner.getBgImgUrl());
            setVisibility(VISIBLE);
        }
    }

    public static class StarDrawable extends Drawable {

        private int num = 0;
        private Paint mPaint;

        public StarDrawable() {
            mPaint = new Paint();
        }

        public void setNum(int star) {
            this.num = star;
        }

        @Override
        public void draw(Canvas canvas) {
            // Both star bitmaps are fetched from assets on every draw.
            Bitmap bitmap = XinydPictureUtils.getBitmapFromAssets("grand_chat_message_banner_star.png");
            Bitmap plusBitmap = XinydPictureUtils.getBitmapFromAssets("grand_chat_message_banner_star_plus.png");

            // stars beyond the fifth are shown by turning leading stars into "plus" stars
            int p = Math.max(this.num - 5, 0);
            // For num 7, p is 2, so the loop draws 5 stars, with i 0 and 1 using the plus bitmap.
            // Each star is 54 by 46 units at x = i × 60, leaving a 6-unit gap. A num of 0 or less
            // draws nothing.
            for(int i = 0; i < Math.min(this.num, 5); i += 1){
                Bitmap tmpBitmap = i < p ? plusBitmap : bitmap;
                canvas.drawBitmap(tmpBitmap, new Rect(0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight()), new Rect(i * ChatSystemUtils.ui2px(60), 0, i * ChatSystemUtils.ui2px(60) + ChatSystemUtils.ui2px(54), ChatSystemUtils.ui2px(46)), mPaint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Reported as translucent, since only the star bitmaps are painted.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
