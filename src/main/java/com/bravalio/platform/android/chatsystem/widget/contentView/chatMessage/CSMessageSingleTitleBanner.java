/*
 * Lays out a banner card with a title, an icon, a row of stars and a background image fetched from
 * a URL. The constructor sizes the card and places the children. setSingleTitleBanner fills them
 * from a SingleTitleBanner and hides the card when it gets null. StarDrawable repeats one asset
 * bitmap across a row whose width setSingleTitleBanner sets to match the star count.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.model.message.SingleTitleBanner;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;

/**
 * Banner with a loaded background image, an icon, a title and a row of star images. Children are
 * placed only when gameID is 127, and setSingleTitleBanner sets the stars only when that setup
 * made starLp.
 */
public class CSMessageSingleTitleBanner extends RelativeLayout {

    private Context mContext;

    private ImageView iconView;
    private TextView titleView;
    private ImageView starView;
    private LayoutParams starLp;
    private StarDrawable starDrawable;

    public CSMessageSingleTitleBanner(Context context) {
        super(context);
        mContext = context;

        initView();
        initChildView();
    }

    private void initView() {
        if (Constant.gameID == 127) {
            // LinearLayout params size the card as a child of a LinearLayout, at 643 by 168 units.
            setLayoutParams(new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(643), ChatSystemUtils.ui2px(168)));
        }
    }

    private void initChildView() {
        iconView = new ImageView(mContext);
        titleView = new TextView(mContext);
        starView = new ImageView(mContext);

        if (Constant.gameID == 127) {
            // The icon is 182 by 194 units, taller than the 168-unit card; FIT_START scales the
            // image to fit and aligns it to the top left.
            LayoutParams lp = new LayoutParams(ChatSystemUtils.ui2px(182), ChatSystemUtils.ui2px(194));
            lp.setMargins(ChatSystemUtils.ui2px(55), 0, 0, 0);
            iconView.setLayoutParams(lp);
            iconView.setScaleType(ImageView.ScaleType.FIT_START);

            lp = new LayoutParams(ChatSystemUtils.ui2px(340), LayoutParams.WRAP_CONTENT);
            lp.addRule(CENTER_VERTICAL);
            // The title and the stars both start 280 units from the left, past the icon, which
            // ends at 237.
            lp.setMargins(ChatSystemUtils.ui2px(280), 0, 0, 0);
            titleView.setLayoutParams(lp);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(33));
            titleView.setTextColor(Color.rgb(232, 149, 30));

            starLp = new LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(46));
            starLp.addRule(ALIGN_PARENT_BOTTOM);
            starLp.setMargins(ChatSystemUtils.ui2px(280), 0, 0, ChatSystemUtils.ui2px(12));
            starView.setLayoutParams(starLp);
            starDrawable = new StarDrawable();
            // Three stars until setSingleTitleBanner supplies a count.
            starDrawable.setNum(3);
            starView.setImageDrawable(starDrawable);
            starView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        // The title is added first, so it is drawn beneath the icon and the stars.
        addView(titleView);
        addView(iconView);
        addView(starView);
    }

    public void setSingleTitleBanner(SingleTitleBanner singleTitleBanner) {
        if (singleTitleBanner == null) {
            setVisibility(GONE);
            return;
        }
        titleView.setText(singleTitleBanner.getTitle());
        if (starLp != null && starDrawable != null) {
            // Each star takes 60 units of row width. Example: 3 stars give 180 units, and
            // StarDrawable draws them at 0, 60 and 120, each 54 wide, so the last ends at 174.
            starLp.width = singleTitleBanner.getStar() * ChatSystemUtils.ui2px(60);
            starDrawable.setNum(singleTitleBanner.getStar());
        }
        // The background and icon load asynchronously from the banner's URLs, and the card is made
        // visible without waiting for them.
        AsyncImageLoader.getInstance().setBackgroundAsync(this, singleTitleBanner.getBgImgUrl());
        AsyncImageLoader.getInstance().setImageBitmapAsync(iconView, singleTitleBanner.getIconUrl());
        setVisibility(VISIBLE);
    }

    private static class StarDrawable extends Drawable {
        /**
         * Number of stars to draw; zero or less draws none.
         */
        private int num = 0;
        private Paint mPaint = new Paint();

        public StarDrawable() {

        }

        public void setNum(int num) {
            this.num = num;
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // Reads the star bitmap from assets on every draw call.
            Bitmap starBmp = XinydPictureUtils.getBitmapFromAssets("grand_chat_message_banner_star.png");
            for (int i = 0;i<num ;i++) {
                // The source is the whole bitmap, and each copy is scaled into a 54 by 46 unit
                // slot placed 60 units apart, leaving a 6-unit gap between neighbours.
                canvas.drawBitmap(starBmp, new Rect(0, 0, starBmp.getWidth(), starBmp.getHeight()),
                        new Rect(i*ChatSystemUtils.ui2px(60), 0, i*ChatSystemUtils.ui2px(60)+ChatSystemUtils.ui2px(54), ChatSystemUtils.ui2px(46)),
                        mPaint);
            }
        }

        @Override
        public void setAlpha(int i) {
            mPaint.setAlpha(i);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
