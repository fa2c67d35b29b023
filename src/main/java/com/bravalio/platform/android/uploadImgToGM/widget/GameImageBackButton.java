/*
 * Builds the back control for the image-upload screen and styles it per game. The constructor
 * keeps the Activity and calls initView, which switches on Constant.gameID to pick a size, a
 * RelativeLayout anchor, margins and a named background drawable from XinydPictureUtils. Sizes
 * come from XinydUtils helpers: some branches scale by width, some by height and some through
 * ui2pxMin. A few IDs hide the button, and IDs that match no case leave the view with its
 * ImageButton defaults and no layout parameters of its own.
 */
package com.bravalio.platform.android.uploadImgToGM.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class GameImageBackButton extends ImageButton {
    /**
     * Held as an Activity because every XinydUtils measurement and XinydPictureUtils drawable
     * lookup below is passed it.
     */
    private Activity mActivity;
    private int marginTop = 0;

    public GameImageBackButton(Context context) {
        super(context);
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException during construction.
        mActivity = (Activity) context;
        initView();
    }

    /**
     * Reads Constant.gameID at call time, so the ID must already hold its final value when the
     * view is built. Each styled branch creates and sets fresh LayoutParams, so calling this again
     * re-applies the style. The hiding branch only changes visibility and leaves any earlier
     * params in place.
     */
    public void initView() {
        RelativeLayout.LayoutParams layoutParams;
        switch (Constant.gameID) {
            case 97:
            case 93:
            case 169:
                // Square button, both sides from getPXWidth(120), pinned to the left edge and
                // centred vertically with no margin.
                layoutParams = new RelativeLayout.LayoutParams(XinydUtils.getPXWidth(mActivity, 120), XinydUtils.getPXWidth(mActivity, 120));
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                setLayoutParams(layoutParams);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity,"mafia_document_back"));
                break;
            case 140:
            case 127:
            case 178:
                layoutParams = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity,98), XinydUtils.getPXHeight(mActivity,98));
                // Left inset only. The size and the inset both go through getPXHeight, so they
                // keep the same 98 to 12 ratio on any screen.
                layoutParams.setMargins(XinydUtils.getPXHeight(mActivity,12),0,0,0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                setLayoutParams(layoutParams);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity,"document_back"));
                break;
            case 144:
            case 168:
            case 173:
            case 174:
                // Not square: 27 wide by 45 tall, with a 45 left margin, all through getPXHeight.
                layoutParams = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity,27), XinydUtils.getPXHeight(mActivity,45));
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.setMargins(XinydUtils.getPXHeight(mActivity,45),0,0,0);
                setLayoutParams(layoutParams);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity,"dino_chat_title_back_btn"));
                break;
            case 143:
                layoutParams = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity,50),XinydUtils.getPXHeight(mActivity,52));
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // The one branch anchored to the parent's right edge, so its gap is a right margin
                // of 44 instead of a left margin.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.setMargins(0,0,XinydUtils.getPXHeight(mActivity,44),0);
                setLayoutParams(layoutParams);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity,"aa_upload_image_close"));
                break;
            case 142:
            case 136:
                // Size uses the two-argument ui2pxMin that takes the Activity, while the margins
                // below use the single-argument overload.
                layoutParams = new RelativeLayout.LayoutParams(XinydUtils.ui2pxMin(mActivity, 36), XinydUtils.ui2pxMin(mActivity, 72));
                layoutParams.setMargins(XinydUtils.ui2pxMin(50), 0, 0, XinydUtils.ui2pxMin(90));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                setLayoutParams(layoutParams);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "nova_chat_del_channel_back_icon"));
                break;
            case 176:
                layoutParams = new RelativeLayout.LayoutParams(XinydUtils.ui2pxMin(mActivity, 84), XinydUtils.ui2pxMin(mActivity, 88));
                // No vertical centring here, so the button sits near the top-left, offset by a 30
                // top margin and a 22 left margin.
                layoutParams.setMargins(XinydUtils.ui2pxMin(22), XinydUtils.ui2pxMin(30), 0, XinydUtils.ui2pxMin(20));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                setLayoutParams(layoutParams);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "pw_gm_title_back_btn"));
                break;
            case 107:
            case 134:
            case 141:
                // IDs 107, 134 and 141 share this case. 134 gets its own width-scaled size and
                // drawable, and the other two share the height-scaled one.
                if (Constant.gameID == 134) {

                    layoutParams = new RelativeLayout.LayoutParams(XinydUtils.getPXWidth(mActivity, 130), XinydUtils.getPXWidth(mActivity, 126));
                    layoutParams.setMargins(XinydUtils.getPXWidth(mActivity, 12), 0, 0, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    setLayoutParams(layoutParams);
                    setBackground(XinydPictureUtils.getDrawableFromResource(mActivity,"btn_back_new"));
                } else {
                    layoutParams = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 94), XinydUtils.getPXHeight(mActivity, 70));
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.setMargins(XinydUtils.getPXHeight(mActivity, 52), 0, 0, 0);
                    setLayoutParams(layoutParams);
                    setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "stoneage_document_back"));
                }
                break;
            case 137 :
            case 138 :
            case 170 :
            case 175 :
                // GONE rather than INVISIBLE, so the button takes no space in the layout, and no
                // size or background is applied for these IDs.
                this.setVisibility(View.GONE);
                break;
        }
    }
}
