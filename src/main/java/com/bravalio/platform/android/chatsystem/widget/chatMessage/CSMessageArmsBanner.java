/*
 * Shows an arms banner inside a chat message: a fixed-size relative layout holding a name label, a
 * shadow image, an arms image and a row of stars painted by a nested drawable. The constructor
 * builds all four children once and keeps their layout params and the star drawable in fields.
 * setArmsBanner can then resize them in place and call requestLayout instead of rebuilding views.
 * For null data it hides the whole banner. Otherwise it sizes the shadow and image from the data,
 * sets the name and star count, and starts async loads for the background, arms image and shadow.
 */
package com.bravalio.platform.android.chatsystem.widget.chatMessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import com.bravalio.platform.android.chatsystem.model.message.ArmsBanner;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;

public class CSMessageArmsBanner extends RelativeLayout {

    private Context mContext;

    private ImageView armsImgView;
    private TextView armsNameView;
    private ImageView armsShadowView;
    private ImageView starView;

    private LayoutParams armsShadowLp;
    private LayoutParams armsImageLp;
    private LayoutParams starLp;
    private StarDrawable starDrawable;


    public CSMessageArmsBanner(Context context) {
        super(context);
        mContext = context;

        initView();
        initChildView();
    }

    private void initView() {
        // These are LinearLayout params, so the banner expects a LinearLayout parent; the size is
        // 636 by 307 design units converted by ui2px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(636), ChatSystemUtils.ui2px(307));
        setLayoutParams(params);
    }

    private void initChildView() {
        armsImgView = new ImageView(mContext);
        armsImgView.setScaleType(ImageView.ScaleType.FIT_XY);
        armsNameView = new TextView(mContext);

        armsShadowView = new ImageView(mContext);
        armsShadowView.setScaleType(ImageView.ScaleType.FIT_XY);

        starView = new ImageView(mContext);


        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(ChatSystemUtils.ui2px(30), ChatSystemUtils.ui2px(10), 0, 0);
        armsNameView.setLayoutParams(params);
        armsNameView.setTextColor(0xffe8951e);
        armsNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));

        // Starts at full size, but setArmsBanner replaces width and height with the data's image
        // size, and CENTER_IN_PARENT keeps the resized image centered.
        armsImageLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        armsImageLp.addRule(CENTER_IN_PARENT);
        armsImgView.setLayoutParams(armsImageLp);



        // Has no alignment rule, so the shadow sits at the top-left corner, moved only by the
        // margins that setArmsBanner applies.
        armsShadowLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        armsShadowView.setLayoutParams(armsShadowLp);

        // Height is fixed at 46 units to match the star height the drawable paints; width stays
        // wrap-content until setArmsBanner derives it from the star count.
        starLp = new LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(46));
        starLp.addRule(ALIGN_PARENT_BOTTOM);
        starLp.addRule(ALIGN_PARENT_RIGHT);
        starLp.setMargins(0, 0, ChatSystemUtils.ui2px(5), ChatSystemUtils.ui2px(12));
        starView.setLayoutParams(starLp);
        starDrawable = new StarDrawable();
        // Placeholder count, shown until setArmsBanner supplies real data.
        starDrawable.setNum(3);
        starView.setImageDrawable(starDrawable);
        starView.setScaleType(ImageView.ScaleType.FIT_XY);

        // Add order is draw order, so the shadow is covered by the arms image and the star row is
        // drawn over both.
        addView(armsNameView);
        addView(armsShadowView);
        addView(armsImgView);
        addView(starView);
    }


    public void setArmsBanner(ArmsBanner data) {
        if (data == null) {
            setVisibility(GONE);
            return;
        }

        String bg = data.getBannerBg();
        String img = data.getArmsImg();
        String name = data.getArmsName();
        String shadow = data.getArmsShadowImg();
        int left = data.getShadowLeft();
        int top = data.getShadowTop();
        int num = data.getStar();
        // Converted once and shared by the shadow and the arms image, so both always get the same
        // size.
        int imgWidth = ChatSystemUtils.ui2px(data.getArmsImgWidth());
        int imgHeight = ChatSystemUtils.ui2px(data.getArmsImgHeight());

        armsShadowLp.width = imgWidth;
        armsShadowLp.height = imgHeight;
        // The shadow is offset from the banner's top-left corner while the image stays centered,
        // so left and top move the shadow relative to the image.
        armsShadowLp.setMargins(ChatSystemUtils.ui2px(left), ChatSystemUtils.ui2px(top), 0, 0);
        armsShadowView.requestLayout();

        armsImageLp.width = imgWidth;
        armsImageLp.height = imgHeight;
        armsImgView.requestLayout();

        armsNameView.setText(name);

        // One 60-unit slot per star, capped at five to match the drawable; for example 7 stars
        // give 5 × 60 units and 0 stars give width 0.
        starLp.width = Math.min(num, 5) * ChatSystemUtils.ui2px(60);
        starDrawable.setNum(num);
        starView.requestLayout();

        AsyncImageLoader.getInstance().setBackgroundAsync(this, bg);
        AsyncImageLoader.getInstance().setImageBitmapAsync(armsImgView, img);
        AsyncImageLoader.getInstance().setImageBitmapAsync(armsShadowView, shadow);

        // Needed because an earlier call with null data may have hidden the banner.
        setVisibility(VISIBLE);
    }

    /**
     * Paints up to five star bitmaps side by side; the count is set through setNum, and the owning
     * view must call requestLayout or invalidate afterward.
     */
    private static class StarDrawable extends Drawable {

        private int num = 0;
        private Paint mPaint;

        public StarDrawable() {
            mPaint = new Paint();
        }

        public void setNum(int num) {
            this.num = num;
        }

        /**
         * Loads both bitmaps from assets on every draw. For num 7: max is 2, so slots 0 and 1 get
         * the plus star and slots 2 to 4 the plain star; for num 3, max is 0 and all three slots
         * are plain.
         */
        @Override
        public void draw(Canvas canvas) {
            Bitmap starBitmap = XinydPictureUtils.getBitmapFromAssets("grand_chat_message_banner_star.png");
            Bitmap starPlusBitmap = XinydPictureUtils.getBitmapFromAssets("grand_chat_message_banner_star_plus.png");

            // at most 5 stars are drawn; stars beyond 5 upgrade the first ones to "plus" stars
            int max = Math.max(num - 5, 0);
            for (int i = 0; i < Math.min(num, 5); i++) {
                Bitmap bitmap = (i < max)? starPlusBitmap: starBitmap;
                Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                // Each whole bitmap is scaled into a 54 by 46 slot starting at x = i × 60, which
                // leaves a 6-unit gap between stars.
                Rect desRect = new Rect(i * ChatSystemUtils.ui2px(60), 0, i * ChatSystemUtils.ui2px(60) + ChatSystemUtils.ui2px(54), ChatSystemUtils.ui2px(46));
                canvas.drawBitmap(bitmap, srcRect, desRect, mPaint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and the color filter go on the one paint used by every drawBitmap call, so
            // they apply to all stars.
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Reported as translucent so the star row is never treated as opaque.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
