/*
 * Builds a floating action bar for a selected chat message: an arrow above or below a rounded bar
 * that holds copy and reply buttons. The whole view tree is laid out once in the constructor.
 * setSelectorData is then called for each message; it hides every child, stores the message, shows
 * the arrow on the correct side and reports whether the bar should be shown. Both button handlers
 * act on the message stored by the last setSelectorData call, so that call must come before any
 * click. Results leave the view through ChatContentSelector.hide and the static LiveData fields of
 * MsgListViewModel.
 */
package com.bravalio.platform.android.gmchatnew.ui.mafiacity;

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
import com.bravalio.platform.android.gmchatnew.ui.message.selectorView.CSSelectorButton;
import com.bravalio.platform.android.gmchatnew.ui.message.selectorView.ChatContentSelector;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.SelectorView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;
import com.bravalio.platform.android.utils.XinydPictureUtils;

public class MafiaSelectorView extends SelectorView {

    private Activity mActivity;
    private CSSelectorButton copyButton;
    private CSSelectorButton replyButton;
    private ImageView upArrowImage;
    private ImageView arrowImage;
    /**
     * Message most recently passed to setSelectorData; both click handlers read it.
     */
    private ChatMessage mChatmessage;

    public MafiaSelectorView(Activity activity) {
        super(activity);
        mActivity = activity;
        initView();
    }

    private void initView() {
        // Selector View
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Wrap-content in both directions, so the bar's width follows the width of the button
        // labels.
        setLayoutParams(params1);
        setBackgroundColor(Color.TRANSPARENT);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // Up Arrow
        upArrowImage = new ImageView(mActivity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(40), ChatSystemUtils.ui2px(26));
        // A negative bottom margin of 5 scaled units pulls the bar up, so the arrow overlaps the
        // bar's edge instead of leaving a gap.
        params.setMargins(0, 0, 0, -ChatSystemUtils.ui2px(5));
        upArrowImage.setLayoutParams(params);
        upArrowImage.setImageDrawable(ChatSystemUtils.getLocalDrawable("mafia_chat_copy_arr"));
        // The vertical flip lets the same arrow drawable used by arrowImage serve, mirrored, as
        // the arrow at the top of the bar.
        upArrowImage.setScaleY(-1);
        addView(upArrowImage);
        upArrowImage.setVisibility(View.GONE); // Default gone

        LinearLayout linearLayout = new LinearLayout(mActivity);
        // Row that holds the buttons: fixed at 80 scaled units high, while its width wraps the
        // buttons.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(80));
        linearLayout.setLayoutParams(params2);
        linearLayout.setBackground(ChatSystemUtils.getLocalDrawable("mafia_gm_chat_selector_view_bg"));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        copyButton = new CSSelectorButton(mActivity);
        copyButton.setIcon(null);
        copyButton.setText(ChatSystemUtils.getMessage("copy"));
        // The label's layout params are edited in place; the cast assumes CSSelectorButton gives
        // its textView LinearLayout.LayoutParams.
        LinearLayout.LayoutParams copyParams = (LinearLayout.LayoutParams) copyButton.textView.getLayoutParams();
        copyParams.setMargins(0, 0, 0, 0); // Override base margins
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the stored message's text to the clipboard as plain text, closes the
                // selector, then posts the localized success string to alertString.
                ClipboardManager clipboardManager = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);

                ClipData clipData = ClipData.newPlainText("Label", mChatmessage.getMessage());

                clipboardManager.setPrimaryClip(clipData);

                hideContentSelector();
                MsgListViewModel.alertString.setValue(ChatSystemUtils.getMessage("copy_success"));
            }
        });

        replyButton = new CSSelectorButton(mActivity);
        replyButton.setIcon(null);
        LinearLayout.LayoutParams replyParams = (LinearLayout.LayoutParams) replyButton.textView.getLayoutParams();
        replyParams.setMargins(0, 0, 0, 0);
        replyButton.setText(ChatSystemUtils.getMessage("reply"));
        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Publishes the stored message to refMessageLiveData for its observers, then
                // closes the selector.
                MsgListViewModel.refMessageLiveData.setValue(mChatmessage);
                hideContentSelector();
            }
        });

        linearLayout.addView(copyButton);
        linearLayout.addView(replyButton);

        addView(linearLayout);

        upArrowImage.setElevation(1);

        arrowImage = new ImageView(mActivity);
        arrowImage.bringToFront();
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(44), ChatSystemUtils.ui2px(28));
        // Counterpart of the up arrow: a negative top margin of 5 units makes the arrow overlap
        // the bar's bottom edge.
        params3.setMargins(0, -ChatSystemUtils.ui2px(5), 0, 0);
        arrowImage.setLayoutParams(params3);
        arrowImage.setImageDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "mafia_chat_copy_arr"));
        addView(arrowImage);
    }

    @Override
    public boolean setSelectorData(boolean isBelowMessage, ChatMessage message) {
        // Each call starts with both buttons and both arrows hidden, so no state from a previous
        // message carries over.
        hideAllView();
        mChatmessage = message;
        // Exactly one arrow is shown: arrowImage at the bottom when isBelowMessage is true, and
        // the flipped upArrowImage at the top otherwise.
        if (isBelowMessage) {
            arrowImage.setVisibility(View.VISIBLE);
        } else {
            upArrowImage.setVisibility(View.VISIBLE);
        }

        // For an image message the buttons stay hidden by hideAllView, and false tells the caller
        // not to show the bar. Any other type shows both buttons, resets the copy label and
        // returns true.
        if (message.getMsgType() != MsgType.IMG) {
            copyButton.show(false);
            replyButton.show(true);
            copyButton.setText(ChatSystemUtils.getMessage("copy"));
        } else {
            return false; // dont show bar
        }
        return true;
    }

    private void hideAllView() {
        copyButton.hide();
        replyButton.hide();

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
