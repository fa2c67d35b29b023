/*
 * Builds a centred confirmation panel in code: a vertical root holding a title row, a text body
 * and an accept button, added in that order. The constructor picks one of three looks by
 * Constant.gameID. Ids 170 and 138 use image backgrounds and PoliceWarTextView for the title and
 * the button, while any other id uses plain TextViews on GradientDrawable shapes. Because only one
 * set of fields gets filled, setSingleLayerPrivacyInfo and setOnAcceptClickListener switch on the
 * same id to reach the views that exist. setMessage or setSingleLayerPrivacyInfo then fills the
 * body with clickable links.
 */
package com.bravalio.platform.android.privacy;

import com.bravalio.platform.android.gmchatnew.ui.policewar.PoliceWarTextView;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class ConfirmDialogViewNewTwo extends FrameLayout {

    LinearLayout rootLayout;

    FrameLayout titleLayout;
    LinearLayout.LayoutParams titleLp;
    FrameLayout.LayoutParams titleTvLp;
    /**
     * Built only in the default branch; it stays null for ids 170 and 138.
     */
    TextView titleTv;
    /**
     * Built only for ids 170 and 138; it stays null for any other id.
     */
    PoliceWarTextView s_titleTv;


    ImageView logoIv;
    ImageView line;
    LinearLayout contentLayout;
    TextView contentTv;
    LinearLayout.LayoutParams contentTvLp;


    LinearLayout.LayoutParams confirmLp;
    /**
     * Only one of acceptBtn and s_acceptBtn is created, depending on Constant.gameID; the other
     * stays null.
     */
    public TextView acceptBtn;
    public PoliceWarTextView s_acceptBtn;


    public ConfirmDialogViewNewTwo(Context context) {
        super(context);

        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // The panel width is fixed at 964 design units scaled by getRealPx, its height wraps its
        // content, and it sits centred in this FrameLayout.
        FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(getRealPx(964), FrameLayout.LayoutParams.WRAP_CONTENT);
        rootLp.gravity = Gravity.CENTER;
        rootLayout.setLayoutParams(rootLp);
        addView(rootLayout);


        switch (com.bravalio.platform.android.Constant.gameID) {
            case 170:
                rootLayout.setBackground(ChatSystemUtils.getLocalDrawable("eea_hm_privacy_dialog_bg1"));
                //title
                titleLayout = createTitleLayout(context);
                s_titleTv = new PoliceWarTextView(context);
                s_titleTv.setGravity(Gravity.CENTER);
                s_titleTv.setTextColor(-329995);
                s_titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(40));
                s_titleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                s_titleTv.setTypeface(Typeface.createFromAsset(com.bravalio.platform.android.Constant.activity.getAssets(), "fonts/hollywood.otf"));
                s_titleTv.setStrokeColor("#2A5E79");
                s_titleTv.setStrokeWidth(5.0f);
                s_titleTv.setShadowLayer(2, 0, 2, -14000519);
                titleTvLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                titleTvLp.gravity = Gravity.CENTER;
                titleTvLp.setMargins(0, getRealPx(25), 0, getRealPx(30));
                s_titleTv.setLayoutParams(titleTvLp);
                s_titleTv.setPadding(0, 0, 0, 0);
                titleLayout.addView(s_titleTv);
                //content
                createContentTv(context, -11643284, getRealPx(28), "fonts/hollywood.otf");

                //confirm
                s_acceptBtn = new PoliceWarTextView(context);
                s_acceptBtn.setText(XinydUtils.getMessage("accept"));
                s_acceptBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                s_acceptBtn.setTextColor(-329220);
                s_acceptBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(38));
                s_acceptBtn.setGravity(Gravity.CENTER);
                s_acceptBtn.setBackground(ChatSystemUtils.getLocalDrawable("eea_privacy_dialog_continue1"));
                s_acceptBtn.setStrokeColor("#287F19");
                s_acceptBtn.setStrokeWidth(5.0f);
                s_acceptBtn.setShadowLayer(2, 0, 2, -14123239);
                confirmLp = new LinearLayout.LayoutParams(getRealPx(253), getRealPx(80));
                confirmLp.setMargins(0, getRealPx(55), 0, getRealPx(62));
                confirmLp.gravity = Gravity.CENTER;
                s_acceptBtn.setLayoutParams(confirmLp);
                rootLayout.addView(s_acceptBtn);
                // A clickable root consumes touches that land on the panel, so they do not pass
                // through to this FrameLayout behind it.
                setRootLayoutClickable();

                break;
            case 138:
                rootLayout.setBackground(ChatSystemUtils.getLocalDrawable("eea_hc_privacy_dialog_bg1"));

                //title
                titleLayout = createTitleLayout(context);
                s_titleTv = new PoliceWarTextView(context);
                s_titleTv.setGravity(Gravity.CENTER);
                s_titleTv.setTextColor(-790795);
                s_titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(40));
                s_titleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                s_titleTv.setTypeface(Typeface.createFromAsset(com.bravalio.platform.android.Constant.activity.getAssets(), "fonts/hollywood.otf"));
                s_titleTv.setStrokeColor("#563F64");
                s_titleTv.setStrokeWidth(5.0f);
                s_titleTv.setShadowLayer(5, -3, 5, -11124892);
                titleTvLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                titleTvLp.gravity = Gravity.CENTER;
                titleTvLp.setMargins(0, getRealPx(25), 0, getRealPx(30));
                s_titleTv.setLayoutParams(titleTvLp);
                s_titleTv.setPadding(0, 0, 0, 0);
                titleLayout.addView(s_titleTv);
                //content
                createContentTv(context, -10659482, getRealPx(28), "fonts/hollywood.otf");

                //confirm
                s_acceptBtn = new PoliceWarTextView(context);
                s_acceptBtn.setText(XinydUtils.getMessage("accept"));
                s_acceptBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                s_acceptBtn.setTextColor(-329220);
                s_acceptBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(38));
                s_acceptBtn.setGravity(Gravity.CENTER);
                s_acceptBtn.setBackground(ChatSystemUtils.getLocalDrawable("eea_privacy_dialog_continue1"));
                s_acceptBtn.setStrokeColor("#287F19");
                s_acceptBtn.setStrokeWidth(5.0f);
                s_acceptBtn.setShadowLayer(2, 0, 3, -14123239);
                confirmLp = new LinearLayout.LayoutParams(getRealPx(253), getRealPx(80));
                confirmLp.setMargins(0, getRealPx(55), 0, getRealPx(62));
                confirmLp.gravity = Gravity.CENTER;
                s_acceptBtn.setLayoutParams(confirmLp);
                rootLayout.addView(s_acceptBtn);
                setRootLayoutClickable();
                break;
            default:

                // The default look draws its own panel: a light fill, corners rounded by 6 scaled
                // units and a 2 px border.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(0xfff5f6f9);
                drawable.setCornerRadius(getRealPx(6));
                drawable.setStroke(2, 0xffe6e6e6);
                rootLayout.setBackground(drawable);

                //title
                titleLayout = createTitleLayout(context);
                GradientDrawable titleDrawable = new GradientDrawable();
                titleDrawable.setColor(0xffe6e6e6);
                // The radii come in pairs for top-left, top-right, bottom-right and bottom-left.
                // Only the top two corners are rounded, so the title bar follows the panel's
                // rounded top.
                titleDrawable.setCornerRadii(new float[]{getRealPx(6), getRealPx(6), getRealPx(6), getRealPx(6), 0, 0, 0, 0});
                titleDrawable.setStroke(2, 0xffe6e6e6);
                titleLayout.setBackground(titleDrawable);

                titleTv = new TextView(context);
                titleTv.setGravity(Gravity.CENTER);
                titleTv.setTextColor(Color.BLACK);
                titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(36));
                titleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // Capping the title at 800 of the panel's 964 design units makes long titles wrap
                // inside the panel.
                titleTv.setMaxWidth(getRealPx(800));
                titleTvLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                titleTvLp.gravity = Gravity.CENTER;
                titleTvLp.setMargins(0, getRealPx(30), 0, getRealPx(30));
                titleTv.setLayoutParams(titleTvLp);
                titleTv.setPadding(0, 0, 0, 0);
                titleLayout.addView(titleTv);

                //content
                createContentTv(context, Color.BLACK, getRealPx(32), null);


                //confirm
                acceptBtn = new TextView(context);
                acceptBtn.setText(XinydUtils.getMessage("accept"));
                acceptBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                acceptBtn.setTextColor(-1);
                acceptBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(36));
                acceptBtn.setGravity(Gravity.CENTER);
                GradientDrawable gd = new GradientDrawable();//创建drawable
                gd.setColor(0xfffc7701);
                // This corner radius is in dip, unlike the getRealPx values used elsewhere in this
                // view.
                gd.setCornerRadius(XinydUtils.dip2px(context, 5.0f));
                acceptBtn.setBackground(gd);
                confirmLp = new LinearLayout.LayoutParams(getRealPx(426), getRealPx(106));
                confirmLp.setMargins(0, getRealPx(55), 0, getRealPx(62));
                confirmLp.gravity = Gravity.CENTER;
                acceptBtn.setLayoutParams(confirmLp);
                rootLayout.addView(acceptBtn);
                setRootLayoutClickable();
        }
    }


    /**
     * Sets the shared titleLp field and adds the new row to rootLayout at once. Each branch
     * therefore calls it before createContentTv so that the title sits above the body.
     */
    private FrameLayout createTitleLayout(Context context) {
        FrameLayout layout = new FrameLayout(context);
        titleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(titleLp);
        layout.setPadding(0, 0, 0, 0);
        rootLayout.addView(layout);
        return layout;
    }


    /**
     * Sets contentTv and contentTvLp and appends the body to rootLayout. A null assetPath keeps
     * the default typeface; any other path is loaded from Constant.activity's assets.
     */
    private void createContentTv(Context context, int color, float size, String assetPath) {
        contentTv = new TextView(context);
        contentTv.setTextColor(color);
        contentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        contentTv.setGravity(Gravity.START);
        if (assetPath != null) {
            contentTv.setTypeface(Typeface.createFromAsset(com.bravalio.platform.android.Constant.activity.getAssets(), assetPath));
        }
        // setLineHeight is available from API 28. Older versions instead add 15 scaled units of
        // extra spacing with a multiplier of 1.
        if (Build.VERSION.SDK_INT >= 28) {
            contentTv.setLineHeight(getRealPx(48));
        } else {
            contentTv.setLineSpacing(getRealPx(15), 1);
        }
        contentTvLp = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        contentTvLp.setMargins(getRealPx(46), getRealPx(36), getRealPx(46), 0);
        contentTvLp.gravity = Gravity.CENTER;
        contentTv.setLayoutParams(contentTvLp);
        contentTv.setPadding(0, 0, 0, 0);
        rootLayout.addView(contentTv);
    }

    private void setRootLayoutClickable() {
        rootLayout.setClickable(true);
        rootLayout.setFocusable(true);
    }

    /**
     * Converts design units to pixels through XinydUtils.ui2pxMin against Constant.activity, so
     * that activity must be set before this view is built.
     */
    private int getRealPx(int i) {
        return XinydUtils.ui2pxMin(com.bravalio.platform.android.Constant.activity, i);
    }


    private String privacyText, serviceText;


    /**
     * Parses msg as HTML, restyles its links, and returns this so the call can be chained after
     * construction.
     */
    public ConfirmDialogViewNewTwo setMessage(String msg) {
        // Without LinkMovementMethod, the ClickableSpans added by handleLinkStyle would not
        // receive taps.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        Spannable span = (Spannable) Html.fromHtml(msg);
        ConfirmDialogViewNewTwo.handleLinkStyle(span);
        contentTv.setText(span);
        return this;
    }

    /**
     * For each URLSpan, this adds a ClickableSpan over the same range that opens the link's URL
     * through XinydUtils.openBrowser. It also adds an UnderlineSpan that draws the link black and
     * underlined. The URLSpan itself stays, so an anchor covering characters 0 to 7 ends up under
     * three spans. When there are no links, the loop does nothing.
     */
    public static void handleLinkStyle(Spannable span) {
        URLSpan[] urlSpans = span.getSpans(0, span.length(), URLSpan.class);
        for (URLSpan urlSpan : urlSpans) {
            span.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    XinydUtils.openBrowser(urlSpan.getURL());
                }
            }, span.getSpanStart(urlSpan), span.getSpanEnd(urlSpan), 0);
            span.setSpan(new UnderlineSpan() {
                public void updateDrawState(TextPaint tp) {
                    tp.setColor(Color.BLACK);
                    tp.setUnderlineText(true);
                }
            }, span.getSpanStart(urlSpan), span.getSpanEnd(urlSpan), 0);
        }
    }

    /**
     * Fills whichever title and button the constructor created for this gameID, then turns the
     * combined content text into the body.
     */
    public void setSingleLayerPrivacyInfo(SingleLayerPrivacyInfo slInfo) {
        switch (Constant.gameID) {
            case 170:
            case 138:
                s_titleTv.setText(slInfo.title);
                s_acceptBtn.setText(slInfo.button);
                break;
            default:
                titleTv.setText(slInfo.title);
                acceptBtn.setText(slInfo.button);
        }
        String txt = slInfo.privacy_cookie_policy_content;
        SpannableString span = new SpannableString(txt);

        // All three calls receive the same txt and span, so the link marks for the privacy policy,
        // cookie policy and terms of service land on one SpannableString.
        PrivacyPolicyDialog.configTextUrl(slInfo.privacy_policy, txt, span);
        PrivacyPolicyDialog.configTextUrl(slInfo.cookie_policy, txt, span);
        PrivacyPolicyDialog.configTextUrl(slInfo.terms_of_service, txt, span);
        // The movement method is set here as well, because this path does not go through
        // setMessage.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        contentTv.setText(span);
    }

    /**
     * The listener is attached to whichever accept button exists for this gameID.
     */
    public void setOnAcceptClickListener(View.OnClickListener l) {
        switch (Constant.gameID) {
            case 170:
            case 138:
                s_acceptBtn.setOnClickListener(l);
                break;
            default:
                acceptBtn.setOnClickListener(l);
        }
    }


}
