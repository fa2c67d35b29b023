/*
 * RecyclerView adapter that pages through the current emoji group. Each item is a DinoEmojiPanel
 * bound to one page of emoji IDs from the group's getDinoEmojiPages. updateAll loads or reloads
 * the pages, and until it is first called with a current group, the adapter reports no items.
 */
package com.bravalio.platform.android.gmchatnew.ui.dino;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.gmchatnew.model.EmojiGroup;
import com.bravalio.platform.android.gmchatnew.utils.EmojiConfig;

import java.util.ArrayList;

public class DinoEmojiSlideAdapter extends RecyclerView.Adapter<DinoEmojiSlideAdapter.DinoViewHolder> {

    private ArrayList<ArrayList<Integer>> mDinoEmojiPages;
    private Context mContext;

    public DinoEmojiSlideAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public DinoEmojiSlideAdapter.DinoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        DinoEmojiPanel dinoEmojiPanel = new DinoEmojiPanel(mContext);
        return new DinoViewHolder(dinoEmojiPanel);
    }

    @Override
    public void onBindViewHolder(@NonNull DinoEmojiSlideAdapter.DinoViewHolder dinoViewHolder, int i) {
        // Rebinding a reused panel replaces its list and restyles it for the current group.
        dinoViewHolder.view.setEmojis(mDinoEmojiPages.get(i));
    }

    @Override
    public int getItemCount() {
        return mDinoEmojiPages != null ? mDinoEmojiPages.size() : 0;
    }

    /**
     * With no current group, the previous pages are kept, but notifyDataSetChanged still runs so
     * the visible panels are rebound and restyled.
     */
    public void updateAll()
    {
        EmojiGroup group = EmojiConfig.getCurGroup();
        if (group != null) {
            mDinoEmojiPages = group.getDinoEmojiPages();
        }
        notifyDataSetChanged();
    }

    public static class DinoViewHolder extends RecyclerView.ViewHolder {

        private DinoEmojiPanel view;

        public DinoViewHolder(@NonNull DinoEmojiPanel itemView) {
            super(itemView);
            view = itemView;
        }

    }
}
