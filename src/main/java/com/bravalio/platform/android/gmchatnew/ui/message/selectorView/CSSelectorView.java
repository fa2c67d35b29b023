/*
 * Content of the message action popup: an up arrow, a dark rounded strip holding copy and reply
 * buttons, and a down arrow. setSelectorData resets everything, picks one arrow, shows the buttons
 * the message type allows, and returns whether any are visible. ChatContentSelector uses that
 * result to decide whether to display the popup. Copy puts the message text on the clipboard,
 * closes the popup and posts an alert string. Reply publishes the message through a LiveData and
 * closes the popup.
 */
package com.bravalio.platform.android.gmchatnew.ui.message.selectorView;

import static com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils.ui2px;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.SelectorView;
import com.bravalio.platform.android.gmchatnew.utils.ChatConst;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class CSSelectorView extends SelectorView {
    private Activity mActivity;
    private ImageView upArrowImage;
    private CSSelectorButton copyButton;
    private CSSelectorButton replyButton;
    private ImageView arrowImage;
    /**
     * Set by setSelectorData and read by both click handlers, so setSelectorData must run before a
     * button can be tapped.
     */
    private ChatMessage mChatmessage;

    public CSSelectorView(Activity activity) {
        super(activity);
        this.mActivity = activity;
        initView();
    }

    private void initView() {
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        setBackgroundColor(Color.TRANSPARENT);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        upArrowImage = new ImageView(mActivity);
        LayoutParams lp_arr = new LayoutParams(ui2px(44), ui2px(28));
        upArrowImage.setLayoutParams(lp_arr);
        upArrowImage.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_copy_arr"));
        // Flipping vertically makes the same arrow drawable point the other way for the top
        // position. The arrow stays hidden until setSelectorData picks it.
        upArrowImage.setScaleY(-1);
        addView(upArrowImage);
        upArrowImage.setVisibility(View.GONE);

        LinearLayout content_layout = new LinearLayout(mActivity);
        LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, ui2px(80));
        content_layout.setLayoutParams(lp1);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.rgb(43, 43, 43));
        // Corner radius of 5 dp for the dark rgb(43, 43, 43) strip.
        shape.setCornerRadius(XinydUtils.dip2px(mActivity, 5.0F));//圆角
        content_layout.setBackground(shape);
        content_layout.setOrientation(LinearLayout.HORIZONTAL);
        content_layout.setGravity(Gravity.CENTER_VERTICAL);

        copyButton = new CSSelectorButton(mActivity);
        copyButton.setIcon(ChatSystemUtils.getLocalDrawable("grand_chat_copy"));
        copyButton.setText(ChatSystemUtils.getMessage("copy"));
        copyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the message's text as plain text with the label "Label".
                cmb.setPrimaryClip(ClipData.newPlainText("Label", mChatmessage.getMessage()));
                hideContentSelector();
                // The success text goes out through the view model's static LiveData, so whoever
                // observes it shows the alert.
                MsgListViewModel.alertString.setValue(ChatSystemUtils.getMessage("copy_success"));
            }
        });
        replyButton = new CSSelectorButton(mActivity);
        replyButton.setIcon(ChatSystemUtils.getLocalDrawable("grand_chat_reply"));
        replyButton.setText(ChatSystemUtils.getMessage("reply"));
        replyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen message is published through refMessageLiveData for observers to use
                // as the reply target.
                MsgListViewModel.refMessageLiveData.setValue(mChatmessage);
                hideContentSelector();
            }
        });
        content_layout.addView(copyButton);
        content_layout.addView(replyButton);
        addView(content_layout);

        arrowImage = new ImageView(mActivity);
        LayoutParams lp_arr1 = new LayoutParams(ui2px(44), ui2px(28));
        arrowImage.setLayoutParams(lp_arr1);
        // The bottom arrow loads the same drawable name as the top one, but through a different
        // helper.
        arrowImage.setImageDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "grand_chat_copy_arr"));
        addView(arrowImage);
    }

    @Override
    public boolean setSelectorData(boolean isUp, ChatMessage chatmessage) {
        hideAllView();
        this.mChatmessage = chatmessage;
        int showButton = 0;

        if (isUp) {
            arrowImage.setVisibility(View.VISIBLE);
        } else {
            upArrowImage.setVisibility(View.VISIBLE);
        }

        // Every type except IMG gets the copy button.
        if (chatmessage.getMsgType() != MsgType.IMG) {
            ++showButton;
            copyButton.show(false);
            copyButton.setText(ChatSystemUtils.getMessage("copy"));
        }

        if (ChatConst.isRefType(chatmessage.getMsgType())) {
            ++showButton;
            // The divider appears only when copy is also visible to its left.
            replyButton.show(showButton > 1);
            replyButton.setText(ChatSystemUtils.getMessage("reply"));
        }
        return showButton > 0;
    }

    /**
     * Everything is hidden first so that buttons and arrows from the previous message do not carry
     * over.
     */
    private void hideAllView() {
        copyButton.hide();
        replyButton.hide();
        upArrowImage.setVisibility(View.GONE);
        arrowImage.setVisibility(View.GONE);
    }

    private void hideContentSelector() {
        ChatContentSelector.hide();
    }
}
