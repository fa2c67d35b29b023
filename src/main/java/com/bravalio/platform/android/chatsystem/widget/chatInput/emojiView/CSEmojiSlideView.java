/*
 * A horizontal list of emoji pages for the current group scrolls one whole page at a time and
 * reports the page in view to an OnPageChangeListener. CSEmojiSlideAdapter supplies the pages;
 * this view drives the scroll position, refreshes, and shows CSEmojiSlideIndicator as a decoration
 * while the current group reports hasDefault(). An UPDATE_DEFAULT_EMOJIS event rebinds only page
 * 0. syncIndex moves to a page chosen elsewhere, animating only when it is next to the visible
 * one.
 */
package com.bravalio.platform.android.chatsystem.widget.chatInput.emojiView;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.model.resource.EmojiGroup;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.EmojiConfig;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;

import org.json.JSONObject;

public class CSEmojiSlideView extends RecyclerView implements EventBus.EventListener {

    private Context mContext;
    private CSEmojiSlideAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private PagerSnapHelper mPageHelper;
    private OnPageChangeListener mPageChangeListener;

    private CSEmojiSlideIndicator mIndicator;

    public interface OnPageChangeListener {
        void onPageChanged(int pageIndex);
    }

    public CSEmojiSlideView(Context context, OnPageChangeListener listener) {
        super(context);
        mContext = context;
        mPageChangeListener = listener;
        initView();
        init();
        initEvents();
    }

    private void initView() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(610));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        setLayoutParams(layoutParams);
        // The view's size does not depend on its content, so adapter changes skip a re-measure.
        setHasFixedSize(true);
    }

    private void init() {
        // Kept as a field because onScrolled and syncIndex ask it which page is fully visible.
        mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        if (Constant.language.equals("ar_SA")) {
            mLayoutManager.setReverseLayout(true);
        }
        setLayoutManager(mLayoutManager);
        mAdapter = new CSEmojiSlideAdapter(mContext);
        setAdapter(mAdapter);
        // One indicator instance is reused so updateAll can add and remove the same decoration.
        mIndicator = new CSEmojiSlideIndicator(mContext);
        // Snapping makes each fling settle on a single page, so the first completely visible item
        // is the current page.
        mPageHelper = new PagerSnapHelper();
        mPageHelper.attachToRecyclerView(this);
    }

    /**
     * Rebinds every page when this view itself is used as an event listener.
     */
    @Override
    public void registerMessage(JSONObject msg) {
        mAdapter.notifyDataSetChanged();
    }

    private void initEvents() {
        EventBus.getDefault().registerListener(EventCode.UPDATE_DEFAULT_EMOJIS, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject msg) {
                // Only position 0 is rebound for this event.
                mAdapter.notifyItemChanged(0);
            }
        });
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // This runs many times per scroll. It is NO_POSITION (-1) while no page is fully visible,
        // which is not passed on, so the listener gets only pages, with repeated values.
        int index = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        //callback page changed
        if (mPageChangeListener != null && index != RecyclerView.NO_POSITION) {
            mPageChangeListener.onPageChanged(index);
        }
    }

    public void updateAll() {
        EmojiGroup curGroup = EmojiConfig.getCurGroup();
        if (curGroup != null && curGroup.hasDefault()) {
            // The guard counts any decoration, not just mIndicator, and stops the indicator being
            // added again on repeated calls.
            if (getItemDecorationCount() == 0) {
                addItemDecoration(mIndicator);
            }
        } else {
            // Removing a decoration that is not attached leaves the list unchanged.
            removeItemDecoration(mIndicator);
        }
        // The scroll resets before the adapter refresh so a newly chosen group opens on its first
        // page.
        scrollToPosition(0);
        mAdapter.updateAll();
    }

    public void syncIndex(int index) {
        int firstIndex = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        // Showing page 2, a request for 3 animates and onScrolled reports the page as it arrives;
        // a request for 5 jumps and reports 5 directly. Mid-scroll firstIndex is -1, so index 0
        // also counts as a neighbour and animates.
        if (Math.abs(firstIndex - index) == 1) {
            smoothScrollToPosition(index);
        } else {
            scrollToPosition(index);
            if (mPageChangeListener != null) {
                mPageChangeListener.onPageChanged(index);
            }
        }
    }

}
