/*
 * A row of round dots, one per page of the current emoji group, marks which page is showing and
 * reports taps on a dot. The dot count is read from EmojiConfig's current group each time the
 * adapter is asked, and curIndex picks the one white dot while the rest are grey. A tap resolves
 * the dot's position and passes it to the OnTabSelectListener. Tapping alone does not move the
 * highlight: only syncIndex and updateAll change curIndex.
 */
package com.bravalio.platform.android.chatsystem.widget.chatInput.emojiView;

import android.content.Context;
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
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.EmojiConfig;

public class CSEmojiSlideTabBar extends RecyclerView {

    private Context mContext;
    private TabAdapter mAdapter;
    private OnTabSelectListener mOnTabSelectListener;

    private int curIndex = 0;
    /**
     * Both dot drawables are built once and shared by every bound dot; as field initialisers they
     * run before the constructor body, which works because getSlideDot reads no instance fields.
     */
    private Drawable activeDot = getSlideDot(0xffffffff);
    private Drawable inactiveDot = getSlideDot(0xff888888);

    public interface OnTabSelectListener {
        void onTabSelect(int index);
    }

    /**
     * The listener may be null, in which case taps are dropped in onTabSelected.
     */
    public CSEmojiSlideTabBar(Context context, OnTabSelectListener listener) {
        super(context);
        mContext = context;
        mOnTabSelectListener = listener;
        initView();
        init();
    }

    private void initView() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(55));
        // Width wraps the dots and the bar is centred horizontally in its FrameLayout parent,
        // pushed down by a fixed top margin.
        layoutParams.setMargins(0, ChatSystemUtils.ui2px(555), 0, 0);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(layoutParams);
    }

    private void init() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        // For "ar_SA" the dots run right to left, the same reversal CSEmojiSlideView applies to
        // its pages, so dot 0 stays under page 0.
        if (Constant.language.equals("ar_SA")) {
            layoutManager.setReverseLayout(true);
        }
        setLayoutManager(layoutManager);
        mAdapter = new TabAdapter();
        setAdapter(mAdapter);
    }

    private Drawable getSlideDot(int color) {
        int size = ChatSystemUtils.ui2px(10);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color);
        // A radius far above half the 10-unit size makes the square draw as a filled circle.
        gd.setCornerRadius(100);
        gd.setSize(size, size);
        return gd;
    }

    /**
     * The 28-unit square with 4-unit padding on each side leaves about 20 units for the dot, so
     * the tap target is larger than the visible circle.
     */
    private ImageView getBaseTabView() {
        ImageView v = new ImageView(mContext);
        int width = ChatSystemUtils.ui2px(28);
        int margins = ChatSystemUtils.ui2px(9);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
        layoutParams.setMargins(margins, 0, margins, 0);
        int padding = ChatSystemUtils.ui2px(4);
        v.setPadding(padding, padding, padding, padding);
        v.setLayoutParams(layoutParams);
        return v;
    }

    private class TabAdapter extends Adapter<TabViewHolder> {

        /**
         * One listener serves every dot; the position is looked up from the view at click time, so
         * recycled holders keep no per-position state.
         */
        private OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelected(v);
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
            // Because binding reads curIndex, a changed index only shows once the affected
            // positions are rebound.
            holder.tabDot.setImageDrawable((curIndex == position) ? activeDot : inactiveDot);
        }

        @Override
        public int getItemCount() {
            // With no current group the bar has zero dots.
            if (EmojiConfig.getCurGroup() != null) {
                return EmojiConfig.getCurGroup().getPageSize();
            }
            return 0;
        }
    }

    private class TabViewHolder extends ViewHolder {

        ImageView tabDot;

        public TabViewHolder(@NonNull ImageView itemView) {
            super(itemView);
            tabDot = itemView;
        }
    }

    private void onTabSelected(View v) {
        // The layout position is NO_POSITION while a layout is pending, and such taps are ignored.
        int index = getChildLayoutPosition(v);
        if (mOnTabSelectListener != null && index != RecyclerView.NO_POSITION) {
            mOnTabSelectListener.onTabSelect(index);
        }
    }

    public void updateAll() {
        // The page count may differ after a group change, so every dot is rebound and the
        // highlight goes back to the first.
        curIndex = 0;
        mAdapter.notifyDataSetChanged();
    }

    public void syncIndex(int index) {
        int oldIndex = curIndex;
        // Repeated calls with the same index, such as the many per-scroll page callbacks, rebind
        // nothing; moving from 2 to 3 rebinds only positions 2 and 3.
        if (oldIndex == index) return;
        curIndex = index;
        mAdapter.notifyItemChanged(oldIndex);
        mAdapter.notifyItemChanged(curIndex);
    }

}
