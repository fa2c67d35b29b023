/*
 * Draws a fight-result card: an outer bubble holding a fixed-size inner layout with a title row,
 * two avatars with name labels beneath them, and a winner marker. The constructor builds the views
 * once. setFightMessage fills them from a ChatMessage and moves the card between the user's side
 * and the other side. Most sizes, margins and the outer layout rules are set only when
 * Constant.gameID is 127, and setFightMessage relies on mLp and wvLp, which only that branch
 * creates.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage;

import static com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils.ui2px;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.model.message.FightMessage;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

public class CSMessageFightView extends RelativeLayout {

    private Context mContext;
    private RelativeLayout contentLayout;
    private CSMessageAvatarView attackerView;
    private CSMessageAvatarView defenderView;
    private TextView attackerNameView;
    private TextView defenderNameView;
    private CSMessageTitleView titleView;
    private ImageView winView;

    /**
     * Outer layout params shared by initView and setFightMessage; changing their rules re-anchors
     * the whole card.
     */
    private LayoutParams mLp;
    /**
     * mInit and mFromUser let setFightMessage skip re-anchoring when the side has not changed
     * since the last call.
     */
    private boolean mInit = false;
    private boolean mFromUser;
    private int mWin = -1;
    private RelativeLayout.LayoutParams tvLp;
    private RelativeLayout.LayoutParams wvLp;

    public CSMessageFightView(Context context) {
        super(context);
        mContext = context;

        initView();
        initContentView();
    }

    private void initView() {
        if (Constant.gameID == 127) {
            mLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Anchors the card to the sibling views with ids 4 and 6, so it only lines up inside a
            // parent RelativeLayout that holds those ids.
            mLp.addRule(RelativeLayout.RIGHT_OF, 4);
            mLp.addRule(RelativeLayout.BELOW, 6);
            setLayoutParams(mLp);
            // Clipping is turned off here and on contentLayout so children placed partly outside
            // their parent's bounds still draw.
            setClipChildren(false);
        }
    }

    private void initContentView() {
        contentLayout = new RelativeLayout(mContext);
        if (Constant.gameID == 127) {
            // The inner card is fixed at 705 by 292 scaled units and has its own background image.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ui2px(705), ui2px(292));
            contentLayout.setLayoutParams(lp);
            contentLayout.setClipChildren(false);
            contentLayout.setBackground(ChatSystemUtils.getLocalDrawable("grand_chat_message_fight_bg"));
        }

        addView(contentLayout);

        initChildView();
    }

    private void initChildView() {
        attackerView = new CSMessageAvatarView(mContext);
        defenderView = new CSMessageAvatarView(mContext);
        attackerNameView = new TextView(mContext);
        defenderNameView = new TextView(mContext);
        winView = new ImageView(mContext);

        // The avatar layout params are cast rather than created, so each avatar view must already
        // carry RelativeLayout params. The attacker sits 100 units in from the left and the
        // defender 100 units in from the right, both 95 units down. The 260-wide name labels sit
        // 32 units in from each side at 235 units down.
        if (Constant.gameID == 127) {
            ((LayoutParams) attackerView.getLayoutParams()).setMargins(ui2px(100), ui2px(95), 0, 0);
            LayoutParams dlp = (LayoutParams) defenderView.getLayoutParams();
            dlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            dlp.setMargins(0, ui2px(95), ui2px(100), 0);
            LayoutParams anp = new LayoutParams(ui2px(260), LayoutParams.WRAP_CONTENT);
            anp.setMargins(ui2px(32), ui2px(235), 0, 0);
            attackerNameView.setLayoutParams(anp);
            attackerNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(28));
            attackerNameView.setTextColor(Color.rgb(234, 219, 154));
            attackerNameView.setGravity(Gravity.CENTER);
            attackerNameView.setBackground(getGradientDrawable());
            LayoutParams dnp = new LayoutParams(ui2px(260), LayoutParams.WRAP_CONTENT);
            dnp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            dnp.setMargins(0, ui2px(235), ui2px(32), 0);
            defenderNameView.setLayoutParams(dnp);
            defenderNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(28));
            defenderNameView.setTextColor(Color.rgb(234, 219, 154));
            defenderNameView.setGravity(Gravity.CENTER);
            defenderNameView.setBackground(getGradientDrawable());
            wvLp = new LayoutParams(ui2px(140), LayoutParams.WRAP_CONTENT);
            winView.setLayoutParams(wvLp);
        }

        // The title is added to contentLayout before the avatars, so it is drawn underneath them.
        setTitleView();

        contentLayout.addView(attackerView);
        contentLayout.addView(defenderView);
        contentLayout.addView(attackerNameView);
        contentLayout.addView(defenderNameView);
        contentLayout.addView(winView);
    }

    private void setTitleView() {
        // The null check keeps repeated calls from adding a second title.
        if (titleView == null) {
            titleView = new CSMessageTitleView(mContext);
            tvLp = new LayoutParams(LayoutParams.WRAP_CONTENT, ui2px(40));
            // The title row is 40 units tall with 13-unit side margins and an 18-unit top margin;
            // setFightMessage toggles its right alignment.
            tvLp.setMargins(ui2px(13), ui2px(18), ui2px(13), 0);
            titleView.setLayoutParams(tvLp);
            titleView.setTeamTextColor(Color.rgb(247, 200, 148));
            titleView.setNameTextColor(Color.rgb(247, 200, 148));
            contentLayout.addView(titleView);
        }
    }

    private static Drawable getGradientDrawable() {
        // A horizontal gradient, clear at both edges and translucent black in the middle, sits
        // behind each name label. Each call returns a new drawable, so the two labels never share
        // one.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{ 0x00000000,0xAA000000,0x00000000});
        return gradientDrawable;
    }

    public void setFightMessage(ChatMessage msg) {
        boolean fromUser = msg.isFromUser();

        FightMessage fightMsg = msg.getFightMessage();

        // The bubble background is rebuilt on every call from the local bitmap, with the side flag
        // passed in.
        setBackground(AsyncImageLoader.getInstance().bitmapToNinePatchDrawable(fromUser, ChatSystemUtils.getLocalBitmap("grand_chat_message_fight_bubble")));

        titleView.setTitleViewData(msg);

        // Re-anchoring runs on the first call and whenever the side changes. A user message goes
        // left of view 4 with a 20-unit right margin and a right-aligned title. Any other message
        // goes right of view 4 with a 20-unit left margin. In both cases the -4 bottom margin
        // makes the card overlap what lies below it by 4 units.
        if (!mInit || mFromUser != fromUser) {
            if (fromUser) {
                // The opposite horizontal rule is removed first, so RIGHT_OF and LEFT_OF against
                // view 4 never apply together.
                mLp.removeRule(RelativeLayout.RIGHT_OF);
                mLp.addRule(RelativeLayout.LEFT_OF, 4);
                mLp.setMargins(0, ui2px(30), ui2px(20), -ui2px(4));
                tvLp.addRule(ALIGN_PARENT_RIGHT);
            } else {
                mLp.removeRule(RelativeLayout.LEFT_OF);
                mLp.addRule(RelativeLayout.RIGHT_OF, 4);
                mLp.setMargins(ui2px(20), ui2px(30), 0, -ui2px(4));
                tvLp.removeRule(ALIGN_PARENT_RIGHT);
            }
        }

        mFromUser = fromUser;

        attackerView.setAvatarViewData(fightMsg.getAttacker());
        defenderView.setAvatarViewData(fightMsg.getDefender());

        // Both avatars are sized at 118 scaled units, each with its own avatar box taken from the
        // message.
        attackerView.setSize(ui2px(118), fightMsg.getAttacker().getAvatarBox());
        defenderView.setSize(ui2px(118), fightMsg.getDefender().getAvatarBox());

        attackerNameView.setText(fightMsg.getAttacker().getAvatarName());
        defenderNameView.setText(fightMsg.getDefender().getAvatarName());

        if (mWin != fightMsg.isWin()) {
            // Result 1 puts the marker at x 92 and result 2 at x 477. Any other value clears the
            // marker.
            if (fightMsg.isWin() == 1) {
                winView.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_message_fight_win"));
                wvLp.setMargins(ui2px(92), ui2px(145), 0, 0);
            } else if (fightMsg.isWin() == 2) {
                winView.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_message_fight_win"));
                wvLp.setMargins(ui2px(477), ui2px(145), 0, 0);
            } else {
                winView.setImageDrawable(null);
            }
        }

        // Records that the first fill has happened, so later calls re-anchor only when the side
        // changes.
        mInit = true;
    }
}
