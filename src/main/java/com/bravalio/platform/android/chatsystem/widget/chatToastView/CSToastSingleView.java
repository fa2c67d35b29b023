/*
 * One complete toast entry: a divider, a CSToastContentView and another divider, stacked
 * vertically on a dark grey background. The constructor builds all three children.
 * setContentViewData then passes the icon URL and text straight to the content row, which decides
 * between the remote and the bundled icon.
 */
package com.bravalio.platform.android.chatsystem.widget.chatToastView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.bravalio.platform.android.utils.XinydUtils;

/**
 * 图文混排 Toast 整体lView
 */
public class CSToastSingleView extends LinearLayout {

    private Context mContext;
    private Activity mActivity;

    private CSToastContentView contentView;

    public CSToastSingleView(Context context) {
        super(context);
        mContext = context;
        mActivity = (Activity) context;

        initView();
        initChildView();
    }

    private void initView() {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The bottom margin separates this entry from whatever follows it in its parent.
        lp.setMargins(0, 0, 0, XinydUtils.getPXWidth(mActivity, 10));
        this.setLayoutParams(lp);

        this.setBackgroundColor(Color.rgb(43, 43, 43));
        this.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * The order of the addView calls sets the visual order from top to bottom: line, content,
     * line.
     */
    private void initChildView() {
        CSToastLineView lineTop = new CSToastLineView(mActivity);
        addView(lineTop);

        contentView = new CSToastContentView(mActivity);
        addView(contentView);

        CSToastLineView lineBottom = new CSToastLineView(mActivity);
        addView(lineBottom);
    }

    /**
     * Works only after the constructor has created contentView, which it always does before
     * returning.
     */
    public void setContentViewData(String iconUrl, String text) {
        contentView.setData(iconUrl, text);
    }
}
