/*
 * Shows an age-verification reminder for a possibly underage account, with a live countdown to the
 * ban plus contact and verify buttons. loadData fills fixed text and calls setBanTextByBanTime
 * with a target in epoch milliseconds, which stores it in banTime and either starts a one-second
 * CountDownTimer feeding updateTimerText into tipView, or writes the banned text at once if the
 * target has passed. showOrHide cancels the timer on hide and rebuilds it from banTime on show, so
 * the remaining time is recomputed from the clock rather than resumed.
 */
package com.bravalio.platform.android.minor.widget;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.minor.XinydMinorUtils;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import xyd.platform.android.uianalysis.UIAnalysisView;
import xyd.platform.android.uianalysis.widget.CustomRelativeLayout;
import xyd.platform.android.uianalysis.widget.CustomTextView;

public class AgeAuthenticationView extends UIAnalysisView {

    private CustomRelativeLayout  ageAuthView;
    private CustomTextView titleView;
    private CustomTextView contentView;
    private CustomTextView tipView;
    private CustomTextView connectText;
    private CustomTextView authText;

    /**
     * Null whenever no countdown is running; destoryCountdown restores that state, and showOrHide
     * relies on it to decide whether a restart is needed.
     */
    private CountDownTimer countDownTimer;

    /**
     * Target ban time in epoch milliseconds from the last setBanTextByBanTime call; it stays 0
     * until loadData runs, which keeps showOrHide from starting a countdown.
     */
    private long banTime;

    public AgeAuthenticationView(Activity activity, RelativeLayout rl_ui, String viewKey) {
        super(activity, rl_ui, viewKey);
    }

    @Override
    public void findViewByID() {

        ageAuthView = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("ageAuthentication");

        titleView = (CustomTextView) uiAnalysisHelper.getViewByName("aaTitle");
        contentView = (CustomTextView) uiAnalysisHelper.getViewByName("aaContent");
        tipView = (CustomTextView) uiAnalysisHelper.getViewByName("aaTipText");
        connectText = (CustomTextView) uiAnalysisHelper.getViewByName("aaConnectText");
        authText = (CustomTextView) uiAnalysisHelper.getViewByName("aaAuthText");
    }

    @Override
    public HashMap<String, View.OnClickListener> initListeners() {
        HashMap<String, View.OnClickListener> listeners = new HashMap<>();
        listeners.put("connectAction", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XinydMinorUtils.showGMView();
            }
        });

        listeners.put("authAction", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XinydMinorUtils.ageAuthByUrl("http://203.0.113.57:3001/views/chat");
            }
        });

        return listeners;
    }

    @Override
    public void loadData(JSONObject jsonObject) {

        titleView.setText("年龄认证提醒");

        contentView.setText("尊敬的老大，由于检测到您可能为未成年人，根据您所在地区相关法规《黑道风云》只限已满18周岁玩家体验。请在规定时间内点击下方“立即认证”按钮进行年龄认证且结果为已满18周岁即可正常游戏，逾期未验证此账号将被封禁。为了确保您的账号能继续游戏，请您尽快完成认证！");

        connectText.setText("联系我们");
        authText.setText("立即认证");

        setBanTextByBanTime(1754114753000l);

        // By now the timer already exists if the target is in the future, so this call does not
        // start a second one; if the target has passed, showOrHide calls setBanTextByBanTime
        // again, which only rewrites the banned text.
        showOrHide(true);
    }

    @Override
    public void showOrHide(boolean visible) {
        if (visible) {
            ageAuthView.setVisibility(View.VISIBLE);
            if (countDownTimer == null && banTime > 0) {
                setBanTextByBanTime(banTime);
            }
        } else {
            ageAuthView.setVisibility(View.GONE);
            destoryCountdown();
        }
    }

    private void setBanTextByBanTime(long targetTime) {
        banTime = targetTime;
        long currentTime = System.currentTimeMillis();
        long remainingTime = targetTime - currentTime;
        if (remainingTime > 0) {

            // Cancelling first keeps an older timer from also writing to tipView.
            destoryCountdown();

            countDownTimer = new CountDownTimer(remainingTime, 1000) {
                @Override
                public void onTick(long millUntilFinished) {
                    updateTimerText(millUntilFinished);
                }

                @Override
                public void onFinish() {
                    tipView.setText("该账号已封禁");
                }
            };

            countDownTimer.start();
        } else {
            tipView.setText("该账号已封禁");
        }
    }

    private void updateTimerText(long millUntilFinished) {
        // Integer division drops the sub-second part; for example 90061000 ms gives 90061 s, split
        // into 1 day, 1 hour, 1 minute and 1 second and shown as "01天 01:01:01".
        long totalSeconds = millUntilFinished / 1000;
        long days = totalSeconds / (24 * 3600);
        long hours = (totalSeconds % (24 * 3600)) / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        String timeFormat = String.format(Locale.getDefault(), "%02d天 %02d:%02d:%02d", days, hours, minutes, seconds);

        tipView.setText(timeFormat + " 后将封禁账号");
    }

    private void destoryCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
