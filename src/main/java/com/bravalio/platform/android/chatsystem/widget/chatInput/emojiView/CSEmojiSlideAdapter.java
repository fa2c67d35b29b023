/*
 * A RecyclerView adapter that shows each page of emoji ids from EmojiConfig's current group as one
 * CSEmojiPanel. updateAll re-reads the group and notifies the RecyclerView.
 */
package com.bravalio.platform.android.chatsystem.widget.chatInput.emojiView;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.chatsystem.model.resource.EmojiGroup;
import com.bravalio.platform.android.chatsystem.utils.EmojiConfig;

import java.util.ArrayList;

public class CSEmojiSlideAdapter extends RecyclerView.Adapter<CSEmojiSlideAdapter.MyViewHolder> {

    private ArrayList<ArrayList<Integer>> mEmojiPages;

    private Context mContext;

    public CSEmojiSlideAdapter(Context context) {
        mContext = context;
    }

    public void updateAll() {
        EmojiGroup emojiGroup = EmojiConfig.getCurGroup();
        // When there is no current group the previous pages are kept, but the refresh is still
        // signalled.
        if (emojiGroup != null) mEmojiPages = emojiGroup.getEmojiPages();

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CSEmojiPanel view = new CSEmojiPanel(parent.getContext());
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Each bind hands the panel its page's id list by reference.
        holder.mView.setEmojis(mEmojiPages.get(position));
    }

    @Override
    public int getItemCount() {
        // Before the first updateAll finds a group there are no pages, so the count is 0 and
        // onBindViewHolder never runs.
        if (mEmojiPages != null) {
            return mEmojiPages.size();
        } else {
            return 0;
        }
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        CSEmojiPanel mView;

        public MyViewHolder(CSEmojiPanel mView) {
            super(mView);
            this.mView = mView;
        }
    }
}
