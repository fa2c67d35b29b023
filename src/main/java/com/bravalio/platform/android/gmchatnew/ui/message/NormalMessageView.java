/*
 * Builds one chat row whose child views are created once in the constructor, according to the
 * stored message type and the game, and are then filled by setMessage each time a message is
 * bound. The views nest as time, avatar and title, then a bubble layout holding a bubble view,
 * which holds the content view. TEXT and AI_TEMP_TEXT rows also get a translation view, a divider
 * and a translate button. TEXT, IMG and AI_TEMP_TEXT rows get a send-status view, and every other
 * type stops after the content view. setMessage repeats the same type gates, so it only touches
 * the views that were created.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import static com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils.ui2px;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.GMChatSystem;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.gmchatnew.ui.base.BaseMessageAvatarView;
import com.bravalio.platform.android.gmchatnew.ui.base.BaseMessageTitleView;
import com.bravalio.platform.android.gmchatnew.ui.hollywood.HollywoodMessageAvatarView;
import com.bravalio.platform.android.gmchatnew.ui.mafiacity.MafiaMessageTitleView;
import com.bravalio.platform.android.gmchatnew.ui.merge.MergeMessageAvatarView;
import com.bravalio.platform.android.gmchatnew.ui.policewar.PoliceWarAvatarView;
import com.bravalio.platform.android.gmchatnew.ui.policewar.PoliceWarMessageTitleView;
import com.bravalio.platform.android.utils.XinydUtils;

public class NormalMessageView extends RelativeLayout {
    public Context mContext;

    private ChatMessage message;
    private CSMessageTimeView timeView;
    private BaseMessageAvatarView avatarView;
    private BaseMessageTitleView titleView;
    private CSMessageBubbleLayout bubbleLayout;
    private CSMessageBubbleView bubbleView;
    private CSMessageContentView contentView;

    private CSMessageContent translationView;
    private CSMessageDividerView messageDividerView;
    private CSMessageTranslateButton translateButton;

    private CSMessageSendStatusView sendStatusView;

    public Activity mActivity;
    private int mType;
    /**
     * The int type is compared with MsgType int values. setMessage branches on this stored type,
     * not on the bound message's own type, so it decides which children exist for the life of the
     * row.
     */
    public NormalMessageView(Context context, int type) {
        super(context);
        this.mContext = context;
        // The cast throws ClassCastException unless the context passed in is an Activity.
        this.mActivity = (Activity) context;
        this.mType = type;
        initView();
    }

    private void initView() {
        // AbsListView.LayoutParams give the row a full-width, wrap-height size inside a list-based
        // parent.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setPadding(0, 0, 0, ui2px(20));
        setLayoutParams(lp);
        // Clipping is turned off for both the children and the padding, so children can draw past
        // the row's bounds and into the ui2px(20) bottom padding.
        setClipChildren(false);
        setClipToPadding(false);
        initChildView();
    }

    private void initChildView() {
        timeView = new CSMessageTimeView(mContext);
        addView(timeView);

        // The first matching check wins, so the Hollywood test takes priority over the game-ID
        // checks for the avatar implementation.
        if (XinydUtils.isHollywood()) {
            avatarView = new HollywoodMessageAvatarView(mContext);
        } else if (Constant.gameID == 170 || Constant.gameID == 175) {
            avatarView = new MergeMessageAvatarView(mContext);
        } else if (Constant.gameID == 176) {
            avatarView = new PoliceWarAvatarView(mContext);
        } else {
            avatarView = new CSMessageAvatarView(mContext);
        }
        // Fixed ids 2, 3 and 4 identify the avatar, the bubble layout and the bubble view inside
        // this row.
        avatarView.setId(2);
        addView(avatarView);

        if (Constant.gameID == 176) {
            titleView = new PoliceWarMessageTitleView(mContext);
        } else {
            titleView = new MafiaMessageTitleView(mContext);
        }
        addView(titleView);

        bubbleLayout = new CSMessageBubbleLayout(mContext);
        bubbleLayout.setId(3);
        addView(bubbleLayout);

        bubbleView = new CSMessageBubbleView(mContext);
        bubbleView.setId(4);
        bubbleLayout.addView(bubbleView);
        contentView = new CSMessageContentView(mContext, this.mType);
        bubbleView.addView(contentView);

        // Only TEXT, IMG and AI_TEMP_TEXT rows continue past this point. For every other type,
        // translationView, messageDividerView, translateButton and sendStatusView stay null.
        if (this.mType != MsgType.TEXT.getIntValue() && this.mType != MsgType.IMG.getIntValue()
                && this.mType != MsgType.AI_TEMP_TEXT.getIntValue()) {
            return;
        }

        // IMG rows skip this block, so they get a send-status view but no translation parts.
        if (this.mType == MsgType.TEXT.getIntValue() || this.mType == MsgType.AI_TEMP_TEXT.getIntValue()) {
            translationView = new CSMessageContent(mContext);
            messageDividerView = new CSMessageDividerView(mContext);
            translationView.setTranslationMode();
            //分割线文本显示在上面
            if (Constant.gameID == 93 || Constant.gameID == 97
                    || Constant.gameID == 141 || Constant.gameID == 169
                    || Constant.gameID == 144 || Constant.gameID == 168
                    || Constant.gameID == 173) {
                // Indices 0 and 1 put the translation and then the divider ahead of the content
                // view's existing children, so they show above the message text.
                contentView.addView(translationView, 0);
                contentView.addView(messageDividerView, 1);
            } else if (Constant.gameID == 133 || Constant.gameID == 170
                    || Constant.gameID == 174 || Constant.gameID == 175) {
                // Inserting at index 3 requires the content view to already hold at least three
                // children. The divider then fills index 3, so the translation at index 4 lands
                // directly after it.
                contentView.addView(messageDividerView, 3);
                contentView.addView(translationView, 4);
            } else {
                // With no index given, the translation is appended after all existing content
                // children.
                contentView.addView(translationView);
            }

            //翻译按钮
            translateButton = new CSMessageTranslateButton(mContext);
            bubbleLayout.addView(translateButton);
        }

        //发送状态
        sendStatusView = new CSMessageSendStatusView(mContext);
        bubbleLayout.addView(sendStatusView);
    }

    public void setMessage(ChatMessage message, long timestamp) {
        this.message = message;

        //时间
        timeView.setTime(message, timestamp);

        // isFromUser drives which side the bubble layout and the avatar are placed on.
        bubbleLayout.updatePosition(message.isFromUser());

        //头像
        avatarView.setAvatarViewData(this.message.isFromUser());
        avatarView.setAvatarViewPosition(this.message.isFromUser());

        //用户取名
        titleView.setTitleViewData(this.message);

        //气泡
        bubbleView.setChatBubble(this.message);
        //消息主体
        contentView.setChatMessage(this.message);

        // This gate must stay in step with the one in initChildView. Otherwise the calls below
        // would dereference views that were never created.
        if (this.mType != MsgType.TEXT.getIntValue() && this.mType != MsgType.IMG.getIntValue()
                && this.mType != MsgType.AI_TEMP_TEXT.getIntValue()) {
            return;
        }

        //翻译内容
        if (this.mType == MsgType.TEXT.getIntValue() || this.mType == MsgType.AI_TEMP_TEXT.getIntValue()) {
            translationView.setMessage(this.message);
            messageDividerView.setMessage(this.message);
            // Outside common mode the translate button is hidden instead of being given the
            // message's status.
            if (GMChatSystem.getInstance().isCommon()) {
                translateButton.setStatus(this.message);
            } else {
                translateButton.setVisibility(GONE);
            }
        }

        //发送状态
        int sendPosition = this.message.getSendStatus();
        sendStatusView.setStatus(sendPosition, this.message);
    }

    /**
     * Forwards to the content view's own stopAnimation. The field is assigned in the constructor
     * before this can be called.
     */
    public void stopAnimation() {
        if (contentView != null) {
            contentView.stopAnimation();
        }
    }
}
