/*
 * Feeds pages of emoji ids to a RecyclerView, one CSSSEmojiPanel per page. updateAll reloads the
 * page list from the current emoji group and rebinds every page. It takes the El pages when
 * Constant.gameID is 133 and the SS pages otherwise. Until updateAll finds a group the adapter
 * reports zero pages.
 */
package com.bravalio.platform.android.gmchatnew.ui.savagesurvival;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.EmojiGroup;
import com.bravalio.platform.android.gmchatnew.utils.EmojiConfig;

import java.util.ArrayList;

public class CSSSEmojiSlideAdapter extends RecyclerView.Adapter<CSSSEmojiSlideAdapter.SSViewHolder> {

    private Context mContext;
    private ArrayList<ArrayList<Integer>> mSSEmojiPages;

    public CSSSEmojiSlideAdapter(Context context) {
        mContext = context;
    }

    @Override
    public SSViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CSSSEmojiPanel emojiPanel = new CSSSEmojiPanel(mContext);
        return new SSViewHolder(emojiPanel);
    }

    @Override
    public void onBindViewHolder(SSViewHolder holder, int position) {
        // Binding replaces the panel's whole list, so a recycled panel shows only the new page.
        holder.view.setEmojis(mSSEmojiPages.get(position));
    }

    @Override
    public int getItemCount() {
        return mSSEmojiPages != null ? mSSEmojiPages.size() : 0;
    }

    public void updateAll() {
        EmojiGroup group = EmojiConfig.getCurGroup();
        // With no current group the previous pages are kept, but the pages are still refreshed.
        if (group != null) {
            if (Constant.gameID == 133) {
                mSSEmojiPages = group.getElEmojiPages();
            } else {
                mSSEmojiPages = group.getSsEmojiPages();
            }
        }
        this.notifyDataSetChanged();
    }

    public static class SSViewHolder extends RecyclerView.ViewHolder {
        private CSSSEmojiPanel view;

        public SSViewHolder(CSSSEmojiPanel itemView) {
            super(itemView);

            view = itemView;
        }
    }
}
