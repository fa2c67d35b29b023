/*
 * Builds the cookie-settings page of the privacy dialog entirely in code, as one vertical
 * rootLayout whose children are, in order, a title row, a scrolling policy text, a scrolling list
 * of three cookie toggles framed by dividers, an accept-all row and a confirm button. The
 * constructor's helpers each append to rootLayout as they run, so their call order fixes the
 * on-screen order, and some helpers need fields that earlier ones create. After construction,
 * setPrivacyInfo fills in the text and links the toggles to the accept-all switch.
 * setOnPrivacyCloseListener makes the confirm button report the performance and advertising toggle
 * states.
 */
package com.bravalio.platform.android.privacy;

import com.bravalio.platform.android.gmchatnew.ui.policewar.PoliceWarTextView;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

/**
 * Second page of the privacy dialog, holding the cookie toggles. Constant.gameID picks one of
 * three styles: 138 and 170 build the PoliceWarTextView title and button (s_titleTv,
 * s_confirmChoiceBtn), and every other id builds the plain TextView pair plus backBtn. The fields
 * of the style that was not built stay null, so every later method must branch on the same gameID
 * test as the constructor.
 */
public class PrivacyDialogViewSecondPage extends FrameLayout {
    /**
     * Root column that every section is appended to. The constructor adds it to this FrameLayout
     * before any child exists.
     */
    LinearLayout rootLayout;
    FrameLayout titleLayout;
    LinearLayout.LayoutParams titleLp;

    ScrollView contentScroll;
    LinearLayout.LayoutParams scrollContentLp;
    TextView contentTv;
    LinearLayout.LayoutParams contentTvLp;

    ScrollView scrollView;
    LinearLayout.LayoutParams scrollLp;
    LinearLayout settingLayout;
    FrameLayout.LayoutParams settingLp;
    SingleSettingLayout necessaryCookie;
    SingleSettingLayout performanceCookie;
    SingleSettingLayout advertisingSetting;
    AcceptAllLayout acceptAllLayout;

    /**
     * Only the default branch assigns this field, for the back button; the constructor's own
     * layoutParams local hides it while the root is set up.
     */
    FrameLayout.LayoutParams layoutParams;
    PoliceWarTextView s_titleTv;
    FrameLayout.LayoutParams titleTvLp;
    LinearLayout.LayoutParams confirmLp;
    PoliceWarTextView s_confirmChoiceBtn;
    ImageView backBtn;
    TextView titleTv;
    TextView confirmChoiceBtn;
    ImageView divider;
    ImageView divider2;
    ImageView divider3;
    ImageView divider4;

    private XinydInterface.onPrivacyCloseListener onPrivacyCloseListener;

