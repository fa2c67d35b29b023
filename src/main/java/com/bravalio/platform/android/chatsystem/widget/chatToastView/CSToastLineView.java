/*
 * A full-width horizontal divider, 2 design units tall, in a muted gold colour, placed above and
 * below each toast's content row.
 */
package com.bravalio.platform.android.chatsystem.widget.chatToastView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

/**
 * 行间的分隔线 v
 */
public class CSToastLineView extends View {

    private Context mContext;
    private Activity mActivity;

    public CSToastLineView(Context context) {
        super(context);
        mContext = context;
        mActivity = (Activity) context;

        initView();
    }

    private void initView() {
        // Uses LinearLayout params because the divider is added to the vertical LinearLayout in
        // CSToastSingleView.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(2));
        setLayoutParams(lp);
        setBackgroundColor(Color.rgb(168, 154, 99));
    }
}
