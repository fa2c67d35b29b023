/*
 * RecyclerView adapter that turns the current emoji group's pages into one CSEmojiPanel per page,
 * reading pages only when updateAll is called.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatInput.emojiView;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.chatsystem.model.resource.EmojiGroup;
import com.bravalio.platform.android.chatsystem.utils.EmojiConfig;

import java.util.ArrayList;

public class CSEmojiSlideAdapter extends RecyclerView.Adapter<CSEmojiSlideAdapter.MyViewHolder> {
    private Context mContext;

    private ArrayList<ArrayList<Integer>> mEmojiPages;

    public CSEmojiSlideAdapter(Context context) {
        this.mContext = context;
    }

    public void updateAll() {
        EmojiGroup group = EmojiConfig.getCurGroup();
        if (group != null) {
            // With no current group the previous pages are kept, yet the refresh still runs.
            this.mEmojiPages = group.getEmojiPages();
        }

        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CSEmojiPanel panel = new CSEmojiPanel(parent.getContext());

        return new MyViewHolder(panel);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // mEmojiPages is non-null here, since getItemCount reports zero pages until updateAll has
        // loaded them.
        holder.mView.setEmojis(this.mEmojiPages.get(position));
    }

    @Override
    public int getItemCount() {
        // Zero before the first updateAll that finds a group.
        return mEmojiPages != null ? mEmojiPages.size() : 0;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Keeps the page typed as CSEmojiPanel so binding can call setEmojis directly.
         */
        CSEmojiPanel mView;

        public MyViewHolder(CSEmojiPanel view) {
            super(view);
            this.mView = view;
        }
    }
}
