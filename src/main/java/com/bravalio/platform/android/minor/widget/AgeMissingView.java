/*
 * Shows the age-missing panel. loadData fills in the title, the notice text with a red-highlighted
 * span and the confirm label, then makes the panel visible. Tapping the birthday field opens a
 * date picker. Its callback writes the chosen date into the text view, stores it as a millisecond
 * timestamp and switches the confirm button image. The confirm action reads that shared timestamp
 * and, once a date has been picked, passes it on with the source key "am" to open the secondary
 * confirmation.
 */
package com.bravalio.platform.android.minor.widget;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.minor.XinydMinorUtils;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

import xyd.platform.android.uianalysis.UIAnalysisView;
import xyd.platform.android.uianalysis.widget.CustomRelativeLayout;
import xyd.platform.android.uianalysis.widget.CustomTextView;

public class AgeMissingView extends UIAnalysisView {
    private CustomRelativeLayout ageMissing;
    private CustomTextView titleView;
    private CustomTextView contentView;
    private CustomTextView timeView;
    private CustomTextView confirmText;
    private CustomRelativeLayout confirmBtn;
    /**
     * Birthday picked in the dialog, in epoch milliseconds. 0 means no date has been chosen yet,
     * which keeps the confirm action inert.
     */
    private long selectTimestamp = 0L;

    /**
     * Instantiates a new Age missing view.
     *
     * @param activity     the activity
     * @param parentWindow the parent window
     * @param keyName      the key name
     */
    public AgeMissingView(Activity activity, RelativeLayout parentWindow, String keyName){
        super(activity, parentWindow, keyName);
    }

    @Override
    public void findViewByID() {
        // Each cast assumes the named layout view has this widget type; a mismatch throws
        // ClassCastException here.
        ageMissing = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("ageMissing");
        titleView = (CustomTextView) uiAnalysisHelper.getViewByName("amTitle");
        contentView = (CustomTextView) uiAnalysisHelper.getViewByName("amContent");
        timeView = (CustomTextView) uiAnalysisHelper.getViewByName("amBirthdyText");
        confirmBtn = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("amConfirmBg");
        confirmText = (CustomTextView) uiAnalysisHelper.getViewByName("amConfirmText");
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
        // Does nothing until a date is chosen. "am" is the source key that MinorAuthenticationView
        // checks to reload this panel underneath the confirmation.
        listeners.put("confimAction", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectTimestamp != 0){
                    XinydMinorUtils.showAgeSecondaryConfirmView("am", selectTimestamp);
                }
            }
        });
        return listeners;
    }

    @Override
    public void showOrHide(boolean isShow) {
        if (isShow){
            ageMissing.setVisibility(View.VISIBLE);
        }else{
            ageMissing.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadData(JSONObject data) {
        titleView.setText("年龄信息缺失");
        // 创建 Spannable 字符串
        SpannableStringBuilder contentStr = new SpannableStringBuilder("尊敬的老大，由于您未在规定时间内填写您的年龄信息，该账号当前已被限制登陆。根据您所在地的相关法规《黑道风云》只限已满18周岁玩家体验。请在下方填写您的生日信息，当您的年龄被检测为已满18周岁后即可正常游戏。");
        // 设置指定范围文字颜色为 #dd2020
        contentStr.setSpan(new ForegroundColorSpan(Color.parseColor("#dd2020")),67,103, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The red span covers character offsets 67 (inclusive) to 103 (exclusive) of the string
        // above, so editing that text means recomputing both offsets.
        contentView.setText(contentStr);
        confirmText.setText("确认");

        // Loading always ends by showing the panel, so callers need no separate showOrHide(true).
        showOrHide(true);

    }

    private void showTimeSelector() {
        // 创建一个Calendar对象，用于设置和获取日期
        Calendar calendar = Calendar.getInstance();
        // The dialog opens on today's date; month is 0-based, as DatePickerDialog expects.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // 创建一个DatePickerDialog对象，用于展示DatePicker组件
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                mActivity, // 使用当前的Activity
                (view, year1, monthOfYear, dayOfMonth) -> {
                    // 当用户选择一个日期后，这个回调方法会被调用
                    String selectedDate = year1 + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
                    if (timeView != null) {
                        timeView.setText(selectedDate);
                    }
                    // Only year, month and day are set, so the time of day comes from getInstance.
                    // Months are 0-based here, which is why the label adds 1: monthOfYear 0 is
                    // shown as "/1/".
                    Calendar selectTime = Calendar.getInstance();
                    selectTime.set(year1, monthOfYear, dayOfMonth);
                    selectTimestamp = selectTime.getTimeInMillis();
                    if (selectTimestamp != 0) {
                        // Switches the confirm button to image index 1 of the custom layout once a
                        // date has been stored.
                        confirmBtn.changeImageByIndex(1);
                    }
                }, year, month, day);
        datePickerDialog.show();
    }
}
