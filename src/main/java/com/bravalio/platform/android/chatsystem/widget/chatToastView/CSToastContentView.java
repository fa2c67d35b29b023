/*
 * A horizontal toast row: an 80-unit icon followed by a text label, vertically centred on a
 * transparent background. For the "ar_SA" language it switches to right-to-left layout and moves
 * the leading padding and the icon-to-text margin onto the right side. setData fills the row: it
 * loads the icon asynchronously from a URL or falls back to a bundled alert image, and it renders
 * the text as HTML.
 */
package com.bravalio.platform.android.chatsystem.widget.chatToastView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

/**
 *  中间Toast区域 cView
 */
public class CSToastContentView extends LinearLayout {

    private Context mContext;
    private Activity mActivity;

    private ImageView icon;
    private TextView content;

    public CSToastContentView(Context context) {
        super(context);
        mContext = context;
        // The cast requires an Activity context; the children are created with it.
        mActivity = (Activity) context;

        // Sets this row's own padding and layout params before the children are added.
        initView();
        initChildView();
    }

    private void initView() {
        if (Constant.language.equals("ar_SA")) {
            // A value of 1 is View.LAYOUT_DIRECTION_RTL, so the icon appears on the right. The
            // 190-unit padding moves to the right side to match.
            setLayoutDirection(1);
            setPadding(0, 0, ChatSystemUtils.ui2px(190), 0);
        } else {
            setPadding(ChatSystemUtils.ui2px(190), 0, 0, 0);
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, XinydUtils.getPXWidth(mActivity, 2), 0, XinydUtils.getPXWidth(mActivity, 2));
        this.setLayoutParams(lp);

        this.setBackgroundColor(Color.TRANSPARENT);
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
    }

    private void initChildView() {
        icon = new ImageView(mActivity);
        icon.setLayoutParams(new LayoutParams(ChatSystemUtils.ui2px(80), ChatSystemUtils.ui2px(80)));
        addView(icon);

        content = new TextView(mActivity);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (Constant.language.equals("ar_SA")) {
            // Puts the 20-unit gap on the side that faces the icon, in both directions.
            lp.setMargins(0,  0, ChatSystemUtils.ui2px(20), 0);
        } else {
            lp.setMargins(ChatSystemUtils.ui2px(20),  0, 0, 0);
        }
        content.setLayoutParams(lp);
        // Text longer than 750 units wraps instead of widening the row.
        content.setMaxWidth(ChatSystemUtils.ui2px(750));
        content.setTextColor(0xFFFCE579);
        // Uses the PX unit because ui2px already returns pixels.
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
        addView(content);
    }

    public void setData(String iconUrl, String text) {
        // isEmpty is true for both null and "", and either case shows the bundled alert icon.
        if (!TextUtils.isEmpty(iconUrl)) {
            AsyncImageLoader.getInstance().setImageBitmapAsync(icon, iconUrl);
        } else {
            icon.setImageDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "grand_chat_alert"));
        }
        // Text is parsed as HTML, so markup in it is rendered as styling.
        content.setText(Html.fromHtml(text));
    }
}
