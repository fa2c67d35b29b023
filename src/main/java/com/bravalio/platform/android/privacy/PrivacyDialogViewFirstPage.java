/*
 * Builds the first page of a privacy consent dialog entirely in code: a vertical root holding a
 * title, a scrolling body text and an accept button, with every size passed through
 * PrivacyPolicyDialog.getRealPx. The constructor lays out the views, and setPrivacyInfo then fills
 * in the title, the button label and the body. The body gets link spans, keyword highlights and a
 * click span for the settings text. setOnSettingClickListener must be called before
 * setPrivacyInfo, because the stored listener is read only while those spans are built.
 * setOnContinueClickListener makes a tap on the accept button report onClosed(1, 1).
 */
package com.bravalio.platform.android.privacy;

import com.bravalio.platform.android.gmchatnew.ui.policewar.PoliceWarTextView;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydUtils;

/**
 * First page of the privacy dialog. Constant.gameID, read at construction, picks one of three
 * looks. Game IDs 170 and 138 use the PoliceWarTextView fields (s_privacyTitleTv, s_continueBtn), and
 * every other ID uses privacyTitleTv and continueBtn. The set that is not built stays null, so
 * every later method branches on the same IDs.
 */
public class PrivacyDialogViewFirstPage extends FrameLayout {
    /**
     * Vertical container whose children appear in the order they are added: title frame, scroll
     * view, then accept button.
     */
    private LinearLayout rootLayout;
    private FrameLayout titleLayout;
    private TextView privacyTitleTv;
    private TextView contentTv;
    private TextView continueBtn;
    LinearLayout.LayoutParams titleLp;
    private LinearLayout contentLayout;
    LinearLayout.LayoutParams contentTvLp;
    /**
     * Read only inside setPrivacyInfo, so a listener set after that call never reaches the text;
     * it stays null if never set.
     */
    private View.OnClickListener onSettingClickListener;
    /**
     * Assigned by initScrollView so the constructor can put contentTv inside it after the call.
     */
    ScrollView scrollView;

    /**
     * Built only in the 170 and 138 branches; null for every other game ID.
     */
    private PoliceWarTextView s_privacyTitleTv;
    FrameLayout.LayoutParams titleTvLp;
    /**
     * Like s_privacyTitleTv, created only for game IDs 170 and 138; setOnContinueClickListener
     * picks it or continueBtn using the same check.
     */
    private PoliceWarTextView s_continueBtn;
    LinearLayout.LayoutParams confirmLp;


