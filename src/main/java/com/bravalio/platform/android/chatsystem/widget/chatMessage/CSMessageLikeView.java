/*
 * Shows like and dislike counts with icons under a chat message and lets a tap toggle the user's
 * vote. The message's isLike value drives the icons: -1 shows the dislike icon selected, 1 the
 * like icon, 0 neither. setChatMessage decides whether the row is shown, colours the counts from
 * the message's chat bubble and picks the icons. The click handlers change the vote and counts on
 * the bound message, save it through ChatMessageUtils and pass it to
 * ChatSystem.likeMessageCallUnity. They do not touch the views, so new numbers appear only after
 * setChatMessage runs again.
 */
package com.bravalio.platform.android.chatsystem.widget.chatMessage;

import static com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils.getLocalDrawable;
import static com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils.log;
import static com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils.ui2px;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.chatsystem.ChatSystem;
import com.bravalio.platform.android.chatsystem.ChatSystemViewID;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.model.ChatResources;
import com.bravalio.platform.android.chatsystem.model.resource.ChatBubble;
import com.bravalio.platform.android.chatsystem.model.ChatChannel;
import com.bravalio.platform.android.chatsystem.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystem.utils.ChatMessageUtils;

public class CSMessageLikeView extends RelativeLayout {

    private Context mContext;
    private ChatMessage mChatMessage;
    private RelativeLayout likeLayout;
    private RelativeLayout dislikeLayout;

    private ImageView likeImg;
    private ImageView dislikeImg;

    private TextView dislikeText;
    private TextView likeText;

    public CSMessageLikeView(Context context)
    {
        super(context);

        mContext = context;

        // Full-width row of fixed height with a small top gap, sized for a LinearLayout parent.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ui2px(40));
        lp.setMargins(0, ui2px(5), 0, 0);
        setLayoutParams(lp);

        initChildView();
        initListener();
    }

