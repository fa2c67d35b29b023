/*
 * Lays out the body of one chat message as a vertical stack and routes touches on it. The
 * constructor builds the children once from bubbleId: a title, then either only an image view, or
 * an optional reference view, the text content, an optional translation source, a postfix line, at
 * most one banner kind, a reminder and a like view. setChatMessage later fills those children, and
 * its switch expects a message whose type matches the bubbleId the view was built with, since only
 * that type's views exist. A gesture detector turns a tap into a ChatSystem callback and a long
 * press into the content selector.
 */
package com.bravalio.platform.android.chatsystem.widget.chatMessage;

import static com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils.ui2px;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystem.ChatContentSelector;
import com.bravalio.platform.android.chatsystem.ChatSystem;
import com.bravalio.platform.android.chatsystem.model.ChatAvatar;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.model.ChatResources;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

/**
 * 聊天消息中的内容相关布局
 * 1. Title
 * 2. 文本
 * 3. 引用
 * 4. 号外
 * 5. Banner
 * 6. 其他
 */

public class CSMessageContentView extends LinearLayout {

    private Context mContext;
    private Activity mActivity;

    private CSMessageTitleView csMessageTitleView;

    private CSMessageLikeView csMessageLikeView;

    private TranslationSourceTextView translationSource;

    private CSMessagePostfixTextView postfixTextView;
    private CSMessageReminderView csMessageReminderView;
    private CSMessageContent csMessageContent;

    private CSMessageImage csMessageImage;

    private CSMessageSpecialBannerView csMessageSpecialBannerView;

    private CSMessageRefView csMessageRefView;

    private CSMessageSingleTitleBanner csMessageSingleTitleBanner;

    private CSMessageVoteBanner csMessageVoteBanner;

    private CSMessageHeroBanner csMessageHeroBanner;

    private CSMessageArmsBanner csMessageArmsBanner;

    private CSMessageBuffStarBanner csMessageBuffStarBanner;

    private CSMessageHtmlImgBanner csMessageHtmlImgBanner;

    private CSMessageCarBanner csMessageCarBanner;

    // 分享号外
    private FrameLayout bannerLayout;
    private CSMessageAvatarView shareAvatar;
    /**
     * Kept so setChatMessage can set the avatar's margins from its padding values without
     * replacing the params.
     */
    private FrameLayout.LayoutParams shareAvatarLp;
    private ImageView banner;

    /**
     * Message most recently passed to setChatMessage; the tap and long-press callbacks read it,
     * and it stays null until then.
     */
    private ChatMessage mMessage;
    private GestureDetector mDetector;

    public CSMessageContentView(Context context, int bubbleId) {
        super(context);
        mContext = context;
        // The context is cast here, so it must be an Activity or construction throws
        // ClassCastException.
        mActivity = (Activity)mContext;

        initGestureDetector();
        initView(bubbleId);
    }

    private void initView(int bubbleId) {
        this.setOrientation(LinearLayout.VERTICAL);
        // Wrap-content on both axes, so the stack sizes itself to whichever children it holds.
        this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        // 称号区域
        csMessageTitleView = new CSMessageTitleView(mContext);

        this.addView(csMessageTitleView);

        // Image messages stop here and get no text, banner, reminder or like view, which is why
        // setChatMessage null-checks the reminder and like views.
        if (bubbleId == ChatMessage.IMAGE) {
            csMessageImage = new CSMessageImage(mContext);
            this.addView(csMessageImage);
            return;
        }

        // 引用回复
        if (bubbleId == ChatMessage.NORMAL) {
            // The reference and translation-source views exist only for NORMAL, and the NORMAL
            // case in setChatMessage uses both without a null check.
            csMessageRefView = new CSMessageRefView(mContext);
            this.addView(csMessageRefView);
        }


        // 文本内容区域
        csMessageContent = new CSMessageContent(mContext);
        this.addView(csMessageContent);
        if (bubbleId == ChatMessage.NORMAL) {
            // 翻译来源
            translationSource = new TranslationSourceTextView(mContext);
            this.addView(translationSource);
        }

        postfixTextView = new CSMessagePostfixTextView(mContext);
        this.addView(postfixTextView);


        // banner 样式
        if (bubbleId == 1) {
            bannerLayout = new FrameLayout(mContext);
            bannerLayout.setClipChildren(false);
            this.addView(bannerLayout);
            banner = new ImageView(mContext);
            LinearLayout.LayoutParams defaultLp = new LinearLayout.LayoutParams(ui2px(642), ui2px(168));
            bannerLayout.setLayoutParams(defaultLp);
            bannerLayout.addView(banner, -1, -1);

            shareAvatar = new CSMessageAvatarView(mContext);
            shareAvatarLp =
                    new FrameLayout.LayoutParams(ui2px(85), ui2px(85));
            shareAvatar.setLayoutParams(shareAvatarLp);
            bannerLayout.addView(shareAvatar);
        }

        // Each of these ids adds its own banner view after the postfix line; any banner view not
        // built here stays null.
        if (bubbleId == 2) {
            csMessageSpecialBannerView = new CSMessageSpecialBannerView(mContext);
            this.addView(csMessageSpecialBannerView);
        }

        if (bubbleId == 6) {
            csMessageSingleTitleBanner = new CSMessageSingleTitleBanner(mContext);
            this.addView(csMessageSingleTitleBanner);
        }

        if (bubbleId == 7) {
            csMessageVoteBanner = new CSMessageVoteBanner(mContext);
            this.addView(csMessageVoteBanner);
        }

        if (bubbleId == 10) {
            csMessageHeroBanner = new CSMessageHeroBanner(mContext);
            this.addView(csMessageHeroBanner);
        }

        if (bubbleId == 11) {
            csMessageArmsBanner = new CSMessageArmsBanner(mContext);
            this.addView(csMessageArmsBanner);
        }

        if (bubbleId == 12) {
            csMessageBuffStarBanner = new CSMessageBuffStarBanner(mContext);
            this.addView(csMessageBuffStarBanner);
        }

        if (bubbleId == 13) {
            csMessageHtmlImgBanner = new CSMessageHtmlImgBanner(mContext);
            this.addView(csMessageHtmlImgBanner);
        }

        if (bubbleId == 14) {
            csMessageCarBanner = new CSMessageCarBanner(mContext);
            this.addView(csMessageCarBanner);
        }

        
        // 标记提醒组件
        csMessageReminderView = new CSMessageReminderView(mContext);
        // Added last so the reminder and like views sit below the content and any banner.
        this.addView(csMessageReminderView);
        
        // 点赞组件
        csMessageLikeView = new CSMessageLikeView(mContext);
        this.addView(csMessageLikeView);
    }

