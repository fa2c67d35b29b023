/*
 * Implements the emoji panel: a vertical LinearLayout that stacks a CSEmojiSlide and a
 * CSEmojiTabLayout, with per-game background colour and height. The constructor casts its context
 * to Activity, so it must be built with an Activity context or it throws ClassCastException. A
 * changeEmojiView observer calls show or hide. show resets the tabs to the first group and
 * restores the default height. setInVisible hides the panel but keeps its space sized to a given
 * keyboard height.
 */
package com.bravalio.platform.android.gmchatnew.ui.input.emojiView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.viewmodel.livedata.Observer;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

public class CSEmojiLayout  extends LinearLayout {

    private Context mContext;
    private Activity mActivity;

    LayoutParams lp;

    /**
     * Panel height in UI units. It is static, so the value written in initView (570 for 174, 442
     * for 133) is shared by every instance and stays after the panel is gone; for 174 the height
     * becomes ui2px(570).
     */
    public static int DEFAULT_HEIGHT = 750;
    private CSEmojiSlide emojiSlide;
    private CSEmojiTabLayout tabBar;

    public CSEmojiLayout(Context context) {
        super(context);
        mContext = context;
        mActivity = (Activity)context;
        initView();
        initChildView();
        initEvent();
    }

    private void initView() {
        switch(Constant.gameID) {
            case 93:
            case 97:
            case 169:
            {
                setBackgroundColor(Color.parseColor("#454541"));
                break;
            }
            case 127:
            case 140:
            case 178:
            {
                setBackgroundColor(Color.parseColor("#282828"));
                break;
            }
            case 141:
            {
                setBackgroundColor(Color.rgb(0x87,0x7A,0x67));
                break;
            }
            case 176:
            {
                setBackgroundColor(0xFFE0ECFC);
                break;
            }
            case 174:
            {
                setBackgroundColor(0xFF383632);
                DEFAULT_HEIGHT = 570;
                break;
            }
            case 133:
            {
                DEFAULT_HEIGHT = 442;
                break;
            }
        }
        // lp is kept in a field so show and setInVisible can change its height later.
        lp = new LayoutParams(LayoutParams.MATCH_PARENT,ChatSystemUtils.ui2px(DEFAULT_HEIGHT));
        lp.gravity = Gravity.BOTTOM;
        setLayoutParams(lp);
        setOrientation(LinearLayout.VERTICAL);
    }

    private void initChildView() {
        emojiSlide = new CSEmojiSlide(mContext);
        tabBar = new CSEmojiTabLayout(mContext);

        // The tab bar sits above the emoji pages for 93, 97, 133 and 169 and below them for every
        // other game.
        if (Constant.gameID == 93 ||
                Constant.gameID == 97 ||
                Constant.gameID == 133 ||
                Constant.gameID == 169
        ) {
            addView(tabBar);
            addView(emojiSlide);
        } else {
            addView(emojiSlide);
            addView(tabBar);
        }
    }

    private void initEvent() {
        MsgListViewModel.changeEmojiView.observe(new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean value) {
                if(value) {
                    show();
                } else {
                    hide();
                }
            }
        });
    }

    /**
     * setCurIndex(0) both highlights the first tab and tells EmojiConfig to switch groups. The
     * height is restored because setInVisible may have replaced it with a keyboard height.
     */
    public void show() {
        tabBar.setCurIndex(0);

        setVisibility(View.VISIBLE);
        lp.height = ChatSystemUtils.ui2px(DEFAULT_HEIGHT);
        setLayoutParams(lp);
        requestLayout();
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * keyboardHeight is used as raw pixels, not passed through ui2px, so the invisible panel
     * reserves exactly the keyboard's space; game 138 is left unchanged.
     */
    public void setInVisible(int keyboardHeight) {
        if (Constant.gameID != 138) {
            setVisibility(View.INVISIBLE);
            lp.height = keyboardHeight;
            setLayoutParams(lp);
            requestLayout();
        }
    }

}
