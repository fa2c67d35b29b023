/*
 * Shows emoji pages in a horizontal RecyclerView that snaps to one page at a time. It is 610
 * design units tall and pinned to the top of a RelativeLayout parent. Scrolling reports the first
 * fully visible page to the listener, and syncIndex moves to a page chosen elsewhere. updateAll
 * shows or hides the page indicator for the current emoji group, returns to page 0 and reloads the
 * adapter.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatInput.emojiView;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.chatsystem.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.model.resource.EmojiGroup;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.EmojiConfig;

import org.json.JSONObject;

public class CSEmojiSlideView extends RecyclerView implements EventBus.EventListener {
    private Context mContext;
    private CSEmojiSlideAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private CSEmojiSlideIndicator mIndicator;
    private PagerSnapHelper mPageHelper;
    private CSEmojiSlideView.OnPageChangeListener mPageChangeListener;

    public CSEmojiSlideView(Context context, CSEmojiSlideView.OnPageChangeListener listener) {
        super(context);

        mContext = context;
        mPageChangeListener = listener;

        // Order matters: init creates mAdapter before initEvents registers a callback that uses
        // it, so an early event cannot hit a null adapter.
        initView();
        init();
        initEvents();
    }

    private void initView() {
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(610));
        ((RelativeLayout.LayoutParams)layoutParams).addRule(RelativeLayout.ALIGN_PARENT_TOP);
        setLayoutParams(layoutParams);
        setHasFixedSize(true);
    }

    private void init() {
        mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(HORIZONTAL);
        setLayoutManager(mLayoutManager);

        mAdapter = new CSEmojiSlideAdapter(mContext);
        setAdapter(mAdapter);

        mIndicator = new CSEmojiSlideIndicator(mContext);

        mPageHelper = new PagerSnapHelper();
        // The snap helper settles every fling on a single item, so each adapter item behaves as
        // one page.
        mPageHelper.attachToRecyclerView(this);
    }

    @Override
    public void registerMessage(JSONObject message) {
        mAdapter.notifyDataSetChanged();
    }

    private void initEvents() {
        // 注册页面刷新
        EventBus.getDefault().registerListener(15, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject message) {
                // Only the item at position 0 is rebound on event 15; the other pages keep their
                // current views.
                mAdapter.notifyItemChanged(0);
            }
        });

    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // This is RecyclerView.NO_POSITION (-1) while no item is fully visible mid-scroll, and
        // such positions are not reported to the listener.
        int index = mLayoutManager.findFirstCompletelyVisibleItemPosition();

        if (mPageChangeListener != null && index != RecyclerView.NO_POSITION) {
            mPageChangeListener.onPageChanged(index);
        }
    }

    public void updateAll() {
        EmojiGroup curGroup = EmojiConfig.getCurGroup();
        // The indicator is removed when there is no current group or the group has no default.
        // Otherwise it is added only while no decoration is attached, so repeated updateAll calls
        // never stack duplicate indicators.
        if (curGroup == null || !curGroup.hasDefault()) {
            this.removeItemDecoration(mIndicator);
        }
        else if (getItemDecorationCount() == 0) {
            this.addItemDecoration(mIndicator);
        }
        // The view jumps back to the first page before the adapter reloads, so a shorter new group
        // never leaves the view past its end.
        scrollToPosition(0);

        mAdapter.updateAll();
    }

    public void syncIndex(int index) {
        // Example: with page 2 fully visible, index 3 scrolls smoothly and onScrolled reports the
        // page. Index 5 jumps, and the listener is told directly. If no page is fully visible
        // (-1), index 0 also counts as a neighbour and gets the smooth scroll.
        if (Math.abs(mLayoutManager.findFirstCompletelyVisibleItemPosition() - index) == 1) {
            smoothScrollToPosition(index);
        }
        else {
            this.scrollToPosition(index);
            if (mPageChangeListener != null) {
                mPageChangeListener.onPageChanged(index);
            }
        }
    }

    public interface OnPageChangeListener {
        void onPageChanged(int index);
    }
}
