/*
 * Shows the per-message translate control in a chat row and moves the message's translation status
 * forward on taps. setStatus reads the status code from a ChatMessage and keeps that message. It
 * then picks a size and image by Constant.gameID, spinning the image while a translation is
 * loading. onClick acts on the kept message: a raw message starts a translation request and
 * re-renders itself as loading, while a shown or hidden translation is flipped and passed to
 * MsgListViewModel.updateMsg. setStatus must run before taps do anything, because onClick ignores
 * taps while no message is set.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.widget.common.CSLoadingDrawable;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.NetWorkRequestUtils;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;
import com.bravalio.platform.android.utils.XinydUtils;

public class CSMessageTranslateButton extends AppCompatImageView implements View.OnClickListener {
    /**
     * Translation status codes, compared with ChatMessage.getTranslateStatus(). NONE, and any
     * value not listed, hides the button in setStatus. SHOW, HIDE and SAME share the collapse
     * image, and only RAW, SHOW and HIDE react to a tap.
     */
    public static final int NONE = 0;
    public static final int RAW = 1;
    public static final int LOADING = 2;
    public static final int SHOW = 3;
    public static final int HIDE = 4;
    public static final int SAME = 5;
    /**
     * The same params object is given to setLayoutParams once in initView; setSize later edits its
     * width and height in place instead of building new params.
     */
    private RelativeLayout.LayoutParams mLp;
    /**
     * Status copied from the message at the last setStatus call; onClick branches on this copy,
     * not on the message's current status.
     */
    private int status;
    /**
     * Drawable names looked up through ChatSystemUtils.getLocalDrawable; set per game ID in
     * initView and left null for IDs the switch does not list.
     */
    private String translatePic;
    private String collapsePic;
    private ChatMessage message;
    /**
     * Each button has its own animation object. startLoading creates it on first use.
     */
    private RotateAnimation animation;

    public CSMessageTranslateButton(Context context) {
        super(context);
        initView();
        setOnClickListener(this);
    }

    private void initView() {
        // Starts at 64 by 64 units, converted through ChatSystemUtils.ui2px; setStatus resizes it
        // for each status.
        mLp = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(64), ChatSystemUtils.ui2px(64));
        // placed to the right of the view with id 4
        mLp.addRule(RelativeLayout.RIGHT_OF, 4);
        mLp.setMargins(ChatSystemUtils.ui2px(20), 0, 0, 0);
        // The view id becomes 5, the value of the SAME constant.
        setId(SAME);
        // Every game ID except 174 also centres the button vertically in the parent
        // RelativeLayout; 174 keeps only the right-of rule.
        if (Constant.gameID != 174) {
            mLp.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        setLayoutParams(mLp);
        switch (Constant.gameID) {
            case 93:
            case 97:
            case 169:
                translatePic = "mafia_chat_translate_button";
                collapsePic = "mafia_chat_translate_collapse";
                break;
            case 133:
                translatePic = "projectg_chat_translate_button";
                collapsePic = "projectg_chat_translate_collapse";
                break;
            case 138:
                translatePic = "hollywood_chat_translate_button";
                collapsePic = "hollywood_chat_translate_collapse";
                break;
            case 170:
                translatePic = "hm_chat_translate_button";
                collapsePic = "hm_chat_translate_collapse";
                break;
            case 141:
                translatePic = "ss_chat_translate_button";
                collapsePic = "ss_chat_translate_collapse";
                break;
            case 144:
            case 168:
            case 173:
            case 174:
                translatePic = "dino_chat_translate_button";
                collapsePic = "dino_chat_translate_collapse";
                break;
            case 175:
                translatePic = "ft_chat_translate_button";
                collapsePic = "ft_chat_translate_collapse";
                break;
            case 127:
            case 140:
            case 178:
                translatePic = "grand_chat_translate_button";
                collapsePic = "grand_chat_translate_collapse";
                break;
            case 176:
                translatePic = "pw_chat_translate_button";
                collapsePic = "pw_chat_translate_button";
                break;
        }
    }

    public void setStatus(ChatMessage msg) {
        // Stops any rotation left from an earlier LOADING state, so a button that moves on to RAW,
        // SHOW or HIDE, or is given another message, does not keep spinning.
        clearAnimation();
        message = msg;
        status = msg.getTranslateStatus();
        // Made visible up front; only the default branch hides it again.
        setVisibility(View.VISIBLE);
        switch (status) {
            // Every branch but the last also starts the rotation. The fallback
            // CSLoadingDrawable is shown without it.
            case LOADING:
                // Chosen by game ID, except that the third branch asks XinydUtils.isHollywood()
                // instead of comparing an ID. For example, game 141 gets a spinning 40 by 40
                // loading image, while an unlisted ID gets a 48 by 48 CSLoadingDrawable.
                if (Constant.gameID == 93 || Constant.gameID == 97 || Constant.gameID == 169) {
                    setSize(80, 80);
                    setImageDrawable(ChatSystemUtils.getLocalDrawable("web_loading"));
                    startLoading();
                } else if (Constant.gameID == 133) {
                    setSize(50, 50);
                    setImageDrawable(ChatSystemUtils.getLocalDrawable("projectg_chat_message_loading"));
                    startLoading();
                } else if (XinydUtils.isHollywood()) {
                    setSize(80, 80);
                    setImageDrawable(ChatSystemUtils.getLocalDrawable("hollywood_chat_message_loading"));
                    startLoading();
                } else if (Constant.gameID == 170) {
                    setSize(80, 80);
                    setImageDrawable(ChatSystemUtils.getLocalDrawable("hm_chat_message_loading"));
                    startLoading();
                } else if (Constant.gameID == 175) {
                    setSize(80, 80);
                    setImageDrawable(ChatSystemUtils.getLocalDrawable("ft_chat_message_loading"));
                    startLoading();
                } else if (Constant.gameID == 176) {
                    setSize(110, 110);
                    setImageDrawable(ChatSystemUtils.getLocalDrawable("pw_chat_message_loading"));
                    startLoading();
                } else if (Constant.gameID == 141) {
                    setSize(40, 40);
                    setImageDrawable(ChatSystemUtils.getLocalDrawable("ss_chat_message_loading"));
                    startLoading();
                } else if (Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173 || Constant.gameID == 174) {
                    setSize(58, 58);
                    setImageDrawable(ChatSystemUtils.getLocalDrawable("dino_chat_message_loading"));
                    startLoading();
                } else {
                    setSize(48, 48);
                    setImageDrawable(new CSLoadingDrawable());
                }
                break;
            case RAW:
                // Sizes are width by height in ui units before ui2px. For example, game 141 gets
                // an 87 by 43 button showing translatePic.
                if (Constant.gameID == 93 || Constant.gameID == 97 || Constant.gameID == 169) {
                    setSize(84, 57);
                } else if (Constant.gameID == 133) {
                    setSize(80, 84);
                } else if (Constant.gameID == 138) {
                    setSize(80, 80);
                } else if (Constant.gameID == 170 || Constant.gameID == 175) {
                    setSize(96, 96);
                } else if (Constant.gameID == 176) {
                    setSize(76, 68);
                } else if (Constant.gameID == 141) {
                    setSize(87, 43);
                } else if (Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173 || Constant.gameID == 174) {
                    setSize(57, 46);
                } else {
                    setSize(64, 64);
                }
                setImageDrawable(ChatSystemUtils.getLocalDrawable(translatePic));
                break;
            case SHOW:
            case HIDE:
            case SAME:
                // Same size table as RAW except that 176 has no entry here and falls through to 64
                // by 64; the image is collapsePic.
                if (Constant.gameID == 93 || Constant.gameID == 97 || Constant.gameID == 169) {
                    setSize(84, 57);
                } else if (Constant.gameID == 133) {
                    setSize(80, 84);
                } else if (Constant.gameID == 138) {
                    setSize(80, 80);
                } else if (Constant.gameID == 170 || Constant.gameID == 175) {
                    setSize(96, 96);
                } else if (Constant.gameID == 141) {
                    setSize(87, 43);
                } else if (Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173 || Constant.gameID == 174) {
                    setSize(57, 46);
                } else {
                    setSize(64, 64);
                }
                setImageDrawable(ChatSystemUtils.getLocalDrawable(collapsePic));
                break;
            // NONE and any unknown code land here; the message is still stored, but onClick does
            // nothing for these statuses.
            default:
                setVisibility(View.GONE);
                break;
        }
    }

    private void setSize(int uiWidth, int uiHeight) {
        // Writes into mLp, which is already this view's layout params, so requestLayout is enough
        // to apply the new size.
        mLp.width = ChatSystemUtils.ui2px(uiWidth);
        mLp.height = ChatSystemUtils.ui2px(uiHeight);
        requestLayout();
    }

    @Override
    public void onClick(View v) {
        // Taps before the first setStatus call are ignored; LOADING, SAME and any other status
        // also do nothing on a tap.
        if (message != null) {
            if (status == RAW) {
                // The request is sent first, then the status becomes LOADING and this button
                // re-renders at once. A second tap meanwhile finds LOADING and does nothing.
                NetWorkRequestUtils.getTranslation(message);
                message.setTranslateStatus(LOADING);
                setStatus(message);
            } else if (status == SHOW) {
                // SHOW and HIDE only toggle, through MsgListViewModel.updateMsg rather than
                // setStatus. The status field keeps its old value until setStatus runs again.
                message.setTranslateStatus(HIDE);
                MsgListViewModel.updateMsg(message);
            } else if (status == HIDE) {
                message.setTranslateStatus(SHOW);
                MsgListViewModel.updateMsg(message);
            }
        }
    }

    private void startLoading() {
        if (animation == null) {
            // One full turn about the view's centre, with the pivot at 0.5 of its own width and
            // height, every 1000 ms. It repeats forever at constant speed because of the linear
            // interpolator; clearAnimation in setStatus is what stops it.
            animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, (float) 0.5,
                    Animation.RELATIVE_TO_SELF, (float) 0.5);
            animation.setDuration(1000);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setInterpolator(new LinearInterpolator());
        }
        startAnimation(animation);
    }
}
