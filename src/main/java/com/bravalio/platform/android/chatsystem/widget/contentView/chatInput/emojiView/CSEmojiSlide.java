/*
 * Overlays a horizontally paged emoji view with a dot tab bar in one FrameLayout and keeps them in
 * step: a page change moves the active dot, and a dot tap moves the page. Bus events 1 and 8 both
 * make the two children reload from the current emoji group.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatInput.emojiView;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystem.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

import org.json.JSONObject;

public class CSEmojiSlide extends FrameLayout {
    private Context mContext;

    private CSEmojiSlideView mSlideView;
    private CSEmojiSlideTabBar mSlideTab;

    public CSEmojiSlide(Context context) {
        super(context);
        this.mContext = context;

        initView();
        initSlideView();
        initEvents();
    }

    private void initView() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ChatSystemUtils.ui2px(610));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        this.setLayoutParams(layoutParams);
    }

    private void initSlideView() {
        mSlideView = new CSEmojiSlideView(mContext, new CSEmojiSlideView.OnPageChangeListener() {
            @Override
            public void onPageChanged(int pageIndex) {
                CSEmojiSlide.this.syncTab(pageIndex);
            }
        });

        mSlideTab = new CSEmojiSlideTabBar(mContext, new CSEmojiSlideTabBar.OnTabSelectListener() {
            @Override
            public void onTabSelect(int pageIndex) {
                CSEmojiSlide.this.syncView(pageIndex);
            }
        });

        this.addView(mSlideView);
        // Added after the slide view, so the tab bar draws on top of it.
        this.addView(mSlideTab);
    }

    private void initEvents() {
        EventBus.EventListener listener = new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject args) {
                // Both children refresh together so the dot count keeps matching the number of
                // pages.
                CSEmojiSlide.this.mSlideView.updateAll();
                CSEmojiSlide.this.mSlideTab.updateAll();
            }
        };

        EventBus.getDefault().registerListener(1, listener);
        EventBus.getDefault().registerListener(8, listener);
    }

    private void syncTab(int index) {
        // The tab bar's syncIndex does not call its listener back, so this does not bounce into
        // syncView.
        this.mSlideTab.syncIndex(index);
    }

    private void syncView(int index) {
        this.mSlideView.syncIndex(index);
    }
}
