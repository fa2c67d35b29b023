/*
 * Builds a floating bar for a selected chat message, with a single copy button and an arrow above
 * or below it. The view tree is built once. Each setSelectorData call hides every child, stores
 * the message, shows one arrow and returns whether the bar should appear. The copy handler uses
 * the message stored by the latest setSelectorData call: it places the message text on the system
 * clipboard, closes the shared selector and posts a success string through
 * MsgListViewModel.alertString.
 */
package com.bravalio.platform.android.gmchatnew.ui.merge;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.gmchatnew.ui.message.selectorView.ChatContentSelector;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.SelectorView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;
import com.bravalio.platform.android.utils.XinydPictureUtils;

public class MergeSelectorView extends SelectorView {

    private Activity mActivity;
    private MergeSelectorButton copyButton;
    private ImageView upArrowImage;
    private ImageView arrowImage;
    /**
     * Set by setSelectorData and null until the first call, so the copy handler depends on that
     * call having happened.
     */
    private ChatMessage mChatmessage;

    public MergeSelectorView(Activity activity) {
        super(activity);
        mActivity = activity;
        initView();
    }

    private void initView() {
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params1);
        setBackgroundColor(Color.TRANSPARENT);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        upArrowImage = new ImageView(mActivity);
        // Both arrows are 34 by 30 units. Unlike arrowImage, the top arrow has no negative margin,
        // so it sits directly above the bar.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(34), ChatSystemUtils.ui2px(30));
        upArrowImage.setLayoutParams(params);
        upArrowImage.setImageDrawable(ChatSystemUtils.getLocalDrawable("hm_chat_copy_arr"));
        // A vertical flip reuses the hm_chat_copy_arr drawable for the top position.
        upArrowImage.setScaleY(-1);
        addView(upArrowImage);
        upArrowImage.setVisibility(View.GONE); // Default gone

        LinearLayout linearLayout = new LinearLayout(mActivity);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(90));
        linearLayout.setLayoutParams(params2);
        linearLayout.setBackground(ChatSystemUtils.getLocalDrawable("hm_chat_selector_view_bg"));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The right padding leaves 30 units of space after the label inside the bar background.
        linearLayout.setPadding(0, 0, ChatSystemUtils.ui2px(30), 0);

        copyButton = new MergeSelectorButton(mActivity);
        copyButton.setText(ChatSystemUtils.getMessage("copy"));
        LinearLayout.LayoutParams copyParams = (LinearLayout.LayoutParams) copyButton.textView.getLayoutParams();
        // Zeroing the label margins removes the button's own 15-unit right margin, and the bar's
        // padding supplies the end space instead.
        copyParams.setMargins(0, 0, 0, 0); // Override base margins
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboardManager = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);

                // Copies the stored message's text, then closes the selector before posting the
                // localized success alert.
                ClipData clipData = ClipData.newPlainText("Label", mChatmessage.getMessage());

                clipboardManager.setPrimaryClip(clipData);

                hideContentSelector();
                MsgListViewModel.alertString.setValue(ChatSystemUtils.getMessage("copy_success"));
            }
        });


        linearLayout.addView(copyButton);

        addView(linearLayout);

        upArrowImage.setElevation(1);

        arrowImage = new ImageView(mActivity);
        arrowImage.bringToFront();
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(34), ChatSystemUtils.ui2px(30));
        // A negative top margin of 5 units tucks the bottom arrow under the bar's lower edge.
        params3.setMargins(0, -ChatSystemUtils.ui2px(5), 0, 0);
        arrowImage.setLayoutParams(params3);
        arrowImage.setImageDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "hm_chat_copy_arr"));
        addView(arrowImage);
    }

    @Override
    public boolean setSelectorData(boolean isBelowMessage, ChatMessage message) {
        // Resetting first means a reused view never keeps the arrow or button state of the
        // previous message.
        hideAllView();
        mChatmessage = message;
        // isBelowMessage true shows the bottom arrow; false shows the flipped top arrow.
        if (isBelowMessage) {
            arrowImage.setVisibility(View.VISIBLE);
        } else {
            upArrowImage.setVisibility(View.VISIBLE);
        }

        // show copy if not an image message
        if (message.getMsgType() != MsgType.IMG) {
            copyButton.show();
            // The label is reset to the current localized copy string each time the button is
            // shown.
            copyButton.setText(ChatSystemUtils.getMessage("copy"));
        } else {
            return false; // dont show bar
        }
        return true;
    }

    private void hideAllView() {
        copyButton.hide();

        upArrowImage.setVisibility(View.GONE);

        arrowImage.setVisibility(View.GONE);
    }

    /**
     * Closing goes through ChatContentSelector's static hide, not through this view's own
     * visibility.
     */
    private void hideContentSelector() {
        ChatContentSelector.hide();
    }
}
