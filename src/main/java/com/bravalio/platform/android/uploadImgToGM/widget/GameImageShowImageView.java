/*
 * A plain ImageView for the image-upload screen that centres itself in a RelativeLayout parent and
 * picks its framed background from the global game ID. The constructor casts the context to
 * Activity and then styles the view once. IDs 138, 170 and 175 each get their own background plus
 * padding; any other ID leaves the view with no background or padding.
 */
package com.bravalio.platform.android.uploadImgToGM.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class GameImageShowImageView extends ImageView{
    /**
     * Set from the constructor's context, so a context that is not an Activity throws
     * ClassCastException before initView runs.
     */
    private Activity mActivity;

    public GameImageShowImageView(Context context) {
        super(context);
        mActivity = (Activity) context;
        initView();
    }

    private void initView() {
        // Wrap-content size with a centring rule; the rule only has an effect when the parent
        // really is a RelativeLayout.
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        mParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.setLayoutParams(mParams);
        // 根据游戏 ID 选择背景图
        switch (Constant.gameID){
            // The three cases share the same padding, getPXHeight(30) on all four sides, and
            // differ only in the drawable resource name.
            case 138:
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity,"hollywood_upload_image_bg"));
                setPadding(XinydUtils.getPXHeight(mActivity,30),XinydUtils.getPXHeight(mActivity,30),XinydUtils.getPXHeight(mActivity,30),XinydUtils.getPXHeight(mActivity,30));
            break;
            case 170:
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity,"hm_upload_image_bg"));
                setPadding(XinydUtils.getPXHeight(mActivity,30),XinydUtils.getPXHeight(mActivity,30),XinydUtils.getPXHeight(mActivity,30),XinydUtils.getPXHeight(mActivity,30));

                break;
            case 175:
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity,"ft_upload_image_bg"));
                setPadding(XinydUtils.getPXHeight(mActivity,30),XinydUtils.getPXHeight(mActivity,30),XinydUtils.getPXHeight(mActivity,30),XinydUtils.getPXHeight(mActivity,30));

            break;
        }

    }
}
