/*
 * Positions and fills a round avatar in a chat message row. The avatar is placed below the sibling
 * whose id is 1, pinned to the right edge for the user's own messages and to the left edge
 * otherwise. The constructor builds the 84-unit square once. setAvatarViewPosition changes the
 * side only when it differs from the last call, and setAvatarViewData either picks the image or
 * hides the view.
 */
package com.bravalio.platform.android.gmchatnew.ui.merge;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.ui.base.BaseMessageAvatarView;
import com.bravalio.platform.android.gmchatnew.ui.message.CircleImageView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydUtils;

/**
 * 消息左右两边的头像/Icon
 */
public class MergeMessageAvatarView extends BaseMessageAvatarView {

    private Context mContext;
    private Activity mActivity;
    private CircleImageView avatarView;

    private int size;
    private boolean mInit = false;
    private boolean mFromUser;

    private RelativeLayout.LayoutParams layoutParams;

    public MergeMessageAvatarView(Context context) {
        super(context);
        mContext = context;
        // The cast requires the context to be an Activity; the Activity is what
        // XinydUtils.getPXHeight receives later.
        mActivity = (Activity)context;
        size = ChatSystemUtils.ui2px(84);
        initView();
    }

    private void initView() {
        layoutParams = new RelativeLayout.LayoutParams(size, size);
        layoutParams.addRule(RelativeLayout.BELOW, 1);
        setLayoutParams(layoutParams);

        // 允许头像显示超出边界
        setClipChildren(false);

        avatarView = new CircleImageView(mContext);
        addView(avatarView);
    }

    public void setAlignBottom() {
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

    @Override
    public void setAvatarViewPosition(boolean fromUser) {
        // mInit forces the first call through even when fromUser equals the field's default of
        // false. Later calls with an unchanged side return without touching the layout.
        if (mFromUser == fromUser && mInit) {
            return;
        }

        mInit = true;

        mFromUser = fromUser;
        if (fromUser) {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMargins(0, 0, 0, 0);
        } else {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Only the left side gets margins, converted by XinydUtils.getPXHeight; the right side
            // clears them to zero.
            layoutParams.setMargins(XinydUtils.getPXHeight(mActivity, 42), XinydUtils.getPXHeight(mActivity, 30), 0,0);
        }

        setLayoutParams(layoutParams);
    }

    @Override
    public void setAvatarViewData(boolean isHidden) {
        // A gameID of 175 selects ft_avatar_gm; any other value selects hm_avatar_gm.
        String avatarName = Constant.gameID == 175 ? "ft_avatar_gm" : "hm_avatar_gm";

        if (isHidden) {
            // INVISIBLE, unlike GONE, keeps the square's space, so siblings laid out relative to
            // it keep their place.
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);

            avatarView.setImageDrawable(ChatSystemUtils.getLocalDrawable(avatarName));
        }
    }

}
