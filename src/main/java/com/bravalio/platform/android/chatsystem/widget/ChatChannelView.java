/*
 * Builds the channel panel as a vertical, full-height column holding a loading view, a title and
 * the channel list, stacked top to bottom in that order. Its width comes from
 * XinydUtils.getPXHeight with 850, and the panel is pinned to the right edge when
 * Constant.language is ar_SA. The list view is also passed to ChatChannelUtils.setListView so that
 * code outside this view can use it.
 */
package com.bravalio.platform.android.chatsystem.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystem.widget.channelView.CSChannelListView;
import com.bravalio.platform.android.chatsystem.widget.channelView.CSChannelLoadingView;
import com.bravalio.platform.android.chatsystem.widget.channelView.CSChannelTitleTextView;
import com.bravalio.platform.android.utils.XinydUtils;

public class ChatChannelView extends LinearLayout {
    private Activity mActivity;
    private Context mContext;

    public ChatChannelView(Context context) {
        super(context);
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        mActivity = (Activity) context;
        mContext = context;
        initView();
        initChildView();
    }

    private void initView() {
        // These are FrameLayout params, so the width and the right gravity take effect only when
        // the parent is a FrameLayout.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 850),
                FrameLayout.LayoutParams.MATCH_PARENT);
        if (Constant.language.equals("ar_SA")) {
            lp.gravity = Gravity.RIGHT;
        }
        this.setLayoutParams(lp);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(Color.rgb(92,81,67));
    }

    private void initChildView() {
        CSChannelLoadingView loadingView = new CSChannelLoadingView(mContext);
        this.addView(loadingView);

        CSChannelTitleTextView titleTextView = new CSChannelTitleTextView(mContext);
        this.addView(titleTextView);

        CSChannelListView channelListView = new CSChannelListView(mContext);
        this.addView(channelListView);
        ChatChannelUtils.setListView(channelListView);

    }


}
