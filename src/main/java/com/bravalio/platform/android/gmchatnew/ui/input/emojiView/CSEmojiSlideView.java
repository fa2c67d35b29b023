/*
 * Shows the emoji pages as a horizontally swiped list that stops on one page at a time through
 * PagerSnapHelper. Pages come from CSEmojiSlideAdapter. Each scroll step reports the first fully
 * visible page to OnPageChangeListener, which CSEmojiSlide passes on to the tab bar. syncIndex
 * moves to a requested page. updateAll resets to page 0, reloads the adapter from EmojiConfig, and
 * adds CSEmojiSlideIndicator as an item decoration only while the current group hasDefault.
 */
package com.bravalio.platform.android.gmchatnew.ui.input.emojiView;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.widget.chatInput.emojiView.CSEmojiSlideIndicator;
import com.bravalio.platform.android.gmchatnew.model.EmojiGroup;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.EmojiConfig;
import com.bravalio.platform.android.utils.XinydUtils;

public class CSEmojiSlideView extends RecyclerView {

    private Context mContext;

    private CSEmojiSlideAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private CSEmojiSlideIndicator mIndicator;
    private PagerSnapHelper mPageHelper;

    private OnPageChangeListener mPageChangeListener;

    public CSEmojiSlideView(@NonNull Context context, OnPageChangeListener listener) {
        super(context);
        mContext = context;
        mPageChangeListener = listener;
        initView();
        init();
        initEvents();
    }

    private void initView() {
        // The 610-unit height matches the tab bar, which sits 555 units down, inside the lower 55
        // units of this area.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(610));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        setLayoutParams(lp);
        // Item changes do not change this view's own size, so RecyclerView can skip relayouts of
        // the whole view.
        setHasFixedSize(true);
    }

    private void init() {
        mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Same rule as the tab bar, so the pages and the dots run in the same direction under
        // ar_SA.
        if (Constant.language.equals("ar_SA")) {
            mLayoutManager.setReverseLayout(true);
        }
        setLayoutManager(mLayoutManager);
        mAdapter = new CSEmojiSlideAdapter(mContext);
        setAdapter(mAdapter);

        // Created once; updateAll attaches or detaches this instance as the group changes.
        mIndicator = new CSEmojiSlideIndicator(mContext);

        mPageHelper = new PagerSnapHelper();
        // Makes each swipe stop on a page boundary, so a page can end up fully visible and get
        // reported.
        mPageHelper.attachToRecyclerView(this);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Reported on every scroll step. While no page is fully visible, e.g. mid-swipe, this is
        // NO_POSITION (-1), and that value is not passed on.
        int pos = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (mPageChangeListener != null && pos != RecyclerView.NO_POSITION) {
            // Repeats of the same page are filtered out by the tab bar's syncIndex.
            mPageChangeListener.onPageChanged(pos);
        }
    }

    private void initEvents() {

    }

    public void updateAll() {
        XinydUtils.logD("updateAll");
        EmojiGroup eg = EmojiConfig.getCurGroup();
        if (eg != null && eg.hasDefault()) {
            // The indicator is added only while no decoration is attached, so repeated updateAll
            // calls do not stack it.
            if (getItemDecorationCount() == 0) {
                addItemDecoration(mIndicator);
            }
        } else {
            removeItemDecoration(mIndicator);
        }

        // Jumps to the first page before reloading, matching the tab bar's reset to dot 0.
        scrollToPosition(0);
        mAdapter.updateAll();
    }

    public void syncIndex(int index) {
        // Mid-swipe this is NO_POSITION (-1); a request for page 0 then differs by 1 and takes the
        // smooth path.
        int curIndex = mLayoutManager.findFirstCompletelyVisibleItemPosition();;
        // Neighbouring pages scroll smoothly and are reported through onScrolled. Longer jumps,
        // such as from page 1 to page 4, move at once and report the target index to the listener
        // directly.
        if (Math.abs(curIndex - index) == 1) {
            smoothScrollToPosition(index);
        } else {
            scrollToPosition(index);
            if (mPageChangeListener != null) {
                mPageChangeListener.onPageChanged(index);
            }
        }
    }

    public interface OnPageChangeListener {
        void onPageChanged(int curPage);
    }
}
