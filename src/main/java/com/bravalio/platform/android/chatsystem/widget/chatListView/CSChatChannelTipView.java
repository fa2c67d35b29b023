/*
 * Shows the current channel's tip text as a single-line, end-ellipsized banner at the top of a
 * RelativeLayout parent. It starts hidden and refreshes only when a CHANGE_CURRENT_CHANNEL event
 * arrives, so nothing shows until the first channel change after construction. The banner's id
 * comes from ChatSystemViewID.
 */
package com.bravalio.platform.android.chatsystem.widget.chatListView;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.bravalio.platform.android.chatsystem.ChatSystemViewID;
import com.bravalio.platform.android.chatsystem.model.ChatChannel;
import com.bravalio.platform.android.chatsystem.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;

import org.json.JSONObject;

public class CSChatChannelTipView extends AppCompatTextView {
    private Context mContext;

    public CSChatChannelTipView(Context context) {
        super(context);
        mContext = context;
        initView();
        initEvents();
    }

    private void initView() {
        RelativeLayout.LayoutParams lButtonImage = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(76));
        lButtonImage.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        setId(ChatSystemViewID.CS_CHAT_CHANNEL_TIP_VIEW);
        setLayoutParams(lButtonImage);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(34));
        setTextColor(0xFFE8951E);
        setBackground(ChatSystemUtils.getLocalDrawable("grand_chat_channel_tip_bg"));
        setVisibility(GONE);
        setGravity(Gravity.CENTER_VERTICAL);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        setPadding(ChatSystemUtils.ui2px(10), 0, ChatSystemUtils.ui2px(10), 0);
    }

    private void initEvents() {
        EventBus.getDefault().registerListener(EventCode.CHANGE_CURRENT_CHANNEL, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                setTip();
            }
        });
    }

    /**
     * No current channel and an empty or null tip are handled the same way: the text is cleared
     * and the banner collapses. Otherwise the banner becomes visible and the tip text is set.
     */
    private void setTip() {
        ChatChannel curChannel = ChatChannelUtils.getCurChannel();
        if (curChannel == null) {
            setText("");
            setVisibility(GONE);
        } else {
            if (TextUtils.isEmpty(curChannel.getChannelTip())) {
                setText("");
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
                setText(curChannel.getChannelTip());
            }
        }
    }
}
