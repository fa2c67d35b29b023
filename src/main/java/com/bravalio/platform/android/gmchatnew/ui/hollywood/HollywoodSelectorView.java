/*
 * Builds the popup for a selected chat message: a background strip that holds a copy button, with
 * an arrow image above it and another below it. setSelectorData must be called before the popup is
 * used. It hides everything, stores the message, shows the arrow that fits the keyboard state, and
 * shows the copy button unless the message is an image. The copy button puts the message text on
 * the system clipboard, closes the popup through ChatContentSelector.hide and posts a success
 * string to MsgListViewModel.alertString.
 */
package com.bravalio.platform.android.gmchatnew.ui.hollywood;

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

public class HollywoodSelectorView extends SelectorView {
    private Activity mActivity;
    private ImageView upArrowImage;
    private HollywoodSelectorButton copyButton;
    /**
     * Set by setSelectorData and read by the copy click, so setSelectorData has to run before the
     * copy button can be used.
     */
    private ChatMessage mChatmessage;
    private ImageView arrowImage;

    public HollywoodSelectorView(Activity context) {
        super(context);
        mActivity=context;
        initView();
    }

    private void initView(){
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setBackgroundColor(Color.TRANSPARENT);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        upArrowImage=new ImageView(mActivity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ChatSystemUtils.ui2px(34),
                ChatSystemUtils.ui2px(30)
        );
        upArrowImage.setLayoutParams(lp);
        upArrowImage.setImageDrawable(ChatSystemUtils.getLocalDrawable("hollywood_chat_copy_arr"));
        // Flipping the image vertically makes the same arrow drawable point the other way, so one
        // asset serves as both the top arrow and the bottom arrow.
        upArrowImage.setScaleY(-1);
        addView(upArrowImage);
        // Starts GONE; setSelectorData shows either this top arrow or the bottom one, not both.
        upArrowImage.setVisibility(GONE);

        LinearLayout buttonsLayout=new LinearLayout(mActivity);
        buttonsLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                ChatSystemUtils.ui2px(90)
        ));
        buttonsLayout.setBackground(ChatSystemUtils.getLocalDrawable("hollywood_chat_selector_view_bg"));
        buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonsLayout.setGravity(Gravity.CENTER_VERTICAL);
        buttonsLayout.setPadding(0,0,ChatSystemUtils.ui2px(30),0);

        copyButton = new HollywoodSelectorButton(mActivity);
        copyButton.setText(ChatSystemUtils.getMessage("copy"));
        LinearLayout.LayoutParams lp2=(LinearLayout.LayoutParams) copyButton.textView.getLayoutParams();
        // Clears the label's trailing margin that HollywoodSelectorButton sets, because the
        // strip's own right padding of 30 gives the end gap.
        lp2.setMargins(0,0,0,0);
        copyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip text is the message stored by the latest setSelectorData call, so the
                // popup copies whatever message it was last bound to.
                ClipData mClipData = ClipData.newPlainText("Label", mChatmessage.getMessage());
                //将ClipData内容放到系统剪贴板里。
                cmb.setPrimaryClip(mClipData);
                // The popup is closed first, then the success text is sent out through
                // alertString.setValue.
                hideContentSelector();
                MsgListViewModel.alertString.setValue(ChatSystemUtils.getMessage("copy_success"));
            }
        });
        buttonsLayout.addView(copyButton);
        addView(buttonsLayout);

        upArrowImage.setElevation(1);
        arrowImage=new ImageView(mActivity);
        arrowImage.bringToFront();
        lp = new LinearLayout.LayoutParams(
                ChatSystemUtils.ui2px(34),
                ChatSystemUtils.ui2px(30)
        );
        // A negative top margin of 5 pulls the bottom arrow up so it overlaps the strip's edge and
        // leaves no gap.
        lp.setMargins(0,-ChatSystemUtils.ui2px(5),0,0);
        arrowImage.setLayoutParams(lp);
        arrowImage.setImageDrawable(XinydPictureUtils.getDrawableFromResource(mActivity,"hollywood_chat_copy_arr"));
        addView(arrowImage);
    }

    @Override
    public boolean setSelectorData(boolean isKeyBoardShowing, ChatMessage chatMessage) {
        // Everything is hidden first so that state from an earlier message, such as a visible copy
        // button or the other arrow, does not carry over.
        hideAllView();
        mChatmessage = chatMessage;
        // When the keyboard is showing, the arrow is drawn below the strip; otherwise the flipped
        // arrow is drawn above it.
        if(isKeyBoardShowing){
            arrowImage.setVisibility(VISIBLE);
        }else{
            upArrowImage.setVisibility(VISIBLE);
        }

        // Image messages get no copy button. The return value tells the caller whether an action
        // is available: false for images, true when copy is shown.
        if(chatMessage.getMsgType() == MsgType.IMG){
            return false;
        }else{
            copyButton.show();
            copyButton.setText(ChatSystemUtils.getMessage("copy"));
            return true;
        }

    }

    private void hideAllView(){
        copyButton.hide();
        upArrowImage.setVisibility(GONE);
        arrowImage.setVisibility(GONE);
    }

    private void hideContentSelector(){
        ChatContentSelector.hide();
    }
}
