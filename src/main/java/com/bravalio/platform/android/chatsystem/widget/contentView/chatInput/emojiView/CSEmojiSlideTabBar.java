/*
 * Row of page dots under the emoji pager: one dot per page of the current emoji group, white at
 * curIndex and grey elsewhere. Tapping a dot only reports its position through
 * OnTabSelectListener; the highlight moves when the owner calls syncIndex, and updateAll puts it
 * back on the first page after the group changes.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatInput.emojiView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.EmojiConfig;

public class CSEmojiSlideTabBar extends RecyclerView {
    private Context mContext;
    private TabAdapter mAdapter;

    private OnTabSelectListener mOnTabSelectListener;

    /**
     * Index of the highlighted dot, starting on the first page.
     */
    private int curIndex = 0;
    /**
     * Built in field initializers, which run after super(context) but before mContext is set;
     * getSlideDot does not read mContext.
     */
    private Drawable activeDot = getSlideDot(Color.WHITE);
    private Drawable inactiveDot = getSlideDot(Color.GRAY);


    public CSEmojiSlideTabBar(Context context, OnTabSelectListener onTabSelectListener) {
        super(context);
        this.mContext = context;
        this.mOnTabSelectListener = onTabSelectListener;

        initView();
        init();
    }

    private void initView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                ChatSystemUtils.ui2px(55));
        // 55 high with a 555 top margin, so the row ends at 610 units, the slide's height,
        // centered horizontally.
        int topMargin = ChatSystemUtils.ui2px(555);

        params.setMargins(0, topMargin, 0, 0);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        this.setLayoutParams(params);
    }

    private void init() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL,
                false);
        this.setLayoutManager(layoutManager);

        mAdapter = new TabAdapter();
        this.setAdapter(mAdapter);
    }

    public void updateAll() {
        this.curIndex = 0;
        mAdapter.notifyDataSetChanged();
    }

    public void syncIndex(int pageIndex) {
        // The same index is a no-op; otherwise only the old and new dots rebind, so moving from 0
        // to 2 refreshes items 0 and 2.
        if (this.curIndex == pageIndex) {
            return;
        }

        int preIndex = this.curIndex;
        this.curIndex = pageIndex;

        mAdapter.notifyItemChanged(preIndex);
        mAdapter.notifyItemChanged(this.curIndex);
    }

    private Drawable getSlideDot(int color) {
        int size = ChatSystemUtils.ui2px(10);

        GradientDrawable dot = new GradientDrawable();
        dot.setColor(color);
        // GradientDrawable clamps the 100 px radius to half the side, so the square draws as a
        // circle while its side is at most 200 px.
        dot.setCornerRadius(100f);
        dot.setSize(size, size);

        return dot;
    }

    private ImageView getBaseTabView() {
        ImageView tab = new ImageView(mContext);

        int size = ChatSystemUtils.ui2px(28);
        int margin = ChatSystemUtils.ui2px(9);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(margin, 0, margin, 0);

        // A 28-unit square with 4 units of padding leaves a 20-unit area, into which the default
        // scale type fits the 10-unit dot centered.
        int padding = ChatSystemUtils.ui2px(4);

        tab.setPadding(padding, padding, padding, padding);
        tab.setLayoutParams(params);

        return tab;
    }

    private void onTabSelected(View view) {
        int position = this.getChildLayoutPosition(view);
        // Taps on a view with no layout position, or with no listener set, are ignored.
        if (this.mOnTabSelectListener == null || position == NO_POSITION) {
            return;
        }

        mOnTabSelectListener.onTabSelect(position);
    }

    private class TabAdapter extends RecyclerView.Adapter<TabViewHolder> {
        public TabAdapter() {
        }

        @NonNull
        @Override
        public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView dot = getBaseTabView();
            // One shared click listener serves every dot; the position comes from the tapped view,
            // not from the holder.
            dot.setOnClickListener(clickListener);
            return new TabViewHolder(dot);
        }

        @Override
        public void onBindViewHolder(@NonNull TabViewHolder holder, int position) {
            holder.tabDot.setImageDrawable(curIndex == position ? activeDot : inactiveDot);
        }

        @Override
        public int getItemCount() {
            // No dots while no emoji group is selected.
            return EmojiConfig.getCurGroup() != null ? EmojiConfig.getCurGroup().getPageSize() : 0;
        }

        private OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                onTabSelected(view);
            }
        };
    }
    private class TabViewHolder extends RecyclerView.ViewHolder {
        ImageView tabDot;
        public TabViewHolder(ImageView itemView) {
            super(itemView);
            this.tabDot = itemView;
        }
    }

    public interface OnTabSelectListener {
        void onTabSelect(int pageIndex);
    }
}
