package com.bravalio.platform.android.chatsystem.widget.chatMessage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.model.resource.ChatBubble;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;

/**
 * Sender row, left to right: VIP badge, alliance job icon, city and team text, then the player
 * name.
 */
public class CSMessageTitleView extends LinearLayout {

    private Context mContext;
    private Activity mActivity;

    private CSMessageVipView csMessageVipView;
    private ImageView aLevelView;
    private TextView teamTextView;
    private TextView nameTextView;
    private CSMessageNameplateView nameplateView;
    LayoutParams mLp;

    public CSMessageTitleView(Context context) {
        super(context);
        mContext = context;
        // The context must be an Activity; otherwise this cast throws ClassCastException.
        mActivity = (Activity) context;
        initView();
    }

    private void initView() {
        mLp = new LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(40));
        mLp.setMargins(0, 0,0,ChatSystemUtils.ui2px(12));
        setLayoutParams(mLp);
        setGravity(Gravity.CENTER_VERTICAL);

        // VIP View
        csMessageVipView = new CSMessageVipView(mActivity);
        addView(csMessageVipView);

        aLevelView = new ImageView(mContext);
        LayoutParams aLevelLp = new LayoutParams(ChatSystemUtils.ui2px(40), ChatSystemUtils.ui2px(40));
        // The negative left margin pulls the job icon 5 units over the VIP badge.
        aLevelLp.setMargins(-ChatSystemUtils.ui2px(5), 0,ChatSystemUtils.ui2px(10),0);
        aLevelView.setLayoutParams(aLevelLp);
        aLevelView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(aLevelView);

        // Team View
        teamTextView = new TextView(mContext);
        LayoutParams teamLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        teamTextView.setLayoutParams(teamLp);
        teamTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        teamTextView.setTextColor(Color.BLACK);
        teamTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        addView(teamTextView);

        // Name View
        nameTextView = new TextView(mContext);
        LayoutParams nameLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameTextView.setLayoutParams(nameLp);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        nameTextView.setTextColor(Color.BLACK);
        nameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        addView(nameTextView);

        // Nameplate after the name
        nameplateView = new CSMessageNameplateView(mContext);
        addView(nameplateView);
    }

    public void setTitleViewData(ChatMessage chatMessage) {
        String cityName = chatMessage.getCityName();
        String teamName = chatMessage.getTeamName();
        String playerName = chatMessage.getAvatarName();

        // The VIP badge, team and name start hidden so a reused row shows nothing stale. The job
        // icon's visibility is set explicitly below.
        hideAllViews();

        // mLp is this view's own layout params, so changing its gravity in place needs
        // requestLayout to take effect. The user's own messages align right and all others align
        // left.
        mLp.gravity = chatMessage.isFromUser() ? Gravity.RIGHT : Gravity.LEFT;
        requestLayout();

        // VIP View
        csMessageVipView.setVipLevel(chatMessage);
        csMessageVipView.setVisibility(VISIBLE);

        // A Level View
        if (chatMessage.getAllianceJob() == 0) {
            aLevelView.setVisibility(GONE);
        } else {
            aLevelView.setVisibility(VISIBLE);
            // For example, job 3 loads grand_chat_alliance_job_3.png from assets.
            String aLevelName = String.format("grand_chat_alliance_job_%d.png", chatMessage.getAllianceJob());
            aLevelView.setImageBitmap(XinydPictureUtils.getBitmapFromAssets(aLevelName));
        }

        // Color, not changed for chat type 4
        if (chatMessage.getChatType() != ChatMessage.FIGHT) {
            int color;
            ChatBubble chatBubble = chatMessage.getChatBubble();
            if (chatBubble != null) {
                // Color.parseColor throws IllegalArgumentException when the name color is not a
                // parseable color string.
                color = Color.parseColor(chatBubble.getNameColor());
            } else {
                color = Color.BLACK;
            }
            teamTextView.setTextColor(color);
            nameTextView.setTextColor(color);
        }

        // City Name + Team Name
        String text = "";
        // For example, city "Alpha" and team "Beta" give "Alpha [Beta] ". Each part is dropped
        // when empty, and if both are empty the team view stays hidden.
        if (TextUtils.isEmpty(cityName)) {
            text += "";
        } else {
            text += (cityName + " ");
        }
        if (TextUtils.isEmpty(teamName)) {
            text += "";
        } else {
            text += ("[" + teamName + "] ");
        }
        teamTextView.setText(text);
        if (!TextUtils.isEmpty(text)) {
            // GM messages never show the team text.
            teamTextView.setVisibility(chatMessage.isGM() ? GONE : VISIBLE);
        }

        // Player Name
        if (!TextUtils.isEmpty(playerName)) {
            nameTextView.setText(playerName);
            nameTextView.setVisibility(VISIBLE);
        }
        nameplateView.loadData(chatMessage);

    }

    public void setTeamTextColor(int color) {
        if (teamTextView != null) {
            teamTextView.setTextColor(color);
        }
    }

    public void setNameTextColor(int color) {
        if (nameTextView != null) {
            nameTextView.setTextColor(color);
        }
    }

    private void hideAllViews() {
        csMessageVipView.setVisibility(GONE);
        teamTextView.setVisibility(GONE);
        nameTextView.setVisibility(GONE);
    }

    /**
     * The 12-unit bottom margin from initView is kept. The new top margin applies on the next
     * layout pass.
     */
    public void setMarginTop(int top) {
        if (mLp != null) {
            mLp.setMargins(0, top,0, ChatSystemUtils.ui2px(12));
        }
    }

}
