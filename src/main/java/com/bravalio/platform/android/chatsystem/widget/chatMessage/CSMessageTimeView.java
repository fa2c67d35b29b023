package com.bravalio.platform.android.chatsystem.widget.chatMessage;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bravalio.platform.android.chatsystem.ChatSystemViewID;
import com.bravalio.platform.android.chatsystem.model.ChatChannel;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;

/**
 * Header above a message: an optional unread tag and an optional time line, stacked vertically.
 */
public class CSMessageTimeView extends LinearLayout {

    TextView tagView;
    TextView timeView;

    private Context mContext;

    public CSMessageTimeView(@NonNull Context context) {
        super(context);

        mContext = context;

        initView();

    }

    private void initView() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.setMargins(0, ChatSystemUtils.ui2px(10), 0 ,0);
        setLayoutParams(lp);
        // Other message views use RelativeLayout.BELOW 6 to sit under this header. Changing this
        // id moves them.
        setId(ChatSystemViewID.CS_CHAT_MESSAGE_TIME_ID);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(VERTICAL);

        tagView = new TextView(mContext);
        LayoutParams tagLp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        tagLp.setMargins(0, ChatSystemUtils.ui2px(15), 0 ,ChatSystemUtils.ui2px(15));
        tagView.setLayoutParams(tagLp);
        tagView.setTextColor(0xFFFCE579);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        tagView.setText(ChatSystemUtils.getMessage("unread_tag"));
        tagView.setBackground(AsyncImageLoader.getInstance().bitmapToNinePatchDrawable(false, XinydPictureUtils.getBitmapFromAssets("grand_chat_unread_tag.9.png")));
        // Stays hidden until setTime finds that this message carries the channel's unread tag.
        tagView.setVisibility(GONE);

        timeView = new TextView(mContext);
        LayoutParams textLp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        timeView.setLayoutParams(textLp);
        timeView.setTextColor(0xFF46403F);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        timeView.setGravity(Gravity.CENTER);

        addView(tagView);
        addView(timeView);
    }

    public void setTime(ChatMessage chatMessage, long lastTime) {
        long curTime = chatMessage.getTimeStamp();
        // Everything starts hidden so that nothing from a previous message carries over. The
        // container is shown again if either the time or the tag is shown.
        setVisibility(GONE);
        timeView.setVisibility(GONE);
        if (needShowTime(curTime, lastTime)) {
            timeView.setVisibility(VISIBLE);
            setVisibility(VISIBLE);
            timeView.setText(ChatSystemUtils.timeFormat(curTime));
        }
        // If the channel cannot be found, the tag stays hidden.
        ChatChannel chatChannel = ChatChannelUtils.getChatChannel(chatMessage.getChannelId());
        if (chatChannel != null && chatChannel.getUnreadTagId() == chatMessage.getChatId()) {
            tagView.setVisibility(VISIBLE);
            setVisibility(VISIBLE);
        } else {
            tagView.setVisibility(GONE);
        }
    }

    /**
     * The time shows only when more than 300 timestamp units separate the two messages. For
     * example, 1000 after 700 is exactly 300 and is not shown, but 1001 is. A lastTime of 0 shows
     * the time for any timestamp above 300.
     */
    public boolean needShowTime(long curTime, long lastTime) {
        long TIMEDIFF = 5 * 60;
        return curTime - lastTime > TIMEDIFF;
    }

}