    public PrivacyDialogViewSecondPage(Context context) {
        super(context);
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // Equal start and end padding of 46, passed through getRealPx, insets every section,
        // including the full-width confirm button of the default style.
        rootLayout.setPadding(PrivacyPolicyDialog.getRealPx(46),0, PrivacyPolicyDialog.getRealPx(46), 0);

        // The root has a fixed width of 670 (through getRealPx) and wraps its height. Portrait
        // keeps it bottom-centred with only a top margin of 270 from getPXHeight. Landscape
        // re-centres it on both axes with 108 above and below.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(PrivacyPolicyDialog.getRealPx(670), FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

        if (XinydUtils.isLandscapeGame()) {
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.setMargins(0,
                    XinydUtils.getPXHeight(Constant.activity, 108), 0,
                    XinydUtils.getPXHeight(Constant.activity, 108));
        } else {
            layoutParams.setMargins(0,
                    XinydUtils.getPXHeight(Constant.activity, 270), 0,
                    0);
        }

        rootLayout.setLayoutParams(layoutParams);

        // Attached before the branch runs, because createTitleLayout and the init helpers add
        // their views straight into rootLayout.
        addView(rootLayout);

        if (Constant.gameID == 138) {
            rootLayout.setBackground(ChatSystemUtils.getLocalDrawable("eea_hc_privacy_dialog_bg3"));
            titleLayout = createTitleLayout(context);
            s_titleTv = new PoliceWarTextView(context);
            s_titleTv.setGravity(Gravity.CENTER);
            s_titleTv.setTextColor(0xFFF3EEF5);
            s_titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, PrivacyPolicyDialog.getRealPx(40));
            s_titleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            s_titleTv.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf"));

            s_titleTv.setStrokeColor(("#563F64"));
            s_titleTv.setStrokeWidth(5);
            s_titleTv.setShadowLayer(5, -3, 5, 0xFF563F64);

            s_titleTv.setMaxWidth(PrivacyPolicyDialog.getRealPx(550));
            titleTvLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            titleTvLp.gravity = Gravity.CENTER_HORIZONTAL;
            titleTvLp.setMargins(PrivacyPolicyDialog.getRealPx(20), PrivacyPolicyDialog.getRealPx(10), PrivacyPolicyDialog.getRealPx(20), PrivacyPolicyDialog.getRealPx(40));
            s_titleTv.setLayoutParams(titleTvLp);

            s_titleTv.setPadding(0, 0, 0, 0);
            titleLayout.addView(s_titleTv);


            // The styled branches differ from the default one only in the arguments passed here: a
            // tinted text colour, size 22 and an asset font, against black, size 25 and the
            // default typeface.
            initContentScroll(context, 0xFF5D5966, PrivacyPolicyDialog.getRealPx(22), "fonts/hollywood.otf");

            initSettingLayout(context);

            initAcceptAllLayout(context);

            s_confirmChoiceBtn = new PoliceWarTextView(context);
            s_confirmChoiceBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            s_confirmChoiceBtn.setTextColor(0xFFFAF9FC);
            s_confirmChoiceBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, PrivacyPolicyDialog.getRealPx(32));
            s_confirmChoiceBtn.setGravity(Gravity.CENTER);
            s_confirmChoiceBtn.setBackground(ChatSystemUtils.getLocalDrawable("eea_privacy_dialog_continue3"));
            s_confirmChoiceBtn.setStrokeColor("#287F19");
            s_confirmChoiceBtn.setStrokeWidth(5);
            s_confirmChoiceBtn.setShadowLayer(2, 0, 3, 0xFF287F19);

            confirmLp = new LinearLayout.LayoutParams(PrivacyPolicyDialog.getRealPx(579), PrivacyPolicyDialog.getRealPx(82));
            confirmLp.setMargins(0, 0, 0, PrivacyPolicyDialog.getRealPx(46));
            confirmLp.gravity = Gravity.CENTER;
            s_confirmChoiceBtn.setLayoutParams(confirmLp);

            rootLayout.addView(s_confirmChoiceBtn);

