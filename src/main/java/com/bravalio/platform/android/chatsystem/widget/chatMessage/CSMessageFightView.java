/*
 * Renders a fight chat message as a bubble holding a fixed 705 by 292 ui panel, with an attacker
 * avatar and name on the left, a defender on the right, a title strip at the top and a win marker.
 * The constructor builds the whole view tree once. setFightMessage then binds a ChatMessage, moves
 * the bubble to the user's side or the other side, and places the win marker. Layout params for
 * the bubble, title and marker are kept in fields and changed in place on each bind rather than
 * replaced, so those same objects must stay attached to their views.
 */
package com.bravalio.platform.android.chatsystem.widget.chatMessage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.bravalio.platform.android.chatsystem.ChatSystemViewID;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.model.message.FightMessage;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

public class CSMessageFightView extends RelativeLayout {
    /**
     * The bubble's own params; setFightMessage swaps its RIGHT_OF and LEFT_OF rules against the
     * chat avatar when the message side changes.
     */
    private RelativeLayout.LayoutParams mLp;
    private CSMessageAvatarView attackerView;
    private CSMessageAvatarView defenderView;
    private Context mContext;
    private AppCompatTextView attackerNameView;
    private AppCompatTextView defenderNameView;
    private ImageView winView;
    /**
     * False until the first setFightMessage finishes, so the first bind always applies the side
     * layout even when mFromUser already matches the message.
     */
    private boolean mInit = false;
    /**
     * Starts at -1; setFightMessage compares each message's win result against it before touching
     * the marker.
     */
    private int mWin = -1;
    private RelativeLayout contentLayout;
    /**
     * Params of the win marker; only its margins change per bind, which picks the avatar it sits
     * under.
     */
    private RelativeLayout.LayoutParams wvLp;

    /**
     * Params of the title strip, kept so setFightMessage can toggle ALIGN_PARENT_RIGHT for user
     * messages.
     */
    private RelativeLayout.LayoutParams tvLp;
    private CSMessageTitleView titleView;
    /**
     * Side of the last bound message, compared with the next one so the relayout is skipped when
     * the side is unchanged.
     */
    private boolean mFromUser;

    public CSMessageFightView(Context context) {
        super(context);
        mContext = context;
        initView();
        initContentView();
    }

    private void initView() {
        mLp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // Default placement suits messages from others: right of the avatar and below the
        // timestamp, until the first bind sets the real side.
        mLp.addRule(RelativeLayout.RIGHT_OF, ChatSystemViewID.CS_CHAT_MESSAGE_BASE_CHAT_AVATAR_ID);
        mLp.addRule(RelativeLayout.BELOW, ChatSystemViewID.CS_CHAT_MESSAGE_TIME_ID);
        this.setLayoutParams(mLp);
        // Lets children draw outside this view's bounds instead of being clipped.
        this.setClipChildren(false);
    }

    private void initContentView() {
        contentLayout = new RelativeLayout(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(705), ChatSystemUtils.ui2px(292 ));
        contentLayout.setLayoutParams(lp);
        contentLayout.setClipChildren(false);
        contentLayout.setBackground(ChatSystemUtils.getLocalDrawable("grand_chat_message_fight_bg"));
        this.addView(contentLayout);
        initChildView();
    }

    private void initChildView() {
        attackerView = new CSMessageAvatarView(mContext);
        defenderView = new CSMessageAvatarView(mContext);
        attackerNameView = new AppCompatTextView(mContext);
        defenderNameView = new AppCompatTextView(mContext);
        winView = new ImageView(mContext);

        // The cast assumes CSMessageAvatarView sets RelativeLayout params on itself in its
        // constructor; without them this line fails before any child is added.
        RelativeLayout.LayoutParams avatarLp = (RelativeLayout.LayoutParams) attackerView.getLayoutParams();
        avatarLp.setMargins(ChatSystemUtils.ui2px(100),ChatSystemUtils.ui2px(95),0,0);

        avatarLp = (RelativeLayout.LayoutParams) defenderView.getLayoutParams();
        // The defender mirrors the attacker: 100 ui in from the right edge instead of the left,
        // with both 95 ui from the top.
        avatarLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        avatarLp.setMargins(0,ChatSystemUtils.ui2px(95),ChatSystemUtils.ui2px(100),0);

        // Each name label is 320 ui wide, and with the 2 ui side margin it spans 2 to 322 from its
        // edge, centred at 162 against the avatar centre at 100 + 59 = 159.
        RelativeLayout.LayoutParams nameLp = new LayoutParams(ChatSystemUtils.ui2px(320),LayoutParams.WRAP_CONTENT);
        nameLp.setMargins(ChatSystemUtils.ui2px(2),ChatSystemUtils.ui2px(235),0,0);
        attackerNameView.setLayoutParams(nameLp);
        attackerNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(28));
        attackerNameView.setTextColor(Color.rgb(234, 219, 154));
        attackerNameView.setGravity(Gravity.CENTER);
        attackerNameView.setBackground(getGradientDrawable());
        // Long names stay on one line and end in an ellipsis, so the label height stays fixed
        // inside the 292 ui panel.
        attackerNameView.setSingleLine();
        attackerNameView.setEllipsize(TextUtils.TruncateAt.END);

