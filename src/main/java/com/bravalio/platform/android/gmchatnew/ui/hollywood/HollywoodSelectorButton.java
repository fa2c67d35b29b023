/*
 * Builds a transparent horizontal button made of a fixed-size icon followed by a white label in
 * the bundled font, for use as an action in a popup selector. It starts GONE, so callers set the
 * text and then call show to display it; hide sets it back to GONE. textView is public so a
 * container can change its layout params directly.
 */
package com.bravalio.platform.android.gmchatnew.ui.hollywood;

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

public class HollywoodSelectorButton extends LinearLayout {

    private ImageView iconView;
    public TextView textView;
    private Context mContext;

    public HollywoodSelectorButton(Context context) {
        super(context);
        mContext=context;
        initView();
    }

    public void initView(){
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.TRANSPARENT);
        setGravity(Gravity.CENTER_VERTICAL);

        iconView=new ImageView(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ChatSystemUtils.ui2px(50),
                ChatSystemUtils.ui2px(50)
        );
        // The icon sits 36 from the start and 15 before the label; the label adds another 15 after
        // itself.
        lp.setMargins(ChatSystemUtils.ui2px(36),0,ChatSystemUtils.ui2px(15),0);
        iconView.setLayoutParams(lp);
        iconView.setBackground(ChatSystemUtils.getLocalDrawable("hollywood_chat_selector_copy_icon"));
        addView(iconView);

        textView=new TextView(mContext);
        // The label is 90 tall, the same height as the strip HollywoodSelectorView puts it in, and
        // the gravity set below centers the text vertically within it.
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(90));
        lp.setMargins(0, 0, ChatSystemUtils.ui2px(15), 0);
        textView.setLayoutParams(lp);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(34));
        textView.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf"));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        addView(textView);
        setVisibility(GONE);
    }

    public void setIcon(Drawable drawable){
        // A null drawable hides the icon completely, so the label moves to the start; a non-null
        // drawable replaces the icon's image.
        if(drawable==null){
            iconView.setVisibility(View.GONE);
        }else{
            this.iconView.setImageDrawable(drawable);
        }
    }

    public void setText(String txt){
        this.textView.setText(txt);
    }

    public void show(){
        setVisibility(VISIBLE);
        // Asks for a new layout of the label after the button becomes visible, so text set while
        // it was GONE gets measured again.
        this.textView.requestLayout();
    }

    public void hide(){
        setVisibility(GONE);
    }
}