    private void initChildView()
    {
        // The dislike group sits at the right edge and gets an id so the like group can be placed
        // to its left. Inside each group the count is right-aligned and the icon sits left of the
        // count by the count's id.
        dislikeLayout = new RelativeLayout(mContext);
        LayoutParams lp = new LayoutParams(ui2px(90), ui2px(40));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        dislikeLayout.setLayoutParams(lp);
        dislikeLayout.setId(ChatSystemViewID.CS_LIKE_VIEW_DISLIKE_LAYOUT);
        addView(dislikeLayout);

        dislikeText = new TextView(mContext);
        dislikeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(30));
        LayoutParams dislikeTextLp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                ui2px(40));
        dislikeTextLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        dislikeText.setLayoutParams(dislikeTextLp);
        dislikeText.setPadding(0,0,0,0);
        dislikeText.setId(ChatSystemViewID.CS_LIKE_VIEW_DISLIKE_TEXT);
        dislikeLayout.addView(dislikeText);


        dislikeImg = new ImageView(mContext);
        LayoutParams dislikeImgLp = new LayoutParams(ui2px(30), ui2px(28));
        dislikeImgLp.addRule(RelativeLayout.LEFT_OF, ChatSystemViewID.CS_LIKE_VIEW_DISLIKE_TEXT);
        dislikeImgLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        dislikeImgLp.setMargins(0, ui2px(5), ui2px(10), 0);
        dislikeImg.setLayoutParams(dislikeImgLp);
        dislikeImg.setId(ChatSystemViewID.CS_LIKE_VIEW_DISLIKE_IMG);
        dislikeLayout.addView(dislikeImg);


        likeLayout = new RelativeLayout(mContext);
        LayoutParams likeLp = new LayoutParams(ui2px(100), ui2px(40));
        likeLp.addRule(RelativeLayout.LEFT_OF, ChatSystemViewID.CS_LIKE_VIEW_DISLIKE_LAYOUT);
        likeLayout.setLayoutParams(likeLp);
        addView(likeLayout);

        likeText = new TextView(mContext);
        likeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(30));
        LayoutParams likeTestLp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                ui2px(40));
        likeTestLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        likeTestLp.setMargins(0, 0, ui2px(10), 0);
        likeText.setLayoutParams(likeTestLp);
        likeText.setPadding(0,0,0,0);
        likeText.setId(ChatSystemViewID.CS_LIKE_VIEW_LIKE_TEXT);
        likeLayout.addView(likeText);

        likeImg = new ImageView(mContext);
        LayoutParams likeImgLp = new LayoutParams(ui2px(30), ui2px(28));
        likeImgLp.addRule(RelativeLayout.LEFT_OF, ChatSystemViewID.CS_LIKE_VIEW_LIKE_TEXT);
        likeImgLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        likeImgLp.setMargins(0, ui2px(5), ui2px(10), 0);
        likeImg.setLayoutParams(likeImgLp);
        likeLayout.addView(likeImg);
    }

    private void initListener()
    {
        // A tap on a group, its count or its icon runs the same handler, so each group acts as one
        // button.
        dislikeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dislikeCallUnity();
            }
        });


        dislikeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dislikeCallUnity();
            }
        });


        dislikeImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dislikeCallUnity();
            }
        });

        likeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                likeCallUnity();
            }
        });


        likeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                likeCallUnity();
            }
        });


        likeImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                likeCallUnity();
            }
        });
    }

    /**
     * Dislike toggle. Disliked becomes no vote with one dislike fewer, and no vote becomes
     * disliked with one dislike more. Liked becomes disliked, moving one count from likes to
     * dislikes. Example: isLike 1 with 5 likes and 2 dislikes ends as isLike -1, 4 likes, 3
     * dislikes.
     */
    private void dislikeCallUnity()
    {
        log("===dislikeCallUnity===");
        int isLike = mChatMessage.getIsLike();
        int likeNum = mChatMessage.getLikeNum();
        int dislikeNum = mChatMessage.getDislikeNum();
        // Each test reads the local isLike captured above, not the message, so the value the first
        // matching branch writes cannot make a later branch fire too. Any other isLike value
        // changes nothing, but the message is still saved and sent.
        if(isLike == -1)
        {
            mChatMessage.setIsLike(0);
            mChatMessage.setDislikeNum(dislikeNum - 1);
        }
        if (isLike == 0)
        {
            mChatMessage.setIsLike(-1);
            mChatMessage.setDislikeNum(dislikeNum + 1);
        }
        if (isLike == 1)
        {
            mChatMessage.setIsLike(-1);
            mChatMessage.setDislikeNum(dislikeNum + 1);
            mChatMessage.setLikeNum(likeNum - 1);
        }
        ChatMessageUtils.updateSingleMessage(mChatMessage);
        ChatSystem.likeMessageCallUnity(mChatMessage);
    }

    /**
     * Like toggle, mirroring dislikeCallUnity. Liked becomes no vote with one like fewer, and no
     * vote becomes liked with one like more. Disliked becomes liked, moving one count from
     * dislikes to likes. Example: isLike -1 with 3 likes and 4 dislikes ends as isLike 1, 4 likes,
     * 3 dislikes.
     */
    private void likeCallUnity()
    {
        log("===likeCallUnity===");
        int isLike = mChatMessage.getIsLike();
        int likeNum = mChatMessage.getLikeNum();
        int dislikeNum = mChatMessage.getDislikeNum();
        if (isLike == 1)
        {
            mChatMessage.setIsLike(0);
            mChatMessage.setLikeNum(likeNum - 1);
        }
        if (isLike == 0)
        {
            mChatMessage.setIsLike(1);
            mChatMessage.setLikeNum(likeNum + 1);
        }
        if (isLike == -1)
        {
            mChatMessage.setIsLike(1);
            mChatMessage.setDislikeNum(dislikeNum - 1);
            mChatMessage.setLikeNum(likeNum + 1);
        }
        ChatMessageUtils.updateSingleMessage(mChatMessage);
        ChatSystem.likeMessageCallUnity(mChatMessage);
    }

    public void setChatMessage(ChatMessage chatMessage)
    {
        // Hidden first so an early return leaves the row GONE. The row is shown when the channel
        // enables likes, or when the message already has a vote or any non-zero count. Example: a
        // message in a likes-off channel with 0 likes and 1 dislike is still shown.
        setVisibility(View.GONE);
        int isLike = chatMessage.getIsLike();
        int likeNum = chatMessage.getLikeNum();
        int dislikeNum = chatMessage.getDislikeNum();
        // 不显示点击控件; an unknown channel (the settings sample's) counts as likes off.
        ChatChannel likeChannel = ChatChannelUtils.getChatChannel(chatMessage.getChannelId());
        boolean isLikeViewShow = likeChannel != null && likeChannel.isLikeViewShow();
        if (!isLikeViewShow && isLike == 0 && likeNum == 0 && dislikeNum == 0)
        {
            return;
        }

        setVisibility(View.VISIBLE);
        // Replaced only when the row is shown; after an early return mChatMessage still refers to
        // the previously bound message.
        mChatMessage = chatMessage;

        int chatBubbleId = chatMessage.getChatBubbleId();
        ChatBubble chatBubble = ChatResources.getChatBubble(chatBubbleId);
        log("chatBubble, id: " + chatBubbleId + ", bubble: " + chatBubble);
        // Counts take the bubble's text colour so they match the bubble, and are black when no
        // bubble is found for the id. Color.parseColor throws IllegalArgumentException for a
        // string it cannot parse.
        if (chatBubble != null)
        {
            likeText.setTextColor(Color.parseColor(chatBubble.getTextColor()));
            dislikeText.setTextColor(Color.parseColor(chatBubble.getTextColor()));
        }
        else
        {
            likeText.setTextColor(Color.parseColor("#000000"));
            dislikeText.setTextColor(Color.parseColor("#000000"));
        }

        // Counts above 99 show as 99+, and zero shows as empty text so only the icon remains. For
        // example, 150 gives 99+, 7 gives 7 and 0 gives nothing.
        if(dislikeNum > 99){
            dislikeText.setText("99+");
        } else if(dislikeNum == 0) {
            dislikeText.setText("");
        } else {
            dislikeText.setText(String.valueOf(dislikeNum));
        }


        if (likeNum > 99)
        {
            likeText.setText("99+");
        }
        else if(likeNum == 0) {
            likeText.setText("");
        } else
        {
            likeText.setText(String.valueOf(likeNum));
        }


        // Only -1, 0 and 1 set icons; any other isLike leaves the icons from the previous bind.
        if (isLike == -1)
        {
            dislikeImg.setImageDrawable(getLocalDrawable("grand_chat_dislike_icon_selected"));
            likeImg.setImageDrawable(getLocalDrawable("grand_chat_like_icon_unselected"));
        }
        if (isLike == 0)
        {
            dislikeImg.setImageDrawable(getLocalDrawable("grand_chat_dislike_icon_unselected"));
            likeImg.setImageDrawable(getLocalDrawable("grand_chat_like_icon_unselected"));
        }
        if (isLike == 1)
        {
            dislikeImg.setImageDrawable(getLocalDrawable("grand_chat_dislike_icon_unselected"));
            likeImg.setImageDrawable(getLocalDrawable("grand_chat_like_icon_selected"));
        }
    }
}
