/*
 * Builds a horizontal button, hidden at first, made of a 50-unit icon and a white text label in
 * the PoetsenOne asset font. Callers set the icon and text, then toggle the button with show and
 * hide.
 */
package com.bravalio.platform.android.gmchatnew.ui.foodtruck;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

public class FTSelectorButton extends LinearLayout {
    private ImageView iconView;
    /**
     * Public so a container can adjust the label's layout params, as FTSelectorView does with its
     * margins.
     */
    public TextView textView;

    private Context mContext;


    public FTSelectorButton(Context context) {
        super(context);
        mContext = context;
        this.initView();
    }

    public void initView() {
        // 设置布局参数
        this.setLayoutParams(new LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setGravity(Gravity.CENTER_VERTICAL);


        iconView = new ImageView(mContext);
        LayoutParams params = new LayoutParams(
                ChatSystemUtils.ui2px(50),
                ChatSystemUtils.ui2px(50));
        params.setMargins(ChatSystemUtils.ui2px(36), 0, ChatSystemUtils.ui2px(15), 0);
        iconView.setLayoutParams(params);
        // A default icon set as the background; setIcon draws its drawable as the image on top of
        // it.
        iconView.setBackground(ChatSystemUtils.getLocalDrawable("ft_chat_selector_copy_icon"));
        this.addView(iconView);


        textView = new TextView(mContext);
        params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                ChatSystemUtils.ui2px(90));
        params.setMargins(0, 0, ChatSystemUtils.ui2px(15), 0);
        textView.setLayoutParams(params);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(34));
        Typeface tf =  Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/PoetsenOne-Regular.ttf");
        textView.setTypeface(tf);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        this.addView(textView);


        // Starts hidden and appears only after show() is called.
        this.setVisibility(GONE);
    }

    public void setIcon(Drawable drawable) {
        // A null icon hides the icon view. No method here makes it visible again, so the icon
        // stays hidden for this instance.
        if (drawable == null) {
            iconView.setVisibility(GONE);
            return;
        }
        iconView.setImageDrawable(drawable);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void show() {
        this.setVisibility(VISIBLE);
        // Asks the label to lay out again now that the button is visible, so text set while it was
        // GONE gets measured.
        textView.requestLayout();
    }

    public void hide() {
        this.setVisibility(GONE);
    }

}
