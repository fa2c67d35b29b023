/*
 * Square avatar widget for chat messages that stacks three ImageViews in a FrameLayout: a fixed
 * backdrop, the avatar picture, and a decorative frame. The frame may be drawn larger than the
 * avatar and is centred over it with negative margins. setAvatarViewData loads the avatar and
 * frame asynchronously and skips work whose inputs have not changed. setAvatarViewPosition,
 * setRelativePosition and setAlignBottom all edit one RelativeLayout params object, so the view
 * expects a RelativeLayout parent. Touch gestures stay with the default handling until
 * openClickEvent installs a detector, which onTouchEvent then feeds.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystem.model.ChatAvatar;
import com.bravalio.platform.android.chatsystem.model.ChatResources;
import com.bravalio.platform.android.chatsystem.model.resource.ChatAvatarBox;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class CSMessageAvatarView extends FrameLayout {

    public interface OnGestureListener {
        void onClick();
        void onLongPress();
    }

    private Context mContext;
    /**
     * The cast means the view can only be built with an Activity context; any other context throws
     * ClassCastException here.
     */
    private Activity mActivity;

    /**
     * The same object that is passed to setLayoutParams. Later rule and margin changes edit it in
     * place.
     */
    private RelativeLayout.LayoutParams layoutParams;

    private ImageView avatarView;
    private ImageView avatarBoxView;

    /**
     * Edge length in pixels, 150 UI units by default. updateBoxPosition scales the frame from this
     * value.
     */
    private int size;

    private ChatAvatar mAvatar;

    private boolean mFromUser;

    private GestureDetector mDetector;

    private boolean isOpenClick = false;

    private boolean disableBox = false;

    /**
     * Stays false until the first setAvatarViewPosition call, so that first call always applies,
     * even when fromUser matches the default false.
     */
    private boolean mInit = false;

    public CSMessageAvatarView(Context context) {
        super(context);

        mContext = context;
        mActivity = (Activity) context;

        size = ChatSystemUtils.ui2px(150);

        initView();
    }

    private void initView() {
        layoutParams = new RelativeLayout.LayoutParams(size, size);

        setLayoutParams(layoutParams);
        // Lets the enlarged frame, which sits at negative margins, draw past this view's bounds.
        setClipChildren(false);

        // icon bg
        ImageView iconbgView = new ImageView(mContext);
        iconbgView.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "chat_icon_bg"));
        addView(iconbgView);

        // avatar
        avatarView = new ImageView(mContext);
        addView(avatarView);

        // avatar box
        avatarBoxView = new ImageView(mContext);
        addView(avatarBoxView);
    }

    public void setSize(int size, int avatarBoxId) {
        this.size = size;

        // Changes the current params object in place and then resizes the frame to match.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = size;
        lp.height = size;

        updateBoxPosition(avatarBoxId);
    }

    public void setRelativePosition(int rule, int anchor) {
        // rule becomes the left margin and anchor becomes the top margin. Right and bottom margins
        // are reset to zero, and setAvatarViewPosition later overwrites all four.
        layoutParams.setMargins(rule, anchor, 0, 0);
    }

    // 是否在同页面的时候设置头像，避免不需要的重复下载
    public void setAvatarViewData(ChatAvatar avatar) {
        // An equal avatar returns at once, which avoids a repeat download when a row is bound to
        // the same data again.
        if (this.mAvatar != null && this.mAvatar.equals(avatar)) {
            // 全部都一样直接返回不需要处理
            return;
        }

        boolean sameAvatarBox = false;

        if (this.mAvatar != null && this.mAvatar.equalsBox(avatar)) {
            // 头像框相同，不重复设置
            sameAvatarBox = true;
        }

        this.mAvatar = avatar;

        // avatar
        AsyncImageLoader.getInstance().setImageBitmapAsync(avatarView, avatar.getAvatarURL());

        // avatar box
        if (sameAvatarBox) {
            return;
        }
        // 默认方框
        BitmapDrawable defaultAvatarBoxImg = (BitmapDrawable) ChatSystemUtils.getLocalDrawable("grand_chat_avatar_box");
        // Shows the bundled default frame right away and sizes it through updateBoxPosition with
        // id -1, before any remote frame arrives.
        avatarBoxView.setImageBitmap(defaultAvatarBoxImg.getBitmap());
        updateBoxPosition(-1);

        // 获取 avatar box
        ChatAvatarBox chatAvatarBox = ChatResources.getChatAvatarBox(avatar.getAvatarBox());

        if (chatAvatarBox != null && !disableBox) {
            // The remote frame is loaded only when the id resolves to a known box and disableBox
            // has not been called. Otherwise the default frame stays.
            AsyncImageLoader.getInstance().setAvatarBoxDrawable(avatarBoxView, chatAvatarBox.getBoxImgUrl(), this, avatar.getAvatarBox());
        }
    }
    public void setAlignBottom(){
        // Adds the rule to the shared params. Nothing in this class removes it, so it stays for
        // the life of the view.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

    }
    // fromUser 是否靠右对齐
    public void setAvatarViewPosition(boolean fromUser) {
        if (mFromUser == fromUser && mInit) {
            // 位置没有变化，不需要重新设置
            return;
        }

        mInit = true;

        mFromUser = fromUser;

        if (fromUser) {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The 20-unit gap comes from XinydUtils.getPXHeight rather than ui2px. These margins
            // replace any set by setRelativePosition.
            layoutParams.setMargins(0, 0, XinydUtils.getPXHeight(mActivity, 20), 0);
        } else {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.setMargins(XinydUtils.getPXHeight(mActivity, 20), 0, 0, 0);
        }

        setLayoutParams(layoutParams);
    }

    public void updateBoxPosition(int avatarBoxId) {
        if (avatarBoxView != null) {
            ChatAvatarBox avatarBox = ChatResources.getChatAvatarBox(avatarBoxId);

            int imgSize;

            // 方框
            if (disableBox || avatarBox == null) {
                imgSize = size;
            } else {
                // Example: size 150 and scale 1.2 give imgSize 180, then p = -(30 / 2) = -15. The
                // frame therefore overhangs the avatar by 15 px on every side. A scale below 1
                // gives a positive p, which draws the frame inside the avatar.
                imgSize = (int) (size * avatarBox.getScale());
            }

            LayoutParams params = new LayoutParams(imgSize, imgSize);

            int p = -((imgSize - size) / 2);

            params.setMargins(p, p, 0, 0);

            avatarBoxView.setLayoutParams(params);
        }
    }

    public void disableBox() {
        // Permanent, because no method clears the flag. Later frame loads are skipped and
        // updateBoxPosition keeps the frame at avatar size.
        disableBox = true;
        avatarBoxView.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_avatar_box"));
    }

    public void openClickEvent(final OnGestureListener listener) {
        isOpenClick = true;
        // Replaces any earlier detector. The listener is captured, and its methods run on single
        // tap-up and on long press.
        mDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                listener.onClick();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                listener.onLongPress();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isOpenClick) {
            return super.onTouchEvent(event);
        }
        if (mDetector != null) {
            mDetector.onTouchEvent(event);
        }

        // Returning true for ACTION_DOWN claims the gesture, so the following MOVE and UP events
        // reach this view and the detector can finish the tap or time the long press.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }

        return super.onTouchEvent(event);
    }
}