    @SuppressLint("ClickableViewAccessibility")
    public PrivacyDialogViewFirstPage(Context context) {
        // Child order in rootLayout depends on call order in each branch: createTitleLayout, then
        // initScrollView, then addView of the button.
        super(context);

        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // The root is 670 scaled px wide and wraps its height; in portrait it sits at the bottom
        // centre of this FrameLayout.
        LayoutParams rootLay = new LayoutParams(PrivacyPolicyDialog.getRealPx(670), LayoutParams.WRAP_CONTENT);
        rootLay.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // Landscape centres the root and keeps 108 px from getPXHeight above and below, so the
        // body can only grow up to the space between those margins.
        if (XinydUtils.isLandscapeGame()) {
            rootLay.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            rootLay.setMargins(0, XinydUtils.getPXHeight(Constant.activity, 108), 0, XinydUtils.getPXHeight(Constant.activity, 108));
        } else {
            // Portrait only adds a top margin of 540 from getPXHeight; the root otherwise hugs the
            // bottom edge.
            rootLay.setMargins(0, XinydUtils.getPXHeight(Constant.activity, 540), 0, 0);
        }
        rootLayout.setLayoutParams(rootLay);
        addView(rootLayout);

        if (Constant.gameID == 170) {
            rootLayout.setBackground(ChatSystemUtils.getLocalDrawable("eea_hm_privacy_dialog_bg2"));

            titleLayout = createTitleLayout(context);

            s_privacyTitleTv = new PoliceWarTextView(context);
            s_privacyTitleTv.setGravity(Gravity.CENTER);
            s_privacyTitleTv.setTextColor(0xFFFAF6F5);
            s_privacyTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, PrivacyPolicyDialog.getRealPx(40));
            s_privacyTitleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // This call replaces the typeface set on the line above, so the title ends up in the
            // bundled asset font.
            s_privacyTitleTv.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf"));
            s_privacyTitleTv.setStrokeColor("#2A5E79");
            s_privacyTitleTv.setStrokeWidth(5f);
            s_privacyTitleTv.setShadowLayer(2, 0f, 2f, 0xFF2A5E79);
            s_privacyTitleTv.setMaxWidth(PrivacyPolicyDialog.getRealPx(550));
            titleTvLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleTvLp.gravity = Gravity.CENTER;
            titleTvLp.setMargins(0, PrivacyPolicyDialog.getRealPx(35), 0, PrivacyPolicyDialog.getRealPx(50));
            s_privacyTitleTv.setLayoutParams(titleTvLp);
            s_privacyTitleTv.setPadding(0, 0, 0, 0);
            titleLayout.addView(s_privacyTitleTv);

            // Must follow createTitleLayout so the scroll view lands below the title in
            // rootLayout.
            initScrollView(context);
            contentTv = createContentTextView(context, 0xFF4E566C, PrivacyPolicyDialog.getRealPx(22), "fonts/hollywood.otf");
            scrollView.addView(contentTv);

            s_continueBtn = new PoliceWarTextView(context);
            // This label is a placeholder; setPrivacyInfo overwrites it with continue_text.
            s_continueBtn.setText(XinydUtils.getMessage("accept"));
            s_continueBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            s_continueBtn.setTextColor(0xFFFAF9FC);
            s_continueBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, PrivacyPolicyDialog.getRealPx(39));
            s_continueBtn.setGravity(Gravity.CENTER);
            s_continueBtn.setBackground(ChatSystemUtils.getLocalDrawable("eea_privacy_dialog_continue2"));
            s_continueBtn.setStrokeColor("#287F19");
            s_continueBtn.setStrokeWidth(5f);
            s_continueBtn.setShadowLayer(2, 0f, 2f, 0xFF287F19);
            // Fixed 288 by 80 scaled px button, centred horizontally by gravity inside the
            // vertical root, with 30 above and 46 below.
            confirmLp = new LinearLayout.LayoutParams(PrivacyPolicyDialog.getRealPx(288), PrivacyPolicyDialog.getRealPx(80));
            confirmLp.setMargins(PrivacyPolicyDialog.getRealPx(46),
                    PrivacyPolicyDialog.getRealPx(30),
                    PrivacyPolicyDialog.getRealPx(46),
                    PrivacyPolicyDialog.getRealPx(46));
            confirmLp.gravity = Gravity.CENTER;
            s_continueBtn.setLayoutParams(confirmLp);
            rootLayout.addView(s_continueBtn);
        } else if (Constant.gameID == 138) {
            rootLayout.setBackground(ChatSystemUtils.getLocalDrawable("eea_hc_privacy_dialog_bg2"));

            titleLayout = createTitleLayout(context);

            s_privacyTitleTv = new PoliceWarTextView(context);
            s_privacyTitleTv.setGravity(Gravity.CENTER);
            s_privacyTitleTv.setTextColor(0xFFF3EEF5);
            s_privacyTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, PrivacyPolicyDialog.getRealPx(40));
            s_privacyTitleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            s_privacyTitleTv.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf"));
            s_privacyTitleTv.setStrokeColor("#563F64");
            s_privacyTitleTv.setStrokeWidth(5f);
            s_privacyTitleTv.setShadowLayer(5, -3f, 5f, 0xFF563F64);
            s_privacyTitleTv.setMaxWidth(PrivacyPolicyDialog.getRealPx(550));
            titleTvLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleTvLp.gravity = Gravity.CENTER;
            titleTvLp.setMargins(0, PrivacyPolicyDialog.getRealPx(35), 0, PrivacyPolicyDialog.getRealPx(50));
            s_privacyTitleTv.setLayoutParams(titleTvLp);
            s_privacyTitleTv.setPadding(0, 0, 0, 0);
            titleLayout.addView(s_privacyTitleTv);

            initScrollView(context);
            contentTv = createContentTextView(context, 0xFF5D5966, PrivacyPolicyDialog.getRealPx(22), "fonts/hollywood.otf");
            scrollView.addView(contentTv);

            s_continueBtn = new PoliceWarTextView(context);
            s_continueBtn.setText(XinydUtils.getMessage("accept"));
            s_continueBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            s_continueBtn.setTextColor(0xFFFAF9FC);
            s_continueBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, PrivacyPolicyDialog.getRealPx(39));
            s_continueBtn.setGravity(Gravity.CENTER);
            s_continueBtn.setBackground(ChatSystemUtils.getLocalDrawable("eea_privacy_dialog_continue2"));
            s_continueBtn.setStrokeColor("#287F19");
            s_continueBtn.setStrokeWidth(5f);
            s_continueBtn.setShadowLayer(2, 0f, 3f, 0xFF287F19);
            confirmLp = new LinearLayout.LayoutParams(PrivacyPolicyDialog.getRealPx(288), PrivacyPolicyDialog.getRealPx(80));
            confirmLp.setMargins(PrivacyPolicyDialog.getRealPx(46),
                    PrivacyPolicyDialog.getRealPx(30),
                    PrivacyPolicyDialog.getRealPx(46),
                    PrivacyPolicyDialog.getRealPx(46));
            confirmLp.gravity = Gravity.CENTER;
            s_continueBtn.setLayoutParams(confirmLp);
            rootLayout.addView(s_continueBtn);
        } else {
            // The default look is drawn in code: a light fill, 14 scaled px corner radius and a 2
            // px grey border.
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xFFF5F6F9);
            bg.setCornerRadius(PrivacyPolicyDialog.getRealPx(14));
            bg.setStroke(2, 0xFFE6E6E6);
            rootLayout.setBackground(bg);

            titleLayout = createTitleLayout(context);

            privacyTitleTv = new TextView(context);
            privacyTitleTv.setGravity(Gravity.CENTER);
            privacyTitleTv.setTextColor(0xFF000000);
            privacyTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, PrivacyPolicyDialog.getRealPx(32));
            privacyTitleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            privacyTitleTv.setMaxWidth(PrivacyPolicyDialog.getRealPx(550));
            // Local layout params for the title; the field titleLp is not touched here.
            FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleLp.gravity = Gravity.CENTER;
            titleLp.setMargins(0, PrivacyPolicyDialog.getRealPx(34), 0, PrivacyPolicyDialog.getRealPx(25));
            privacyTitleTv.setLayoutParams(titleLp);
            privacyTitleTv.setPadding(0, 0, 0, 0);
            titleLayout.addView(privacyTitleTv);

            initScrollView(context);
            // Passing null keeps the system font for the body in this look.
            contentTv = createContentTextView(context, 0xFF000000, PrivacyPolicyDialog.getRealPx(25), null);
            scrollView.addView(contentTv);

            continueBtn = new TextView(context);
            continueBtn.setText(XinydUtils.getMessage("accept"));
            continueBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            continueBtn.setTextColor(0xFFFFFFFF);
            continueBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, PrivacyPolicyDialog.getRealPx(32));
            continueBtn.setGravity(Gravity.CENTER);
            GradientDrawable continueBtnBg = new GradientDrawable();
            continueBtnBg.setColor(0xFFFC7701);
            continueBtnBg.setCornerRadius(PrivacyPolicyDialog.getRealPx(7));
            continueBtn.setBackground(continueBtnBg);
            // Full width minus 46 scaled px on each side, 83 high, unlike the fixed-width button
            // of the other two looks.
            LinearLayout.LayoutParams continueLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, PrivacyPolicyDialog.getRealPx(83));
            continueLp.setMargins(PrivacyPolicyDialog.getRealPx(46), PrivacyPolicyDialog.getRealPx(30), PrivacyPolicyDialog.getRealPx(46), PrivacyPolicyDialog.getRealPx(46));
            continueLp.gravity = Gravity.CENTER;
            continueBtn.setLayoutParams(continueLp);
            rootLayout.addView(continueBtn);
        }
    }

    /**
     * Creates an empty full-width frame and adds it to rootLayout at once, so it must be called
     * before initScrollView to stay on top.
     */
    private FrameLayout createTitleLayout(Context context) {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        frameLayout.setPadding(0, 0, 0, 0);
        rootLayout.addView(frameLayout);
        return frameLayout;
    }

    /**
     * Adds a new scroll view to rootLayout and stores it in the scrollView field; callers ignore
     * the returned value and use the field.
     */
    private ScrollView initScrollView(Context context) {
        ScrollView scrollView = new ScrollView(context);
        if (XinydUtils.isLandscapeGame()) {
            // In landscape, height 0 with weight 1 lets the scroll view shrink to the height that
            // remains after the title and button are measured, so long text scrolls while the
            // button stays on screen.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            layoutParams.weight = 1;
            scrollView.setLayoutParams(layoutParams);
        } else {
            // In portrait the scroll view wraps its content, so its height follows the length of
            // the text.
            scrollView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        rootLayout.addView(scrollView);
        this.scrollView = scrollView;
        return scrollView;
    }

    /**
     * Builds the body text view without adding it anywhere; the caller places it in scrollView. A
     * null typeface path leaves the default font.
     */
    private TextView createContentTextView(Context context, int textColor, float textSize, String typeface) {
        TextView contentTextView = new TextView(context);
        contentTextView.setTextColor(textColor);
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        contentTextView.setGravity(Gravity.START);
        if (typeface != null) {
            contentTextView.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), typeface));
        }
        // setLineHeight exists only from API 28; older devices instead get 10 scaled px of extra
        // spacing with a multiplier of 1.
        if (Build.VERSION.SDK_INT >= 28) {
            contentTextView.setLineHeight(PrivacyPolicyDialog.getRealPx(35));
        } else {
            contentTextView.setLineSpacing(PrivacyPolicyDialog.getRealPx(10), 1);
        }
        LinearLayout.LayoutParams contentTvLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 46 scaled px side margins match the button margins, so body text and button edges line
        // up.
        contentTvLp.setMargins(PrivacyPolicyDialog.getRealPx(46), 0, PrivacyPolicyDialog.getRealPx(46), 0);
        contentTvLp.gravity = Gravity.CENTER;
        contentTextView.setLayoutParams(contentTvLp);
        contentTextView.setPadding(0, 0, 0, 0);
        return contentTextView;
    }

    /**
     * The title and button fields used here must match those the constructor built, so both
     * methods branch on the same game IDs.
     */
    public void setPrivacyInfo(final PrivacyInfo data) {
        String text;
        if (Constant.gameID == 138 || Constant.gameID == 170) {
            s_privacyTitleTv.setText(data.privacy_title);
            s_continueBtn.setText(data.continue_text);
        } else {
            privacyTitleTv.setText(data.privacy_title);
            continueBtn.setText(data.continue_text);
        }

        // 拼接隐私权政策文案 BEGIN
        String temp = data.privacy_cookie_policy_content;
        // The plain text set here is replaced at the end of this method by the spanned version
        // built from the same string.
        contentTv.setText(temp);
        SpannableString spannableString = new SpannableString(temp);
        // Each call is given a link label from data together with the full text, and adds its span
        // to spannableString.
        PrivacyPolicyDialog.configTextUrl(data.terms_of_service, temp, spannableString); // Service Terms
        PrivacyPolicyDialog.configTextUrl(data.privacy_policy, temp, spannableString); // Privacy Policy
        PrivacyPolicyDialog.configTextUrl(data.cookie_policy, temp, spannableString); // Cookie Policy

        // 高亮关键字
        for (int i = 0; i < data.privacy_cookie_policy_content_bold_front.size(); i++) {
            text = data.privacy_cookie_policy_content_bold_front.get(i);
            // indexOf finds only the first match; if "Cookie" appears twice, only the first one is
            // styled, and a keyword that is not found gives -1 and is skipped.
            int index = temp.indexOf(text);
            if (index >= 0) {
                // Games 138 and 170 colour the keyword instead of making it bold.
                if (Constant.gameID == 138 || Constant.gameID == 170) {
                    spannableString.setSpan(new ForegroundColorSpan(0xFF18A0B3), index, index + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), index, index + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
            }
        }
        // Adds the click span for the "here" text with the listener stored earlier, which may
        // still be null if it was never set.
        PrivacyPolicyDialog.configTextClickListener(data.here, temp, spannableString, onSettingClickListener);
        // Without LinkMovementMethod the clickable spans would not react to taps.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        contentTv.setText(spannableString);
        // 拼接隐私权政策文案 END
    }

    public void setOnSettingClickListener(OnClickListener onSettingClickListener) {
        this.onSettingClickListener = onSettingClickListener;
    }

    /**
     * Must be called after construction, since it sets the listener on whichever button the
     * constructor built; either branch reports onClosed(1, 1).
     */
    public void setOnContinueClickListener(XinydInterface.onPrivacyCloseListener onPrivacyCloseListener) {
        if (Constant.gameID == 138 || Constant.gameID == 170) {
            s_continueBtn.setOnClickListener(view -> {
                onPrivacyCloseListener.onClosed(1, 1);
            });
        } else {
            continueBtn.setOnClickListener(view -> {
                onPrivacyCloseListener.onClosed(1, 1);
            });
        }
    }

}
