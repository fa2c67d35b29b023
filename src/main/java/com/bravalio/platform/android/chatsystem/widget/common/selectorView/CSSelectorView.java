/*
 * Builds a floating menu of actions for one chat message: a vertical stack of the arrow image
 * flipped, a dark rounded row of five action buttons, and the same arrow image unflipped.
 * setSelectorData must run before the menu is used, because it stores the message that every click
 * handler reads and picks which arrow and buttons are visible. Each handler acts on that stored
 * message, then closes the menu through ChatContentSelector. The actions are copying its text,
 * passing it to ChatSystem to report or go to, setting it as the reply target, or liking it.
 */
package com.bravalio.platform.android.chatsystem.widget.common.selectorView;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravalio.platform.android.chatsystem.ChatContentSelector;
import com.bravalio.platform.android.chatsystem.ChatInputManager;
import com.bravalio.platform.android.chatsystem.ChatSystem;
import com.bravalio.platform.android.chatsystem.model.ChatConst;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystem.utils.ChatMessageUtils;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class CSSelectorView extends LinearLayout {

    private Activity mActivity;

    private ImageView arrowImage;
    private ImageView upArrowImage;
    private CSSelectorButton copyButton;
    private CSSelectorButton reportButton;
    private CSSelectorButton gotoButton;
    private CSSelectorButton replyButton;
    private CSSelectorButton likeButton;
    /**
     * The message the menu currently acts on. It is null until setSelectorData runs and is
     * replaced on each call.
     */
    private ChatMessage mChatmessage;

    public CSSelectorView(Activity activity) {
        super(activity);
        this.mActivity = activity;
        initView();
    }

    private void initView() {
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundColor(Color.TRANSPARENT);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // The top arrow reuses the bottom arrow's image, mirrored by a vertical scale of -1, and
        // stays hidden until setSelectorData chooses it.
        upArrowImage = new ImageView(mActivity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(44), ChatSystemUtils.ui2px(28));
        upArrowImage.setLayoutParams(lp);
        upArrowImage.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_copy_arr"));
        upArrowImage.setScaleY(-1f);
        addView(upArrowImage);
        upArrowImage.setVisibility(View.GONE);

        LinearLayout lout = new LinearLayout(mActivity);
        lout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                ChatSystemUtils.ui2px(80)));

        // Rounded dark background for the button row; its corner radius uses dip2px while the row
        // sizes use ui2px.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.rgb(43, 43, 43));
        drawable.setCornerRadius(XinydUtils.dip2px(mActivity, 5.0f));

        lout.setBackground(drawable);
        lout.setOrientation(HORIZONTAL);
        lout.setGravity(Gravity.CENTER_VERTICAL);

        copyButton = new CSSelectorButton(mActivity);
        copyButton.setIcon(ChatSystemUtils.getLocalDrawable("grand_chat_copy"));
        copyButton.setText(ChatSystemUtils.getMessage("copy"));
        copyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the stored message's common content as plain text, then closes the menu
                // before showing the copy-success tip.
                ClipData clip = ClipData.newPlainText("Label", mChatmessage.getCommonContent());
                clipboard.setPrimaryClip(clip);
                hideContentSelector();
                ChatSystem.showTipView(ChatSystemUtils.getMessage("copy_success"));
            }
        });

        reportButton = new CSSelectorButton(mActivity);
        reportButton.setIcon(ChatSystemUtils.getLocalDrawable("grand_chat_report"));
        reportButton.setText(ChatSystemUtils.getMessage("report"));
        reportButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Report and go-to share one ChatSystem call and differ only in the action name;
                // both pass the message's channel id and chat id.
                ChatSystem.reportOrGoToMessageCallUnity("reportMessage",
                        mChatmessage.getChannelId(), mChatmessage.getChatId());
                hideContentSelector();
            }
        });

        gotoButton = new CSSelectorButton(mActivity);
        gotoButton.setIcon(ChatSystemUtils.getLocalDrawable("grand_chat_goto"));
        gotoButton.setText(ChatSystemUtils.getMessage("goto"));
        gotoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ChatSystem.reportOrGoToMessageCallUnity("gotoPosition",
                        mChatmessage.getChannelId(), mChatmessage.getChatId());
                hideContentSelector();
            }
        });

        replyButton = new CSSelectorButton(mActivity);
        replyButton.setIcon(ChatSystemUtils.getLocalDrawable("grand_chat_reply"));
        replyButton.setText(ChatSystemUtils.getMessage("reply"));
        replyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only records the message as the reply reference in ChatInputManager; the menu
                // closes right after.
                ChatInputManager.setRefChatMessage(mChatmessage);
                hideContentSelector();
            }
        });

        likeButton = new CSSelectorButton(mActivity);
        likeButton.setIcon(ChatSystemUtils.getLocalDrawable("grand_chat_like"));
        likeButton.setText(ChatSystemUtils.getMessage("chat_like"));
        likeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // only like once: 0 means not liked yet
                if (mChatmessage.getIsLike() == 0) {
                    // The stored message is marked and its count raised before it is saved and
                    // sent. A second tap on the same message object then finds isLike non-zero and
                    // only closes the menu.
                    mChatmessage.setIsLike(1);
                    mChatmessage.setLikeNum(mChatmessage.getLikeNum() + 1);
                    ChatMessageUtils.updateSingleMessage(mChatmessage);
                    ChatSystem.likeMessageCallUnity(mChatmessage);
                }
                hideContentSelector();
            }
        });

        // This add order is the on-screen order, so the first visible button here is the one shown
        // without a divider.
        lout.addView(copyButton);
        lout.addView(reportButton);
        lout.addView(gotoButton);
        lout.addView(replyButton);
        lout.addView(likeButton);

        addView(lout);

        // Added last so it sits below the button row; after setSelectorData exactly one of the two
        // arrows is visible.
        arrowImage = new ImageView(mActivity);
        lp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(44), ChatSystemUtils.ui2px(28));
        arrowImage.setLayoutParams(lp);
        arrowImage.setImageDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "grand_chat_copy_arr"));
        addView(arrowImage);
    }

    /**
     * Resets the menu for a message and reports whether any button is shown. itemCount both counts
     * shown buttons and sets dividers: each later button passes itemCount > 0 to show. Take a
     * NORMAL message with a position, of a reference type, in a channel that allows references. It
     * shows copy without a divider, then goto, reply and like with dividers, for a count of 4. A
     * non-NORMAL message in a no-reference channel shows only like, without a divider, for a count
     * of 1.
     */
    public boolean setSelectorData(boolean showArrowImage, ChatMessage chatMessage) {
        hideAllView();

        boolean showGoto = chatMessage.isNormalWithPosition();
        mChatmessage = chatMessage;
        int itemCount = 0;
        if (showArrowImage) {
            arrowImage.setVisibility(VISIBLE);
        } else {
            upArrowImage.setVisibility(VISIBLE);
        }

        if (chatMessage.getChatType() == ChatMessage.NORMAL) {
            copyButton.show(false);
            itemCount++;
            if (showGoto) {
                gotoButton.show(true);
                itemCount++;
            } else {
                // Report stands in for goto only when there is no position, and only for messages
                // not sent by the user, so the two never show together.
                if (!chatMessage.isFromUser()) {
                    reportButton.show(true);
                    itemCount++;
                }
            }
        }

        // Reply depends on the channel current at call time, read from ChatChannelUtils, as well
        // as on the message type.
        if (!ChatConst.isNoRefChannel(ChatChannelUtils.getCurChannel().getChannelId())) {
            if (ChatConst.isRefType(chatMessage.getChatType())) {
                replyButton.show(itemCount > 0);
                itemCount++;
            }
        }

        // Like is shown for every message, so itemCount is at least 1 after this and the method
        // returns true.
        likeButton.show(itemCount > 0);
        itemCount++;

        return itemCount > 0;
    }

    private void hideAllView() {
        copyButton.hide();
        reportButton.hide();
        gotoButton.hide();
        replyButton.hide();
        upArrowImage.setVisibility(GONE);
        arrowImage.setVisibility(GONE);
    }

    private void hideContentSelector() {
        ChatContentSelector.hide();
    }
}
