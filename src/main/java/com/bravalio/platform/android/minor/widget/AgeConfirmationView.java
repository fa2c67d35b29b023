/*
 * Shows a prompt asking a possibly underage player to enter a birthday before a deadline, with a
 * countdown to the ban. The 'selectTime' action opens a date picker that stores the chosen date in
 * selectTimestamp and switches the confirm button image, and 'confimAction' forwards that
 * timestamp to a secondary confirmation view only after a date is picked. The countdown works like
 * the reminder panel's: setBanTextByBanTime stores banTargetTime and starts a one-second timer
 * feeding updateTimerText, and showOrHide cancels it on hide and rebuilds it from banTargetTime on
 * show.
 */
package com.bravalio.platform.android.minor.widget;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.minor.XinydMinorUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import xyd.platform.android.uianalysis.UIAnalysisView;
import xyd.platform.android.uianalysis.widget.CustomRelativeLayout;
import xyd.platform.android.uianalysis.widget.CustomTextView;

public class AgeConfirmationView extends UIAnalysisView {

    private CustomRelativeLayout  ageConfirmationView;
    private CustomTextView titleView;
    private CustomTextView contentView;
    private CustomTextView timeView, confirmText;
    private CustomTextView banText;
    private CustomRelativeLayout confirmBtn;

    private CountDownTimer countDownTimer;

    /**
     * Deadline in epoch milliseconds; it stays 0 until loadData sets it, which keeps showOrHide
     * from starting a countdown.
     */
    private long banTargetTime = 0;

    /**
     * Epoch milliseconds of the picked birthday; 0 means no date has been picked yet, and it
     * blocks the confirm action.
     */
    private long selectTimestamp = 0;

    public AgeConfirmationView(Activity activity, RelativeLayout rl_ui, String viewKey) {
        super(activity, rl_ui, viewKey);
    }

    @Override
    public void findViewByID() {
        // All fields bound in this method must be set before loadData or showOrHide, which use
        // them without null checks.
        ageConfirmationView = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("ageConfirmation");

        // Consume clicks so they do not reach views underneath
        ageConfirmationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        titleView = (CustomTextView) uiAnalysisHelper.getViewByName("acTitle");
        contentView = (CustomTextView) uiAnalysisHelper.getViewByName("acContent");
        timeView = (CustomTextView) uiAnalysisHelper.getViewByName("acBirthdyText");
        banText = (CustomTextView) uiAnalysisHelper.getViewByName("acBanText");
        confirmBtn = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("acConfirmBg");
        confirmText =(CustomTextView) uiAnalysisHelper.getViewByName("acConfirmText");
    }

    @Override
    public HashMap<String, View.OnClickListener> initListeners() {
        HashMap<String, View.OnClickListener> listeners = new HashMap<>();
        listeners.put("selectTime", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeSelector();
            }
        });

        listeners.put("confimAction", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before a date is chosen are ignored, since selectTimestamp still
                // holds its initial 0.
                if (selectTimestamp != 0) {
                    XinydMinorUtils.showAgeSecondaryConfirmView("ac", selectTimestamp);
                }
            }
        });

        return listeners;
    }

    @Override
    public void loadData(JSONObject jsonObject) {

        titleView.setText("温馨提示");

        contentView.setText("检测到你可能为未成年人，根据相关法规本内容仅支持已满18周岁的成年人体验，为了您更好的游戏体验，请于规定时间内在下方填写您的年龄信息，逾期未填写账号将被封禁，您的生日信息将只被用于年龄认证，请您尽快填写!");

        setBanTextByBanTime(1754126033000l);
        confirmText.setText("确认");

        showOrHide(true);
    }

    private void setBanTextByBanTime(long targetTime) {
        banTargetTime = targetTime;
        long currentTime = System.currentTimeMillis();
        long remainingTime = targetTime - currentTime;
        // Unlike the reminder panel, a deadline that has already passed leaves banText unchanged;
        // showOrHide then calls this again on every show, and each call does nothing.
        if (remainingTime > 0) {
            destoryCountdown();

            countDownTimer = new CountDownTimer(remainingTime, 1000) {
                @Override
                public void onTick(long millUntilFinished) {
                    updateTimerText(millUntilFinished);
                }

                @Override
                public void onFinish() {

                }
            };

            countDownTimer.start();
        }
    }

    private void updateTimerText(long millUntilFinished) {
        long totalSeconds = millUntilFinished / 1000;
        long days = totalSeconds / (24 * 3600);
        long hours = (totalSeconds % (24 * 3600)) / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        String timeFormat = String.format(Locale.getDefault(), "%02d天 %02d:%02d:%02d", days, hours, minutes, seconds);

        banText.setText(timeFormat + " 后被封禁");
    }

    @Override
    public void showOrHide(boolean visible) {
        if (visible) {
            ageConfirmationView.setVisibility(View.VISIBLE);
            if (countDownTimer == null && banTargetTime > 0) {
                setBanTextByBanTime(banTargetTime);
            }
        } else {
            ageConfirmationView.setVisibility(View.GONE);
            destoryCountdown();
        }
    }

    private void showTimeSelector() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar months are 0-based, and the picker takes them the same way, so it opens on
        // today's date with the month passed unchanged.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(mActivity,
                (view, year1, month1, day1) -> {
                    // The callback month is also 0-based, so year1 = 2000, month1 = 2 and day1 = 5
                    // is shown as "2000/3/5".
                    String selectedDate = year1 + "/" + (month1 + 1) + "/" + day1;
                    if (timeView != null) {
                        timeView.setText(selectedDate);
                    }

                    Calendar cal = Calendar.getInstance();
                    // set changes only the year, month and day, so the timestamp keeps the current
                    // hour, minute, second and millisecond from getInstance.
                    cal.set(year1, month1, day1);
                    selectTimestamp = cal.getTimeInMillis();

                    // Switching confirmBtn to image index 1 happens only after a timestamp is
                    // stored, matching the guard in the 'confimAction' handler.
                    if (selectTimestamp != 0) {
                        confirmBtn.changeImageByIndex(1);
                    }
                },
                year,
                month,
                day
        );

        dialog.show();

    }

    private void destoryCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
