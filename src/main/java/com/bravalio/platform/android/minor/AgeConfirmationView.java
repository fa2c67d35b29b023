/*
 * Shows the birthday input popup. The user picks a date in a DatePickerDialog, which stores it as
 * a millisecond timestamp and switches the confirm button to its active look. Confirm then sends
 * that date, in seconds, to XinydMinorUtils.showWindow as the "age" value of a "birthday" window
 * request. selectTimestamp is shared between the picker callback and the confirm handler. loadData
 * also runs the same ban_time countdown as AgeAuthenticationView, writing it to banText, and
 * requests the next window 3 seconds after the countdown ends.
 */
package com.bravalio.platform.android.minor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.track.BigDataTrack;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import xyd.platform.android.uianalysis.UIAnalysisView;
import xyd.platform.android.uianalysis.widget.CustomRelativeLayout;
import xyd.platform.android.uianalysis.widget.CustomTextView;

/**
 * 年龄输入
 */
public class AgeConfirmationView extends UIAnalysisView {

    private CustomRelativeLayout ageConfirmationView;
    private CustomTextView titleView;
    private CustomTextView contentView;
    private CustomTextView timeView;
    private CustomTextView banText;
    private CustomTextView confirmText;

    /**
     * 0 means no date has been picked yet, and the confirm handler returns early while it stays 0.
     */
    private long selectTimestamp = 0;
    private String banTextStr;

    /**
     * This is the button background whose image changes to index 1 once a date is picked.
     */
    private CustomRelativeLayout confirmBtn;

    private CountDownTimer countDownTimer;

    public AgeConfirmationView(Activity activity, RelativeLayout outParenView, String outUIName) {
        super(activity, outParenView, outUIName);
    }

    @Override
    public void findViewByID() {
        ageConfirmationView = (CustomRelativeLayout)uiAnalysisHelper.getViewByName("ageConfirmation");
        // The empty listener makes the popup root clickable, so taps on its background do not
        // reach the views beneath it.
        ageConfirmationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        titleView = (CustomTextView)uiAnalysisHelper.getViewByName("acTitle");
        contentView = (CustomTextView)uiAnalysisHelper.getViewByName("acContent");
        timeView = (CustomTextView)uiAnalysisHelper.getViewByName("acBirthdyText");
        banText = (CustomTextView)uiAnalysisHelper.getViewByName("acBanText");
        confirmBtn = (CustomRelativeLayout)uiAnalysisHelper.getViewByName("acConfirmBg");
        confirmText = (CustomTextView)uiAnalysisHelper.getViewByName("acConfirmText");
    }

