/*
 * Shows a short text in a rounded, padded pill; subclasses pass their own background and text
 * colours to the protected constructor. setContentViewData only replaces the text. showToast also
 * makes the view visible, raises it above its siblings and schedules the hide runnable.
 */
package com.bravalio.platform.android.gmchatnew.ui.chatToastView;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

/**
 * One toast of the customer-service chat (default look; the skins change the colours). As a
 * ToastView slot it only shows the text; showToast also hides it again after 3 s.
 */
public class CSToastSingleView extends LinearLayout implements ToastView {
    private static final long SHOW_TIME = 3000;
    private final TextView textView;
    /**
     * A single runnable instance, so removeCallbacks can cancel an earlier pending hide.
     */
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public CSToastSingleView(Activity activity) {
        this(activity, 0xCC000000, 0xFFFFFFFF);
    }

    protected CSToastSingleView(Activity activity, int bgColor, int textColor) {
        super(activity);
        setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Top margin separates stacked toasts in a vertical parent.
        lp.setMargins(0, ChatSystemUtils.ui2px(10), 0, 0);
        setLayoutParams(lp);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(bgColor);
        bg.setCornerRadius(ChatSystemUtils.ui2px(16));
        setBackground(bg);
        setPadding(ChatSystemUtils.ui2px(40), ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(40), ChatSystemUtils.ui2px(20));

        textView = new TextView(activity);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
        textView.setGravity(Gravity.CENTER);
        addView(textView);
    }

    @Override
    public void setContentViewData(String text) {
        textView.setText(text);
    }

    public void showToast(String text) {
        setContentViewData(text);
        setVisibility(VISIBLE);
        bringToFront();
        // Cancelling first restarts the timer on each call: toasts at 0 s and 2 s hide the view at
        // 5 s, not at 3 s.
        removeCallbacks(hide);
        postDelayed(hide, SHOW_TIME);
    }
}
