/*
 * Shows a chat avatar as a square frame that stacks a background, the avatar image, a decorative
 * box and a small icon at the top right. setAvatarViewData reloads the avatar image on every call.
 * It reloads the icon and box only when equalsBox reports that the box differs from the last
 * avatar kept in mAvatar. updateBoxPosition scales and centers the box from the current size and
 * the box's scale, unless disableBox has been called. The position methods all change one shared
 * RelativeLayout params object, so the parent must be a RelativeLayout. Touch events use the
 * default handling until openClickEvent installs a gesture detector.
 */
package com.bravalio.platform.android.chatsystem.widget.chatMessage;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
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

    private Context mContext;
    private Activity mActivity;

    private ImageView avatarView;
    private ImageView avatarIcon;

    private ImageView avatarBoxView;

    private int size;


    private boolean isOpenClick = false;
    private GestureDetector mDetector;
    private boolean disableBox = false;

    private RelativeLayout.LayoutParams layoutParams;

    private boolean mFromUser;
    private boolean mInit = false;

    private ChatAvatar mAvatar;

    public CSMessageAvatarView(Context context) {
        super(context);
        mContext = context;
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        mActivity = (Activity) context;
        // Default side length in design units; setSize replaces it, and updateBoxPosition reads it
        // to size the box.
        size = ChatSystemUtils.ui2px(150);
        initView();
    }

    private void initView() {
        layoutParams = new RelativeLayout.LayoutParams(size, size);
        setLayoutParams(layoutParams);
        setClipChildren(false);

        // Children are added in draw order: background, avatar, box, then icon, so the box frames
        // the avatar and the icon sits on top of everything.
        ImageView avatarBG = new ImageView(mContext);
        avatarBG.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "chat_icon_bg"));
        addView(avatarBG);

        avatarView = new ImageView(mContext);
        addView(avatarView);

        avatarBoxView = new ImageView(mContext);
        addView(avatarBoxView);

        avatarIcon = new ImageView(mContext);
        LayoutParams lp = new LayoutParams(ChatSystemUtils.ui2px(47), ChatSystemUtils.ui2px(58));
        // Moved 12 units right and 20 units up from the top-right corner, so the icon sticks out
        // past the frame's edge.
        avatarIcon.setTranslationX(ChatSystemUtils.ui2px(12));
        avatarIcon.setTranslationY(ChatSystemUtils.ui2px(-20));
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        avatarIcon.setLayoutParams(lp);
        addView(avatarIcon);

    }

    /**
     * Changes the view's current layout params in place, so they must already be set, as the
     * constructor does; then it re-sizes the box for the new size and the given box id.
     */
    public void setSize(int size, int boxId) {
        this.size = size;
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = size;
        lp.height = size;
        updateBoxPosition(boxId);
    }

    public void setRelativePosition(int left, int top){
        // Shares its margins with setAvatarViewPosition, so whichever call runs last decides the
        // margins.
        layoutParams.setMargins(left, top, 0, 0);
    }

    public void setAvatarViewData(ChatAvatar avatar){
        if (avatar == null) {
            // Clears to a transparent color but leaves mAvatar as it was, so the next non-null
            // avatar is still compared with the previous one.
            avatarView.setImageDrawable(new ColorDrawable(0));
        } else {
            AsyncImageLoader.getInstance().setImageBitmapAsyncError(avatarView, avatar.getAvatarURL());
            // Only the first avatar, or one whose box info differs, refreshes the icon and box; an
            // unchanged box skips all of this.
            if (mAvatar == null || !mAvatar.equalsBox(avatar)) {
                String icon = avatar.getAvatarIcon();
                if (TextUtils.isEmpty(icon)) {
                    avatarIcon.setVisibility(GONE);
                } else {
                    avatarIcon.setVisibility(VISIBLE);
                    AsyncImageLoader.getInstance().setImageBitmapAsyncError(avatarIcon, icon);
                }

                // Shows the default box at once, before any remote box arrives; the cast assumes
                // the local drawable is a BitmapDrawable.
                BitmapDrawable def = (BitmapDrawable) ChatSystemUtils.getLocalDrawable("grand_chat_avatar_box");
                avatarBoxView.setImageBitmap(def.getBitmap());

                // Sizes the box for id -1 while the real box loads.
                updateBoxPosition(-1);

                ChatAvatarBox avatarBox = ChatResources.getChatAvatarBox(avatar.getAvatarBox());
                // A remote box loads only when its id resolves to a known box and boxes are
                // enabled; the loader gets this view and the id as well as the image view.
                if (avatarBox != null && !disableBox) {
                    AsyncImageLoader.getInstance().setAvatarBoxDrawable(avatarBoxView, avatarBox.getBoxImgUrl(), this, avatar.getAvatarBox());
                }

                mAvatar = avatar;
            }
        }
    }

    public void setAlignBottom() {
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

    public void setAvatarViewPosition(boolean fromUser) {
        // Repeat calls for the same side do nothing; mInit forces the first call to apply even
        // though mFromUser starts out false.
        if (mFromUser == fromUser && mInit) {
            return;
        }
        mInit = true;
        mFromUser = fromUser;

        // The opposite alignment rule is removed first, so a view reused for the other side never
        // keeps both LEFT and RIGHT rules.
        if (fromUser) {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMargins(0, 0, XinydUtils.getPXHeight(mActivity, 20), 0);
        } else {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.setMargins(XinydUtils.getPXHeight(mActivity, 20), 0, 0, 0);
        }
        setLayoutParams(layoutParams);
    }



    /**
     * Example: size 150 with box scale 1.2 gives boxSize 180 and offset (150 - 180) / 2 = -15, so
     * the box spreads 15 past each edge. A scale below 1 gives a positive inset. With no box, or
     * with boxes disabled, the offset is 0.
     */
    public void updateBoxPosition(int boxId) {
        if (avatarBoxView != null) {
            ChatAvatarBox box = ChatResources.getChatAvatarBox(boxId);
            int boxSize = size;
            if (!disableBox && box != null) {
                boxSize = (int) (size * box.getScale());
            }
            FrameLayout.LayoutParams lp = new LayoutParams(boxSize, boxSize);
            // keep the scaled box centered over the avatar
            int offset = (size - boxSize) / 2;
            lp.setMargins(offset, offset, 0, 0);
            avatarBoxView.setLayoutParams(lp);
        }
    }

    public void disableBox() {
        // After this, updateBoxPosition ignores box scales and setAvatarViewData stops loading
        // remote boxes.
        disableBox = true;
        avatarBoxView.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_avatar_box"));
    }

    public void openClickEvent(final OnGestureListener listener) {
        isOpenClick = true;
        // Calling this again replaces the earlier detector and listener.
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

    public boolean onTouchEvent(MotionEvent event){
        if (!isOpenClick) return super.onTouchEvent(event);
        if (mDetector != null) {
            mDetector.onTouchEvent(event);
        }
        // Consuming ACTION_DOWN is what keeps the rest of the gesture coming to this view, which
        // the detector needs to see taps and long presses; other actions fall back to the default
        // result.
        if( event.getAction() == MotionEvent.ACTION_DOWN )
        {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnGestureListener {
        void onClick();
        void onLongPress();
    }
}
