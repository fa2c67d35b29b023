/*
 * Implements the copy popup shown next to a chat message: one tappable background image with a
 * copy icon on top, which copies the message text to the clipboard. The constructor loads the
 * background bitmap and a rotated copy of it, then initView builds the views. setSelectorData
 * binds the message and picks the upright or rotated background. A tap copies the text, hides the
 * popup through ChatContentSelector and posts a success alert to MsgListViewModel.alertString.
 */
package com.bravalio.platform.android.gmchatnew.ui.dino;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.gmchatnew.ui.message.selectorView.ChatContentSelector;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.SelectorView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

public class DinoSelectorView extends SelectorView {

    /**
     * Rotated copy of bgBitmap, used when setSelectorData is called with top false.
     */
    private Bitmap upBgBitmap;
    private Bitmap bgBitmap;
    private ImageView icon;
    private Activity mActivity;
    private ChatMessage mChatmessage;
    private ImageView imageView;

    public DinoSelectorView(Activity activity) {
        super(activity);
        mActivity = activity;
        bgBitmap = ChatSystemUtils.getLocalBitmap("dino_chat_copy");
        // Background flipped upside down for when the selector is shown below the message
        Matrix matrix = new Matrix();
        // Rotating 180 degrees about the bitmap's centre flips it both vertically and horizontally
        // while keeping the original width and height.
        matrix.postRotate(180f, bgBitmap.getWidth() / 2f, bgBitmap.getHeight() / 2f);
        upBgBitmap = Bitmap.createBitmap(bgBitmap, 0, 0, bgBitmap.getWidth(), bgBitmap.getHeight(), matrix, true);
        initView();
    }

    private void initView(){
        setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        ));
        setBackgroundColor(Color.TRANSPARENT);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        RelativeLayout layout = new RelativeLayout(mActivity);
        // Container and background image share the 64 by 85 unit size. The background is centred
        // and the icon overlays it.
        layout.setLayoutParams(new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(64),ChatSystemUtils.ui2px(85)));
        layout.setBackgroundColor(Color.TRANSPARENT);
        addView(layout);

        imageView = new ImageView(mActivity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ChatSystemUtils.ui2px(64),
                ChatSystemUtils.ui2px(85)
        );
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageBitmap(bgBitmap);
        layout.addView(imageView);

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads mChatmessage, so it depends on setSelectorData having bound a message
                // before the popup is tapped.
                ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("Label", mChatmessage.getMessage()));
                hideContentSelector();
                MsgListViewModel.alertString.setValue(ChatSystemUtils.getMessage("copy_success"));
            }
        });

        icon = new ImageView(mActivity);
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
                ChatSystemUtils.ui2px(50),
                ChatSystemUtils.ui2px(50)
        );
        iconLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The starting 10-unit top margin matches the upright background that setSelectorData uses
        // when top is true.
        iconLayoutParams.setMargins(0,ChatSystemUtils.ui2px(10),0,0);
        icon.setLayoutParams(iconLayoutParams);
        icon.setImageBitmap(ChatSystemUtils.getLocalBitmap("dino_chat_copy_icon"));
        layout.addView(icon);
    }

    @Override
    public boolean setSelectorData(boolean top, ChatMessage message) {
        mChatmessage = message;
        // Fresh params are built on each call, so margins from an earlier call never carry over.
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
                ChatSystemUtils.ui2px(50),
                ChatSystemUtils.ui2px(50)
        );
        iconLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // With the rotated background the icon moves down to a 25-unit top margin; the upright
        // background uses 10.
        if(!top){
            imageView.setImageBitmap(upBgBitmap);
            iconLayoutParams.setMargins(0,ChatSystemUtils.ui2px(25),0,0);
        } else {
            imageView.setImageBitmap(bgBitmap);
            iconLayoutParams.setMargins(0,ChatSystemUtils.ui2px(10),0,0);
        }
        icon.setLayoutParams(iconLayoutParams);
        // The result is false only for IMG messages and true for every other type.
        return message.getMsgType() != MsgType.IMG;
    }

    private void hideContentSelector() {
        ChatContentSelector.hide();
    }
}
