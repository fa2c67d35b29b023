/*
 * Builds a fixed-size square holder with a circular image inside it for a chat message row, and
 * pins it to the row's left or right edge depending on who sent the message. The constructor
 * creates the layout params once. setAvatarViewPosition then changes those same params and applies
 * them again. setAvatarViewData either hides the holder or loads one local avatar drawable. The
 * context passed in must be an Activity, because it is cast and later used to work out margins.
 */
package com.bravalio.platform.android.gmchatnew.ui.hollywood;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.gmchatnew.ui.base.BaseMessageAvatarView;
import com.bravalio.platform.android.gmchatnew.ui.message.CircleImageView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class HollywoodMessageAvatarView extends BaseMessageAvatarView {
    private CircleImageView avatarView;
    private RelativeLayout.LayoutParams layoutParams;
    private Context mContext;
    private Activity mActivity;
    private int size;
    private boolean mFromUser;
    private boolean mInit = false;

    public HollywoodMessageAvatarView(Context context) {
        super(context);
        mContext=context;
        // The cast throws ClassCastException for a context that is not an Activity; the Activity
        // is needed by XinydUtils.getPXHeight for the left-side margins.
        mActivity = (Activity) context;
        this.size = ChatSystemUtils.ui2px(84);
        initView();
    }
    private void initView(){
        layoutParams = new RelativeLayout.LayoutParams(size, size);
        // Places the avatar below the sibling view whose id is 1 inside the parent RelativeLayout.
        layoutParams.addRule(RelativeLayout.BELOW,1);
        setLayoutParams(layoutParams);
        setClipChildren(false);

        avatarView=new CircleImageView(mContext);
        addView(avatarView);
    }

    public void setAlignBottom() {
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

    @Override
    public void setAvatarViewPosition(boolean isFromUser) {
        // Skips the work when the side has not changed, but mInit lets the first call through, so
        // the default false of mFromUser does not block the first left alignment.
        if(!(mFromUser==isFromUser&&mInit)){
            mInit = true;
            mFromUser=isFromUser;
            if(isFromUser){
                // The opposite rule is removed first because RelativeLayout params keep rules
                // added earlier; otherwise a reused row that switches sides would have both
                // alignments active.
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.setMargins(0,0,0,0);
            }else{
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.setMargins(XinydUtils.getPXHeight(mActivity,42),XinydUtils.getPXHeight(mActivity,30),0,0);
            }
            setLayoutParams(layoutParams);
        }

    }

    @Override
    public void setAvatarViewData(boolean isFakeAvatar) {
        if(isFakeAvatar){
            // INVISIBLE rather than GONE keeps the avatar's space, so placeholder rows stay lined
            // up with real ones.
            setVisibility(INVISIBLE);
        }else{
            setVisibility(VISIBLE);
            avatarView.setImageDrawable(ChatSystemUtils.getLocalDrawable("hollywood_avatar_gm"));
        }
    }
}
