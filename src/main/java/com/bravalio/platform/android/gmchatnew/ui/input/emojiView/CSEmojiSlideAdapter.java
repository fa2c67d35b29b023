/*
 * Supplies the pages of the paged emoji view, with one CSEmojiPanel per page. updateAll reads the
 * page lists of EmojiConfig's current group, and binding gives a panel its page's ids. The item
 * count is the number of pages, and zero before the first successful updateAll.
 */
package com.bravalio.platform.android.gmchatnew.ui.input.emojiView;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.gmchatnew.model.EmojiGroup;
import com.bravalio.platform.android.gmchatnew.utils.EmojiConfig;

import java.util.ArrayList;

public class CSEmojiSlideAdapter extends RecyclerView.Adapter<CSEmojiSlideAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<ArrayList<Integer>> mEmojiPages;
    public CSEmojiSlideAdapter(Context context) {
        mContext = context;
    }

    /**
     * If there is no current group, the earlier pages stay in place but the list is still redrawn.
     */
    public void updateAll() {
        EmojiGroup group = EmojiConfig.getCurGroup();
        if (group != null) {
            mEmojiPages = group.getEmojiPages();
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each holder owns a new panel; RecyclerView reuses holders, so one panel can show
        // different pages over time.
        CSEmojiPanel panel = new CSEmojiPanel(parent.getContext());
        return new MyViewHolder(panel);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Gives the panel its page's id list; setEmojis then refreshes that panel's grid.
        holder.mView.setEmojis(mEmojiPages.get(position));
    }

    @Override
    public int getItemCount() {
        if (mEmojiPages != null) {
            return mEmojiPages.size();
        }
        return 0;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        CSEmojiPanel mView;
        public MyViewHolder(@NonNull CSEmojiPanel itemView) {
            super(itemView);
            mView = itemView;
        }
    }
}