    @Override
    public HashMap<String, View.OnClickListener> initListeners() {
        HashMap<String, View.OnClickListener> listeners = new HashMap<>();
        listeners.put("selectTime", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeSelector();
            }
        });
        listeners.put("confirmAction", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the tapped view blocks repeated confirms, and it is enabled again 1000
                // ms after showWindow. If building the data or calling showWindow throws, the
                // re-enable is never posted and the button stays disabled.
                if (selectTimestamp != 0) {
                    view.setEnabled(false);
                }else {
                    return;
                }

                BigDataTrack.logMinorEvent("fill_birthday_confirm", String.valueOf(selectTimestamp));

                try {
                    JSONObject data = new JSONObject();
                    // The milliseconds are turned into whole seconds. For example, 1000000000000
                    // becomes 1000000000 and is sent as {"age":1000000000} inside input_data.
                    long seconds = selectTimestamp / 1000;
                    data.put("age", seconds);
                    HashMap<String, String> certificationData = new HashMap<>();
                    certificationData.put("windows_type", "birthday");
                    certificationData.put("input_data", data.toString());

                    XinydMinorUtils.showWindow(certificationData);

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> {
                        view.setEnabled(true);
                    }, 1000);
                } catch (Exception ignored) {

                }

            }
        });
        return listeners;

    }

    /**
     * The popup is shown only at the end, after parsing, whether or not parsing threw.
     */
    public void loadData(JSONObject obj) {

        try {
            JSONObject windows = obj.optJSONObject("windows");
            if (windows != null && windows.length() > 0) {
                titleView.setText(windows.optString("title", ""));
                contentView.setText(windows.optString("body", ""));

                JSONArray buttonArray = windows.optJSONArray("button");
                if (buttonArray != null && buttonArray.length() > 0) {
                    JSONObject confirm = buttonArray.getJSONObject(0);
                    if (confirm != null && confirm.length() > 0) {
                        confirmText.setText(confirm.optString("text", ""));
                    }
                }

                // The countdown starts only when "windows" is non-empty and the button lookup did
                // not throw.
                setCountdownView(obj);
                BigDataTrack.logMinorEvent("fill_birthday_show", "");
            }
        } catch (Exception e) {
            BigDataTrack.logMinorEvent("fill_birthday_show", obj.toString());

        }

        showOrHide(true);

    }

    public void showOrHide(boolean flag) {
        if (flag) {
            ageConfirmationView.setVisibility(View.VISIBLE);
        } else {
            ageConfirmationView.setVisibility(View.GONE);
        }
    }

    private void showTimeSelector() {
        // The dialog opens on today's date.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity,
            (datePicker, y, m, d) -> {
                // The picker's month is zero-based, so 1 is added for display. For example,
                // y=2010, m=2, d=5 gives "2010/3/5", with no zero padding.
                String selectedDate = y + "/" + (m + 1) + "/" + d;
                if (timeView != null) {
                    timeView.setText(selectedDate);
                }

                // Calendar.getInstance starts at the current moment, and set(y, m, d) changes only
                // the date fields. The timestamp therefore keeps the current time of day in the
                // default time zone.
                Calendar selectedCalendar = Calendar.getInstance();
                selectedCalendar.set(y, m, d);
                selectTimestamp = selectedCalendar.getTimeInMillis();

                // Index 1 switches the button image and its text colour, stroke and shadow to
                // their second style. Nothing here switches them back.
                if (selectTimestamp != 0) {
                    confirmBtn.changeImageByIndex(1);
                    confirmText.changeTextColorByIndex(1);
                    confirmText.changeStrokeColorByIndex(1);
                    confirmText.changeShadowColorByIndex(1);

                    BigDataTrack.logMinorEvent("fill_birthday_fill", String.valueOf(selectTimestamp));
                }
            }, year, month, day);

        datePickerDialog.show();
    }

    /**
     * Works the same as in AgeAuthenticationView, except that the text goes to banText. Seconds
     * become milliseconds, and a zero or negative value shows ban_text with its placeholders
     * unreplaced.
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
                    // The request for the next window, made with an empty map, is posted on the
                    // main thread 3000 ms after the countdown ends.
                    Handler delayHandler = new Handler(Looper.getMainLooper());
                    delayHandler.postDelayed(() -> {
                        XinydMinorUtils.showWindow(new HashMap<String, String>());
                    }, 3000);
                }
            }.start();
        } else {
            banText.setText(banTextStr);
        }
    }

    /**
     * For example, 3725000 ms is 3725 s, which gives 0 days, 1 hour, 2 minutes and 5 seconds.
     * These fill {X1} to {X4} as "0", "01", "02" and "05".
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

        String str = banTextStr.replace("{X1}", x1String);
        str = str.replace("{X2}", x2String);
        str = str.replace("{X3}", x3String);
        str = str.replace("{X4}", x4String);

        banText.setText(str);
    }

    private void setCountdownView(JSONObject obj) {
        try {
            long ban_time = obj.optLong("ban_time");
            banTextStr = obj.optString("ban_text", "");
            // 实现倒计时逻辑
            setBanTextByBanTime(ban_time);
        } catch (Exception ignore) {

        }

    }

    /**
     * Stops any running timer before a new one replaces it, so two timers never write to banText
     * at once.
     */
    private void destoryCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
