/*
 * Assembles a vertical message bubble whose children depend on the message type given at
 * construction. It always has a title. TEXT and IMG also get a quote view. IMG then gets an image,
 * while every other type gets a CSMessageContent, an optional type-specific part and a feedback
 * view. setChatMessage later fills these children, so it must receive a message of the same type
 * the view was built for, because children for other types are never created and stay null.
 * stopAnimation forwards to the text child to end its loading dots.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.gmchatnew.ui.message.selectorView.ChatContentSelector;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.MessageFeedbackView;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.MessageStarJudgementView;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.MessageStorylineView;

public class CSMessageContentView extends LinearLayout {

    private Context mContext;

    private CSMessageContent csMessageContent;

    private GrandCSMessageTitleView csMessageTitleView;
    private CSMessageRefView csMessageRefView;
    private CSMessageImage csMessageImage;
    private MessageFeedbackView csMessageFeedbackView;
    private CSMessageSpecialBannerView csMessageSpecialBannerView;

    private MessageStorylineView csMessageStorylineView;
    private MessageStarJudgementView csMessageJudgementView;
    /**
     * The latest message passed to setChatMessage. The tap handlers read it when fired, so they
     * act on the current message rather than the one present when the view was built.
     */
    private ChatMessage mMessage;

    public CSMessageContentView(Context context, int viewType) {
        super(context);
        mContext = context;
        initView(viewType);
    }

    private void initView(int viewType) {
        // viewType is the integer form of MsgType, so one instance is built for one message type.
        MsgType type = MsgType.getByIntValue(viewType);
        setOrientation(LinearLayout.VERTICAL);
        /*+-------------------------------+
        |    title
        +-------------------------------+
        |    message content
        |   +---------------------+
        |   |
        |   |
        |   +---------------------+
        +--------------------------------+*/

        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        //title
        csMessageTitleView = new GrandCSMessageTitleView(mContext);
        addView(csMessageTitleView);

        if (type == MsgType.TEXT || type == MsgType.IMG) {
            // 引用
            this.csMessageRefView = new CSMessageRefView(mContext);
            addView(csMessageRefView);
        }

        if (type == MsgType.IMG) {
            //image content
            csMessageImage = new CSMessageImage(mContext);
            csMessageImage.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // 长按图片
                    ChatContentSelector.show(mMessage, CSMessageContentView.this);
                    return true;
                }
            });
            addView(csMessageImage);
            // IMG returns early, so image bubbles get no feedback view and csMessageFeedbackView
            // stays null; setChatMessage checks for that.
            return;
        } else {
            //normal content
            csMessageContent = new CSMessageContent(mContext);

            // Game IDs in this list open the content selector on a single tap, and IDs in the next
            // list get no long press. Every ID gets at least one of the two, and 93, 97 and 169
            // get both.
            if (Constant.gameID == 93 || Constant.gameID == 97 || Constant.gameID == 138 || Constant.gameID == 141 ||
                    Constant.gameID == 169 || Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 170 ||
                    Constant.gameID == 173 || Constant.gameID == 174 || Constant.gameID == 175) {
                csMessageContent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 单击文字
                        ChatContentSelector.show(mMessage, CSMessageContentView.this);
                    }
                });
            }

            if (Constant.gameID != 138 && Constant.gameID != 141 && Constant.gameID != 144 && Constant.gameID != 168 &&
                    Constant.gameID != 170 && Constant.gameID != 173 && Constant.gameID != 174 && Constant.gameID != 175) {
                csMessageContent.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // 长按文字
                        ChatContentSelector.show(mMessage, CSMessageContentView.this);
                        return true;
                    }
                });
            }

            addView(csMessageContent);
            // At most one extra part is added after the text, chosen by type. Plain TEXT and the
            // reply types get none.
            if (type == MsgType.STORYLINE_NEW || type == MsgType.QUESTION_ANSWER) {
                csMessageStorylineView = MessageStorylineView.getInstance(mContext);
                addView(csMessageStorylineView);
            } else if (type == MsgType.JUDGEMENT) {
                csMessageJudgementView = MessageStarJudgementView.getInstance(mContext);
                addView(csMessageJudgementView);
            } else if (type == MsgType.SHARE_GIFTBAG || type == MsgType.SHARE_HELP_CENTER ||
                    type == MsgType.SHARE_ACTIVITY || type == MsgType.SHARE_INFO_CENTER) {
                this.csMessageSpecialBannerView = new CSMessageSpecialBannerView(mContext);
                addView(csMessageSpecialBannerView);
            }
        }
        csMessageFeedbackView = MessageFeedbackView.getInstance(mContext);
        addView(csMessageFeedbackView);
    }

    /**
     * Fills the title and the feedback view first, then only the children built for this type.
     * TEXT sets the quote view and falls through into the plain-text group. Types not listed leave
     * the body untouched.
     */
    public void setChatMessage(ChatMessage csNote) {
        mMessage = csNote;
        csMessageTitleView.setTitleViewData(csNote);
        if (csMessageFeedbackView != null) {
            csMessageFeedbackView.setChatMessage(csNote);
        }
        switch (csNote.getMsgType()) {
            case IMG:
                csMessageRefView.setMessage(csNote);
                csMessageImage.setImageMessage(csNote.getImageMessage());
                // The title's width is known only after layout, so a one-shot global layout
                // listener passes it to the image and then removes itself so it does not run on
                // every later layout pass.
                csMessageTitleView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                csMessageImage.setTitleWidth(csMessageTitleView.getWidth());
                                csMessageTitleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                );
                break;
            case SHARE_ACTIVITY:
            case SHARE_GIFTBAG:
            case SHARE_HELP_CENTER:
            case SHARE_INFO_CENTER:
                csMessageContent.setMessage(csNote);
                csMessageSpecialBannerView.setChatMessage(csNote);
                break;
            case STORYLINE_NEW:
            case QUESTION_ANSWER:
                csMessageContent.setMessage(csNote);
                csMessageStorylineView.setChatMessage(csNote);
                break;
            case JUDGEMENT:
                csMessageContent.setMessage(csNote);
                csMessageJudgementView.setChatMessage(csNote);
                break;
            case TEXT:
                csMessageRefView.setMessage(csNote);
                // fall through: text content is set below
            case AI_TEMP_TEXT:
            case STORYLINE_NEW_REPLY:
            case QUESTION_ANSWER_REPLAY:
            case FORM_ANSWER:
                csMessageContent.setMessage(csNote);
                break;
            default:
                break;
        }
    }

    public void stopAnimation() {
        // csMessageContent is null for image bubbles, hence the check.
        if (csMessageContent != null) {
            csMessageContent.stopAnimation();
        }
    }
}
