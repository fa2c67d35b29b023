/*
 * Provides a CheckBox for the upload screen whose look is chosen per game, with optional outlined
 * text. initView first applies common parameters: wrapped width, a width-scaled height of 120,
 * vertical centring, a 30 side margin and a left or right anchor chosen by language. It also
 * removes the standard button indicator. The switch on Constant.gameID then adjusts or replaces
 * those parameters and installs a bounded compound drawable, and for some games a text size,
 * colour and font. When a branch sets strokeColor, onDraw paints the text twice, outline first and
 * then fill.
 */
package com.bravalio.platform.android.uploadImgToGM.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class GameImageCheckBox extends CheckBox {
    /**
     * Passed to every XinydUtils and XinydPictureUtils call. Font loading uses Constant.activity
     * instead.
     */
    private Activity mActivity;
    /**
     * Empty means no outline. onDraw calls isEmpty on it, so it must never be null. Only case 176
     * sets it.
     */
    private String strokeColor = "";
    /**
     * Outline thickness in pixels for the stroke pass in onDraw. It has no effect while
     * strokeColor is empty.
     */
    private float strokeWidth = 0;

    public GameImageCheckBox(Context context) {
        super(context);
        // Must be an Activity, otherwise this cast throws ClassCastException.
        mActivity = (Activity) context;
        initView();
    }

    private void initView() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, XinydUtils.getPXWidth(mActivity, 120));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // "ar_SA" anchors to the right edge and any other language to the left. Constant.language
        // must not be null, because equals is called on it.
        layoutParams.addRule(Constant.language.equals("ar_SA") ? RelativeLayout.ALIGN_PARENT_RIGHT
                : RelativeLayout.ALIGN_PARENT_LEFT);
        int left = XinydUtils.getPXWidth(mActivity, 30);
        // The same value is used on both sides, so the gap to the anchored edge is the same
        // whichever side the language picks.
        layoutParams.setMargins(left, 0, left, 0);
        // Applied before the switch. Branches that only change height or margins mutate this same
        // object and do not call setLayoutParams again.
        setLayoutParams(layoutParams);
        // Removes the standard check mark, so the checked state is shown only by the compound
        // drawable that every branch of the switch sets.
        setButtonDrawable(null);
        Drawable drawable;
        switch (Constant.gameID) {
            case 178:
            case 127:
            case 140:
                layoutParams.height = XinydUtils.getPXHeight(mActivity, 114);
                left = XinydUtils.getPXWidth(mActivity, 36);
                layoutParams.setMargins(left, 0, left, 0);
                drawable = XinydPictureUtils.getDrawableFromResource(mActivity, "grand_checkbox_style");
                // setCompoundDrawables uses the drawable's existing bounds and does not size it,
                // so bounds must be set first or the drawable has zero size. Here it is a 28 by 28
                // square.
                drawable.setBounds(0, 0, XinydUtils.getPXHeight(mActivity, 28), XinydUtils.getPXHeight(mActivity, 28));
                // For ar_SA the box goes to the right of the text, on the same side as the
                // right-edge anchor chosen above.
                if (Constant.language.equals("ar_SA")) {
                    setCompoundDrawables(null, null, drawable, null);
                } else {
                    setCompoundDrawables(drawable, null, null, null);
                }
                setGravity(Gravity.CENTER);
                // Uses COMPLEX_UNIT_PX because getPXHeight already returns the final value;
                // passing it as sp would scale it a second time by the font scale.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 32));
                setTextColor(0xFFF7C894);
                break;
            case 134:
                layoutParams.height = XinydUtils.getPXHeight(mActivity, 114);
                // Drops vertical centring so the 100 top margin positions the box from the top of
                // the parent.
                layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                int margin = XinydUtils.getPXWidth(mActivity, 60);
                layoutParams.setMargins(margin, XinydUtils.getPXHeight(mActivity, 100), margin, 0);
                drawable = XinydPictureUtils.getDrawableFromResource(mActivity, "puzzle_checkbox_style");
                drawable.setBounds(0, 0, XinydUtils.getPXHeight(mActivity, 66), XinydUtils.getPXHeight(mActivity, 60));
                if (Constant.language.equals("ar_SA")) {
                    setCompoundDrawables(null, null, drawable, null);;
                } else {
                    setCompoundDrawables(drawable, null, null, null);
                }
                setGravity(Gravity.CENTER);
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 40));
                setTextColor(0xFFA2A8A6);
                break;
            case 176:
                if (true) {
                    layoutParams.height = XinydUtils.getPXHeight(mActivity, 90);
                    drawable = XinydPictureUtils.getDrawableFromResource(mActivity, "pw_checkbox_style");
                    drawable.setBounds(0, 0, XinydUtils.getPXHeight(mActivity, 60), XinydUtils.getPXHeight(mActivity, 60));
                    // The drawable goes on the left and the margin is reset to left-only
                    // regardless of language, while the anchor chosen above is kept.
                    setCompoundDrawables(drawable, null, null, null);
                    layoutParams.setMargins(XinydUtils.getPXHeight(mActivity, 24), 0, 0, 0);
                    setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/police_head.otf"));
                    setBackgroundColor(Color.TRANSPARENT);
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 32));
                    setTextColor(0xFFFDC131);
                    // Turns on the outline pass in onDraw, using black at 4 px wide.
                    strokeColor = "#000000";
                    strokeWidth = 4.0f;
                    // Shadow with radius 2, shifted 3 px down and not sideways, drawn in addition
                    // to the outline.
                    setShadowLayer(2f, 0f, 3f, Color.BLACK);
                }
                break;
            case 143:
                drawable = XinydPictureUtils.getDrawableFromResource(mActivity, "aa_checkbox_style");
                drawable.setBounds(0, 0, XinydUtils.getPXWidth(mActivity, 66), XinydUtils.getPXWidth(mActivity, 66));
                setCompoundDrawables(drawable, null, null, null);
                setTextColor(0xFFCAEAF1);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 30));
                // Replaces the params with a fresh object, which drops the centring and language
                // anchor set above. That is why setLayoutParams is called again below.
                layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, XinydUtils.getPXWidth(mActivity, 120));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Bottom-left corner: 40 in from the left edge and 35 up from the bottom.
                layoutParams.setMargins(XinydUtils.getPXHeight(mActivity, 40), 0, 0, XinydUtils.getPXHeight(mActivity, 35));
                setLayoutParams(layoutParams);
                break;
            case 141:
                drawable = XinydPictureUtils.getDrawableFromResource(mActivity, "ss_checkbox_style");
                drawable.setBounds(0, 0, XinydUtils.getPXWidth(mActivity, 72), XinydUtils.getPXWidth(mActivity, 68));
                if (Constant.language.equals("ar_SA")) {
                    setCompoundDrawables(null, null, drawable, null);
                } else {
                    setCompoundDrawables(drawable, null, null, null);
                }
                setTextColor(0xFFAD9F94);
                // The single-argument setTextSize reads 15 as sp, unlike the pixel sizes most
                // other branches use.
                setTextSize(15);
                // Fresh params again: centring and the symmetric margin are gone, the language
                // anchor is reapplied, and the 70 top margin sets the vertical position.
                layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, XinydUtils.getPXWidth(mActivity, 120));
                layoutParams.addRule(Constant.language.equals("ar_SA") ? RelativeLayout.ALIGN_PARENT_RIGHT
                        : RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.setMargins(XinydUtils.getPXHeight(mActivity, 25),
                        XinydUtils.getPXHeight(mActivity, 70), 0, 0);
                setLayoutParams(layoutParams);
                break;
            case 168:
            case 144:
            case 174:
            case 173:
                layoutParams.height = XinydUtils.getPXHeight(mActivity, 90);
                drawable = XinydPictureUtils.getDrawableFromResource(mActivity, "dino_checkbox_style");
                drawable.setBounds(0, 0, XinydUtils.getPXHeight(mActivity, 60), XinydUtils.getPXHeight(mActivity, 60));
                setCompoundDrawables(drawable, null, null, null);
                layoutParams.setMargins(XinydUtils.getPXHeight(mActivity, 80), 0, 0, 0);
                setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/dino_font.ttf"));
                setBackgroundColor(Color.TRANSPARENT);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 30));
                setTextColor(0xFFCDC8B8);
                break;
            case 170:
                layoutParams.height = XinydUtils.getPXHeight(mActivity, 90);
                drawable = XinydPictureUtils.getDrawableFromResource(mActivity, "hm_checkbox_style");
                drawable.setBounds(0, 0, XinydUtils.getPXHeight(mActivity, 72), XinydUtils.getPXHeight(mActivity, 74));
                setCompoundDrawables(drawable, null, null, null);
                layoutParams.setMargins(XinydUtils.getPXHeight(mActivity, 58), 0, 0, 0);
                setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf"));
                setBackgroundColor(Color.TRANSPARENT);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 40));
                break;
            case 137:
                layoutParams.height = XinydUtils.getPXHeight(mActivity, 90);
                // This branch sets no font, text size or colour, so the text keeps the CheckBox
                // defaults.
                drawable = XinydPictureUtils.getDrawableFromResource(mActivity, "pirate_checkbox_style");
                drawable.setBounds(0, 0, XinydUtils.getPXHeight(mActivity, 90), XinydUtils.getPXHeight(mActivity, 90));
                setCompoundDrawables(drawable, null, null, null);
                layoutParams.setMargins(XinydUtils.ui2pxMin(176), 0, XinydUtils.ui2pxMin(24), 0);
                break;
            case 138:
                layoutParams.height = XinydUtils.getPXHeight(mActivity, 90);
                drawable = XinydPictureUtils.getDrawableFromResource(mActivity, "hollywood_checkbox_style");
                drawable.setBounds(0, 0, XinydUtils.getPXHeight(mActivity, 72), XinydUtils.getPXHeight(mActivity, 74));
                setCompoundDrawables(drawable, null, null, null);
                layoutParams.setMargins(XinydUtils.getPXHeight(mActivity, 58), 0, 0, 0);
                setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf"));
                setBackgroundColor(Color.TRANSPARENT);
                break;
            case 142:
            case 136:
                if (true) {
                    // The height and the square drawable both come from ui2pxMin(56), so the box
                    // is as tall as the row.
                    layoutParams.height = XinydUtils.ui2pxMin(56);
                    drawable = XinydPictureUtils.getDrawableFromResource(mActivity, "nova_checkbox_style");
                    drawable.setBounds(0, 0, XinydUtils.ui2pxMin(56), XinydUtils.ui2pxMin(56));
                    if (Constant.language.equals("ar_SA")) {
                        setCompoundDrawables(null, null, drawable, null);
                    } else {
                        setCompoundDrawables(drawable, null, null, null);
                    }
                    layoutParams.setMargins(XinydUtils.ui2pxMin(176), 0, XinydUtils.ui2pxMin(24), 0);
                }
                break;
            case 175:
                if (true) {
                    layoutParams.height = XinydUtils.getPXHeight(mActivity, 90);
                    drawable = XinydPictureUtils.getDrawableFromResource(mActivity, "ft_checkbox_style");
                    drawable.setBounds(0, 0, XinydUtils.getPXHeight(mActivity, 72), XinydUtils.getPXHeight(mActivity, 74));
                    setCompoundDrawables(drawable, null, null, null);
                    layoutParams.setMargins(XinydUtils.getPXHeight(mActivity, 58), 0, 0, 0);
                    setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/PoetsenOne-Regular.ttf"));
                    setBackgroundColor(Color.TRANSPARENT);
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 40));
                }
                break;
            // Covers every ID without a case, including 97, 93 and 169. The drawable is as large
            // as the 120 row height, using width-scaled units on both sides.
            default:
                drawable = XinydPictureUtils.getDrawableFromResource(mActivity, "mafia_checkbox_style");
                drawable.setBounds(0, 0, XinydUtils.getPXWidth(mActivity, 120), XinydUtils.getPXWidth(mActivity, 120));
                if (Constant.language.equals("ar_SA")) {
                    setCompoundDrawables(null, null, drawable, null);
                } else {
                    setCompoundDrawables(drawable, null, null, null);
                }
                setTextColor(0xFFEADB9A);
                setTextSize(15);
                break;
        }
    }
    /**
     * Draws normally unless an outline is configured and there is text. Otherwise it runs
     * super.onDraw twice with different paint settings.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (strokeColor.isEmpty()) {
            super.onDraw(canvas);
            return;
        }

        // With no text there is nothing to outline, so the two-pass drawing is skipped.
        if (getText().toString().isEmpty()) {
            super.onDraw(canvas);
            return;
        }

        // getPaint returns the TextPaint the TextView draws with. The style, width and colour
        // changed below must be restored, or the next normal draw would inherit them.
        TextPaint paint = getPaint();
        // Fill colour, style and stroke width are saved here and restored after the two passes.
        int color = getCurrentTextColor();
        Style style = paint.getStyle();
        float stroke = paint.getStrokeWidth();

        // First pass draws only the glyph outlines. The stroke is centred on each outline, so with
        // 4.0f about 2 px fall outside the glyph and 2 px inside.
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // super.onDraw paints text in the current text colour, so switching it here makes the
        // outline pass use strokeColor. parseColor runs on every draw.
        super.setTextColor(Color.parseColor(strokeColor));
        super.onDraw(canvas);

        // Second pass fills the glyphs in the original colour on top, covering the inner half of
        // the stroke. Everything super.onDraw paints, the compound drawable included, is drawn in
        // both passes at the same position.
        paint.setStyle(Style.FILL);
        paint.setStrokeWidth(0);
        // Restoring the colour keeps getCurrentTextColor returning the fill colour, so the next
        // frame saves the right value.
        super.setTextColor(color);
        super.onDraw(canvas);

        // Puts the paint back to its state from before this call.
        paint.setStyle(style);
        paint.setStrokeWidth(stroke);
    }
}
