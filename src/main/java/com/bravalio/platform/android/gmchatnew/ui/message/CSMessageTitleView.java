/*
 * Header shown above a chat bubble: a GM badge image for GM messages, or the player's name for the
 * user's own messages, aligned right for the user and left for the GM. initView builds both
 * children once and hides the whole header for some game ids. setTitleViewData then toggles the
 * children for each message, and setMarginTop adjusts the spacing.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.utils.ChatConst;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

public class CSMessageTitleView extends LinearLayout {

    private TextView nameTextView;
    private ImageView gmImg;
    private Context mContext;
    /**
     * Same object installed by setLayoutParams, so changing its gravity or margins alters this
     * view's layout params.
     */
    LinearLayout.LayoutParams mLp;

    public CSMessageTitleView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        mLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(40));
        mLp.setMargins(0,0,0,ChatSystemUtils.ui2px(12));
        setLayoutParams(mLp);
        setGravity(Gravity.CENTER_VERTICAL);

        gmImg = new ImageView(mContext);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(30));
        gmImg.setLayoutParams(imgParams);
        // With a fixed 30-unit height and adjustViewBounds, the badge width follows the image's
        // aspect ratio.
        gmImg.setAdjustViewBounds(true);
        gmImg.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(gmImg);

        nameTextView = new TextView(mContext);
        LayoutParams tvParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameTextView.setLayoutParams(tvParams);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        nameTextView.setTextColor(0xff6393b0);
        nameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        nameTextView.setMaxWidth(ChatSystemUtils.ui2px(420));
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameTextView);
        //初始化View的配置
        switch (Constant.gameID) {
            case 93:
            case 97:
            case 133:
                setVisibility(View.GONE);
                break;
            case 138:
                setVisibility(View.GONE);
                break;
            case 169:
                setVisibility(View.GONE);
                break;
            case 170:
                setVisibility(View.GONE);
                break;
            case 175:
                setVisibility(View.GONE);
                break;
            default:
                gmImg.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_message_gm"));
                break;
        }
    }

    /**
     * 消息头有关内容显示
     */
    public void setTitleViewData(ChatMessage message) {
        // Both children start hidden so that only the one picked below shows on a reused view.
        hideAllViews();
        //根据是否为用户消息，调整左右
        mLp.gravity = message.isFromUser() ? Gravity.RIGHT : Gravity.LEFT;
        // Needed because the gravity is changed directly on the params object, which by itself
        // does not start a new layout pass.
        requestLayout();
        if (message.isFromUser()) {
            nameTextView.setTextColor(ChatConst.userBubble.getNameColor());
            nameTextView.setVisibility(View.VISIBLE);
            // Prefers Constant.playerName, then Constant.displayPlayerID; if both are empty, the
            // text from the previous bind is left unchanged.
            if (!TextUtils.isEmpty(Constant.playerName)) {
                nameTextView.setText(Constant.playerName);
            } else if (!TextUtils.isEmpty(Constant.displayPlayerID)){
                nameTextView.setText(Constant.displayPlayerID);
            }
        } else {
            nameTextView.setTextColor(ChatConst.gmbubble.getNameColor());
            gmImg.setVisibility(VISIBLE);
            nameTextView.setVisibility(View.GONE);
        }
    }

    private void hideAllViews() {
        nameTextView.setVisibility(View.GONE);
        gmImg.setVisibility(View.GONE);
    }

    /**
     * Replaces all margins: the top becomes marginTop and the bottom is reset to ui2px(12), as in
     * initView.
     */
    public void setMarginTop(int marginTop) {
        if (mLp != null) {
            mLp.setMargins(0,marginTop,0,ChatSystemUtils.ui2px(12));
        }
    }
}
