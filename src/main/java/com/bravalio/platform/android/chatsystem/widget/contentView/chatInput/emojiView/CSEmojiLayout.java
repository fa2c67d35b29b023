/*
 * Emoji drawer docked at the bottom of a FrameLayout parent, stacking the paged emoji slide above
 * a group tab bar. Bus event 2 toggles it: an "ifShow" flag of true shows it, anything else hides
 * it.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatInput.emojiView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

import org.json.JSONObject;

public class CSEmojiLayout extends LinearLayout {
    /**
     * Drawer height in ui units, the same height CSEmojiPanel gives each page.
     */
    public static final int DEFAULT_HEIGHT = ChatSystemUtils.ui2px(750);

    private Activity mActivity;
    private Context mContext;

    private CSEmojiSlide emojiSlide;

    public CSEmojiLayout(Context context) {
        // init variable
        super(context);
        this.mContext = context;
        // A non-Activity context throws ClassCastException here.
        this.mActivity = (Activity) context;

        initView();
        initChildView();
        initEvent();
    }

    private void initView() {
        // FrameLayout params with bottom gravity, so the docking applies only when the parent is a
        // FrameLayout.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DEFAULT_HEIGHT);
        layoutParams.gravity = Gravity.BOTTOM;

        this.setLayoutParams(layoutParams);
        this.setOrientation(VERTICAL);

        if (Constant.gameID == 127) {
            setBackgroundColor(Color.parseColor("#282828"));
        }
    }

    private void initChildView() {
        this.emojiSlide = new CSEmojiSlide(mContext);
        CSEmojiTabLayout tabBar = new CSEmojiTabLayout(mContext);

        // Added in this order so the vertical layout puts the slide above the tab bar.
        this.addView(this.emojiSlide);
        this.addView(tabBar);
    }

    private void initEvent() {
        EventBus.getDefault().registerListener(2,
                new EventBus.EventListener() {
                    @Override
                    public void registerMessage(JSONObject args) {
                        // A missing flag defaults to false and hides the drawer.
                        boolean action = args.optBoolean("ifShow", false);
                        if (action) {
                            CSEmojiLayout.this.show();
                        } else {
                            CSEmojiLayout.this.hide();
                        }
                    }
                });
    }

    public void show() {
        this.setVisibility(VISIBLE);
    }

    public void hide() {
        // GONE rather than INVISIBLE, so the hidden drawer takes no layout space.
        this.setVisibility(GONE);
    }
}
