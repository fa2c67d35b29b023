/*
 * Shows a red-packet chat bubble made of a background layer, the packet text, an icon loaded from
 * the resource URL, a "click to view" label and a timestamp. The constructor builds the children
 * and their layout params, which are sized and placed only when gameID is 127. setRedPacket then
 * changes those same params objects for each message to move the bubble to the user side or the
 * other side. Both background drawables are static and shared by every instance: clicked packets
 * get the darkened copy and the opened icon.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.model.ChatResources;
import com.bravalio.platform.android.chatsystem.model.message.RedPacket;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

public class CSMessagePacketView extends RelativeLayout{

    private Context mContext;

    private RelativeLayout bubbleImgView;
    private TextView packetTextView;
    private ImageView packetImgView;
    private TextView clickTextView;
    private TextView timeTextView;

    private static PorterDuffColorFilter mColorFilter = new PorterDuffColorFilter(0xFFBFBFBF, PorterDuff.Mode.MULTIPLY);
    /**
     * Loaded once when the class is initialised and shared as the background of every unclicked
     * packet.
     */
    private static Drawable mBg = ChatSystemUtils.getLocalDrawable("grand_chat_message_packet_bg");

    /**
     * Shared darkened background for clicked packets, created by the first constructor call and
     * reused by later views.
     */
    private static Drawable mDarkBg;

    private LayoutParams mLp;
    private LayoutParams ptLp;
    private LayoutParams piLp;
    private LayoutParams ctLp;
    private LayoutParams ttLp;

    /**
     * Side the background is currently mirrored for; it starts true to match the unflipped scaleX
     * of 1, so setRedPacket can tell when to flip.
     */
    private boolean mIsFromUser = true;

    public CSMessagePacketView(Context context) {
        super(context);
        mContext = context;

        mIsFromUser = true;

        initView();
        initChildView();

        if (mDarkBg == null) {
            // newDrawable plus mutate gives a copy whose colour filter does not change mBg, which
            // unclicked packets keep showing.
            mDarkBg = mBg.getConstantState().newDrawable().mutate();
            mDarkBg.setColorFilter(mColorFilter);
        }
    }

    private void initView() {
        if (Constant.gameID == 127) {
            mLp = new LayoutParams(ChatSystemUtils.ui2px(488), ChatSystemUtils.ui2px(188));
            mLp.setMargins(ChatSystemUtils.ui2px(10), 0, ChatSystemUtils.ui2px(10), 0);
            // Places the bubble below the sibling whose id is 6; setRedPacket later adds a
            // horizontal rule against sibling 4.
            mLp.addRule(BELOW, 6);
            setLayoutParams(mLp);
        }
    }

    private void initChildView() {
        bubbleImgView = new RelativeLayout(mContext);
        packetTextView = new AppCompatTextView(mContext);
        packetImgView = new ImageView(mContext);
        timeTextView = new TextView(mContext);
        clickTextView = new TextView(mContext);

        if (Constant.gameID == 127) {
            bubbleImgView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            // The text area is 290 by 90 units, and fitTextSize shrinks the font until the text
            // fits this 90-unit height.
            ptLp = new LayoutParams(ChatSystemUtils.ui2px(290), ChatSystemUtils.ui2px(90));
            ptLp.setMargins(ChatSystemUtils.ui2px(50), ChatSystemUtils.ui2px(20), 0, 0);
            ptLp.addRule(ALIGN_PARENT_LEFT);
            packetTextView.setLayoutParams(ptLp);
            packetTextView.setTextColor(Color.BLACK);
            packetTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(34));

            piLp = new LayoutParams(ChatSystemUtils.ui2px(154), ChatSystemUtils.ui2px(154));
            piLp.addRule(ALIGN_PARENT_RIGHT);
            packetImgView.setLayoutParams(piLp);

            ctLp = new LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(42));
            ctLp.addRule(ALIGN_PARENT_BOTTOM);
            ctLp.addRule(ALIGN_PARENT_LEFT);
            clickTextView.setLayoutParams(ctLp);
            clickTextView.setText(ChatSystemUtils.getMessage("click_to_view"));
            clickTextView.setTextColor(Color.rgb(55, 55, 55));
            clickTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(28));

            ttLp = new LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(42));
            ttLp.addRule(ALIGN_PARENT_BOTTOM);
            ttLp.addRule(ALIGN_PARENT_RIGHT);
            timeTextView.setLayoutParams(ttLp);
            timeTextView.setTextColor(0xFF46403F);
            timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(28));
        }

        // Children are drawn in the order added, so the background layer sits beneath the text,
        // icon and labels.
        addView(bubbleImgView);
        addView(packetTextView);
        addView(packetImgView);
        addView(clickTextView);
        addView(timeTextView);
    }

    //缩小文本字号，直到文本高度不超过显示区域
    private void fitTextSize() {
        if (packetTextView == null) {
            return;
        }
        // Starts from the default 34-unit size on each call, so a size shrunk for an earlier,
        // longer message does not carry over to a reused view.
        packetTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(34));
        packetTextView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Estimates text height as line height times line count. Example: if each line
                // spans 40 px, three lines give 120 px. When ui2px(90) is below that, the size
                // drops by 2 px and the check runs again on the next pre-draw pass, until the text
                // fits.
                if ((packetTextView.getPaint().getFontMetrics().bottom - packetTextView.getPaint().getFontMetrics().top) * packetTextView.getLineCount()
                        > ChatSystemUtils.ui2px(90)) {
                    int textSize = (int)packetTextView.getTextSize();
                    packetTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 2);
                } else {
                    packetTextView.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning false cancels the current draw, so an oversized frame is never shown;
                // the next pass redraws with the new size.
                return false;
            }
        });
    }

    /**
     * Uses the layout params made in the constructor, which exist only when gameID is 127. A
     * packet counts as clicked only when getIsClicked() is 1.
     */
    public void setRedPacket(boolean isFromUser, RedPacket packet, long time) {
        Boolean isClicked = packet.getIsClicked()==1;
        if(isFromUser) {
            // Rules accumulate on the same params object, so the opposite horizontal rule is
            // removed first; otherwise a reused view would hold both LEFT_OF and RIGHT_OF.
            mLp.removeRule(RIGHT_OF);
            mLp.addRule(LEFT_OF, 4);
            mLp.setMargins(0, ChatSystemUtils.ui2px(30), ChatSystemUtils.ui2px(20), -ChatSystemUtils.ui2px(4));
            ptLp.setMargins(ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(20), 0, 0);
            piLp.setMargins(0, 0, ChatSystemUtils.ui2px(20), 0);
            ctLp.setMargins(ChatSystemUtils.ui2px(20), 0, 0, ChatSystemUtils.ui2px(10));
            ttLp.setMargins(0, 0, ChatSystemUtils.ui2px(50), ChatSystemUtils.ui2px(10));
        } else {
            mLp.removeRule(LEFT_OF);
            mLp.addRule(RIGHT_OF, 4);
            mLp.setMargins(ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(30), 0, -ChatSystemUtils.ui2px(4));
            ptLp.setMargins(ChatSystemUtils.ui2px(50), ChatSystemUtils.ui2px(20), 0, 0);
            piLp.setMargins(0, 0, 0, 0);
            ctLp.setMargins(ChatSystemUtils.ui2px(50), 0, 0, ChatSystemUtils.ui2px(10));
            ttLp.setMargins(0, 0, ChatSystemUtils.ui2px(10), ChatSystemUtils.ui2px(10));
        }
        bubbleImgView.setBackground(isClicked ? mDarkBg : mBg);

        // 发送方变化时水平翻转背景
        if (isFromUser != mIsFromUser) {
            mIsFromUser = isFromUser;
            // Toggles scaleX between 1 and -1 so that each change of side mirrors the background
            // once. Example: a first call with isFromUser false flips 1.0 to -1, and a following
            // false call changes nothing.
            if(String.valueOf(bubbleImgView.getScaleX()).equals("1.0")){
                bubbleImgView.setScaleX(-1f);
            }else {
                bubbleImgView.setScaleX(1f);
            }
        }

        // The params were changed in place; setting them again makes each child pick up the new
        // margins.
        packetTextView.setLayoutParams(ptLp);
        packetImgView.setLayoutParams(piLp);
        clickTextView.setLayoutParams(ctLp);
        timeTextView.setLayoutParams(ttLp);

        packetTextView.setText(packet.getContent());
        timeTextView.setText(ChatSystemUtils.timeFormat(time));
        fitTextSize();

        // Opened and unopened packets use different icon names, appended to the resource base URL
        // and loaded asynchronously.
        String iconName = isClicked?packet.getOpenIcon():packet.getUnOpenIcon();
        AsyncImageLoader.getInstance().setImageBitmapAsync(packetImgView, ChatResources.getResURL() + iconName);
    }
}
