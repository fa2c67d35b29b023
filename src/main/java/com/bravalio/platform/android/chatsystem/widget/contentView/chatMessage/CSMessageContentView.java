/*
 * Builds one chat-message bubble as a vertical stack whose children depend on the chat type passed
 * to the constructor, then fills them from a ChatMessage in setChatMessage. Every type gets a
 * title row. Type 8 gets only an image below it. Other types get content text and a postfix line,
 * plus a reference view and a long-press popup for type 0, or one banner view for types 1, 2, 6 or
 * 7. A gesture detector fed from onTouchEvent turns a tap into a click callback and a long press
 * into the popup. Child views exist only for the type they were built for, so setChatMessage must
 * receive a message whose chat type matches the constructor's type.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystem.ChatSystem;
import com.bravalio.platform.android.chatsystem.ChatViewManager;
import com.bravalio.platform.android.chatsystem.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.model.ChatResources;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.widget.contentView.chatContent.CSChatContentSelector;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONObject;

public class CSMessageContentView extends LinearLayout {

    private CSMessageContent csMessageContent;
    private CSMessagePostfixTextView postfixTextView;
    private CSMessageRefView csMessageRefView;
    private CSChatContentSelector csChatContentSelector;
    private PopupWindow popupWindow;
    /**
     * Last message passed to setChatMessage, which the tap and long-press handlers read; it is
     * null until that call.
     */
    private ChatMessage mMessage;
    private CSMessageImage csMessageImage;
    private CSMessageTitleView csMessageTitleView;
    private CSMessageSpecialBannerView csMessageSpecialBannerView;
    private CSMessageSingleTitleBanner csMessageSingleTitleBanner;
    private CSMessageVoteBanner csMessageVoteBanner;

    private ImageView banner;

    private Context mContext;
    private Activity mActivity;

    private GestureDetector mDetector;

    /**
     * The context must be an Activity, because it is cast at once and the popup selector is built
     * from it.
     */
    public CSMessageContentView(Context context, int type) {
        super(context);
        this.mContext = context;
        this.mActivity = (Activity) context;
        this.initGestureDetector();
        this.initView(type);
    }

    private void initView(int type) {
        this.setOrientation(VERTICAL);
        // -2 is WRAP_CONTENT for both width and height.
        this.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
        this.csMessageTitleView = new CSMessageTitleView(this.mContext);
        this.addView(this.csMessageTitleView);
        // Returning here leaves csMessageContent and postfixTextView null for type 8, so
        // setChatMessage skips them for that type.
        if (type == 8) {
            this.csMessageImage = new CSMessageImage(this.mContext);
            this.addView(this.csMessageImage);
            return;
        } else {
            if (type == 0) {
                this.csMessageRefView = new CSMessageRefView(this.mContext);
                this.addView(this.csMessageRefView);
            }

            this.csMessageContent = new CSMessageContent(this.mContext);
            this.addView(this.csMessageContent);
            this.postfixTextView = new CSMessagePostfixTextView(this.mContext);
            this.addView(this.postfixTextView);
            if (type == 0) {
                this.csChatContentSelector = new CSChatContentSelector(this.mActivity);
                // The popup height is fixed at 108 scaled units, and showCSChatContentSelector
                // reads it back through getHeight to place the popup above the bubble.
                this.popupWindow = new PopupWindow(this.csChatContentSelector, -2, ChatSystemUtils.ui2px(108));
                this.popupWindow.setOutsideTouchable(true);
                // A fully transparent background together with outside touchability lets a touch
                // outside the popup dismiss it without drawing any frame.
                this.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                // Any event 105 on the shared bus closes this view's popup if it is open; each
                // type-0 view registers its own listener.
                EventBus.getDefault().registerListener(105, new EventBus.EventListener() {
                    public void registerMessage(JSONObject message) {
                        if (CSMessageContentView.this.popupWindow.isShowing()) {
                            CSMessageContentView.this.popupWindow.dismiss();
                        }

                    }
                });
            }

            if (type == 1) {
                this.banner = new ImageView(this.mContext);
                // The banner has a fixed size of 642 by 164 scaled units, and its image is fetched
                // later in setChatMessage.
                LayoutParams lp = new LayoutParams(ChatSystemUtils.ui2px(642), ChatSystemUtils.ui2px(164));
                this.banner.setLayoutParams(lp);
                this.addView(this.banner);
            }

            if (type == 2) {
                this.csMessageSpecialBannerView = new CSMessageSpecialBannerView(this.mContext);
                this.addView(this.csMessageSpecialBannerView);
            }

            if (type == 6) {
                this.csMessageSingleTitleBanner = new CSMessageSingleTitleBanner(this.mContext);
                this.addView(this.csMessageSingleTitleBanner);
            }

            if (type == 7) {
                this.csMessageVoteBanner = new CSMessageVoteBanner(this.mContext);
                this.addView(this.csMessageVoteBanner);
            }

        }
    }

    private void initGestureDetector() {
        if (this.mDetector == null) {
            // onSingleTapUp returns true to consume the tap and reports the current message
            // through ChatSystem.onMsgClickCallUnity, while onLongPress opens the selector popup.
            this.mDetector = new GestureDetector(this.mContext, new GestureDetector.SimpleOnGestureListener() {
                public boolean onSingleTapUp(MotionEvent e) {
                    ChatSystem.onMsgClickCallUnity(CSMessageContentView.this.mMessage);
                    return true;
                }

                public void onLongPress(MotionEvent e) {
                    CSMessageContentView.this.showSelector();
                }
            });
        }

    }

    private void showSelector() {
        this.showCSChatContentSelector(this.mMessage, this);
    }

    public void setChatMessage(ChatMessage message) {
        this.mMessage = message;
        this.csMessageTitleView.setTitleViewData(message);
        // Type 8 has no text children, so the image instead waits for the title's first layout.
        // The listener copies the measured title width into the image and then removes itself, so
        // it runs once per call.
        if (message.getChatType() != 8) {
            this.postfixTextView.setViewData(message);
            this.csMessageContent.setMessage(message);
        } else {
            this.csMessageTitleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    CSMessageContentView.this.csMessageImage.setTitleWidth(CSMessageContentView.this.csMessageTitleView.getWidth());
                    CSMessageContentView.this.csMessageTitleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        switch (message.getChatType()) {
            case 1:
                // An empty banner name hides the banner. Otherwise the image is loaded
                // asynchronously from the resource base URL joined with the name.
                if (!TextUtils.isEmpty(message.getShareBannerName())) {
                    AsyncImageLoader.getInstance().setImageBitmapAsync(this.banner, ChatResources.getResURL() + message.getShareBannerName());
                    this.banner.setVisibility(VISIBLE);
                } else {
                    this.banner.setVisibility(GONE);
                }
                break;
            case 0:
                this.csMessageRefView.setMessage(message);
                break;
            case 2:
                this.csMessageSpecialBannerView.setSpecialBanner(message.getSpecialBanner());
                break;
            case 6:
                this.csMessageSingleTitleBanner.setSingleTitleBanner(message.getSingleTitleBanner());
                break;
            case 8:
                this.csMessageImage.setImageMessage(message.getImageMessage());
                break;
            case 7:
                this.csMessageVoteBanner.setVoteBanner(message.getVoteBanner());
                break;
        }

    }

    public void showCSChatContentSelector(ChatMessage message, View v) {
        if (message.getChatType() == 0) {
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            // Bubbles in the lower half of the chat view get the popup above them, with true
            // passed to setSelectorData, and bubbles in the upper half get it below, with false.
            // Example: a view at y 900 in a 1600-high chat view is lower half (900 > 800), so the
            // popup's y is 900 minus the 108-unit popup height minus 30 scaled pixels.
            if (location[1] > ChatViewManager.getHeight() / 2) {
                this.csChatContentSelector.setSelectorData(true, message);
                // Gravity 0 means x and y are absolute screen coordinates, matching the values
                // from getLocationOnScreen.
                this.popupWindow.showAtLocation(v, 0, location[0], location[1] - this.popupWindow.getHeight() - XinydUtils.getPXWidth((Activity) this.mContext, 30));
            } else {
                this.csChatContentSelector.setSelectorData(false, message);
                // A drop-down anchors the popup directly below the bubble.
                this.popupWindow.showAsDropDown(v);
            }
        }

    }

    public boolean onTouchEvent(MotionEvent event) {
        ChatSystemUtils.log("content touch " + event.toString());
        // Every event goes to the detector first, so it sees the full down-to-up sequence it needs
        // to recognise taps and long presses.
        if (this.mDetector != null) {
            this.mDetector.onTouchEvent(event);
        }

        // Returning true on ACTION_DOWN (0) claims the gesture, so the later move and up events
        // reach this view; other actions fall back to default handling.
        return event.getAction() == 0 ? true : super.onTouchEvent(event);
    }
}