            // Must follow initSettingLayout, which creates scrollLp. Until this runs, the settings
            // scroll has zero height.
            setScrollViewHeight();
        } else if (Constant.gameID == 170) {
            rootLayout.setBackground(ChatSystemUtils.getLocalDrawable("eea_hm_privacy_dialog_bg3"));
            titleLayout = createTitleLayout(context);
            s_titleTv = new PoliceWarTextView(context);
            s_titleTv.setGravity(Gravity.CENTER);
            s_titleTv.setTextColor(0xFFFAF6F5);
            s_titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, PrivacyPolicyDialog.getRealPx(40));
            s_titleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            s_titleTv.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf"));

            s_titleTv.setStrokeColor(("#2A5E79"));
            s_titleTv.setStrokeWidth(5);
            s_titleTv.setShadowLayer(2, 0, 2, 0xFF2A5E79);

            s_titleTv.setMaxWidth(PrivacyPolicyDialog.getRealPx(550));
            titleTvLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            titleTvLp.gravity = Gravity.CENTER_HORIZONTAL;
            titleTvLp.setMargins(PrivacyPolicyDialog.getRealPx(20), PrivacyPolicyDialog.getRealPx(25), PrivacyPolicyDialog.getRealPx(20), PrivacyPolicyDialog.getRealPx(50));
            s_titleTv.setLayoutParams(titleTvLp);

            s_titleTv.setPadding(0, 0, 0, 0);
            titleLayout.addView(s_titleTv);


            initContentScroll(context, 0xFF4E566C, PrivacyPolicyDialog.getRealPx(22), "fonts/hollywood.otf");

            initSettingLayout(context);

            initAcceptAllLayout(context);

            s_confirmChoiceBtn = new PoliceWarTextView(context);
            s_confirmChoiceBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            s_confirmChoiceBtn.setTextColor(0xFFFAF9FC);
            s_confirmChoiceBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, PrivacyPolicyDialog.getRealPx(32));
            s_confirmChoiceBtn.setGravity(Gravity.CENTER);
            s_confirmChoiceBtn.setBackground(ChatSystemUtils.getLocalDrawable("eea_privacy_dialog_continue3"));
            s_confirmChoiceBtn.setStrokeColor("#287F19");
            s_confirmChoiceBtn.setStrokeWidth(5);
            s_confirmChoiceBtn.setShadowLayer(2, 0, 2, 0xFF287F19);

            confirmLp = new LinearLayout.LayoutParams(PrivacyPolicyDialog.getRealPx(579), PrivacyPolicyDialog.getRealPx(82));
            confirmLp.setMargins(0, 0, 0, PrivacyPolicyDialog.getRealPx(46));
            confirmLp.gravity = Gravity.CENTER;
            s_confirmChoiceBtn.setLayoutParams(confirmLp);

            rootLayout.addView(s_confirmChoiceBtn);

            setScrollViewHeight();
        } else {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(0xFFF5F6F9);
            gradientDrawable.setCornerRadius(PrivacyPolicyDialog.getRealPx(14));
            gradientDrawable.setStroke(2, 0xFFE6E6E6);
            rootLayout.setBackground(gradientDrawable);


            titleLayout = createTitleLayout(context);

            // Only this branch builds a back button. The styled branches leave backBtn null, which
            // is why setOnBackClickListener and hideBackBtn check for null.
            backBtn = new ImageView(context);
            layoutParams = new FrameLayout.LayoutParams(PrivacyPolicyDialog.getRealPx(36), PrivacyPolicyDialog.getRealPx(49));
            backBtn.setPadding(0,PrivacyPolicyDialog.getRealPx(10), PrivacyPolicyDialog.getRealPx(20),PrivacyPolicyDialog.getRealPx(10));
            layoutParams.setMargins(0, PrivacyPolicyDialog.getRealPx(27), 0, PrivacyPolicyDialog.getRealPx(25));
            layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            backBtn.setLayoutParams(layoutParams);
            // START gravity already moves the button to the right edge in RTL. Mirroring the image
            // as well makes the arrow point toward that edge.
            if (XinydUtils.isRtl()) {
                backBtn.setScaleX(-1);
            }
            backBtn.setImageDrawable(XinydPictureUtils.getDrawableFromResource(context,
                    "eea_privacy_dialog_back_btn"));
            titleLayout.addView(backBtn);

            titleTv = new TextView(context);
            titleTv.setGravity(Gravity.CENTER);
            titleTv.setTextColor(0xFF000000);
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, PrivacyPolicyDialog.getRealPx(32));
            titleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            titleTv.setMaxWidth(PrivacyPolicyDialog.getRealPx(550));
            titleTvLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            titleTvLp.gravity = Gravity.CENTER_HORIZONTAL;
            titleTvLp.setMargins(PrivacyPolicyDialog.getRealPx(20), PrivacyPolicyDialog.getRealPx(34), PrivacyPolicyDialog.getRealPx(20), PrivacyPolicyDialog.getRealPx(25));
            titleTv.setLayoutParams(titleTvLp);

            titleTv.setPadding(0, 0, 0, 0);
            titleLayout.addView(titleTv);


            // A null font path makes initContentScroll skip setTypeface, so the text keeps the
            // TextView default.
            initContentScroll(context, 0xFF000000, PrivacyPolicyDialog.getRealPx(25), null);

            initSettingLayout(context);

            initAcceptAllLayout(context);

            confirmChoiceBtn = new TextView(context);
            confirmChoiceBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            confirmChoiceBtn.setTextColor(0xFFFFFFFF);
            confirmChoiceBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, PrivacyPolicyDialog.getRealPx(32));
            confirmChoiceBtn.setGravity(Gravity.CENTER);
            GradientDrawable continueShape = new GradientDrawable();
            continueShape.setColor(0xFFFC7701);
            continueShape.setCornerRadius(XinydUtils.dip2px(context, 7));
            confirmChoiceBtn.setBackground(continueShape);

            // This branch stretches the button across the padded root width, where the styled
            // branches use a fixed 579 by 82 image button.
            confirmLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PrivacyPolicyDialog.getRealPx(83));
            confirmLp.setMargins(0, 0, 0, PrivacyPolicyDialog.getRealPx(46));
            confirmLp.gravity = Gravity.CENTER;
            confirmChoiceBtn.setLayoutParams(confirmLp);

            rootLayout.addView(confirmChoiceBtn);

            setScrollViewHeight();
        }

    }

    /**
     * Builds the policy-text scroll but does not attach it. initSettingLayout adds it to
     * rootLayout, so this must run first, or that addView receives a null child.
     */
    private void initContentScroll(Context context, int textColor, float textSize, String fontPath) {
        contentScroll = new ScrollView(context);
        // Zero height with weight 1 makes this the only child of rootLayout sized by weight. Its
        // height comes from the space LinearLayout distributes, not from a fixed value.
        scrollContentLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        scrollContentLp.weight = 1;
        contentScroll.setLayoutParams(scrollContentLp);

        contentTv = new TextView(context);
        contentTv.setTextColor(textColor);
        contentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        contentTv.setGravity(Gravity.START);
        if (fontPath != null) {
            contentTv.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), fontPath));
        }
        // setLineHeight exists only from API 28. Older releases instead add 10 (through getRealPx)
        // of extra spacing between lines with a multiplier of 1.
        if(Build.VERSION.SDK_INT >= 28) {
            contentTv.setLineHeight(PrivacyPolicyDialog.getRealPx(35));
        } else {
            contentTv.setLineSpacing(PrivacyPolicyDialog.getRealPx(10), 1);
        }

        contentTvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentTvLp.setMargins(0,0, 0, PrivacyPolicyDialog.getRealPx(32));
        contentTvLp.gravity = Gravity.CENTER;
        contentTv.setLayoutParams(contentTvLp);

        contentTv.setPadding(0, 0, 0, 0);
        contentScroll.addView(contentTv);
    }

    /**
     * Creates the toggle list and then attaches both scrolls in order, the policy text first and
     * the toggles second. scrollLp starts at height 0 with no weight, so the list stays invisible
     * until setScrollViewHeight gives it a height.
     */
    private void initSettingLayout(Context context) {
        scrollView = new ScrollView(context);
        scrollLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        scrollView.setLayoutParams(scrollLp);

        settingLayout = new LinearLayout(context);
        settingLayout.setOrientation(LinearLayout.VERTICAL);
        settingLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        settingLayout.setLayoutParams(settingLp);

        // Four dividers frame three rows: one above each row and one after the last.
        divider = createDivider(context);
        settingLayout.addView(divider);
        // necessaryCookie is the only row built with false, and its state is never read here. Only
        // performanceCookie and advertisingSetting reach the close listener.
        necessaryCookie = new SingleSettingLayout(context, false);
        settingLayout.addView(necessaryCookie);

        divider2 = createDivider(context);
        settingLayout.addView(divider2);
        performanceCookie = new SingleSettingLayout(context, true);
        settingLayout.addView(performanceCookie);

        divider3 = createDivider(context);
        settingLayout.addView(divider3);
        advertisingSetting = new SingleSettingLayout(context, true);
        settingLayout.addView(advertisingSetting);

        divider4 = createDivider(context);
        settingLayout.addView(divider4);

        scrollView.addView(settingLayout);

        rootLayout.addView(contentScroll);
        rootLayout.addView(scrollView);
    }

    private void initAcceptAllLayout(Context context) {
        acceptAllLayout = new AcceptAllLayout(context);
        rootLayout.addView(acceptAllLayout);
    }

    /**
     * Mutates the existing scrollLp object rather than setting new params. This takes effect
     * because it runs during construction, before the first layout pass. A later change would also
     * need a requestLayout.
     */
    private void setScrollViewHeight() {
        if (XinydUtils.isLandscapeGame()) {
            scrollLp.height = XinydUtils.getPXHeight(Constant.activity, 200);
        } else {
            scrollLp.height = XinydUtils.getPXHeight(Constant.activity, 420);
        }
    }

    /**
     * Each call returns a new 604 by 2 view, because a View can have only one parent. FIT_XY
     * stretches the chosen drawable over that whole strip. The drawable is picked by the same
     * gameID test the constructor uses.
     */
    private ImageView createDivider(Context ctx) {
        ImageView divider = new ImageView(ctx);
        divider.setScaleType(ImageView.ScaleType.FIT_XY);

        divider.setLayoutParams(new LinearLayout.LayoutParams(PrivacyPolicyDialog.getRealPx(604), PrivacyPolicyDialog.getRealPx(2)));

        if (Constant.gameID == 138) {
            divider.setImageDrawable(XinydPictureUtils.getDrawableFromResource(ctx,
                    "eea_privacy_dialog_divider_hc"));
        } else if (Constant.gameID == 170) {
            divider.setImageDrawable(XinydPictureUtils.getDrawableFromResource(ctx,
                    "eea_privacy_dialog_divider_hm"));
        } else {
            divider.setImageDrawable(XinydPictureUtils.getDrawableFromResource(ctx,
                    "eea_privacy_dialog_divider"));
        }

        return divider;
    }

    /**
     * Does nothing in the styled layouts, where no back button exists.
     */
    public void setOnBackClickListener(View.OnClickListener onClickListener) {
        if (backBtn != null) {
            backBtn.setOnClickListener(onClickListener);
        }
    }

    /**
     * Either branch passes the performance state first and the advertising state second. A second
     * call replaces the click listener on the button.
     */
    public void setOnPrivacyCloseListener(XinydInterface.onPrivacyCloseListener onPrivacyCloseListener) {
        this.onPrivacyCloseListener = onPrivacyCloseListener;
        if (Constant.gameID == 138 || Constant.gameID == 170) {
            s_confirmChoiceBtn.setOnClickListener(v -> {
                onPrivacyCloseListener.onClosed(performanceCookie.getCookieState(), advertisingSetting.getCookieState());
            });
        } else {
            confirmChoiceBtn.setOnClickListener(v -> {
                onPrivacyCloseListener.onClosed(performanceCookie.getCookieState(), advertisingSetting.getCookieState());
            });
        }
    }

    /**
     * Expects the constructor's style fields to exist, so it tests gameID exactly as the
     * constructor did. The confirm button's caption comes from accept_all, not from a separate
     * confirm string.
     */
    public void setPrivacyInfo(PrivacyInfo info) {
        if (Constant.gameID == 138 || Constant.gameID == 170) {
            s_titleTv.setText(info.privacy_title);
            s_confirmChoiceBtn.setText(info.accept_all);
        } else {
            titleTv.setText(info.privacy_title);
            confirmChoiceBtn.setText(info.accept_all);
        }
        String second_privacy_cookie_policy_content = info.second_privacy_cookie_policy_content;
        SpannableString spannableString = new SpannableString(second_privacy_cookie_policy_content);
        PrivacyPolicyDialog.configTextUrl(info.cookie_policy, second_privacy_cookie_policy_content, spannableString);
        // Without LinkMovementMethod, clickable spans in the cookie text would not react to taps.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        contentTv.setText(spannableString);

        necessaryCookie.setSettingButton(info.strictly_cookie_button);

        performanceCookie.setSettingButton(info.performance_cookie_button);

        advertisingSetting.setSettingButton(info.marketing_cookie_button);

        acceptAllLayout.singleSettingTitle.setText(info.accept_control);
        // Checking accept-all turns both optional toggles on. Unchecking it leaves them as they
        // are.
        acceptAllLayout.switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    performanceCookie.switchBtn.setChecked(true);
                    advertisingSetting.switchBtn.setChecked(true);
                }
            }
        });

        // Shared by both optional toggles. Turning either one off clears accept-all. Example: with
        // all three on, turning advertising off unchecks accept-all while performance stays on.
        // setChecked fires listeners only on a real change, and each listener ignores the value
        // the other one sets, so the two never loop.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    acceptAllLayout.switchBtn.setChecked(false);
                }
            }
        };

        performanceCookie.switchBtn.setOnCheckedChangeListener(onCheckedChangeListener);
        advertisingSetting.switchBtn.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * GONE also removes the button's space. The title is centred on its own inside the FrameLayout
     * row, so it does not shift.
     */
    public void hideBackBtn() {
        if (backBtn != null) {
            backBtn.setVisibility(GONE);
        }
    }

    /**
     * Adds the row to rootLayout at once, so calling this first keeps the title at the top. It
     * also stores titleLp in the field as a side effect.
     */
    private FrameLayout createTitleLayout(Context context) {
        FrameLayout titleLayout = new FrameLayout(context);

        // 设置布局参数
        titleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLayout.setLayoutParams(titleLp);
        titleLayout.setPadding(0, 0, 0, 0);

        rootLayout.addView(titleLayout);

        return titleLayout;
    }
}
