/*
 * Builds the send button of the upload screen. The constructor styles its size, position, text,
 * font and background per Constant.gameID, and onDraw draws outlined text when a stroke color is
 * set. Layout params are RelativeLayout ones, so the button is meant for a RelativeLayout parent.
 * Several branches switch from right to left alignment when Constant.language equals "ar_SA". Only
 * the id 176 branch sets strokeColor and strokeWidth, which make onDraw paint the text twice:
 * first as an outline, then filled on top of it.
 */
package com.bravalio.platform.android.uploadImgToGM.widget;

import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;
import static android.widget.RelativeLayout.ALIGN_PARENT_LEFT;
import static android.widget.RelativeLayout.ALIGN_PARENT_RIGHT;
import static android.widget.RelativeLayout.CENTER_VERTICAL;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import androidx.core.text.TextUtilsCompat;
import androidx.core.widget.TextViewCompat;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.Locale;

public class GameImageSendButton extends Button {

    /**
     * Cast from the constructor's context, so that context must be an Activity. Used for scaling
     * and drawable lookup, while fonts are loaded through Constant.activity instead.
     */
    private Activity mActivity;

    public GameImageSendButton(Context context) {
        super(context);
        mActivity = (Activity)context;
        initView();
    }

    /**
     * Sizes use getPXHeight in most branches, getPXWidth in 169, 107 and default, and ui2pxMin in
     * 136 and 142, so the same numbers can scale differently between those groups.
     */
    private void initView(){
        switch (Constant.gameID){

            case 143:{
                LayoutParams layoutParams = new LayoutParams(XinydUtils.getPXHeight(mActivity, 262), XinydUtils.getPXHeight(mActivity,94));
                layoutParams.addRule(ALIGN_PARENT_RIGHT);
                layoutParams.addRule(ALIGN_PARENT_BOTTOM);
                layoutParams.setMargins(0, 0, XinydUtils.getPXHeight(mActivity, 41), XinydUtils.getPXHeight(mActivity, 35));
                setLayoutParams(layoutParams);
                // Text size is given in raw pixels (COMPLEX_UNIT_PX), scaled by the same helper as
                // the button's bounds, so text and button grow together.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 36));
                setTextColor(0xFFEEFEFE);
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                setPadding(0, 0, 0, 0);
                this.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity,"aa_send_image"));
                break;
            }
            case 175:
            {
                // Right-aligned and vertically centered, with a scaled 59 right margin.
                LayoutParams layoutParams = new LayoutParams(XinydUtils.getPXHeight(mActivity,255), XinydUtils.getPXHeight(mActivity,62));
                layoutParams.addRule(ALIGN_PARENT_RIGHT);
                layoutParams.addRule(CENTER_VERTICAL);
                this.setTextColor(0xFFFFFFFF);
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity,40));
                layoutParams.setMargins(0, 0, XinydUtils.getPXHeight(mActivity, 59), XinydUtils.getPXHeight(mActivity, 23));
                setLayoutParams(layoutParams);
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // createFromAsset loads the font by path from the app's assets and throws if that
                // path is not found, so the font file must ship under assets/fonts.
                setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/PoetsenOne-Regular.ttf"));
                // Shadow with radius 2, offset 0 horizontally and 3 downward, in black with alpha
                // 0x52.
                setShadowLayer(2, 0, 3, 0x52000000);
                this.setGravity(Gravity.CENTER);

                this.setPadding(0, 0, 0, 0);
                Drawable send_image = XinydPictureUtils.getDrawableFromResource(mActivity,"ft_upload_send_btn");
                setBackground(send_image);
                break;
            }
            case 170:
            {
                // Same geometry, text size and shadow as id 175; only the font and background
                // drawable differ.
                LayoutParams layoutParams = new LayoutParams(XinydUtils.getPXHeight(mActivity,255), XinydUtils.getPXHeight(mActivity,62));
                layoutParams.addRule(ALIGN_PARENT_RIGHT);
                layoutParams.addRule(CENTER_VERTICAL);
                this.setTextColor(0xFFFFFFFF);
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity,40));
                layoutParams.setMargins(0, 0, XinydUtils.getPXHeight(mActivity, 59), XinydUtils.getPXHeight(mActivity, 23));
                setLayoutParams(layoutParams);
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf"));
                setShadowLayer(2, 0, 3, 0x52000000);
                this.setGravity(Gravity.CENTER);

                this.setPadding(0, 0, 0, 0);
                Drawable send_image = XinydPictureUtils.getDrawableFromResource(mActivity,"hm_upload_send_btn");
                setBackground(send_image);
                break;
            }
            case 176:{
                LayoutParams layoutParams = new LayoutParams(XinydUtils.getPXHeight(mActivity,232), XinydUtils.getPXHeight(mActivity,94));
                layoutParams.addRule(ALIGN_PARENT_RIGHT);
                layoutParams.addRule(CENTER_VERTICAL);
                this.setTextColor(0xFFFFFFFF);
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity,48));
                // One line plus uniform auto-size makes long labels shrink from the scaled 48 down
                // to the scaled 20 in 1-pixel steps instead of wrapping.
                // setIncludeFontPadding(false) removes the extra font spacing above and below the
                // text inside the 94-high button.
                setMaxLines(1);
                setIncludeFontPadding(false);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, XinydUtils.getPXHeight(mActivity,20), XinydUtils.getPXHeight(mActivity,48), 1, TypedValue.COMPLEX_UNIT_PX);
                layoutParams.setMargins(0, 0, XinydUtils.getPXHeight(mActivity,24), 0);
                this.setLayoutParams(layoutParams);
                setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/police_saira.ttf"));

                this.setPadding(XinydUtils.getPXHeight(mActivity,16), 0, XinydUtils.getPXHeight(mActivity,16), 0);
                Drawable pw_gm_send_image_bg = XinydPictureUtils.getDrawableFromResource(mActivity,"pw_gm_input_send_bg");
                setBackground(pw_gm_send_image_bg);
                // These two fields switch onDraw into outline mode. strokeWidth goes straight onto
                // the Paint, so 4 means 4 pixels, unscaled. Field initializers run right after
                // super() and before the constructor body calls initView, so these values are not
                // reset to their defaults.
                strokeColor = "#000000";
                strokeWidth = 4;
                setShadowLayer(2, 0, 3, 0xFF000000);

                break;
            }
            case 138: {
                // Same font, shadow and placement as id 170, but larger: scaled 454 by 155 with
                // 56-pixel text.
                LayoutParams layoutParams = new LayoutParams(XinydUtils.getPXHeight(mActivity, 454), XinydUtils.getPXHeight(mActivity, 155));
                layoutParams.addRule(ALIGN_PARENT_RIGHT);
                layoutParams.addRule(CENTER_VERTICAL);
                this.setTextColor(0xFFFFFFFF);
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 56));
                layoutParams.setMargins(0, 0, XinydUtils.getPXHeight(mActivity, 59), XinydUtils.getPXHeight(mActivity, 23));
                setLayoutParams(layoutParams);
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf"));
                setShadowLayer(2, 0, 3, 0x52000000);
                this.setGravity(Gravity.CENTER);

                this.setPadding(0, 0, 0, 0);
                Drawable send_image = XinydPictureUtils.getDrawableFromResource(mActivity, "hollywood_upload_send_btn");
                setBackground(send_image);
                break;
            }
            case 127:
            case 140:
            case 178:{
                LayoutParams layoutParams = new LayoutParams(XinydUtils.getPXHeight(mActivity,80), XinydUtils.getPXHeight(mActivity,84));
                layoutParams.addRule(CENTER_VERTICAL);
                // The side is chosen by exact string match, so a language value such as "ar" keeps
                // right alignment.
                layoutParams.addRule(Constant.language.equals("ar_SA") ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT);
                // Mirror the icon for Arabic when the system locale is not already right-to-left
                if (Constant.language.equals("ar_SA") && TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) != LAYOUT_DIRECTION_RTL) {
                    setScaleX(-1);
                }
                // Equal left and right margins keep the same 34 gap whichever side the button is
                // aligned to.
                layoutParams.setMargins(XinydUtils.getPXHeight(mActivity,34), 0, XinydUtils.getPXHeight(mActivity, 34), 0);
                setLayoutParams(layoutParams);
                Drawable grand_upload_send_btn = XinydPictureUtils.getDrawableFromResource(mActivity,"grand_upload_send_btn");
                setBackground(grand_upload_send_btn);
                break;
            }
            case 134:{
                LayoutParams layoutParams = new LayoutParams(XinydUtils.getPXHeight(mActivity,299), XinydUtils.getPXHeight(mActivity,116));
                layoutParams.addRule(Constant.language.equals("ar_SA") ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT);
                this.setTextColor(0xFFB2C8CC);
                // No vertical rule here, so the button sits at the parent's top, pushed down by a
                // scaled 106 top margin.
                layoutParams.setMargins(XinydUtils.getPXHeight(mActivity,34), XinydUtils.getPXHeight(mActivity,106), XinydUtils.getPXHeight(mActivity,34), 0);
                setLayoutParams(layoutParams);
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                this.setGravity(Gravity.CENTER);
                Drawable pirate_upload_send_btn = XinydPictureUtils.getDrawableFromResource(mActivity,"btn_normal_mid_280");
                setBackground(pirate_upload_send_btn);
                break;
            }
            case 144:
            case 168:
            case 173:
            case 174:
            {
                LayoutParams layoutParams = new LayoutParams(XinydUtils.getPXHeight(mActivity,332), XinydUtils.getPXHeight(mActivity,84));
                // Alignment follows the "ar_SA" check, but the 80 margin is only on the right, so
                // a left-aligned button touches the parent's left edge.
                layoutParams.addRule(Constant.language.equals("ar_SA") ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT);
                layoutParams.addRule(CENTER_VERTICAL);
                layoutParams.setMargins(0, 0, XinydUtils.getPXHeight(mActivity, 80), 0);
                setLayoutParams(layoutParams);

                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity,36));
                this.setTextColor(0xFF332F27);
                this.setPadding(0, 0, 0, 0);

                Drawable send_image = XinydPictureUtils.getDrawableFromResource(mActivity, "dino_send_image");
                setBackground(send_image);
                break;
            }
            case 136:
            case 142:{
                // Sized with ui2pxMin instead of getPXHeight. The background is a rounded
                // rectangle built in code with a radius of ui2pxMin(5), so no drawable resource is
                // needed.
                RelativeLayout.LayoutParams layoutParams = new LayoutParams(XinydUtils.ui2pxMin(260), XinydUtils.ui2pxMin(100));
                layoutParams.addRule(ALIGN_PARENT_RIGHT);
                layoutParams.addRule(CENTER_VERTICAL);
                this.setTextColor(0xFF2F3C30);
                layoutParams.setMargins(0, 0, XinydUtils.getPXHeight(mActivity, 40), 0);
                setLayoutParams(layoutParams);
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                this.setGravity(Gravity.CENTER);

                this.setPadding(0, 0, 0, 0);
                GradientDrawable radioGradientDrawable = new GradientDrawable();
                radioGradientDrawable.setCornerRadius(XinydUtils.ui2pxMin(5));
                radioGradientDrawable.setColor(0xFF00EB9B);
                setBackground(radioGradientDrawable);

                break;
            }
            case 137:{
                // Same right-side, vertically centered placement as other branches, with a wider
                // scaled 140 right margin.
                RelativeLayout.LayoutParams layoutParams = new LayoutParams(XinydUtils.getPXHeight(mActivity,322), XinydUtils.getPXHeight(mActivity,107));
                layoutParams.addRule(ALIGN_PARENT_RIGHT);
                layoutParams.addRule(CENTER_VERTICAL);
                this.setTextColor(0xFFFFFFFF);
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity,36));
                layoutParams.setMargins(0, 0, XinydUtils.getPXHeight(mActivity, 140), 0);
                setLayoutParams(layoutParams);
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                this.setGravity(Gravity.CENTER);

                this.setPadding(0, 0, 0, 0);
                Drawable send_image = XinydPictureUtils.getDrawableFromResource(mActivity,"pirate_upload_send_btn");
                setBackground(send_image);
                break;
            }

            case 141:{
                RelativeLayout.LayoutParams layoutParams = new LayoutParams(XinydUtils.getPXHeight(mActivity,300), XinydUtils.getPXHeight(mActivity,88));
                layoutParams.addRule(Constant.language.equals("ar_SA") ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT);
                layoutParams.setMargins(0, XinydUtils.getPXHeight(mActivity, 70), XinydUtils.getPXHeight(mActivity, 30), 0);
                setLayoutParams(layoutParams);
                // The one-argument setTextSize uses SP units, unlike the pixel sizes in the
                // branches above.
                this.setTextSize(15);
                this.setTextColor(0xFF27330F);
                this.setPadding(0, 0, 0, 0);
                Drawable ss_send_image = XinydPictureUtils.getDrawableFromResource(mActivity,"ss_send_image");
                setBackground(ss_send_image);
                break;
            }

            case 169:
            case 107:{
                // The default branch below repeats this code exactly, so ids 169 and 107 look the
                // same as any unlisted id.
                RelativeLayout.LayoutParams layoutParams = new LayoutParams(XinydUtils.getPXWidth(mActivity,360), XinydUtils.getPXWidth(mActivity,120));
                layoutParams.addRule(CENTER_VERTICAL);
                layoutParams.addRule(Constant.language.equals("ar_SA") ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT);
                layoutParams.setMargins(0, 0, XinydUtils.getPXWidth(mActivity, 10), 0);
                setLayoutParams(layoutParams);

                this.setTextSize(15);
                this.setTextColor(0xFFFFFFFF);
                this.setPadding(0, 0, 0, 0);

                Drawable send_image = XinydPictureUtils.getDrawableFromResource(mActivity,"mafia_send_image");
                setBackground(send_image);
                break;
            }
            default: {
                RelativeLayout.LayoutParams layoutParams = new LayoutParams(XinydUtils.getPXWidth(mActivity,360), XinydUtils.getPXWidth(mActivity,120));
                layoutParams.addRule(CENTER_VERTICAL);
                layoutParams.addRule(Constant.language.equals("ar_SA") ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT);
                layoutParams.setMargins(0, 0, XinydUtils.getPXWidth(mActivity, 10), 0);
                setLayoutParams(layoutParams);

                this.setTextSize(15);
                this.setTextColor(0xFFFFFFFF);
                this.setPadding(0, 0, 0, 0);

                Drawable send_image = XinydPictureUtils.getDrawableFromResource(mActivity,"mafia_send_image");
                setBackground(send_image);
                break;
            }
        }
    }

    /**
     * Outline width in pixels for the stroke pass. It stays 0 unless a branch sets it.
     */
    private float strokeWidth = 0;
    /**
     * When empty, onDraw does only the normal drawing. Otherwise it must be a string
     * Color.parseColor accepts, such as "#000000", or parsing throws IllegalArgumentException
     * during drawing.
     */
    private String strokeColor = "";

    /**
     * With the id 176 settings, the text is drawn first as a 4-pixel black outline, then filled in
     * its own white color on top. The fill covers the inner half of the stroke, so the outline
     * shows only around the glyph edges.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if(strokeColor.isEmpty()){
            super.onDraw(canvas);
            return;
        }
        // Empty text has nothing to outline, so the plain draw is enough.
        if(getText().toString().isEmpty()){
            super.onDraw(canvas);
            return;
        }

        // getPaint returns the paint TextView draws with, not a copy, so every change made here
        // must be undone before returning. Otherwise later draws and measurements would keep the
        // stroke style.
        TextPaint paint = getPaint();
        // Captured before the stroke color replaces it, so the fill pass can restore the color set
        // in initView.
        int originCurrentTextColor = getCurrentTextColor();

        // Hang on to the original style and stroke width
        Paint.Style originStyle = paint.getStyle();
        float originStrokeWidth = paint.getStrokeWidth();

        // Set paint style to STROKE:
        paint.setStyle(Paint.Style.STROKE);
        // Set the stroke width:
        paint.setStrokeWidth(strokeWidth);
        // Set the stroke color:
        super.setTextColor(Color.parseColor(strokeColor));
        // Draw the stroke
        super.onDraw(canvas);


        // Set paint style to FILL:
        paint.setStyle(Paint.Style.FILL);
        // Reset the stroke width and restore the text color:
        paint.setStrokeWidth(0);
        // Putting the original color back before the second draw makes the fill use the button's
        // normal text color, not the stroke color.
        super.setTextColor(originCurrentTextColor);

        // Draw the fill
        super.onDraw(canvas);

        // Set back the original style and stroke width
        paint.setStyle(originStyle);
        paint.setStrokeWidth(originStrokeWidth);
    }
}
