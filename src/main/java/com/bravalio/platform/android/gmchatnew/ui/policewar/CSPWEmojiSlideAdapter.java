/*
 * Feeds a RecyclerView one CSPWEmojiPanel per page of emoji ids, taken from the current
 * EmojiConfig group. updateAll reloads the page list and refreshes. Each bind hands one page's
 * list to a panel, which picks its own layout from the same group. Until updateAll finds a group,
 * the adapter shows no pages.
 */
package com.bravalio.platform.android.gmchatnew.ui.policewar;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.gmchatnew.model.EmojiGroup;
import com.bravalio.platform.android.gmchatnew.utils.EmojiConfig;

import java.util.ArrayList;

public class CSPWEmojiSlideAdapter extends RecyclerView.Adapter<CSPWEmojiSlideAdapter.PWViewHolder> {

    /**
     * Holds the group's list of pages, each page a list of emoji ids. It is null until updateAll
     * first finds a current group.
     */
    private ArrayList<ArrayList<Integer>> mPWEmojiPages;

    private Context mContext;

    public CSPWEmojiSlideAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public PWViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CSPWEmojiPanel pwEmojiPanel = new CSPWEmojiPanel(mContext);
        PWViewHolder holder = new PWViewHolder(pwEmojiPanel);
        return holder;
    }

    @Override
    public void onBindViewHolder(PWViewHolder holder, int position) {
        holder.view.setEmojis(mPWEmojiPages.get(position));
    }

    @Override
    public int getItemCount() {
        if (mPWEmojiPages != null) {
            return mPWEmojiPages.size();
        } else {
            return 0;
        }
    }

    public void updateAll() {
        EmojiGroup emojiGroup = EmojiConfig.getCurGroup();
        // With no current group the previous pages are kept, but notifyDataSetChanged still runs
        // and rebinds them.
        if (emojiGroup != null) {
            mPWEmojiPages = emojiGroup.getPwEmojiPages();
        }

        this.notifyDataSetChanged();
    }

    /**
     * Keeps the panel under its own type, so binding can call setEmojis without a cast.
     */
    public static class PWViewHolder extends RecyclerView.ViewHolder {
        private CSPWEmojiPanel view;
        public PWViewHolder(CSPWEmojiPanel v) {
            super(v);
            view = v;
        }
    }

}
