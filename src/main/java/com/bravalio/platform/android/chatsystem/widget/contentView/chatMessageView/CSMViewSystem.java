/*
 * Builds a chat-list row for system messages, with only a time label and a system text view, no
 * avatar and no click handling. setMessage stores the message and rebinds both children, so the
 * row can be reused for another system message.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatMessageView;

import android.app.Activity;
import android.content.Context;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage.CSMessageSystemView;
import com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage.CSMessageTimeView;

public class CSMViewSystem extends RelativeLayout{

    //Basic
    public Context mContext;
    public Activity mActivity;

    //Message object
    private ChatMessage message;

    //Child view
    private CSMessageTimeView timeView;
    private CSMessageSystemView systemView;

    //Constructor function
    public CSMViewSystem(Context context) {
        super(context);
        mContext = context;
        // The cast throws ClassCastException when the context is not an Activity.
        mActivity = (Activity) context;
        initView();
    }

    //Initialize the view
    private void initView() {
        //Setup
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        this.setClipChildren(false);
        //Child view
        initChildView();
    }

    //Initialize the child view
    private void initChildView() {
        //Time view
        timeView = new CSMessageTimeView(mContext);
        addView(timeView);

        //System message view
        systemView = new CSMessageSystemView(mContext);
        addView(systemView);
    }

    //Set system information
    public void setMessage(ChatMessage message, long lastTime) {
        //Update
        this.message = message;

        //Update the time view
        timeView.setTime(this.message, lastTime);
        //Update system view
        systemView.setMessage(this.message);
    }
}
