package com.bravalio.platform.android.chatsystem.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.bravalio.platform.android.chatsystem.model.ChatChannel;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.model.message.ImageMessage;

/**
 * Pictures of the chat: decoding the local file and sending it (headicon.LocalPictureHelper picks
 * pictures and saves them to the album).
 */
public class ChatImageHelper {
    /**
     * Decodes a local picture sampled down to about width x height; null when it is missing or
     * cannot be decoded.
     */
    public static Bitmap getChatImage(String localPath, int width, int height) {
        if (TextUtils.isEmpty(localPath)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(localPath, options);
    }

    /**
     * Shows the picture as the user's image message in the current channel and sends it to Unity
     * (sendImage); Unity's answer fills its img_url.
     */
    public static void sendImage(int width, int height, String path) {
        ChatChannel channel = ChatChannelUtils.getCurChannel();
        if (channel == null) {
            return;
        }
        ChatMessage message = channel.buildUserMessage(ChatMessage.IMAGE);
        ImageMessage imageMessage = new ImageMessage();
        imageMessage.setLocalUrl(path);
        imageMessage.setWidth(width);
        imageMessage.setHeight(height);
        message.setImageMessage(imageMessage);
        channel.sendUserMessage(message);
    }
}
