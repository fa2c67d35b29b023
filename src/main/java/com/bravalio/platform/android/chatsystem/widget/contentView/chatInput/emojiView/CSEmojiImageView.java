/*
 * Grid cell that shows one emoji image, fetched asynchronously by AsyncImageLoader from either a
 * URL given at construction or the URL EmojiConfig maps to an emoji id.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatInput.emojiView;

import android.content.Context;
import android.widget.AbsListView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.EmojiConfig;

public class CSEmojiImageView extends AppCompatImageView {
    /**
     * Starts at 0, so calling setEmojiId(0) on a fresh view loads nothing.
     */
    private int mId; // emojiId
    private static void setBitmapFromUrl(AppCompatImageView mEmojiView, String url) {
        if (url == null) {
            return;
        }

        AsyncImageLoader.getInstance().setImageBitmapAsync(mEmojiView, url);
    }

    private static void setBitmapFromId(AppCompatImageView mEmojiView, int id) {
        setBitmapFromUrl(mEmojiView, EmojiConfig.getEmojiUrl(id));
    }

    public CSEmojiImageView(Context context) {
        super(context);
        initView();
    }

    public CSEmojiImageView(Context context, String url) {
        super(context);
        setBitmapFromUrl(this, url);

        initView();
    }

    public void setEmojiId(int emoji) {
        // Binding the same id again skips the reload when the grid recycles this cell.
        if (mId == emoji) {
            return;
        }

        mId = emoji;
        setBitmapFromId(this, mId);
    }

    private void initView() {
        // AbsListView parameters because the view is laid out as a GridView cell: a 100-unit
        // square with 14 units of padding on each side.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ChatSystemUtils.ui2px(100), ChatSystemUtils.ui2px(100));
        int padding = ChatSystemUtils.ui2px(14);

        this.setPadding(padding, padding, padding, padding);
        this.setLayoutParams(params);
    }
}