        nameLp = new LayoutParams(ChatSystemUtils.ui2px(320),LayoutParams.WRAP_CONTENT);
        nameLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nameLp.setMargins(0,ChatSystemUtils.ui2px(235),ChatSystemUtils.ui2px(2),0);
        defenderNameView.setLayoutParams(nameLp);
        defenderNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(28));
        defenderNameView.setTextColor(Color.rgb(234, 219, 154));
        defenderNameView.setGravity(Gravity.CENTER);
        defenderNameView.setBackground(getGradientDrawable());
        defenderNameView.setSingleLine();
        defenderNameView.setEllipsize(TextUtils.TruncateAt.END);


        // Only the width is set here; setFightMessage sets the margins that place the marker on
        // each bind.
        wvLp = new LayoutParams(ChatSystemUtils.ui2px(140),LayoutParams.WRAP_CONTENT);
        winView.setLayoutParams(wvLp);

        // The title is added before the avatars, names and marker, so those later children draw on
        // top of it.
        setTitleView();

        contentLayout.addView(attackerView);
        contentLayout.addView(defenderView);
        contentLayout.addView(attackerNameView);
        contentLayout.addView(defenderNameView);
        contentLayout.addView(winView);
    }

    private void setTitleView() {
        // The title is built once and reused across binds; this check stops a second one being
        // added.
        if(titleView == null){
            titleView = new CSMessageTitleView(mContext);
            tvLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,ChatSystemUtils.ui2px(40));
            tvLp.setMargins(ChatSystemUtils.ui2px(13),ChatSystemUtils.ui2px(18),ChatSystemUtils.ui2px(13),0);

            titleView.setLayoutParams(tvLp);
            titleView.setTeamTextColor(Color.rgb(0xf7, 0xc8, 0x94));
            titleView.setNameTextColor(Color.rgb(0xf7, 0xc8, 0x94));
            contentLayout.addView(titleView);
        }
    }

    /**
     * Builds a horizontal black gradient behind each name, transparent at both ends and darkest in
     * the middle. Each call builds a new drawable, so the two name views never share one instance.
     */
    private static Drawable getGradientDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] {0x00000000 , 0x22000000 , 0x55000000 , 0xAA000000 , 0x55000000 ,0x22000000 , 0});
        return gradientDrawable;
    }


    public void setFightMessage(ChatMessage msg) {
        boolean isFromUser = msg.isFromUser();
        FightMessage fightMessage = msg.getFightMessage();

        // The bubble bitmap is converted to a nine-patch on every bind, and the message side is
        // passed along with it.
        setBackground(AsyncImageLoader.getInstance().bitmapToNinePatchDrawable(isFromUser, ChatSystemUtils.getLocalBitmap("grand_chat_message_fight_bubble")));

        // A toBlack message is shown at 30% opacity for 500 ms and then restored. Clearing the
        // flag on the model stops the fade from replaying when the same message is bound again.
        if (msg.isToBlack()){
            setAlpha(0.3f);

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAlpha(1.0f);
                }
            },500);
            msg.setToBlack(false);
        }else {
            // Resets opacity for a view reused from a message that was still faded.
            setAlpha(1.0f);
        }
        titleView.setTitleViewData(msg);
        // Side rules and margins change only on the first bind or when the side flips, which
        // avoids a relayout for consecutive messages from the same side.
        if(!mInit || mFromUser != isFromUser){
            if(isFromUser){
                // RelativeLayout keeps every rule that was added, so the old anchor rule is
                // removed before the opposite one is set.
                mLp.removeRule(RelativeLayout.RIGHT_OF);
                mLp.addRule(RelativeLayout.LEFT_OF, ChatSystemViewID.CS_CHAT_MESSAGE_BASE_CHAT_AVATAR_ID);
                // User bubbles sit 20 ui left of the avatar; the negative 4 ui bottom margin pulls
                // the space below the bubble in by 4 ui.
                mLp.setMargins(0, ChatSystemUtils.ui2px(30), ChatSystemUtils.ui2px(20), -ChatSystemUtils.ui2px(4));

                // The title moves to the right edge of the panel for user messages and back to the
                // left otherwise.
                tvLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            }else{
                mLp.removeRule(RelativeLayout.LEFT_OF);
                mLp.addRule(RelativeLayout.RIGHT_OF, ChatSystemViewID.CS_CHAT_MESSAGE_BASE_CHAT_AVATAR_ID);
                mLp.setMargins(ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(30), 0, -ChatSystemUtils.ui2px(4));

                tvLp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            }
        }
        mFromUser = isFromUser;

        // Avatars and names are rebound every time, since the view may be reused for a different
        // fight.
        attackerView.setAvatarViewData(fightMessage.getAttacker());
        defenderView.setAvatarViewData(fightMessage.getDefender());

        // Both avatars get the same 118 ui size, which the marker arithmetic above depends on.
        attackerView.setSize(ChatSystemUtils.ui2px(118),fightMessage.getAttacker().getAvatarBox());
        defenderView.setSize(ChatSystemUtils.ui2px(118),fightMessage.getDefender().getAvatarBox());

        attackerNameView.setText(fightMessage.getAttacker().getAvatarName());
        defenderNameView.setText(fightMessage.getDefender().getAvatarName());

        // 1 marks the attacker and 2 the defender; any other result clears the marker. The
        // 140-wide marker centres on each avatar: 92 + 70 = 162 against 100 + 59 = 159, and
        // 477 + 70 = 547 against 705 - 100 - 59 = 546.
        if(mWin != fightMessage.isWin()){
            if(fightMessage.isWin() == 1){
                winView.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_message_fight_win"));
                wvLp.setMargins(ChatSystemUtils.ui2px(92), ChatSystemUtils.ui2px(145), 0, 0);

            }else if(fightMessage.isWin() == 2){
                winView.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_message_fight_win"));
                wvLp.setMargins(ChatSystemUtils.ui2px(477), ChatSystemUtils.ui2px(145), 0, 0);

            }else{
                // For any result other than 1 or 2 the marker image is cleared; its old margins
                // stay, but nothing is drawn.
                winView.setImageDrawable(null);
            }
        }
        mInit = true;
    }
}