    private void initGestureDetector() {
        // The detector is built only once, even if this is called again.
        if (mDetector == null)
            mDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
                @Override public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true marks the tap as handled; the message passed on is null if
                    // none has been set yet.
                    ChatSystem.onMsgClickCallUnity(mMessage);
                    return true;
                }

                @Override public void onLongPress(MotionEvent e) {
                    showSelector();
                }
            });
    }

    //展示内容选择器
    private void showSelector() {
        // The selector receives the current message and this view.
        ChatContentSelector.show(mMessage, CSMessageContentView.this);
    }

    /**
     * Can be called again with another message of the same type; each call refreshes every child
     * that exists.
     */
    public void setChatMessage(ChatMessage msg) {
        mMessage = msg;
        // 头部区域
        csMessageTitleView.setTitleViewData(msg);

        if (csMessageReminderView != null) {
            csMessageReminderView.setChatMessage(msg);
        }
        if (csMessageLikeView != null) {
            csMessageLikeView.setChatMessage(msg);
        }

        // 图文消息
        if (msg.getChatType() != ChatMessage.IMAGE) {
            postfixTextView.setViewData(msg);
            csMessageContent.setMessage(msg);
        } else {
            // 图文内容区域
            csMessageTitleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    csMessageImage.setTitleWidth(csMessageTitleView.getWidth());
                    // The listener removes itself after its first run so later layout passes do
                    // not resize the image again; each call for an image message adds one such
                    // listener.
                    csMessageTitleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

        }

        // 根据类型切换内容
        switch (msg.getChatType()) {
            case ChatMessage.NORMAL:
                csMessageRefView.setMessage(msg);
                translationSource.setMessage(msg);
                break;
            case ChatMessage.BANNER:
                // An empty or null share-banner name hides the whole banner frame, image and
                // avatar included.
                if (TextUtils.isEmpty(msg.getShareBannerName())) {
                    bannerLayout.setVisibility(GONE);
                } else {
                    bannerLayout.setVisibility(VISIBLE);
                    // The image URL is the resource base URL with the banner name appended.
                    String bannerURL = ChatResources.getResURL() + msg.getShareBannerName();
                    AsyncImageLoader.getInstance().setImageBitmapAsync(banner, bannerURL);

                    banner.setVisibility(VISIBLE);

                    if (msg.getShareAvatar() != null) {
                        shareAvatar.setVisibility(VISIBLE);
                        ChatAvatar avatar = msg.getShareAvatar();
                        // The avatar is 85 square with its box. Its padding values go through
                        // ui2px to become top-left offsets inside the frame, edited on the params
                        // object the avatar already holds.
                        shareAvatar.setSize(ui2px(85), avatar.getAvatarBox());
                        shareAvatarLp.setMargins(ui2px(avatar.getLeftPadding()), ui2px(avatar.getTopPadding()), 0, 0);
                        shareAvatar.setAvatarViewData(avatar);
                    } else {
                        // Without avatar data the avatar is hidden, so an avatar shown by an
                        // earlier call does not stay visible.
                        shareAvatar.setVisibility(GONE);
                    }

                }
                break;
            case ChatMessage.SPECIAL_BANNER:
                csMessageSpecialBannerView.setSpecialBanner(msg.getSpecialBanner());
                break;
            case ChatMessage.SINGLE_TITLE_BANNER:
                csMessageSingleTitleBanner.setSingleTitleBanner(msg.getSingleTitleBanner());
                break;
            case ChatMessage.VOTE_BANNER:
                csMessageVoteBanner.setVoteBanner(msg.getVoteBanner());
                break;
            case ChatMessage.IMAGE:
                csMessageImage.setImageMessage(msg.getImageMessage());
                break;
            case ChatMessage.HERO_BANNER:
                csMessageHeroBanner.setHeroBanner(msg.getHeroBanner());
                break;
            case ChatMessage.ARMS_BANNER:
                csMessageArmsBanner.setArmsBanner(msg.getArmsBanner());
                break;
            case ChatMessage.BUFF_STAR_BANNER:
                csMessageBuffStarBanner.setBuffStarBanner(msg.getBuffStarBanner());
                break;
            case ChatMessage.HTML_IMG_BANNER:
                csMessageHtmlImgBanner.setHtmlImgBanner(msg.getHtmlImgBanner());
                break;
            case ChatMessage.CAR_BANNER:
                // A null car banner makes the card hide itself.
                csMessageCarBanner.setCarBanner(msg.getCarBanner());
                break;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event reaching this view is logged.
        ChatSystemUtils.log("content touch "+event.toString());
        // Every event is fed to the detector so it can recognize taps and long presses.
        if (mDetector != null) mDetector.onTouchEvent(event);
        // Claiming ACTION_DOWN makes this view receive the rest of the gesture; without it, the
        // later move and up events the detector needs could go elsewhere.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
