/*
 * Shows a bottom-centred pill while ListViewViewModel.backToOriginalBtnChatId holds a message id,
 * and hides it when the value is -1. When an id other than -1 arrives, the message with that id is
 * looked up in the current channel and stored in ListViewViewModel.originalMessage before the pill
 * is shown. getChatId returns the last id received. The view sets no click listener itself.
 */
package com.bravalio.platform.android.chatsystem.widget.chatListView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.chatsystem.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.viewmodel.ListViewViewModel;
import com.bravalio.platform.android.chatsystem.viewmodel.livedata.Observer;

public class CSBackToOriginalMsgButton extends LinearLayout {
    private Context mContext;

    private ImageView imageView;
    private TextView textView;

    /**
     * -1 means there is no original message; it is also the value before the first update arrives.
     */
    private long chatId = -1;

    public long getChatId() {
        return chatId;
    }

    public CSBackToOriginalMsgButton(Context context) {
        super(context);
        mContext = context;
        initView();
        initEvents();
    }

    private void initView() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.rgb(31, 31, 31));
        drawable.setCornerRadius(5);
        setBackground(drawable);

        // RelativeLayout params pin the view to the bottom centre of its parent, 350 units wide
        // and as tall as its content.
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(350), LayoutParams.WRAP_CONTENT);
        l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        l.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // This bottom margin, the corner radius and the text's left margin are raw pixels and are
        // not passed through ui2px.
        l.setMargins(0, 0, 0, 20);
        setLayoutParams(l);
        setPadding(ChatSystemUtils.ui2px(10), ChatSystemUtils.ui2px(10), ChatSystemUtils.ui2px(10), ChatSystemUtils.ui2px(10));

        imageView = new ImageView(mContext);
        imageView.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_back_to_original"));
        LayoutParams l2 = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(50), ChatSystemUtils.ui2px(52));
        l2.gravity = Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(l2);
        addView(imageView);

        textView = new TextView(mContext);
        textView.setText(ChatSystemUtils.getMessage("grand_chat_back_to_original"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(34));
        textView.setTextColor(0xFFF7C894);
        textView.setShadowLayer(1, 2, 2, 0xFF000000);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams l1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        l1.setMargins(15, 0, 0, 0);
        l1.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(l1);
        addView(textView);

        // Stays hidden until an id other than -1 is observed.
        setVisibility(GONE);
    }

    private void initEvents() {
        ListViewViewModel.backToOriginalBtnChatId.observe(new Observer<Long>() {
            @Override
            public void onChanged(Long message) {
                setOriginalChatId(message);
            }
        });
    }

    /**
     * Every id other than -1 refreshes originalMessage. For example, id 42 fetches message 42 from
     * the current channel, then the button appears. -1 only hides the button and leaves
     * originalMessage as it was.
     */
    private void setOriginalChatId(Long chatId) {
        this.chatId = chatId;
        if (chatId != -1) {
            ListViewViewModel.originalMessage = ChatChannelUtils.getCurChannel().getChatMessageFromId(chatId);
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }
}
