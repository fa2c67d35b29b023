/*
 * Builds the title row above a chat bubble from a VIP badge, alliance job icon, team tag and
 * sender name, placed left to right in that order. The row is created hidden for a fixed list of
 * game IDs, and nothing here shows it again. setTitleViewData hides the text and icon children,
 * then fills them from the message and from ChatConst. User messages take the player's VIP level,
 * alliance job, team name and bubble colour, while other messages show the GM badge and the GM
 * bubble's name colour. setTeamTextColor and setNameTextColor only override colours if called
 * after setTitleViewData, which sets them itself.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.ChatBubble;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.utils.ChatConst;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;

import java.util.Locale;

public class GrandCSMessageTitleView extends LinearLayout {
    private Context mContext;
    private Activity mActivity;
    private CSMessageVipView csMessageVipView;
    private ImageView aLevelView;
    private TextView nameTextView;
    private TextView teamTextView;
    /**
     * Own layout params, kept so setTitleViewData can change the gravity and setMarginTop can
     * change the margins later.
     */
    LinearLayout.LayoutParams mLp;
    LayoutParams aLevelLp;

    public GrandCSMessageTitleView(Context context) {
        super(context);
        mContext = context;
        // Requires an Activity context; the cast throws ClassCastException otherwise.
        mActivity = (Activity) mContext;
        initView();
    }

    private void initView() {
        mLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mLp.setMargins(0, 0, 0, ChatSystemUtils.ui2px(12));
        setLayoutParams(mLp);
        setGravity(Gravity.CENTER_VERTICAL);

        csMessageVipView = new CSMessageVipView(mActivity);
        addView(csMessageVipView);

        aLevelView = new ImageView(mContext);
        aLevelLp = new LayoutParams(ChatSystemUtils.ui2px(40), ChatSystemUtils.ui2px(40));
        // The negative left margin pulls the job icon 5 units back toward the badge, and 10 units
        // of space follow it.
        aLevelLp.setMargins(-ChatSystemUtils.ui2px(5), 0, ChatSystemUtils.ui2px(10), 0);
        aLevelView.setLayoutParams(aLevelLp);
        aLevelView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(aLevelView);

        teamTextView = new TextView(mContext);
        teamTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        teamTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        teamTextView.setTextColor(Color.BLACK);
        teamTextView.setSingleLine();
        teamTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        addView(teamTextView);

        nameTextView = new TextView(mContext);
        nameTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        nameTextView.setTextColor(Color.BLACK);
        nameTextView.setSingleLine();
        nameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // Long names are cut at 420 units with a trailing ellipsis.
        nameTextView.setMaxWidth(ChatSystemUtils.ui2px(420));
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameTextView);

        // The switch ends after its only statement, so no break is needed; unlisted IDs such as
        // 127 keep the row visible.
        switch (Constant.gameID) {
            case 93:
            case 97:
            case 133:
            case 138:
            case 141:
            case 144:
            case 168:
            case 169:
            case 170:
            case 173:
            case 174:
            case 175:
            case 176:
                setVisibility(View.GONE);
        }
    }

    public void setTitleViewData(ChatMessage mMsg) {

        ChatBubble userBubble = ChatConst.getUserBubble();

        // Resets the text and job icon so nothing from an earlier call stays visible. The badge is
        // not covered here, but each branch below sets it.
        hideAllViews();
        // User messages align right and others left; the gravity field is read by a parent
        // LinearLayout.
        mLp.gravity = mMsg.isFromUser() ? Gravity.RIGHT : Gravity.LEFT;
        requestLayout();

        String nameTitle = mMsg.getNameTitle();
        nameTextView.setText(nameTitle);
        nameTextView.setVisibility(View.VISIBLE);

        if (mMsg.isFromUser()) {
            // Black unless a user bubble exists, whose name colour then applies to both the team
            // tag and the name.
            int nameColor = Color.BLACK;
            String teamName = ChatConst.getTeamName();

            csMessageVipView.setVipLevel(ChatConst.getVipLevel());

            // Job 0 hides the icon; job 3, for example, loads the asset
            // grand_chat_alliance_job_3.png.
            if (ChatConst.getAllianceJob() == 0) {
                aLevelView.setVisibility(View.GONE);
            } else {
                aLevelView.setVisibility(View.VISIBLE);
                String picKey = String.format(Locale.ENGLISH, "grand_chat_alliance_job_%d.png", ChatConst.getAllianceJob());
                aLevelView.setImageBitmap(XinydPictureUtils.getBitmapFromAssets(picKey));
            }

            if (userBubble != null) {
                nameColor = userBubble.getNameColor();
            }

            teamTextView.setTextColor(nameColor);
            nameTextView.setTextColor(nameColor);

            // A team name Lions becomes "[Lions] " shown before the name; an empty or null team
            // leaves the tag hidden.
            if (TextUtils.isEmpty(teamName)) {
                teamName = "";
            } else {
                teamName = "[" + teamName + "] ";
            }
            if (!TextUtils.isEmpty(teamName)) {
                teamTextView.setText(teamName);
                teamTextView.setVisibility(mMsg.isFromUser() ? View.VISIBLE : View.GONE);
            }

        } else {
            // -1 makes the badge show the GM icon; the team tag and job icon stay hidden from
            // hideAllViews.
            csMessageVipView.setVipLevel(-1);
            nameTextView.setTextColor(ChatConst.getGmbubble().getNameColor());
        }
    }

    public void setTeamTextColor(int color){
        if(teamTextView != null){
            teamTextView.setTextColor(color);
        }
    }

    public void setNameTextColor(int color){
        if (nameTextView != null){
            nameTextView.setTextColor(color);
        }
    }

    private void hideAllViews() {
        teamTextView.setVisibility(View.GONE);
        nameTextView.setVisibility(View.GONE);
        aLevelView.setVisibility(View.GONE);
    }

    public void setMarginTop(int margin) {
        // The top margin is used as given in pixels, while the bottom keeps the 12-unit value from
        // initView; no layout is requested here.
        if (mLp != null)
            mLp.setMargins(0, margin, 0, ChatSystemUtils.ui2px(12));
    }
}
