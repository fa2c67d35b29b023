/*
 * Builds a square chat avatar from three child ImageViews in drawing order: a background, the
 * avatar image and a frame overlay. Their sizes, drawables and anchoring all depend on
 * Constant.gameID. The constructor picks the size, and initView creates the children and sets the
 * vertical anchoring on one shared RelativeLayout.LayoutParams. setAvatarViewPosition then pins
 * that same params object to the right side for the user or the left side otherwise.
 * setAvatarViewData loads the user's remote or default images, or the local GM images.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.ui.base.BaseMessageAvatarView;
import com.bravalio.platform.android.gmchatnew.utils.ChatConst;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class CSMessageAvatarView extends BaseMessageAvatarView {
    private ImageView avatarView;
    private ImageView avatarBoxView;
    /**
     * This one instance is changed by initView, setAlignBottom and setAvatarViewPosition and
     * applied again each time, so rules added earlier stay unless they are removed explicitly.
     */
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * The square side length in pixels: 123 units for game 141, 110 for 144, 168 and 173, 100 for
     * 174, and 150 otherwise.
     */
    private int size;
    private Context mContext;
    private Activity mActivity;
    private boolean mFromUser;
    /**
     * This stays false until the first positioning call, so that call is applied even when
     * fromUser equals the default false held in mFromUser.
     */
    private boolean mInit = false;
    private ImageView background;
    /**
     * The local drawable name for the frame overlay. It is empty for game 141, which
     * setAvatarViewData uses to hide the frame.
     */
    String chatAvatarBox;

    public CSMessageAvatarView(Context context) {
        super(context);
        mContext = context;
        // The context must be an Activity, or this cast throws a ClassCastException.
        mActivity = (Activity) context;
        if(Constant.gameID == 141){
            size = ChatSystemUtils.ui2px(123);
        }
        else if(Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173){
            size = ChatSystemUtils.ui2px(110);
        }
        else if(Constant.gameID == 174){
            size = ChatSystemUtils.ui2px(100);
        }
        else{
            size = ChatSystemUtils.ui2px(150);
        }
        initView();
    }

    private void initView() {
        layoutParams = new RelativeLayout.LayoutParams(size, size);
        setLayoutParams(layoutParams);
        this.setClipChildren(false);
        // 创建头像背景
        background = new ImageView(mContext);
        // The background is added first so it is drawn under the avatar and the frame that are
        // added after it.
        addView(background);
        if (Constant.gameID == 93 || Constant.gameID == 97 || Constant.gameID == 169) {
            avatarView = new ImageView(mContext);
            background.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity,"chat_icon_bg"));
            chatAvatarBox = "mafia_chat_avatar_box";
        }
        else if (Constant.gameID == 174) {
            avatarView = new ImageView(mContext);
            background.setBackgroundColor(0xff2a2725);
            chatAvatarBox = "dino_icon_box";
        }

        else if (Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173) {
            avatarView = new ImageView(mContext);
            background.setBackgroundColor(0xff221f1d);
            chatAvatarBox = "dino_icon_box";
        } else if(Constant.gameID == 133){
            // The same BELOW rule is added again by setAlignBottom for this game, with the same
            // anchor id.
            layoutParams.addRule(RelativeLayout.BELOW, 1);
            avatarView = new CircleImageView(mContext);
            // For this game the avatar is a centred CircleImageView of 135 units, drawn inside a
            // centred 204×222 frame.
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(135), ChatSystemUtils.ui2px(135));
            frameLayoutParams.gravity = Gravity.CENTER;
            avatarView.setLayoutParams(frameLayoutParams);
            chatAvatarBox = "projectg_chat_avatar_box";
            background.setBackground(null);
        } else if(Constant.gameID == 141){
            avatarView = new ImageView(mContext);
            chatAvatarBox = "";
            background.setBackground(null);
        } else {
            background.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity,"chat_icon_bg"));
            avatarView = new ImageView(mContext);
            chatAvatarBox = "grand_chat_avatar_box";
        }
        addView(avatarView);
        avatarBoxView = new ImageView(mContext);

        if(Constant.gameID == 133){
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(204), ChatSystemUtils.ui2px(222));
            frameLayoutParams.gravity = Gravity.CENTER;
            avatarBoxView.setLayoutParams(frameLayoutParams);
        }
        addView(avatarBoxView);
        avatarBoxView.setImageDrawable(ChatSystemUtils.getLocalDrawable(chatAvatarBox));
        setAlignBottom();
    }

    private void setAlignBottom() {
        // The listed games anchor the avatar below the sibling view with id 1; all other games
        // align it to the parent's bottom.
        if(Constant.gameID == 93 ||
                Constant.gameID == 97 ||
                Constant.gameID == 133 ||
                Constant.gameID == 141 ||
                Constant.gameID == 144 ||
                Constant.gameID == 168 ||
                Constant.gameID == 169 ||
                Constant.gameID == 173 ||
                Constant.gameID == 174){
            layoutParams.addRule(RelativeLayout.BELOW, 1);
        }else{
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
    }

    @Override
    public void setAvatarViewPosition(boolean fromUser) {
        // The method returns early when the side has not changed since the last applied call,
        // which avoids re-laying out the view for each message.
        if (mFromUser == fromUser && mInit) return;
        mInit = true;
        mFromUser = fromUser;

        // The default is a side margin of 20 and no top margin. Games 144, 168, 173 and 174 use a
        // side margin of 60 and a top margin of 20 ui units.
        int sideMargin =  XinydUtils.getPXHeight(mActivity, 20);
        int topMargin = 0;
        if(Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173 || Constant.gameID == 174){
            sideMargin =  XinydUtils.getPXHeight(mActivity, 60);
            topMargin = ChatSystemUtils.ui2px(20);
        }

        if (fromUser) {
            // The opposite rule has to be removed because the params object is reused; otherwise
            // switching sides could leave both ALIGN_PARENT_LEFT and ALIGN_PARENT_RIGHT set.
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMargins(0, topMargin,  sideMargin, 0);
        } else {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.setMargins(sideMargin, topMargin, 0, 0);
        }
        setLayoutParams(layoutParams);
    }

    @Override
    public void setAvatarViewData(boolean fromUser) {
        // playerBackground is set only for game 141, so only that game replaces the background
        // that initView chose.
        String playerDefaultAvatarName = "", gmAvatarName = "", playerBackground = "";
        if (Constant.gameID == 93 ||
                Constant.gameID == 97 ||
                Constant.gameID == 169) {
            gmAvatarName = "mafia_avatar_gm";
            playerDefaultAvatarName = "mafia_avatar_player_default";
        } else if(Constant.gameID == 133) {
            gmAvatarName = "projectg_avatar_gm";
            playerDefaultAvatarName = "projectg_avatar_player_default";
        }
        else if(Constant.gameID == 141) {
            gmAvatarName = "ss_avatar_gm";
            playerDefaultAvatarName = "ss_avatar_player_default";
            if(fromUser){
                playerBackground = "ss_avatar_player_bg";
            }else{
                playerBackground = "ss_avatar_gm_bg";
            }
        }
        else if(Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173 || Constant.gameID == 174) {
            gmAvatarName = "dino_avatar_gm";
            playerDefaultAvatarName = "dino_avatar_player_default";
        }
        else {
            gmAvatarName = "grand_avatar_gm";
            playerDefaultAvatarName = "grand_avatar_player_default";
        }
        if(!TextUtils.isEmpty(playerBackground)){
            background.setBackground(ChatSystemUtils.getLocalDrawable(playerBackground));
        }
        FrameLayout.LayoutParams params;
        // These centred params are created for every game but applied to the avatar only for games
        // 144, 168, 173 and 174: 100 units for game 174 and 104 for the others.
        if(Constant.gameID == 174){
            params = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(100), ChatSystemUtils.ui2px(100));
        }else{
            params = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(104), ChatSystemUtils.ui2px(104));
        }
        if (fromUser) {
            if(Constant.gameID == 144||Constant.gameID == 168||Constant.gameID == 173 || Constant.gameID == 174)
            {
                params.gravity = Gravity.CENTER;
                avatarView.setLayoutParams(params);
            }
            // When a remote avatar is set, it loads asynchronously and the method returns at once.
            // The default image and the frame logic below are then skipped, so the frame keeps
            // whatever drawable and visibility it had before.
            String avatar = ChatConst.getAvatarImg();
            if (!TextUtils.isEmpty(avatar)) {
                AsyncImageLoader.getInstance().setImageBitmapAsyncError(avatarView, avatar);
                return;
            }
            avatarView.setImageDrawable(ChatSystemUtils.getLocalDrawable(playerDefaultAvatarName));
            // This is reached only with no remote avatar. A remote frame is shown if one is set;
            // otherwise the local frame is made visible, except for game 141 where the frame name
            // is empty and the frame is hidden.
            String avatarBox = ChatConst.getAvatarBox();
            if (!TextUtils.isEmpty(avatarBox)) {
                AsyncImageLoader.getInstance().setImageBitmapAsyncError(avatarBoxView, avatarBox);
                avatarBoxView.setVisibility(VISIBLE);
            } else{
                if(!TextUtils.isEmpty(chatAvatarBox)){
                    avatarBoxView.setVisibility(VISIBLE);
                }else{
                    avatarBoxView.setVisibility(GONE);
                }
            }
        } else {
            if(Constant.gameID == 144||Constant.gameID == 168||Constant.gameID == 173 || Constant.gameID == 174)
            {
                params.gravity = Gravity.CENTER;
                avatarView.setLayoutParams(params);
            }
            // The GM side always uses local drawables and resets the frame to chatAvatarBox,
            // replacing any remote frame from an earlier user message. Its visibility is not
            // changed here, so a frame hidden earlier stays hidden.
            avatarView.setImageDrawable(ChatSystemUtils.getLocalDrawable(gmAvatarName));
            avatarBoxView.setImageDrawable(ChatSystemUtils.getLocalDrawable(chatAvatarBox));
        }
    }
}
