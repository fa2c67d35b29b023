/*
 * Renders a red packet chat message as a fixed-size card with a bubble background, a two-line
 * caption, an icon, a click-to-view label and a timestamp. setRedPacket binds a message and
 * flashes the card when the message asks for it. It places the card left or right of the avatar by
 * sender and mirrors the background when the sender side changes. Once the packet has been clicked
 * it dims the background and switches to the opened icon. The background drawables are static and
 * shared by every instance, and the child layout params are fields that each bind edits and
 * reapplies.
 */
package com.bravalio.platform.android.chatsystem.widget.chatMessage;

import static com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils.getLocalDrawable;
import static com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils.getMessage;
import static com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils.timeFormat;
import static com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils.ui2px;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.bravalio.platform.android.chatsystem.ChatSystemViewID;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.model.ChatResources;
import com.bravalio.platform.android.chatsystem.model.message.RedPacket;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;

public class CSMessagePacketView extends RelativeLayout{

    private Context mContext;
    private boolean mIsFromUser;

    private RelativeLayout bubbleImgView;
    private TextView packetTextView;
    private ImageView packetImgView;
    private TextView timeTextView;
    private TextView clickTextView;

    /**
     * Multiplying by a light grey darkens the bubble art; this filter is applied only to the
     * opened-packet background.
     */
    private static PorterDuffColorFilter mColorFilter = new PorterDuffColorFilter(
            0xFFBFBFBF, PorterDuff.Mode.MULTIPLY
    );

    /**
     * Loaded once, when the class is first used, and shared by every instance.
     */
    private static Drawable mBg = getLocalDrawable("grand_chat_message_packet_bg");
    private static Drawable mDarkBg;

    private LayoutParams mLp;
    private LayoutParams ptLp;
    private LayoutParams piLp;
    private LayoutParams ctLp;
    private LayoutParams ttLp;

    public CSMessagePacketView(Context context)
    {
        super(context);

        mContext = context;

        mIsFromUser = true;

        initView();
        initChildView();

        // The dark copy is built once, by the first constructor. It is a new drawable made from
        // mBg's constant state and mutated, so the colour filter applies to the copy and not to
        // mBg or other drawables sharing that state.
        if (mDarkBg == null) {
            mDarkBg =  mBg.getConstantState().newDrawable().mutate();
            mDarkBg.setColorFilter(mColorFilter);
        }
    }

    private void initView()
    {
        // The card has a fixed size, and the BELOW rule places it under the message time view in
        // the parent.
        mLp = new LayoutParams(ui2px(488), ui2px(188));
        mLp.setMargins(ui2px(10), 0, ui2px(10), 0);
        mLp.addRule(RelativeLayout.BELOW, ChatSystemViewID.CS_CHAT_MESSAGE_TIME_ID);

        this.setLayoutParams(mLp);
    }

    private void initChildView()
    {
        bubbleImgView = new RelativeLayout(mContext);
        packetTextView = new AppCompatTextView(mContext);
        packetImgView = new ImageView(mContext);
        timeTextView = new TextView(mContext);
        clickTextView = new TextView(mContext);

        LayoutParams bubbleImgLp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        bubbleImgView.setLayoutParams(bubbleImgLp);

        ptLp = new LayoutParams(ui2px(290), ui2px(90));
        ptLp.setMargins(ui2px(50), ui2px(20), 0, 0);
        ptLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        packetTextView.setLayoutParams(ptLp);
        packetTextView.setTextColor(0xFF000000);
        packetTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(34));
        packetTextView.setEllipsize(TextUtils.TruncateAt.END);
        // Exactly two lines, with longer captions cut off by an ending ellipsis.
        packetTextView.setLines(2);

        piLp = new LayoutParams(ui2px(154), ui2px(154));
        piLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        packetImgView.setLayoutParams(piLp);

