/*
 * Builds one entry of a horizontal selector row in code: a thin divider image, then an icon, then
 * white label text, laid out left to right and centred vertically. The entry starts hidden.
 * Callers set its icon and text, then call show to make it visible and choose whether its divider
 * appears, or call hide to take it out of layout again.
 */
package com.bravalio.platform.android.chatsystem.widget.common.selectorView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

public class CSSelectorButton extends LinearLayout {
    private Context mContext;
    private ImageView iconView;
    private TextView textView;
    private ImageView splitImage;

    public CSSelectorButton(Context context) {
        super(context);
        this.mContext = context;
        this.initView();
    }

    /**
     * Called once from the constructor; calling it again would add a second set of child views.
     * Sizes and margins all go through ChatSystemUtils.ui2px, and the text size is set in raw
     * pixels so it scales the same way as the boxes.
     */
    public void initView() {
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.TRANSPARENT);
        setGravity(Gravity.CENTER_VERTICAL);

        // The divider is the first child, so it sits on the leading side and separates this button
        // from whichever button comes before it in the row.
        splitImage = new ImageView(mContext);
        LayoutParams llp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(5), ChatSystemUtils.ui2px(50));
        llp.setMargins(ChatSystemUtils.ui2px(5),  ChatSystemUtils.ui2px(10),  ChatSystemUtils.ui2px(10),  ChatSystemUtils.ui2px(10));
        splitImage.setLayoutParams(llp);
        splitImage.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_tb_line"));
        addView(splitImage);

        iconView = new ImageView(mContext);
        llp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(70), ChatSystemUtils.ui2px(70));
        llp.setMargins(ChatSystemUtils.ui2px(10), 0, ChatSystemUtils.ui2px(15), 0);
        iconView.setLayoutParams(llp);
        addView(iconView);

        textView = new TextView(mContext);
        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(80));
        llp.setMargins(0, 0, ChatSystemUtils.ui2px(15), 0);
        textView.setLayoutParams(llp);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(34));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        addView(textView);

        // GONE takes no space, so an unused button leaves no gap until show is called.
        setVisibility(View.GONE);
    }

    public void setIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Passing false drops the leading divider, as for the first visible button in a row. The text
     * view is asked to lay out again so its wrap-content width is measured for the current text.
     */
    public void show(boolean hasNext) {
        setVisibility(View.VISIBLE);
        splitImage.setVisibility(hasNext ? View.VISIBLE : View.GONE);
        textView.requestLayout();
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
