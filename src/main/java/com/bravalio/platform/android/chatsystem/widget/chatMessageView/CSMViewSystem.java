/*
 * Builds a chat list row for system messages: a time header above a system-message view. It has no
 * avatar and no gesture handlers. setMessage passes the message to both children. The context must
 * be an Activity.
 */
package com.bravalio.platform.android.chatsystem.widget.chatMessageView;

import android.app.Activity;
import android.content.Context;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageSystemView;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageTimeView;

public class CSMViewSystem extends RelativeLayout {

    public Context mContext;
    public Activity mActivity;

    private ChatMessage message;

    private CSMessageTimeView timeView; // 时间
    private CSMessageSystemView systemView;

    public CSMViewSystem(Context context) {
        super(context);
        mContext = context;
        // Throws ClassCastException when the context is not an Activity.
        mActivity = (Activity) context;
        initView();
    }

    private void initView() {
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        // Only child clipping is disabled. Unlike the other rows, there is no bottom padding and
        // padding clipping is left as is.
        setClipChildren(false);
        // 初始化子view
        initChildView();
    }

    private void initChildView() {
        // 时间视图
        timeView = new CSMessageTimeView(mContext);
        addView(timeView);

        systemView = new CSMessageSystemView(mContext);
        addView(systemView);
    }

    public void setMessage(ChatMessage message, long expireTime) {
        this.message = message;

        timeView.setTime(message, expireTime);
        // Both children receive the same message. expireTime affects only the time header.
        systemView.setMessage(message);
    }
}