        ctLp = new LayoutParams(LayoutParams.WRAP_CONTENT, ui2px(42));
        ctLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ctLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        clickTextView.setLayoutParams(ctLp);
        clickTextView.setText(getMessage("click_to_view"));
        clickTextView.setTextColor(Color.rgb(55, 55, 55));
        clickTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(28));

        ttLp = new LayoutParams(LayoutParams.WRAP_CONTENT, ui2px(42));
        ttLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ttLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        timeTextView.setLayoutParams(ttLp);
        timeTextView.setTextColor(0xFF46403F);
        timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(28));

        addView(bubbleImgView);
        addView(packetTextView);
        addView(packetImgView);
        addView(clickTextView);
        addView(timeTextView);
    }

    /**
     * Each pre-draw measures line height (font bottom minus top) times line count. If that exceeds
     * ui2px(90), the text size drops by 2 px and the draw is cancelled so the next pass
     * re-measures. Once the text fits, the listener removes itself. Every pass returns false, so
     * the pass where it fits is also skipped and the following frame draws. Example: with 50 px
     * lines and ui2px(90) at 90, two lines give 100, so the size shrinks and is checked again.
     */
    private void fitTextSize()
    {
        if (packetTextView == null)
            return;
        packetTextView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                float textHeight = (packetTextView.getPaint().getFontMetrics().bottom - packetTextView.getPaint().getFontMetrics().top) * packetTextView.getLineCount();

                if (textHeight > ui2px(90))
                {
                    int textSize = (int) (packetTextView.getTextSize()) - 2;
                    packetTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
                else
                {
                    packetTextView.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return false;
            }
        });
    }

    public void setRedPacket(ChatMessage chatMessage) {
        boolean isFromUser = chatMessage.isFromUser();
        RedPacket redPacket = chatMessage.getRedPacket();
        long timeStamp = chatMessage.getTimeStamp();
        // A message flagged toBlack shows at 30% opacity for 500 ms. The flag is then cleared so a
        // later rebind of the same message does not flash again. Other binds reset alpha to full.
        if(chatMessage.isToBlack()){
            setAlpha(0.3f);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAlpha(1f);
                }
            }, 500);
            chatMessage.setToBlack(false);
        }else{
            setAlpha(1f);
        }
        // Only the value 1 counts as opened.
        Boolean isClicked = redPacket.getIsClicked() == 1 ? true : false;
        // mLp is reused across binds, so the other side's rule is removed first and only one of
        // LEFT_OF and RIGHT_OF is ever present. The user's own packets sit left of the avatar and
        // others' right of it, with child margins mirrored to match. The negative bottom margin
        // lets the card overlap what follows by 4 scaled units.
        if (isFromUser) {
            mLp.removeRule(RelativeLayout.RIGHT_OF);
            mLp.addRule(RelativeLayout.LEFT_OF, ChatSystemViewID.CS_CHAT_MESSAGE_BASE_CHAT_AVATAR_ID);
            mLp.setMargins(0, ui2px(30), ui2px(20), -ui2px(4));

            ptLp.setMargins(ui2px(20), ui2px(20), 0, 0);

            piLp.setMargins(0, 0, ui2px(20), 0);

            ctLp.setMargins(ui2px(20), 0, 0, ui2px(10));

            ttLp.setMargins(0, 0, ui2px(50), ui2px(10));
        } else {
            mLp.removeRule(RelativeLayout.LEFT_OF);
            mLp.addRule(RelativeLayout.RIGHT_OF, ChatSystemViewID.CS_CHAT_MESSAGE_BASE_CHAT_AVATAR_ID);
            mLp.setMargins(ui2px(20), ui2px(30), 0, -ui2px(4));

            ptLp.setMargins(ui2px(50), ui2px(20), 0, 0);

            piLp.setMargins(0, 0, 0, 0);

            ctLp.setMargins(ui2px(50), 0, 0, ui2px(10));

            ttLp.setMargins(0, 0, ui2px(10), ui2px(10));
        }
        bubbleImgView.setBackground(isClicked ? mDarkBg : mBg);
        // mIsFromUser starts true, matching the unflipped bubble, so the background is mirrored
        // only when the sender side differs from the last bind. scaleX is compared as text, so
        // only exactly 1.0 flips to -1 and any other value returns to 1.
        if(isFromUser != mIsFromUser){
            mIsFromUser = isFromUser;
            if(String.valueOf(bubbleImgView.getScaleX()).equals("1.0")){
                bubbleImgView.setScaleX(-1f);
            }else {
                bubbleImgView.setScaleX(1f);
            }
        }
        // Reapplying the edited params makes the children lay out again with the new margins.
        packetTextView.setLayoutParams(ptLp);
        packetImgView.setLayoutParams(piLp);
        clickTextView.setLayoutParams(ctLp);
        timeTextView.setLayoutParams(ttLp);

        packetTextView.setText(redPacket.getContent());
        timeTextView.setText(timeFormat(timeStamp));
        // Opened packets show the open icon on the dark background, unopened ones the unopened
        // icon on mBg. The icon name is appended to ChatResources.getResURL() to form the URL to
        // load.
        String iconName = isClicked ? redPacket.getOpenIcon() : redPacket.getUnOpenIcon();
        AsyncImageLoader.getInstance().setImageBitmapAsync(packetImgView, ChatResources.getResURL() + iconName);
    }

}
