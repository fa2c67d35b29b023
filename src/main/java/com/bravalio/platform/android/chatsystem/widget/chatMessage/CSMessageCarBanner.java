/*
 * Draws a fixed-size car card inside a chat message: a centered row of up to five star icons, a
 * name label at top left, a level label at top right, and a car image stacked over a reflection
 * image. The constructor builds every child once and keeps references in fields. setCarBanner then
 * fills them from a CarBanner, loading the background and both car images through AsyncImageLoader
 * and picking a star asset for each shown star by count. A null CarBanner hides the whole card
 * instead.
 */
package com.bravalio.platform.android.chatsystem.widget.chatMessage;

import static com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils.ui2px;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.bravalio.platform.android.chatsystem.model.message.CarBanner;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.utils.XinydPictureUtils;

import java.util.ArrayList;

/**
 * 车战样式
 */

public class CSMessageCarBanner extends RelativeLayout {

    private Context mContext;
    private TextView carNameView;
    private TextView carLevelView;
    private ImageView carView;
    private ImageView carReflectionView;
    /**
     * The five star icons in left-to-right order, created by initCarStarsView and indexed by
     * position in setCarBanner.
     */
    private ArrayList<ImageView> starViews;

    public CSMessageCarBanner(Context context) {
        super(context);
        mContext = context;
        starViews = new ArrayList<>();

        // RelativeLayout draws children in the order they are added, so views added later, the car
        // images, paint over earlier ones where they overlap.
        initView();
        initChildView();
    }

    private void initView() {
        // LinearLayout params because the card is added to the vertical LinearLayout in
        // CSMessageContentView; the size is fixed at 639 by 298 ui2px units.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ui2px(639), ui2px(298));
        this.setLayoutParams(lp);
    }

    private void initChildView() {
        initCarStarsView();
        initCarNameAndLevelView();
        initCarView();
    }

    private void initCarStarsView() {
        LinearLayout starsGroup = new LinearLayout(mContext);
        starsGroup.setOrientation(LinearLayout.HORIZONTAL);
        // The 180-wide row holds exactly five 36-wide stars (5 x 36 = 180), which the centering
        // math in setCarBanner relies on.
        LayoutParams lp = new LayoutParams(ui2px(180), ui2px(36));
        lp.addRule(CENTER_HORIZONTAL);
        lp.topMargin = ui2px(8);
        starsGroup.setLayoutParams(lp);
        this.addView(starsGroup);

        for (int i = 0; i < 5; i++) {
            ImageView iv = new ImageView(mContext);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ui2px(36), ui2px(36));
            // Each star gets a 1-pixel left gap; setCarBanner replaces this margin on the first
            // star.
            lparams.setMargins(1, 0, 0, 0);
            iv.setLayoutParams(lparams);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);

            starsGroup.addView(iv);
            starViews.add(iv);
        }
    }

    private void initCarNameAndLevelView() {
        carNameView = new TextView(mContext);
        LayoutParams carNameLp = new LayoutParams(ui2px(170), ui2px(40));
        carNameLp.setMargins(ui2px(15), ui2px(15), 0, 0);
        carNameView.setLayoutParams(carNameLp);
        carNameView.setTextColor(Color.rgb(234, 219, 154));
        carNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(34));
        carNameView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        carNameView.setMaxLines(1);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(carNameView, ui2px(12), ui2px(34), 1, 0);
        carNameView.setShadowLayer(1, 5, 5, Color.BLACK);
        this.addView(carNameView);

        carLevelView = new TextView(mContext);
        LayoutParams carLevelLp = new LayoutParams(ui2px(170), ui2px(40));
        carLevelLp.setMargins(0, ui2px(15), ui2px(15), 0);
        // Same box as the name, but pinned to the right edge with a 15 right margin so the two
        // labels mirror each other.
        carLevelLp.addRule(ALIGN_PARENT_RIGHT);
        carLevelView.setLayoutParams(carLevelLp);
        carLevelView.setTextColor(Color.rgb(234, 219, 154));
        carLevelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(34));
        carLevelView.setMaxLines(1);
        carLevelView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(carLevelView, ui2px(12), ui2px(34), 1, 0);
        carLevelView.setShadowLayer(1, 5, 5, Color.BLACK);
        this.addView(carLevelView);
    }

    private void initCarView() {
        carReflectionView = new ImageView(mContext);
        // The reflection is added before the car, so the car, which has the same 515 by 250 size,
        // draws over it; the reflection hugs the bottom edge while the car sits 45 from the top.
        LayoutParams carRefLp = new LayoutParams(ui2px(515), ui2px(250));
        carRefLp.addRule(ALIGN_PARENT_BOTTOM);
        carRefLp.addRule(CENTER_HORIZONTAL);
        carReflectionView.setLayoutParams(carRefLp);
        carReflectionView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.addView(carReflectionView);

        carView = new ImageView(mContext);
        LayoutParams carLp = new LayoutParams(ui2px(515), ui2px(250));
        carLp.addRule(CENTER_HORIZONTAL);
        carLp.setMargins(0, ui2px(45), 0, 0);
        carView.setLayoutParams(carLp);
        carView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.addView(carView);
    }

    public void setCarBanner(CarBanner data) {
        if (data == null) {
            this.setVisibility(View.GONE);
        } else {
            // All five stars are hidden first, so stars shown by an earlier call stay hidden when
            // the new maximum is smaller.
            for (int i = 0; i < 5; i++) {
                starViews.get(i).setVisibility(View.GONE);
            }

            carNameView.setText(data.getCarName());
            carLevelView.setText(data.getCarLevel());

            final String bgRes = data.getBannerBg();
            AsyncImageLoader.getInstance().setBackgroundAsync(this, bgRes);

            // Capping at the list size keeps indexes within the five views, and a zero or negative
            // maximum shows no stars. Example: a max of 4 with carStars 2 gives stars 1-2 the
            // first asset, stars 3-4 the second, and leaves star 5 hidden.
            int maxCarStars = Math.min(data.getMaxCarStars(), starViews.size());
            for (int i = 0; i < maxCarStars; i++) {
                ImageView iv = starViews.get(i);
                iv.setVisibility(VISIBLE);
                int stars = i + 1;
                if (stars <= data.getCarStars()) {
                    iv.setImageBitmap(XinydPictureUtils.getBitmapFromAssets("grand_chat_message_banner_star.png"));
                } else {
                    iv.setImageBitmap(XinydPictureUtils.getBitmapFromAssets("grand_chat_star_black.png"));
                }

                // 星星少于 5 个时，通过第一颗星的左边距让其居中
                if (i == 0) {
                    ViewGroup.MarginLayoutParams mParam = (ViewGroup.MarginLayoutParams) iv.getLayoutParams();
                    // Each missing star frees 36 of the 180 width, and half of that is 180/10, so
                    // the shift is (5 - max)/10 of the row. Example: a max of 3 gives 0.2 x
                    // ui2px(180), one star width, which centers the three stars.
                    float percent = (5 - maxCarStars) / 10f;
                    mParam.setMargins((int) (percent * ui2px(180)), 0, 0, 0);
                    iv.setLayoutParams(mParam);
                }
            }

            // Both images load asynchronously, so they may appear after the card is already
            // visible.
            AsyncImageLoader.getInstance().setImageBitmapAsync(carView, data.getCarImg());
            AsyncImageLoader.getInstance().setImageBitmapAsync(carReflectionView, data.getCarReflection());

            this.setVisibility(VISIBLE);
        }
    }

}
