package com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

/**
 * [未读消息分割符] 标记第一条未读消息
 */
public class CSMessageUnreadTag  extends AppCompatTextView {

    private Context mContext;

    public CSMessageUnreadTag(Context context) {
        super(context);
        mContext = context;

        initView();
    }

    private void initView() {
        // LinearLayout params, so the parent is expected to be a LinearLayout. Full width lets the
        // nine-patch background stretch across the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, ChatSystemUtils.ui2px(10), 0, ChatSystemUtils.ui2px(20));
        setLayoutParams(lp);
        setBackground(AsyncImageLoader.getInstance().bitmapToNinePatchDrawable(false, ChatSystemUtils.getLocalBitmap("grand_chat_unread_tag.9.png")));
        setText(ChatSystemUtils.getMessage("unread_tag"));
    }

    /**
     * Only toggles visibility; the text and background are fixed at construction.
     */
    public void setIfShow(boolean show) {
        setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
