/*
 * Keeps a paged emoji view and its tab bar over the same pages in step. A page change selects the
 * matching tab, and a tab selection moves the view to that page. Both are filled once at
 * construction and refreshed on ADD_EMOJI and CHANGE_EMOJI_GROUP events.
 */
package com.bravalio.platform.android.chatsystem.widget.chatInput.emojiView;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;

import org.json.JSONObject;

public class CSEmojiSlide extends FrameLayout {

    private CSEmojiSlideView mSlideView;
    private CSEmojiSlideTabBar mSlideTab;

    private Context mContext;

    public CSEmojiSlide(Context context) {
        super(context);

        mContext = context;

        initView();
        initSlideView();
        initEvents();
    }

    private void initView() {
        // 610 UI units tall and aligned to the top of a RelativeLayout parent.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(610));

        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        setLayoutParams(lp);
    }


    private void initSlideView() {
        // The two callbacks cross-wire the children, with page changes driving the tab and tab
        // selections driving the page.
        mSlideView = new CSEmojiSlideView(mContext, new CSEmojiSlideView.OnPageChangeListener() {
            @Override
            public void onPageChanged(int index) {
                syncTab(index);
            }
        });
        mSlideTab = new CSEmojiSlideTabBar(mContext, new CSEmojiSlideTabBar.OnTabSelectListener() {
            @Override
            public void onTabSelect(int index) {
                syncView(index);
            }
        });

        addView(mSlideView);
        // Added last, so in this FrameLayout the tab bar draws over the slide view.
        addView(mSlideTab);
    }

    private void initEvents() {
        EventBus.EventListener eventListener = new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                mSlideView.updateAll();
                mSlideTab.updateAll();
            }
        };
        // The initial fill needs initSlideView to have run first, or both fields would still be
        // null.
        mSlideView.updateAll();
        mSlideTab.updateAll();
        // One listener serves both events and fully refreshes both children.
        EventBus.getDefault().registerListener(EventCode.ADD_EMOJI, eventListener);
        EventBus.getDefault().registerListener(EventCode.CHANGE_EMOJI_GROUP, eventListener);
    }

    private void syncTab(int index) {
        mSlideTab.syncIndex(index);
    }

    private void syncView(int index) {
        mSlideView.syncIndex(index);
    }

}
