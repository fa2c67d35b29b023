/*
 * Creates the bar pinned to the bottom of the upload screen and styles it per game. initView
 * starts from full-width parameters with a height of getPXWidth(150). A switch on Constant.gameID
 * then changes that height or replaces the parameters, and sets a drawable or a colour. After the
 * switch, ALIGN_PARENT_BOTTOM is added and the parameters are applied on every path, including IDs
 * with no case, which keep the default height and get no background.
 */
package com.bravalio.platform.android.uploadImgToGM.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class GameImageBottomLayout extends RelativeLayout {

    private Activity mActivity;

    public GameImageBottomLayout(Context context) {
        super(context);
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        mActivity = (Activity) context;
        initView();
    }


    private void initView() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                XinydUtils.getPXWidth(mActivity, 150));
        // Most branches only overwrite the height field of the params object created above. The
        // default height is width-scaled while these overrides use getPXHeight, so their ratio to
        // the screen width differs.
        switch (Constant.gameID) {
            case 97:
            case 93:
            case 169:
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "mafia_bottom_background"));
                break;
            case 141:
                layoutParams.height = XinydUtils.getPXHeight(mActivity, 175);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "ss_upload_image_bottom_background"));
                break;
            case 140:
            case 127:
                layoutParams.height = XinydUtils.getPXHeight(mActivity, 114);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "grand_common_bottom_bg"));
                break;
            case 143:
                // Replaces the params object. It still gets the bottom anchor because that rule is
                // added only after the switch.
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, XinydUtils.getPXWidth(mActivity, 136));
                setBackgroundColor(Color.TRANSPARENT);
                break;
            case 142:
            case 136:
                layoutParams.height = XinydUtils.getPXHeight(mActivity, 170);
                // Opaque ARGB colour (alpha 0xFF), drawn instead of an image.
                setBackgroundColor(0xFF353733);
                break;
            case 178:
                layoutParams.height = XinydUtils.getPXHeight(mActivity, 114);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "grand_common_bottom_bg"));
                break;
            case 176:
                layoutParams.height = XinydUtils.getPXHeight(mActivity, 190);
                // The drawable is looked up through Constant.activity rather than mActivity.
                setBackground(XinydPictureUtils.getDrawableFromResource(Constant.activity, "pw_gm_input_bg"));
                break;
            case 107:
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "stoneage_document_bottom_background"));
                break;
            case 134:
                layoutParams.height = XinydUtils.getPXHeight(mActivity, 247);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "puzzle_chat_bottom_bg"));
                break;
        }
        // Reached on every path, so the bar is always bottom-anchored whatever the game ID.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(layoutParams);
    }

}
