/*
 * Builds the pop-up action bar shown over a chat message: a copy button and a reply button sit in
 * a dark row between an upper and a lower arrow. The constructor lays out the views once.
 * setSelectorData is then called for each message to pick the arrow and the buttons, and it stores
 * the message that both click handlers later read. Clicks pass their result to static LiveData
 * fields on MsgListViewModel and close the bar through ChatContentSelector.
 */
package com.bravalio.platform.android.gmchatnew.ui.everlegion;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.gmchatnew.ui.message.selectorView.CSSelectorButton;
import com.bravalio.platform.android.gmchatnew.ui.message.selectorView.ChatContentSelector;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.SelectorView;
import com.bravalio.platform.android.gmchatnew.utils.ChatConst;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class ELSelectorView extends SelectorView {
    private CSSelectorButton copyButton;
    private CSSelectorButton replyButton;
    private ImageView upArrowImage;
    private ImageView arrowImage;
    /**
     * Set by setSelectorData and read by both click handlers, so setSelectorData must run before
     * any click can use a message.
     */
    private ChatMessage mChatmessage;
    private Activity mActivity;

    public ELSelectorView(Activity activity) {
        super(activity);
        this.mActivity = activity;
        initView();
    }

    private void initView() {
        // 设置布局参数
        this.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        this.setBackgroundColor(Color.TRANSPARENT);

        // Children stack top to bottom as upper arrow, button row, lower arrow. This lets the one
        // visible arrow point at the message from above or below the buttons.
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);


        upArrowImage = new ImageView(mActivity);
        LinearLayout.LayoutParams upLayoutParams = new LinearLayout.LayoutParams(
                ChatSystemUtils.ui2px(44),
                ChatSystemUtils.ui2px(28));
        upArrowImage.setLayoutParams(upLayoutParams);
        upArrowImage.setImageDrawable(ChatSystemUtils.getLocalDrawable("projectg_chat_copy_arr"));
        // Flips the same arrow drawable vertically so this copy points the opposite way from
        // arrowImage.
        upArrowImage.setScaleY(-1);
        this.addView(upArrowImage);
        // Hidden by default; setSelectorData shows it only when isBottom is false.
        upArrowImage.setVisibility(GONE);


        LinearLayout backView = new LinearLayout(mActivity);
        backView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                ChatSystemUtils.ui2px(80)
        ));

        // Dark rounded background for the button row. The corner radius goes through dip2px while
        // the sizes go through ui2px.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.rgb(0x2B, 0x2B, 0x2B));           // 背景色
        drawable.setCornerRadius(XinydUtils.dip2px(mActivity, 5));            // 圆角半径
        backView.setBackground(drawable);

        backView.setOrientation(LinearLayout.HORIZONTAL);
        backView.setGravity(Gravity.CENTER_VERTICAL);

        copyButton = new CSSelectorButton(mActivity);
        copyButton.setIcon(ChatSystemUtils.getLocalDrawable("projectg_chat_copy"));
        copyButton.setText(ChatSystemUtils.getMessage("copy"));
        copyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the stored message's text as plain text. It then closes the bar before
                // posting the confirmation string to the view model's alert LiveData.
                ClipData clip = ClipData.newPlainText("Label", mChatmessage.getMessage());
                clipboard.setPrimaryClip(clip);
                hideContentSelector();
                MsgListViewModel.alertString.setValue(ChatSystemUtils.getMessage("copy_success"));
            }
        });

        replyButton = new CSSelectorButton(mActivity);
        replyButton.setIcon(ChatSystemUtils.getLocalDrawable("projectg_chat_reply"));
        replyButton.setText(ChatSystemUtils.getMessage("reply"));
        replyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Publishes the message to be quoted by a reply; whatever observes
                // refMessageLiveData acts on it.
                MsgListViewModel.refMessageLiveData.setValue(mChatmessage);
                hideContentSelector();
            }
        });

        backView.addView(copyButton);
        backView.addView(replyButton);

        this.addView(backView);


        // Left visible after construction. setSelectorData hides it through hideAllView and shows
        // it again only when isBottom is true.
        arrowImage = new ImageView(mActivity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ChatSystemUtils.ui2px(44),
                ChatSystemUtils.ui2px(28));
        arrowImage.setLayoutParams(layoutParams);
        arrowImage.setImageDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "projectg_chat_copy_arr"));

        this.addView(arrowImage);
    }

    @Override
    public boolean setSelectorData(boolean isBottom, ChatMessage chatMessage) {
        // Resets both arrows and both buttons first, so nothing from the previously bound message
        // stays visible.
        hideAllView();
        mChatmessage = chatMessage;
        if (isBottom) {
            arrowImage.setVisibility(VISIBLE);
        } else {
            upArrowImage.setVisibility(VISIBLE);
        }

        // Counts the buttons made visible. Example: a text message whose type is a ref type shows
        // copy (index becomes 1), then reply with show(true) (index becomes 2), and returns true.
        // An image message whose type isRefType rejects shows no button and returns false.
        int index = 0;
        if (chatMessage.getMsgType() != MsgType.IMG) {
            copyButton.show(false);
            copyButton.setText(ChatSystemUtils.getMessage("copy"));
            index++;
        }

        if (ChatConst.isRefType(chatMessage.getMsgType())) {
            // Passes whether the copy button is already showing ahead of it in the row.
            replyButton.show(index > 0);
            replyButton.setText(ChatSystemUtils.getMessage("reply"));
            index++;
        }

        // False tells the caller this message has no action to offer.
        return index > 0;
    }

    private void hideAllView() {
        copyButton.hide();
        replyButton.hide();
        upArrowImage.setVisibility(GONE);
        arrowImage.setVisibility(GONE);
    }

    /**
     * Closes the bar through ChatContentSelector's static hide. Both click handlers call it after
     * doing their work.
     */
    private void hideContentSelector() {
        ChatContentSelector.hide();
    }


}
