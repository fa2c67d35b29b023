/*
 * A full-width emoji container anchored to the bottom of a FrameLayout parent, stacking the
 * sliding emoji pages above the tab layout. It is shown or hidden by CHANGE_EMOJI_VIEW events
 * carrying an "ifShow" flag.
 */
package com.bravalio.platform.android.chatsystem.widget.chatInput.emojiView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;

import org.json.JSONObject;

public class CSEmojiLayout extends LinearLayout {

    /**
     * The height in UI units, converted with ui2px. CSEmojiPanel also uses it for its grid height.
     */
    public static final int DEFAULT_HEIGHT = 750;

    private CSEmojiSlide emojiSlide;

    private Context mContext;
    private Activity mActivity;

    public CSEmojiLayout(Context context) {
        super(context);

        mContext = context;
        // Throws ClassCastException unless the context is an Activity.
        mActivity = (Activity) context;

        initView();
        initChildView();
        initEvent();
    }

    private void initView() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(DEFAULT_HEIGHT));
        lp.gravity = Gravity.BOTTOM;

        setLayoutParams(lp);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.parseColor("#282828"));
    }

    private void initChildView() {
        emojiSlide = new CSEmojiSlide(mContext);
        CSEmojiTabLayout emojiTabLayout = new CSEmojiTabLayout(mContext);

        addView(emojiSlide);
        // Added second, so the tab layout sits below the slide in this vertical layout.
        addView(emojiTabLayout);
    }

    private void initEvent() {
        EventBus.getDefault().registerListener(EventCode.CHANGE_EMOJI_VIEW, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                // A missing "ifShow" key defaults to false, so the event hides the panel.
                boolean ifShow = data.optBoolean("ifShow", false);
                if (ifShow) {
                    show();
                } else {
                    hide();
                }
            }
        });
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // GONE rather than INVISIBLE, so the hidden panel takes up no layout space.
        setVisibility(GONE);
    }
}
