/*
 * Shows the age-authentication prompt: a title, a body, a contact button, an auth button that
 * opens a jump_link, and a tip line that counts down. loadData fills the texts, stores the link
 * and then starts a countdown from ban_time seconds. Each tick rewrites the {X1} to {X4}
 * placeholders of ban_text with the days, hours, minutes and seconds left. When the countdown
 * ends, the code waits 3 seconds and asks XinydMinorUtils.showWindow for the next window with an
 * empty map. findViewByID must run before loadData.
 */
package com.bravalio.platform.android.minor;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.track.BigDataTrack;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import xyd.platform.android.uianalysis.UIAnalysisView;
import xyd.platform.android.uianalysis.widget.CustomRelativeLayout;
import xyd.platform.android.uianalysis.widget.CustomTextView;

/**
 * 年龄认证
 */
public class AgeAuthenticationView extends UIAnalysisView {

    private CustomRelativeLayout ageAuthView;
    private CustomTextView titleView;
    private CustomTextView contentView;
    private CustomTextView tipView;
    private CustomTextView connectText;
    private CustomTextView authText;

    private String authUrl;
    private String banTextStr;
    /**
     * Holds the running timer, so a later positive ban_time can cancel it before a new one starts.
     */
    private CountDownTimer countDownTimer;

    public AgeAuthenticationView(Activity context, RelativeLayout outParentView, String outUIName) {
        super(context, outParentView, outUIName);
    }

    @Override
    public void findViewByID() {
        ageAuthView = (CustomRelativeLayout)uiAnalysisHelper.getViewByName("ageAuthentication");
        // The empty listener makes the popup root clickable, so taps on its background are
        // consumed here and do not reach the views beneath it.
        ageAuthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        titleView = (CustomTextView)uiAnalysisHelper.getViewByName("aaTitle");
        contentView = (CustomTextView)uiAnalysisHelper.getViewByName("aaContent");
        tipView = (CustomTextView)uiAnalysisHelper.getViewByName("aaTipText");
        connectText = (CustomTextView)uiAnalysisHelper.getViewByName("aaConnectText");
        authText = (CustomTextView)uiAnalysisHelper.getViewByName("aaAuthText");
    }

    @Override
    public HashMap<String, View.OnClickListener> initListeners() {
        HashMap<String, View.OnClickListener> listeners = new HashMap<>();
        listeners.put("connectAction", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BigDataTrack.logMinorEvent("verify_contact", "");
                XinydMinorUtils.showGMView();
            }
        });
        listeners.put("authAction", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until loadData has stored a non-empty jump_link. This also
                // covers the case where authUrl is still null.
                if (authUrl != null && !authUrl.isEmpty()) {
                    BigDataTrack.logMinorEvent("verify_go", "");
                    XinydMinorUtils.ageAuthByUrl(authUrl);
                }
            }
        });
        return listeners;
    }

    public void loadData(JSONObject obj) {
        try {
            JSONObject windows = obj.optJSONObject("windows");
            if (windows != null && windows.length() > 0) {
                titleView.setText(windows.optString("title", ""));
                contentView.setText(windows.optString("body", ""));

                JSONArray buttonArray = windows.optJSONArray("button");
                if (buttonArray != null && buttonArray.length() > 0) {
                    JSONObject connect = buttonArray.getJSONObject(0);
                    if (connect != null && connect.length() > 0) {
                        connectText.setText(connect.optString("text", ""));
                    }
                    // A single-entry button array makes index 1 throw. The catch block then skips
                    // setCountdownView and logs verify_show with the raw JSON.
                    JSONObject auth = buttonArray.getJSONObject(1);
                    if (auth != null && auth.length() > 0) {
                        authText.setText(auth.optString("text", ""));
                        authUrl = auth.optString("jump_link", "");
                    }
                }

                // The countdown starts only when "windows" is non-empty and both button lookups
                // succeed, because any exception before this line skips it.
                setCountdownView(obj);
                BigDataTrack.logMinorEvent("verify_show", "");
            }
        }  catch (Exception e) {
            BigDataTrack.logMinorEvent("verify_show", obj.toString());
        }
        showOrHide(true);
    }

    private void setCountdownView(JSONObject obj) {
        try {
            // optLong returns 0 when ban_time is missing or not a number. A value of 0 takes the
            // static-text path in setBanTextByBanTime.
            long ban_time = obj.optLong("ban_time");
            banTextStr = obj.optString("ban_text", "");
            // 实现倒计时逻辑
            setBanTextByBanTime(ban_time);
        } catch (Exception ignore) {

        }

    }

    public void showOrHide(boolean flag) {
        if (flag) {
            ageAuthView.setVisibility(View.VISIBLE);
        } else {
            ageAuthView.setVisibility(View.GONE);
        }
    }

    /**
     * ban_time is in seconds and is turned into milliseconds, with one tick each second. For
     * example, ban_time 90 gives a 90000 ms timer with about 90 ticks. A zero or negative value
     * shows ban_text as it is, with its placeholders unreplaced.
     */
    private void setBanTextByBanTime(long banTime) {
        long m = banTime * 1000;
        if (m > 0) {
            destoryCountdown();
            countDownTimer = new CountDownTimer(m, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // 更新倒计时文本
                    updateTimerText(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    // The follow-up request is posted on the main thread 3000 ms after the
                    // countdown finishes.
                    Handler delayHandler = new Handler(Looper.getMainLooper());
                    delayHandler.postDelayed(() -> {
                        XinydMinorUtils.showWindow(new HashMap<String, String>());
                    }, 3000);
                }
            }.start();
        } else {
            tipView.setText(banTextStr);
        }
    }

    /**
     * Splits the time left into whole days, hours, minutes and seconds. For example, 90061000 ms
     * is 90061 s, which gives 1 day, a remainder of 3661, then 1 hour, 1 minute and 1 second,
     * shown as "1", "01", "01" and "01". Days use "%01d", so they have no leading zero and may
     * take any number of digits. Hours, minutes and seconds are padded to two digits.
     */
    private void updateTimerText(long millisUntilFinished) {
        long seconds = millisUntilFinished / 1000;
        long days = seconds / (24 * 3600);
        seconds = seconds % (24 * 3600);
        long hours = seconds / 3600;
        seconds = seconds % 3600;
        long minutes = seconds / 60;
        seconds = seconds % 60;

        String x1String = String.format(Locale.getDefault(), "%01d", days);
        String x2String = String.format(Locale.getDefault(), "%02d", hours);
        String x3String = String.format(Locale.getDefault(), "%02d", minutes);
        String x4String = String.format(Locale.getDefault(), "%02d", seconds);

        // String.replace swaps every occurrence of each placeholder. The text is rebuilt from
        // banTextStr on each tick, so earlier values never build up.
        String str = banTextStr.replace("{X1}", x1String);
        str = str.replace("{X2}", x2String);
        str = str.replace("{X3}", x3String);
        str = str.replace("{X4}", x4String);

        tipView.setText(str);
    }

    /**
     * Cancels the current timer and clears the reference, so it makes no further tick or finish
     * callbacks.
     */
    private void destoryCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

}
