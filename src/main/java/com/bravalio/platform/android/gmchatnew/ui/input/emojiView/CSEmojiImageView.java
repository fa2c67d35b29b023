package com.bravalio.platform.android.gmchatnew.ui.input.emojiView;

import android.content.Context;
import android.widget.AbsListView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.EmojiConfig;

/**
 * Square emoji cell of the customer-service chat's panels; the picture comes from the GM emoji
 * registry.
 */
public class CSEmojiImageView extends AppCompatImageView {
    private int mId;

    public CSEmojiImageView(Context context) {
        super(context);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ChatSystemUtils.ui2px(100), ChatSystemUtils.ui2px(100));
        int padding = ChatSystemUtils.ui2px(14);
        setPadding(padding, padding, padding, padding);
        setLayoutParams(lp);
    }

    /** A recycled cell bound to the same id keeps its picture. */
    public void setEmojiId(int id) {
        if (mId == id) {
            return;
        }
        mId = id;
        AsyncImageLoader.getInstance().setImageBitmapAsync(this, EmojiConfig.getEmojiUrl(id));
    }
}
