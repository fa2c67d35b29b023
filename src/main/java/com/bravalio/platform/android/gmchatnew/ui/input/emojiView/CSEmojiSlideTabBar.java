/*
 * Draws the page-indicator dots under the emoji pages as a horizontal list, one dot per page of
 * EmojiConfig's current group. curIndex marks the dot drawn with the white drawable; all others
 * use the gray one. A tap turns the dot's layout position into a page index for
 * OnTabSelectListener. The owner calls syncIndex to move the highlight when the page changes and
 * updateAll to reset it to the first dot. Under the ar_SA language the dots run in reverse order,
 * like the pages.
 */
package com.bravalio.platform.android.gmchatnew.ui.input.emojiView;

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

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.EmojiConfig;

public class CSEmojiSlideTabBar extends RecyclerView {

    private Context mContext;
    private OnTabSelectListener mOnTabSelectListener;

    private TabAdapter mAdapter;
    /**
     * The highlighted dot; -1 until updateAll sets it to 0.
     */
    private int curIndex = -1;
    private Drawable activeDot, inactiveDot;

    public CSEmojiSlideTabBar(@NonNull Context context, OnTabSelectListener listener) {
        super(context);
        mContext = context;
        mOnTabSelectListener = listener;
        // Both dot drawables are built once and shared by every dot view.
        activeDot = getSlideDot(Color.WHITE);
        inactiveDot = getSlideDot(Color.GRAY);
        initView();
        init();
    }

    private void initView() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(55));
        // A top margin of 610 - 55 = 555 units puts the 55-unit bar at the bottom of the 610-unit
        // page area.
        lp.setMargins(0, ChatSystemUtils.ui2px(610 - 55), 0, 0);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(lp);
    }

    private void init() {
        LinearLayoutManager manager = new LinearLayoutManager(mContext,  RecyclerView.HORIZONTAL, false);
        if (Constant.language.equals("ar_SA")) {
            // Reverses the order to match the slide view, so dot n still sits where page n appears
            // in right-to-left order.
            manager.setReverseLayout(true);
        }
        setLayoutManager(manager);
        mAdapter = new TabAdapter();
        setAdapter(mAdapter);
    }

    private Drawable getSlideDot(int col) {
        int size = ChatSystemUtils.ui2px(10);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(col);
        // A radius of 100 px is at least half the side for any side up to 200 px, so the square is
        // drawn as a round dot.
        gradientDrawable.setCornerRadius(100);
        gradientDrawable.setSize(size, size);

        return gradientDrawable;
    }

    private ImageView getBaseTabView() {
        ImageView res = new ImageView(mContext);
        // Each dot cell is 28 units square with 9-unit side margins, so it takes 46 units across;
        // 4 units of padding leave a 20-unit area for the dot.
        int size = ChatSystemUtils.ui2px(28);
        int margin = ChatSystemUtils.ui2px(9);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.setMargins(margin, 0, margin,0);
        int padding = ChatSystemUtils.ui2px(4);
        res.setPadding(padding, padding, padding, padding);
        res.setLayoutParams(lp);
        return res;
    }

    private class TabAdapter extends RecyclerView.Adapter<TabViewHolder> {
        public TabAdapter(){}
        /**
         * One listener serves every dot; it finds the position from the clicked view at tap time,
         * so recycled views still report the right page.
         */
        private OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                onTabSelected(view);
            }
        };

        @NonNull
        @Override
        public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView tabDot = getBaseTabView();
            tabDot.setOnClickListener(clickListener);
            return new TabViewHolder(tabDot);
        }

        @Override
        public void onBindViewHolder(@NonNull TabViewHolder holder, int position) {
            // For example, with curIndex 2 the third dot gets activeDot and every other dot gets
            // inactiveDot.
            holder.tabDot.setImageDrawable(curIndex == position ? activeDot : inactiveDot);
        }

        @Override
        public int getItemCount() {
            // The count is read from EmojiConfig on each call, so a full refresh picks up a
            // changed page count.
            if (EmojiConfig.getCurGroup() != null) {
                return EmojiConfig.getCurGroup().getPageSize();
            }
            return 0;
        }
    }

    private class TabViewHolder extends RecyclerView.ViewHolder {
        ImageView tabDot;
        public TabViewHolder(@NonNull ImageView tabDot) {
            super(tabDot);
            this.tabDot = tabDot;
        }
    }

    private void onTabSelected(View view) {
        // This is NO_POSITION when the view has no laid-out position; in that case no index is
        // passed on.
        int index = CSEmojiSlideTabBar.this.getChildLayoutPosition(view);
        if (mOnTabSelectListener != null) {
            if (index != RecyclerView.NO_POSITION) {
                mOnTabSelectListener.onTabSelect(index);
            }
        }
    }

    public void updateAll() {
        // A new group always starts on its first page, so the highlight resets to 0 and every dot
        // is rebound.
        curIndex = 0;
        mAdapter.notifyDataSetChanged();
    }

    public void syncIndex(int index) {
        // Scrolling reports the same page many times; returning early here avoids rebinding dots
        // that did not change.
        if (curIndex == index) {
            return;
        }
        // Only the old and new dots are rebound. For example, moving from 1 to 3 redraws dot 1
        // gray and dot 3 white.
        int tmp = curIndex;
        curIndex = index;
        mAdapter.notifyItemChanged(tmp);
        mAdapter.notifyItemChanged(curIndex);
    }

    public interface OnTabSelectListener {
        void onTabSelect(int index);
    }
}
