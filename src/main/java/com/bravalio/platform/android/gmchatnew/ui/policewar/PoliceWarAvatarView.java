/*
 * Builds a message avatar: a 132-unit picture inset by 10 units inside a 148x152 container, with a
 * full-size frame image drawn over it. setAvatarViewPosition pins the container to the right edge
 * for the user and to the left edge otherwise. setAvatarViewData fills in the images. For the user
 * it loads the configured avatar image asynchronously, or a local fallback when none is set.
 */
package com.bravalio.platform.android.gmchatnew.ui.policewar;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.gmchatnew.ui.base.BaseMessageAvatarView;
import com.bravalio.platform.android.gmchatnew.utils.ChatConst;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;

public class PoliceWarAvatarView extends BaseMessageAvatarView {
    private Context mContext;

    /**
     * Kept as a field so setAvatarViewPosition edits the same rules object on every call.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private ImageView avatarBox;
    private ImageView avatarView;

    public PoliceWarAvatarView(Context context) {
        super(context);
        this.mContext = context;

        initView();
    }

    private void initView() {
        layoutParams = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(148), ChatSystemUtils.ui2px(152));
        // placed below the view with id 1
        layoutParams.addRule(RelativeLayout.BELOW, 1);
        setLayoutParams(layoutParams);
        // Lets the child images draw past this view's bounds instead of being cut off.
        setClipChildren(false);

        avatarView = new ImageView(mContext);
        RelativeLayout.LayoutParams avatarLayout = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(132), ChatSystemUtils.ui2px(132));
        avatarLayout.setMargins(ChatSystemUtils.ui2px(10),ChatSystemUtils.ui2px(10),0,0);
        avatarView.setLayoutParams(avatarLayout);
        addView(avatarView);

        // Added after avatarView, so the frame is drawn on top of the picture.
        avatarBox = new ImageView(mContext);
        RelativeLayout.LayoutParams avatarBoxLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        avatarBox.setLayoutParams(avatarBoxLayout);
        addView(avatarBox);
    }

    @Override
    public void setAvatarViewPosition(boolean isUser) {
        if (isUser) {
            // The opposite rule is removed first because these params persist across calls. With
            // both ALIGN_PARENT_LEFT and ALIGN_PARENT_RIGHT set, the view would stretch between
            // the two edges.
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMargins(0, ChatSystemUtils.ui2px(21), ChatSystemUtils.ui2px(21), 0);
        }else {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.setMargins(ChatSystemUtils.ui2px(21), ChatSystemUtils.ui2px(21), 0, 0);
        }
        // Reapplied so the changed rules and margins take effect on the next layout.
        setLayoutParams(layoutParams);
    }

    @Override
    public void setAvatarViewData(boolean isUser) {
        // Made visible on every call, so a view hidden elsewhere shows again.
        setVisibility(View.VISIBLE);

        if (isUser) {
            avatarBox.setBackground(ChatSystemUtils.getLocalDrawable("pw_avatar_box"));
            String avatarImg = ChatConst.getAvatarImg();
            // An empty avatar path falls back to the local default picture instead of starting a
            // load.
            if (avatarImg.isEmpty()) {
                avatarView.setBackground(ChatSystemUtils.getLocalDrawable("pw_gm_user_avatar"));
            } else {
                AsyncImageLoader.getInstance().setBackgroundAsync(avatarView, avatarImg);
            }
        } else {
            avatarView.setBackground(ChatSystemUtils.getLocalDrawable("pw_gm_avatar"));
            // The GM side clears the frame, so a frame set while showing a user message does not
            // stay behind.
            avatarBox.setBackground(null);
        }
    }
}
