/*
 * Builds the pop-up action bar over a chat message with a single copy button inside a skinned row,
 * between an upper and a lower arrow. setSelectorData binds the message, picks the arrow from
 * isBottom and decides whether copying is offered. The copy handler later reads that stored
 * message and writes its text to the clipboard. It then closes the bar via ChatContentSelector and
 * posts a confirmation to MsgListViewModel.
 */
package com.bravalio.platform.android.gmchatnew.ui.foodtruck;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.gmchatnew.ui.message.selectorView.ChatContentSelector;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.SelectorView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;
import com.bravalio.platform.android.utils.XinydPictureUtils;

public class FTSelectorView extends SelectorView {
    private FTSelectorButton copyButton;
    private ImageView upArrowImage;
    private ImageView arrowImage;
    private ChatMessage mChatmessage;
    private Activity mActivity;

    public FTSelectorView(Activity activity) {
        super(activity);
        this.mActivity = activity;
        initView();
    }

    private void initView() {
        // 设置布局参数
        this.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        this.setBackgroundColor(Color.TRANSPARENT);

        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);


        upArrowImage = new ImageView(mActivity);
        LayoutParams upLayoutParams = new LayoutParams(
                ChatSystemUtils.ui2px(34),
                ChatSystemUtils.ui2px(30));
        upArrowImage.setLayoutParams(upLayoutParams);
        upArrowImage.setImageDrawable(ChatSystemUtils.getLocalDrawable("ft_chat_copy_arr"));
        // Vertically flipped copy of the arrow drawable, so it points the other way from
        // arrowImage.
        upArrowImage.setScaleY(-1);
        this.addView(upArrowImage);
        upArrowImage.setVisibility(GONE);


        LinearLayout backView = new LinearLayout(mActivity);
        backView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                ChatSystemUtils.ui2px(90)
        ));

        backView.setBackground(ChatSystemUtils.getLocalDrawable("ft_chat_selector_view_bg"));

        backView.setOrientation(LinearLayout.HORIZONTAL);
        backView.setGravity(Gravity.CENTER_VERTICAL);

        copyButton = new FTSelectorButton(mActivity);
        copyButton.setText(ChatSystemUtils.getMessage("copy"));

        // Removes the 15-unit right margin that FTSelectorButton puts on its label. The cast holds
        // because the button gives its label LinearLayout params.
        LayoutParams fParams = (LinearLayout.LayoutParams)copyButton.textView.getLayoutParams();
        fParams.setMargins(0,0,0,0);

        copyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Reads the message stored by the most recent setSelectorData call.
                ClipData clip = ClipData.newPlainText("Label", mChatmessage.getMessage());
                clipboard.setPrimaryClip(clip);
                hideContentSelector();
                MsgListViewModel.alertString.setValue(ChatSystemUtils.getMessage("copy_success"));
            }
        });


        backView.addView(copyButton);

        this.addView(backView);


        upArrowImage.setElevation(1);
        arrowImage = new ImageView(mActivity);
        arrowImage.bringToFront();
        LayoutParams layoutParams = new LayoutParams(
                ChatSystemUtils.ui2px(34),
                ChatSystemUtils.ui2px(30));
        // A negative 5-unit top margin pulls the lower arrow up so it overlaps the row's bottom
        // edge.
        layoutParams.setMargins(0, -ChatSystemUtils.ui2px(5), 0, 0);
        arrowImage.setLayoutParams(layoutParams);
        arrowImage.setImageDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "ft_chat_copy_arr"));

        this.addView(arrowImage);
    }

    @Override
    public boolean setSelectorData(boolean isBottom, ChatMessage chatMessage) {
        // Clears the button and both arrows, so only this message's choices show.
        hideAllView();
        mChatmessage = chatMessage;
        if (isBottom) {
            arrowImage.setVisibility(VISIBLE);
        } else {
            upArrowImage.setVisibility(VISIBLE);
        }

        // Image messages get no copy action. The button stays hidden while the arrow chosen above
        // stays visible, and false tells the caller there is nothing to offer.
        if (chatMessage.getMsgType() == MsgType.IMG) {
            return false;
        }

        copyButton.show();
        copyButton.setText(ChatSystemUtils.getMessage("copy"));

        return true;
    }

    private void hideAllView() {
        copyButton.hide();
        upArrowImage.setVisibility(GONE);
        arrowImage.setVisibility(GONE);
    }

    private void hideContentSelector() {
        ChatContentSelector.hide();
    }


}
