/*
 * A transparent horizontal button made of an optional icon and a text label in the hollywood font,
 * created hidden. Callers set the text and a click listener, then call show or hide. The label is
 * public so that containers can change its layout params.
 */
package com.bravalio.platform.android.gmchatnew.ui.merge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

public class MergeSelectorButton extends LinearLayout {

    private Context mContext;
    private ImageView iconView;
    public TextView textView;

    public MergeSelectorButton(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public void initView() {
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(Color.TRANSPARENT);
        setGravity(Gravity.CENTER_VERTICAL);

        iconView = new ImageView(mContext);
        LayoutParams params2 = new LayoutParams(ChatSystemUtils.ui2px(50), ChatSystemUtils.ui2px(50));
        // The icon is 50 units square, with 36 units of margin before it and 15 after it to
        // separate it from the label.
        params2.setMargins(ChatSystemUtils.ui2px(36), 0, ChatSystemUtils.ui2px(15), 0);
        iconView.setLayoutParams(params2);
        // The icon drawable is set as a background, so an image passed to setIcon later is drawn
        // on top of it.
        iconView.setBackground(ChatSystemUtils.getLocalDrawable("hm_chat_selector_copy_icon"));
        addView(iconView);

        textView = new TextView(mContext);
        LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(90));
        params3.setMargins(0, 0, ChatSystemUtils.ui2px(15), 0);
        textView.setLayoutParams(params3);
        textView.setTextColor(Color.WHITE);
        // The size is in pixels after ui2px scaling, so the text follows the same scale as the
        // layout dimensions.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(34));
        textView.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf"));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        addView(textView);

        // Starts GONE, so nothing is shown until a selector calls show.
        setVisibility(View.GONE);
    }

    public void setIcon(Drawable drawable) {
        // A null drawable hides the icon, and the label then stands alone in the button.
        if (drawable == null) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setImageDrawable(drawable);
        }
    }

    public void setText(String str) {
        textView.setText(str);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // requestLayout on the label after making the button visible makes its wrap-content width
        // get measured again for text set while it was hidden.
        textView.requestLayout();
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
