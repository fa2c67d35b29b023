/*
 * Builds the emoji area and picks one presentation from Constant.gameID. For 141 or 133 it shows
 * CSSSEmojiSlide, for 176 CSPWEmojiSlide and for 174 DinoEmojiSlide. Any other id gets the paged
 * CSEmojiSlideView with a CSEmojiSlideTabBar of dots, linked both ways: page changes move the dot
 * highlight, and dot taps scroll the pages. All five views are built and refreshed whether shown
 * or not, once at construction and again on every EventBus event 2. The constructor sizes the
 * frame, then creates the views, then wires events, because the event setup calls into the views.
 */
package com.bravalio.platform.android.gmchatnew.ui.input.emojiView;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.ui.dino.DinoEmojiSlide;
import com.bravalio.platform.android.gmchatnew.ui.policewar.CSPWEmojiSlide;
import com.bravalio.platform.android.gmchatnew.ui.savagesurvival.CSSSEmojiSlide;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.EventBus.EventBus;

import org.json.JSONObject;

public class CSEmojiSlide extends FrameLayout {

    private Context mContext;
    private CSEmojiSlideView mSlideView;
    private CSEmojiSlideTabBar mSlideTab;
    private CSSSEmojiSlide mSSSlideView;
    private CSPWEmojiSlide mPWSlideView;
    private DinoEmojiSlide mDinoSlideView;
    public CSEmojiSlide(Context context) {
        super(context);
        mContext = context;
        initView();
        initSlideView();
        initEvents();
    }

    private void initView() {
        // The default height is 610 units; game 133 uses 352 and game 174 uses 450. Only one of
        // the two checks can match.
        int height = ChatSystemUtils.ui2px(610);
        if (Constant.gameID == 133) {
            height = ChatSystemUtils.ui2px(352);
        }
        if (Constant.gameID == 174) {
            height = ChatSystemUtils.ui2px(450);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        // The ALIGN_PARENT_TOP rule only takes effect when the parent is a RelativeLayout.
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (Constant.gameID == 133) {
            lp.setMargins(ChatSystemUtils.ui2px(25), 0, ChatSystemUtils.ui2px(25), 0);
        }
        setLayoutParams(lp);
    }

    private void initSlideView() {
        mSlideView = new CSEmojiSlideView(mContext, new CSEmojiSlideView.OnPageChangeListener() {
            @Override
            public void onPageChanged(int curIndex) {
                syncTab(curIndex);
            }
        });
        mSlideTab = new CSEmojiSlideTabBar(mContext, new CSEmojiSlideTabBar.OnTabSelectListener() {
            @Override
            public void onTabSelect(int index) {
                syncView(index);
            }
        });
        // All three game-specific views are created even though at most one is added, because
        // initEvents refreshes every view.
        mSSSlideView = new CSSSEmojiSlide(mContext);
        mPWSlideView = new CSPWEmojiSlide(mContext);
        mDinoSlideView = new DinoEmojiSlide(mContext);
        // Exactly one branch runs, so the frame holds either one game view or the slide view plus
        // its tab bar.
        if (Constant.gameID == 141 || Constant.gameID == 133) {
            addView(mSSSlideView);
        } else if (Constant.gameID == 176) {
            addView(mPWSlideView);
        } else if (Constant.gameID == 174) {
            addView(mDinoSlideView);
        } else {
            addView(mSlideView);
            addView(mSlideTab);
        }
    }

    private void initEvents() {
        EventBus.EventListener listener = new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject msg) {
                // On event 2 every view reloads from the current emoji configuration, including
                // views that are not attached.
                mSlideView.updateAll();
                mSlideTab.updateAll();
                mSSSlideView.updateAll();
                mPWSlideView.updateAll();
                mDinoSlideView.updateAll();
            }
        };

        // A first refresh here fills the views before any event arrives; the listener only covers
        // later changes.
        mSlideView.updateAll();
        mSlideTab.updateAll();
        mSSSlideView.updateAll();
        mPWSlideView.updateAll();
        mDinoSlideView.updateAll();
        EventBus.getDefault().registerListener(2, listener);
    }


    /**
     * Page-to-tab bridge, called with the page index from scrolling or a jump.
     */
    private void syncTab(int index) {
        mSlideTab.syncIndex(index);
    }

    /**
     * Tab-to-page bridge, called with the index of the tapped dot.
     */
    private void syncView(int index) {
        mSlideView.syncIndex(index);
    }
}
