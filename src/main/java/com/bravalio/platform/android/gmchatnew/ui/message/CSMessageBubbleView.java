/*
 * Styles a single chat message bubble per game, picking the background and padding from
 * Constant.gameID and from whether the message came from the user. The constructor builds the
 * layout once; setChatBubble is then called for each message and runs two independent switches on
 * the same game id. The first switch sets the background: a nine-patch from assets, a rounded
 * colour shape, or a remote nine-patch loaded through AsyncImageLoader. The second sets the
 * padding. For games 93, 97 and 169 a GM badge is added at construction and shown only on
 * non-emotion messages that are not from the user.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.ChatBubble;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.gmchatnew.utils.ChatConst;
import com.bravalio.platform.android.gmchatnew.utils.ChatResources;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.utils.XinydPictureUtils;

public class CSMessageBubbleView extends FrameLayout {
    private Context mContext;
    private Activity mActivity;
    private RelativeLayout.LayoutParams layoutParams;
    private boolean mFromUser;
    /**
     * Set to true by every setChatBubble call.
     */
    private boolean mInit = false;
    /**
     * Non-null only when gameID is 93, 97 or 169; setChatBubble dereferences it only in those
     * cases.
     */
    private ImageView gmIcon;

    public CSMessageBubbleView(Context context){
        super(context);
        mContext=context;
        // The cast requires the context to be an Activity, otherwise construction throws
        // ClassCastException.
        mActivity=(Activity)context;
        initView();
    }

    private void initView(){
        // Clipping is turned off so the GM badge can still be drawn after its translation moves it
        // past the top-right edge.
        this.setClipChildren(false);
        this.setClipToPadding(false);
        layoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the bubble to the right of the sibling with id 6; the rule only has effect when
        // the parent is a RelativeLayout.
        this.layoutParams.addRule( RelativeLayout.RIGHT_OF, 6);
        this.setLayoutParams(this.layoutParams);

        if(Constant.gameID == 93 || Constant.gameID == 97 || Constant.gameID == 169) {
            gmIcon = new ImageView(mContext);
            // The badge is 103 by 30 UI units, converted to pixels by ui2px, and pinned to the
            // top-right corner.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(103),ChatSystemUtils.ui2px(30));
            lp.gravity = Gravity.RIGHT|Gravity.TOP;
            gmIcon.setLayoutParams(lp);
            gmIcon.setImageDrawable(ChatSystemUtils.getLocalDrawable("mafia_bubble_gm_icon"));
            // Shifts the badge 39 units right and 28 units up, so it sits partly outside the
            // bubble's own bounds.
            gmIcon.setTranslationX(ChatSystemUtils.ui2px(39));
            gmIcon.setTranslationY(-ChatSystemUtils.ui2px(28));
            this.addView(gmIcon);
        }
    }

    public void setChatBubble(ChatMessage chatMessage){
        boolean fromUser = chatMessage.isFromUser();
        mInit = true;
        mFromUser = fromUser;

        switch (Constant.gameID) {
            case 93: {
                // Hidden on every call so that a bubble reused for another message does not keep a
                // badge from an earlier GM message.
                gmIcon.setVisibility(View.GONE);

                // Emotion images get no background, and the badge stays hidden.
                if (chatMessage.isImgMsg() && chatMessage.getImageMessage().isEmotion()) {
                    this.setBackground(null);
                } else {
                    // Player asset by default; a message not from the user switches to the GM
                    // asset and shows the badge.
                    String localPath = "mafia_bubble_player1.9.png";
                    if (!fromUser) {
                        localPath = "mafia_bubble_gm1.9.png";
                        gmIcon.setVisibility(View.VISIBLE);
                    }
                    this.setBackground(AsyncImageLoader.bitmapToNinePatchDrawable(fromUser, XinydPictureUtils.getBitmapFromAssets(localPath)));
                }
                break;
            }
            // Same handling as case 93, and gmIcon was created for these ids too.
            case 97:
            case 169:
                gmIcon.setVisibility(View.GONE);
                if (chatMessage.isImgMsg() && chatMessage.getImageMessage().isEmotion()) {
                    this.setBackground(null);
                } else {
                    String localPath = "mafia_bubble_player1.9.png";
                    if (!fromUser) {
                        localPath = "mafia_bubble_gm1.9.png";
                        gmIcon.setVisibility(View.VISIBLE);
                    }
                    this.setBackground(AsyncImageLoader.bitmapToNinePatchDrawable(fromUser, XinydPictureUtils.getBitmapFromAssets(localPath)));
                }
                break;
            // Picks the asset by sender only; unlike the cases above, there is no emotion
            // exception and no badge.
            case 133: {
                String localPath = "bubble_gm.9.png";
                if (fromUser) {
                    localPath = "bubble_player.9.png";
                }
                this.setBackground(AsyncImageLoader.bitmapToNinePatchDrawable(fromUser, XinydPictureUtils.getBitmapFromAssets(localPath)));
                break;
            }
            case 170:
            case 175: {
                // Rounded shape with a 15-unit corner radius: blue rgb(79,119,227) for the user,
                // white for everyone else.
                GradientDrawable shape = new GradientDrawable();
                shape.setCornerRadius(ChatSystemUtils.ui2px(15));
                if (fromUser) {
                    shape.setColor(Color.rgb(79,119,227));
                } else {
                    shape.setColor(Color.WHITE);
                }

                this.setBackground(shape);
                break;
            }
            case 138:
                // Identical to the 170/175 shape.
                GradientDrawable shape = new GradientDrawable();
                shape.setCornerRadius(ChatSystemUtils.ui2px(15));
                if (fromUser) {
                    shape.setColor(Color.rgb(79,119,227));
                } else {
                    shape.setColor(Color.WHITE);
                }

                this.setBackground(shape);
                break;
            // Sets the background here and then falls into the default block, which calls
            // setBackground again for the GM and local-user cases and so replaces what was set
            // here.
            case 176:
                if (fromUser) {
                    this.setBackground(AsyncImageLoader.bitmapToNinePatchDrawable(true, XinydPictureUtils.getBitmapFromAssets(ChatConst.userBubble.getBubbleImg())));
                } else {
                    this.setBackground(AsyncImageLoader.bitmapToNinePatchDrawable(false, XinydPictureUtils.getBitmapFromAssets(ChatConst.gmbubble.getBubbleImg())));
                }
                // falls through to the shared bubble handling
            default: {
                // The user's bubble comes from ChatConst.getUserBubble(); local bubbles are
                // decoded from assets at once, and other bubbles are fetched by URL.
                if (fromUser) {
                    ChatBubble bubble = ChatConst.getUserBubble();
                    String bubbleUrl = bubble.getBubbleImg();
                    boolean isLocal = bubble.isLocal();
                    if (isLocal) {
                        // The asset path is read from ChatConst.userBubble, not from the bubble
                        // object obtained above.
                        this.setBackground(AsyncImageLoader.bitmapToNinePatchDrawable(fromUser, XinydPictureUtils.getBitmapFromAssets(ChatConst.userBubble.getBubbleImg())));
                    } else {
                        // The URL is ChatResources.getResURL() followed by the bubble's image
                        // path, and the nine-patch is applied to this view asynchronously.
                        AsyncImageLoader.getInstance().setNinePathImageAsync(this, ChatResources.getResURL() + bubbleUrl, true);
                    }

                } else {
                    // Messages not from the user always use the GM bubble asset from
                    // ChatConst.gmbubble.
                    this.setBackground(AsyncImageLoader.bitmapToNinePatchDrawable(fromUser, XinydPictureUtils.getBitmapFromAssets(ChatConst.gmbubble.getBubbleImg())));
                }
            }
        }

        // Runs independently of the background switch; any game id without a case here leaves the
        // padding as it was.
        switch (Constant.gameID){
            case 93:
            case 97:
            case 169:
                if (fromUser) {
                    // Worked example for the user: left 27, top 18, right 40, bottom 30 UI units.
                    // The GM branch mirrors the sides to 40 and 27 and enlarges the bottom to 43.
                    this.setPadding(ChatSystemUtils.ui2px(27), ChatSystemUtils.ui2px(18), ChatSystemUtils.ui2px(40), ChatSystemUtils.ui2px(30));
                } else {
                    this.setPadding(ChatSystemUtils.ui2px(40), ChatSystemUtils.ui2px(15), ChatSystemUtils.ui2px(27), ChatSystemUtils.ui2px(43));
                }
                break;
            case 133:
                if (fromUser) {
                    // Each side gets 25 units on one edge and 50 on the other, swapped by sender,
                    // with a constant vertical padding of 15.
                    this.setPadding(ChatSystemUtils.ui2px(25), ChatSystemUtils.ui2px(15), ChatSystemUtils.ui2px(50), ChatSystemUtils.ui2px(15));
                }else{
                    this.setPadding(ChatSystemUtils.ui2px(50), ChatSystemUtils.ui2px(15), ChatSystemUtils.ui2px(25), ChatSystemUtils.ui2px(15));
                }
                break;
            case 144:
            case 168:
            case 173:
                if (fromUser) {
                    // Gives 15 units on three sides and 40 on the side chosen by sender.
                    this.setPadding(ChatSystemUtils.ui2px(15), ChatSystemUtils.ui2px(15), ChatSystemUtils.ui2px(40), ChatSystemUtils.ui2px(15));
                } else {
                    this.setPadding(ChatSystemUtils.ui2px(40), ChatSystemUtils.ui2px(15), ChatSystemUtils.ui2px(15), ChatSystemUtils.ui2px(15));
                }
                break;
            case 138:
            case 170:
            case 175:
                // Padding does not depend on the sender: 48 on both horizontal sides and 30 on
                // top. STORYLINE_NEW messages shrink the bottom from 30 to 10.
                if(chatMessage.getMsgType() == MsgType.STORYLINE_NEW) {
                    this.setPadding(ChatSystemUtils.ui2px(48), ChatSystemUtils.ui2px(30), ChatSystemUtils.ui2px(48), ChatSystemUtils.ui2px(10));
                }else {
                    this.setPadding(ChatSystemUtils.ui2px(48), ChatSystemUtils.ui2px(30), ChatSystemUtils.ui2px(48), ChatSystemUtils.ui2px(30));
                }
                break;
            case 141:
            case 174:
                if (fromUser) {
                    // Same pattern as 144/168/173, but the wide side is 30 units instead of 40.
                    this.setPadding(ChatSystemUtils.ui2px(15), ChatSystemUtils.ui2px(15), ChatSystemUtils.ui2px(30), ChatSystemUtils.ui2px(15));
                } else {
                    this.setPadding(ChatSystemUtils.ui2px(30), ChatSystemUtils.ui2px(15), ChatSystemUtils.ui2px(15), ChatSystemUtils.ui2px(15));
                }
                break;
            case 176:
                // Top 25 and bottom 20 for both senders; the 25 and 35 horizontal values swap
                // sides by sender.
                if(fromUser){
                    this.setPadding(ChatSystemUtils.ui2px(25), ChatSystemUtils.ui2px(25), ChatSystemUtils.ui2px(35), ChatSystemUtils.ui2px(20));
                }else{
                    this.setPadding(ChatSystemUtils.ui2px(35), ChatSystemUtils.ui2px(25), ChatSystemUtils.ui2px(25), ChatSystemUtils.ui2px(20));
                }
                break;
        }
    }


}
