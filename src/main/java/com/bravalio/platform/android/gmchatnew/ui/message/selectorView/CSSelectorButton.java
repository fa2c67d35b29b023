/*
 * One action button for the message selector popup, laid out in a row as an optional divider line,
 * an icon and a white label. It starts hidden. show makes it visible and decides whether the
 * divider appears, and hide removes it from layout again.
 */
package com.bravalio.platform.android.gmchatnew.ui.message.selectorView;

import static com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils.ui2px;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

public class CSSelectorButton extends LinearLayout {
    private Context mContext;
    private ImageView splitImage;
    private ImageView iconView;
    public TextView textView;

    public CSSelectorButton(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public void initView() {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(Color.TRANSPARENT);
        setGravity(Gravity.CENTER_VERTICAL);

        splitImage = new ImageView(mContext);
        LayoutParams lp0 = new LayoutParams(ui2px(5), ui2px(50));
        lp0.setMargins(ui2px(5), ui2px(10), ui2px(10), ui2px(10));
        splitImage.setLayoutParams(lp0);
        // The divider image is shown only when show is called with isShowSplit true.
        splitImage.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_tb_line"));
        addView(splitImage);

        iconView = new ImageView(mContext);
        LayoutParams lp1 = new LayoutParams(ui2px(41), ui2px(39));
        lp1.setMargins(ui2px(10), 0, ui2px(15), 0);
        iconView.setLayoutParams(lp1);
        addView(iconView);

        textView = new TextView(mContext);
        LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, ui2px(80));
        lp2.setMargins(0, 0, ui2px(15), 0);
        textView.setLayoutParams(lp2);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(34));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        addView(textView);
        // Buttons are hidden until show is called, so only the buttons chosen for a message take
        // up space.
        setVisibility(GONE);
    }

    /**
     * A null drawable hides the icon. A later non-null call sets the image but does not make the
     * icon visible again.
     */
    public void setIcon(Drawable drawable) {
        if (drawable != null) {
            iconView.setImageDrawable(drawable);
        } else {
            iconView.setVisibility(GONE);
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * isShowSplit is true when another button is already visible before this one. requestLayout
     * re-measures the label after its text changes.
     */
    public void show(boolean isShowSplit) {
        setVisibility(VISIBLE);
        splitImage.setVisibility(isShowSplit ? VISIBLE : GONE);
        textView.requestLayout();
    }

    public void hide() {
        setVisibility(GONE);
    }
}
