/*
 * An image view for one emoji cell, 100 by 100 UI units with 14 units of padding. It loads its
 * bitmap asynchronously, either from a URL given to the constructor or from a URL that EmojiConfig
 * looks up for an emoji id.
 */
package com.bravalio.platform.android.chatsystem.widget.chatInput.emojiView;

import android.content.Context;
import android.widget.AbsListView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.EmojiConfig;

public class CSEmojiImageView extends AppCompatImageView {

    /**
     * The last id loaded. It starts at 0, so calling setEmojiId(0) on a fresh view loads nothing.
     */
    private int mId;

    private static void setBitmapFromUrl(AppCompatImageView imageView, String url) {
        // A null URL, including an id for which EmojiConfig returns none, leaves the current image
        // in place.
        if (url == null)
            return;
        AsyncImageLoader.getInstance().setImageBitmapAsync(imageView, url);
    }
    private static void setBitmapFromId(AppCompatImageView imageView, int id) {
        setBitmapFromUrl(imageView, EmojiConfig.getEmojiUrl(id));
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

    public void setEmojiId(int id) {
        // Skips the reload when a recycled cell is bound to the same id again.
        if (mId == id)
            return;
        mId = id;
        setBitmapFromId(this, id);
    }

    private void initView() {
        // AbsListView params, because these cells are returned from CSEmojiPanel's GridView
        // adapter.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ChatSystemUtils.ui2px(100), ChatSystemUtils.ui2px(100));
        int padding = ChatSystemUtils.ui2px(14);
        setPadding(padding, padding, padding, padding);
        setLayoutParams(lp);
    }

}
