/*
 * Shows a window that asks for a birth date, fills its texts from server JSON and lets the user
 * pick a date in a DatePickerDialog. The picked date is held as a millisecond timestamp in
 * selectTimestamp. It is also shown as year/month/day and turns the confirm button's background to
 * its active image. Confirming sends that value in seconds to XinydMinorUtils.showWindow with
 * windows_type delay_birthday, and does nothing while no date has been picked.
 */
package com.bravalio.platform.android.minor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.track.BigDataTrack;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import xyd.platform.android.uianalysis.UIAnalysisView;
import xyd.platform.android.uianalysis.widget.CustomRelativeLayout;
import xyd.platform.android.uianalysis.widget.CustomTextView;

public class AgeMissingView extends UIAnalysisView {
    private CustomRelativeLayout ageMissing;
    // 标题文本框
    private CustomTextView titleView;
    // 内容文本框
    private CustomTextView contentView;
    // 时间选择文本框
    private CustomTextView timeView;
    // 时间戳 单位：毫秒
    private long selectTimestamp = 0;

    private CustomRelativeLayout confirmBtn;
    private CustomTextView confirmText;
    public AgeMissingView(Activity activity, RelativeLayout rootLayout, String josnAssetsFilename) {
        super(activity, rootLayout, josnAssetsFilename);
    }

    @Override
    public void findViewByID() {
        ageMissing = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("ageMissing");
        // 拦截点击，防止穿透到下层视图
        ageMissing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        titleView = (CustomTextView) uiAnalysisHelper.getViewByName("amTitle");
        contentView = (CustomTextView) uiAnalysisHelper.getViewByName("amContent");
        timeView = (CustomTextView) uiAnalysisHelper.getViewByName("amBirthdyText");

        confirmBtn = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("amConfirmBg");
        confirmText = (CustomTextView) uiAnalysisHelper.getViewByName("amConfirmText");
    }

    @Override
    public HashMap<String, View.OnClickListener> initListeners() {
        HashMap<String, View.OnClickListener> listeners = new HashMap<String, View.OnClickListener>();
        // The picker can be opened any number of times, and each pick overwrites the previous
        // timestamp.
        listeners.put("selectTime", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeSelector();
            }
        });
        listeners.put("confirmAction", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 means no date has been picked yet; only the picker callback changes it.
                if(selectTimestamp == 0){
                    return;
                }
                // Blocks repeated taps for 1000 ms, then re-enables the view on the main thread.
                v.setEnabled(false);
                BigDataTrack.logMinorEvent("delay_birthday_confirm",""+selectTimestamp);
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Sent as whole seconds by integer division, e.g. 1234567890123 ms becomes
                    // 1234567890.
                    jsonObject.put("age", (selectTimestamp/1000));
                    HashMap<String, String> data = new HashMap<>();
                    data.put("windows_type", "delay_birthday");
                    data.put("input_data", jsonObject.toString());
                    XinydMinorUtils.showWindow(data);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> v.setEnabled(true), 1000);
                } catch (Exception e) {
                }
            }
        });
        return listeners;
    }

    public void loadData(JSONObject jsonObj){
        try{
            JSONObject windows = jsonObj.optJSONObject("windows");
            if(windows != null && windows.length()>0){
                titleView.setText(windows.optString("title",""));
                String contentStr = windows.optString("body","");
                String highLightText = windows.optString("red_body","");
                SpannableStringBuilder spannableString = new SpannableStringBuilder(contentStr);
                // 查找需要高亮的文本的位置
                int startPos = contentStr.indexOf(highLightText);
                int endPos = startPos+highLightText.length();
                //设置需要高亮显示的文本颜色
                if(startPos >=0){
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#dd2020")), startPos, endPos,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                contentView.setText(spannableString);
                JSONArray buttons = windows.optJSONArray("button");
                if(buttons != null && buttons.length()>0){
                    // A first entry that is not an object throws here. The catch then logs the
                    // show event with the whole input, and the window is still shown.
                    JSONObject confirmButton = buttons.getJSONObject(0);
                    if(confirmButton != null && confirmButton.length()>0) {
                        confirmText.setText(confirmButton.optString("text", ""));
                    }
                }
                BigDataTrack.logMinorEvent("delay_birthday_show","");
            }
        }catch(Exception e){
            BigDataTrack.logMinorEvent("delay_birthday_show",jsonObj.toString());
        }
        // Shown whether or not parsing succeeded.
        showOrHide(true);
    }
    public void showOrHide(boolean show){
        if(show){
            ageMissing.setVisibility(View.VISIBLE);
        }else{
            ageMissing.setVisibility(View.GONE);
        }
    }
    private void showTimeSelector() {
        // The dialog opens on today's date in the device's default time zone.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(mActivity, (view, selectedYear, selectedMonth, selectedDay)->{
            // DatePickerDialog months are zero-based, so +1 is needed for display: picking March
            // gives selectedMonth 2, shown as 3.
            String selectedDate = selectedYear + "/" + (selectedMonth + 1) + "/" + selectedDay;
            if (timeView != null) {
                timeView.setText(selectedDate);
            }
            Calendar selectedCalendar = Calendar.getInstance();
            // set(year, month, day) changes only the date fields. Hour, minute, second and
            // millisecond keep the values of the moment the date was picked, so the timestamp is
            // the chosen day at the current time of day.
            selectedCalendar.set(selectedYear, selectedMonth, selectedDay);
            selectTimestamp = selectedCalendar.getTimeInMillis();
            // Only the background image switches to index 1 here; unlike the email windows, the
            // text colours are not changed and nothing resets them to index 0.
            if(selectTimestamp != 0){
                confirmBtn.changeImageByIndex(1);
                BigDataTrack.logMinorEvent("delay_birthday_fill",""+selectTimestamp);
            }
        }, year, month, day).
                show();
    }
}
