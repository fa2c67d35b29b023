/*
 * Extends the shared chat library's picture view only to change what a tap does. setImageMessage
 * records the message before handing it to the parent class. onClick, which does not call the
 * parent's handler, opens ChatImagePreviewer for that message.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.content.Context;
import android.view.View;

import com.bravalio.platform.android.gmchatnew.model.message.ImageMessage;
import com.bravalio.platform.android.gmchatnew.utils.image.ChatImagePreviewer;

/**
 * Picture of a customer-service message: the in-game chat's picture view, whose tap opens this
 * chat's previewer.
 */
public class CSMessageImage extends com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageImage {
    private ImageMessage mImageMessage;

    public CSMessageImage(Context context) {
        super(context);
    }

    public void setImageMessage(ImageMessage imageMessage) {
        mImageMessage = imageMessage;
        super.setImageMessage(imageMessage);
    }

    @Override
    public void onClick(View v) {
        // A tap before any message is bound does nothing.
        if (mImageMessage != null) {
            ChatImagePreviewer.preview(this, mImageMessage);
        }
    }
}
