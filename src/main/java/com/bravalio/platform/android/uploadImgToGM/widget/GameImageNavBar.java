/*
 * Builds the top bar of the upload screen, sized and styled per Constant.gameID as soon as the
 * view is constructed. Heights are scaled through XinydUtils.getPXHeight or getPXWidth. For
 * several ids the public marginTop is added to the height and also used as top padding, so the
 * content area keeps its size while its contents move down. The context must be an Activity
 * because it is cast and kept for scaling, drawable lookup and, for ids 136 and 142, reading the
 * window's display cutout. An id with no branch leaves the bar without layout params or
 * background.
 */
package com.bravalio.platform.android.uploadImgToGM.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class GameImageNavBar extends RelativeLayout {

    /**
     * Cast from the constructor's context; a non-Activity context fails at that cast.
     */
    private Activity mActivity;
    /**
     * Extra top space in pixels, used by ids 169, 97, 93, 176, 127, 140, 178, 107 and 141. It is
     * read only inside initView, and the constructor runs initView while this is still 0, so a
     * value set afterwards counts only if initView runs again.
     */
    public int marginTop = 0;

    public GameImageNavBar(Context context) {
        super(context);
        mActivity = (Activity)context;
        initView();
    }

    /**
     * Branches that size the bar use RelativeLayout params with ALIGN_PARENT_TOP, pinning the bar
     * to the top of a RelativeLayout parent.
     */
    public void initView(){
        switch (Constant.gameID){
            case 143:
            {
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,XinydUtils.getPXHeight(mActivity,106));
                layoutParams.addRule(ALIGN_PARENT_TOP);
                layoutParams.addRule(ALIGN_PARENT_LEFT);
                this.setLayoutParams(layoutParams);
                this.setBackgroundColor(0x00000000);
                break;
            }
            case 144:
            case 168:
            case 173:
            case 174:
            {
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,XinydUtils.getPXHeight(mActivity,80));
                layoutParams.addRule(ALIGN_PARENT_TOP);
                layoutParams.addRule(ALIGN_PARENT_LEFT);
                this.setLayoutParams(layoutParams);
                this.setBackgroundColor(0x00000000);

                // Only this group adds a child: a logo image vertically centered in the 80-high
                // bar, aligned left with a scaled 45 left margin.
                ImageView imageView = new ImageView(mActivity);
                LayoutParams layoutParamsLogo = new LayoutParams(XinydUtils.getPXHeight(mActivity, 334), XinydUtils.getPXHeight(mActivity, 45));
                layoutParamsLogo.addRule(CENTER_VERTICAL);
                layoutParamsLogo.addRule(ALIGN_PARENT_LEFT);
                layoutParamsLogo.setMargins(XinydUtils.getPXHeight(mActivity, 45), 0, 0, 0);
                imageView.setLayoutParams(layoutParamsLogo);
                imageView.setImageDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "dino_chat_title_logo"));
                addView(imageView);
            }
            // This break sits after the closing brace of the block, so it still ends the case for
            // ids 144, 168, 173 and 174.
            break;

            case 169:
            case 97:
            case 93:{
                // Example: with marginTop 24, the height is the scaled 150 plus 24 and the top
                // padding is 24, leaving the scaled 150 for content.
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,XinydUtils.getPXWidth(mActivity,150) + marginTop);
                layoutParams.addRule(ALIGN_PARENT_TOP);
                this.setLayoutParams(layoutParams);

                this.setPadding(XinydUtils.getPXWidth(mActivity,30), marginTop, 0, 0);

                Drawable document_title_background = XinydPictureUtils.getDrawableFromResource(mActivity,"mafia_document_title_background");
                setBackground(document_title_background);
                break;
            }
            case 136:
            case 142:{
                // WRAP_CONTENT height, so the bar is as tall as its children plus any cutout
                // padding added below.
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(ALIGN_PARENT_TOP);
                this.setLayoutParams(layoutParams);

                this.setBackgroundColor(0xFF353733);
                setGravity(Gravity.CENTER_VERTICAL);

                // Push the content below the display cutout once the view is attached
                if (Build.VERSION.SDK_INT >= 28){
                    // Deferred with post so the root window insets are read after construction,
                    // not inside the constructor. When the device reports no cutout, the padding
                    // is left unchanged.
                    post(new Runnable() {
                        @Override
                        public void run() {

                            DisplayCutout displayCutout = mActivity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                            if (displayCutout !=null ){
                                setPadding(0, displayCutout.getSafeInsetTop(), 0, 0);
                            }
                        }
                    });
                }

                break;
            }
            case 176:{
                // Same marginTop pattern as above: the scaled 148 stays for content and marginTop
                // becomes top padding.
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,XinydUtils.getPXHeight(mActivity,148) + marginTop);
                layoutParams.addRule(ALIGN_PARENT_TOP);
                this.setLayoutParams(layoutParams);
                this.setBackgroundColor(0xFF293A57);
                setGravity(Gravity.CENTER_VERTICAL);

                this.setPadding(0, marginTop, 0, 0);

                break;
            }
            case 134:{
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,XinydUtils.getPXWidth(mActivity,133));
                layoutParams.addRule(ALIGN_PARENT_TOP);
                this.setLayoutParams(layoutParams);
                Drawable puzzle_document_title_background = XinydPictureUtils.getDrawableFromResource(mActivity, "puzzle_document_title_background");
                setBackground(puzzle_document_title_background);

                this.setGravity(Gravity.CENTER_VERTICAL);

                break;
            }
            case 127:
            case 140:
            case 178:{
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,XinydUtils.getPXWidth(mActivity,114) + marginTop);
                layoutParams.addRule(ALIGN_PARENT_TOP);
                this.setLayoutParams(layoutParams);
                Drawable document_title_background = XinydPictureUtils.getDrawableFromResource(mActivity,"document_title_background");
                setBackground(document_title_background);
                setGravity(Gravity.CENTER_VERTICAL);

                this.setPadding(0, marginTop, 0, 0);

                break;
            }
            case 107:
            case 141:{
                // Ids 107 and 141 share a height of the scaled 118 plus marginTop and a drawable
                // background. Unlike most other branches, no gravity is set.
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,XinydUtils.getPXHeight(mActivity,118) + marginTop);
                layoutParams.addRule(ALIGN_PARENT_TOP);

                this.setLayoutParams(layoutParams);
                Drawable document_title_background = XinydPictureUtils.getDrawableFromResource(mActivity,"stoneage_document_title_background");
                setBackground(document_title_background);
                this.setPadding(0, marginTop, 0, 0);
                break;
            }
            // Nothing is set here, so the bar keeps the defaults of a plain RelativeLayout.
            default: {
                break;
            }

        }
    }
}
