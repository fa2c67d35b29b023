/*
 * Shows a second confirmation for an email address already entered, with a back action and a
 * confirm action. The confirm button stays locked during a five-second countdown. loadData stores
 * the address, fills the texts, colours one phrase of the body red and builds the countdown
 * runnable. showOrHide(true) then starts that runnable on the main-thread handler, and
 * showOrHide(false) cancels it. The runnable and the confirm listener share canClick, so confirm
 * does nothing until the countdown has finished. The confirmed address goes to
 * XinydMinorUtils.showWindow with windows_type email_double_check.
 */
package com.bravalio.platform.android.minor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.track.BigDataTrack;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import xyd.platform.android.uianalysis.UIAnalysisView;
import xyd.platform.android.uianalysis.widget.CustomRelativeLayout;
import xyd.platform.android.uianalysis.widget.CustomTextView;

/**
 * 收集邮箱二次确认窗口
 */
public class AgeMailSecondaryConfirmView extends UIAnalysisView {
    // 邮箱二次确认根视图
    private CustomRelativeLayout ageMailSecondaryConfirmView;
    // 标题视图
    private CustomTextView title;
    // 内容文本
    private CustomTextView contentView;
    // 提示文本
    private CustomTextView tip;
    // 返回修改文本
    private CustomTextView backText;
    // 确定按钮背景
    private CustomRelativeLayout confirmBtn;
    // 确定按钮文本
    private CustomTextView confirmText;

    // 用户输入的邮箱地址
    private String inputEmail;
    // 确定文本
    private String origConfirmText = "";
    // 用于实现倒计时的 Handler 和 Runnable
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Built by loadCountdownData and posted by startCountdown; it stays null until loadData has
     * reached the windows block.
     */
    private Runnable countDownTimer;
    /**
     * Seconds still to show in the label: -1 before any countdown, set to 5 on start and to 0 on
     * cancel.
     */
    private int remainingSeconds = -1;
    // 是否可点击
    private boolean canClick = false;

    public AgeMailSecondaryConfirmView(Activity activity, RelativeLayout rootLayout, String josnAssetsFilename) {
        super(activity, rootLayout, josnAssetsFilename);
    }
    @Override
    public void findViewByID() {
        ageMailSecondaryConfirmView = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("ageMailSecondaryConfirmation");
        // 拦截点击，防止穿透到下层视图
        ageMailSecondaryConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        title = (CustomTextView) uiAnalysisHelper.getViewByName("amscTitle");
        contentView = (CustomTextView) uiAnalysisHelper.getViewByName("amscContent");
        tip = (CustomTextView) uiAnalysisHelper.getViewByName("amscTipText");
        backText = (CustomTextView) uiAnalysisHelper.getViewByName("amscBackText");

        confirmBtn = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("amscConfirmBg");
        confirmText = (CustomTextView) uiAnalysisHelper.getViewByName("amscConfirmText");
    }

    @Override
    public HashMap<String, View.OnClickListener> initListeners() {
        HashMap<String, View.OnClickListener> listeners = new HashMap<String, View.OnClickListener>();
        // 返回修改按钮点击事件
        listeners.put("backAction", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BigDataTrack.logMinorEvent("collect_double_check_return","");
                // Returning hides the window, which also stops a running countdown.
                showOrHide(false);
            }
        });
        // 确定提交按钮点击事件
        listeners.put("confirmAction", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // inputEmail is an empty string when the input JSON had no email field, so nothing
                // is sent in that case.
                if(inputEmail.isEmpty()){
                    return;
                }
                // Stays false until the countdown reaches zero, and loadCountdownData resets it on
                // every load.
                if(!canClick){
                    return;
                }
                // Uses the same one-second lock as the first email window: the view is disabled
                // and re-enabled 1000 ms later to absorb repeated taps.
                v.setEnabled(false);
                BigDataTrack.logMinorEvent("collect_double_check_confirm","");
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("email", inputEmail);
                    HashMap<String, String> data = new HashMap<>();
                    data.put("windows_type", "email_double_check");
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
            // Read from the top level of the input, outside "windows", so it is kept even when the
            // window texts are missing.
            inputEmail = jsonObj.optString("email","");
            JSONObject windows = jsonObj.optJSONObject("windows");
            if(windows != null && windows.length()>0){
                title.setText(windows.optString("title",""));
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
                tip.setText(windows.optString("tip_text",""));
                JSONArray buttons = windows.optJSONArray("button");
                if(buttons != null && buttons.length()>0){
                    // Button 0 labels the back action. getJSONObject throws if that entry is not
                    // an object, which skips the rest of the block, including loadCountdownData,
                    // and lands in the catch.
                    JSONObject backButton = buttons.getJSONObject(0);
                    if(backButton != null && backButton.length()>0) {
                        backText.setText(backButton.optString("text", ""));
                    }
                    // Button 1 is read with optJSONObject, so a missing second entry leaves
                    // origConfirmText at its earlier value instead of throwing.
                    JSONObject confirmButton = buttons.optJSONObject(1);
                    if(confirmButton != null && confirmButton.length()>0) {
                        origConfirmText = confirmButton.optString("text", "");
                    }
                }
                // Must run before showOrHide(true) below, because startCountdown posts the
                // runnable created here.
                loadCountdownData();
                BigDataTrack.logMinorEvent("collect_double_check_show","");
            }
        }catch(Exception e){
            BigDataTrack.logMinorEvent("collect_double_check_show",jsonObj.toString());
        }
        showOrHide(true);
    }
    public void showOrHide(boolean show){
        if(show){
            ageMailSecondaryConfirmView.setVisibility(View.VISIBLE);
            // Each show restarts the count at 5 seconds.
            startCountdown();
        }else{
            ageMailSecondaryConfirmView.setVisibility(View.GONE);
            cancelCountdown();
        }
    }
    // 加载倒计时数据
    private void loadCountdownData(){
        // Index 0 styles the button as locked while the count runs. At the end the runnable
        // switches the background, text colour and stroke colour to index 1; shadow colour is set
        // only here.
        confirmBtn.changeImageByIndex(0);
        confirmText.changeTextColorByIndex(0);
        confirmText.changeStrokeColorByIndex(0);
        confirmText.changeShadowColorByIndex(0);
        canClick = false;
        // 初始化倒计时任务
        countDownTimer = new Runnable() {
            @Override
            public void run() {
                // Trace from startCountdown: the label reads (5), (4), (3), (2), (1), one second
                // apart, with each run decrementing the count and reposting itself. The run that
                // finds 0 restores the plain label and unlocks confirm, about five seconds after
                // showing.
                if (remainingSeconds > 0) {
                    // 更新剩余时间文本框
                    confirmText.setText(origConfirmText + "(" + remainingSeconds + ")");
                    remainingSeconds--;
                    handler.postDelayed(this, 1000);
                } else {
                    confirmText.setText(origConfirmText);
                    // 倒计时结束
                    confirmBtn.changeImageByIndex(1);
                    confirmText.changeTextColorByIndex(1);
                    confirmText.changeStrokeColorByIndex(1);
                    canClick = true;
                }
            }
        };
    }
    // 启动倒计时
    private void startCountdown() {
        remainingSeconds = 5; // 倒计时设置为5秒
        handler.post(countDownTimer);
    }
    // 取消倒计时
    private void cancelCountdown() {
        if (countDownTimer != null) {
            // Removes the pending tick so the label stops counting. canClick is left unchanged, so
            // a window hidden mid-count stays locked until it is loaded again.
            handler.removeCallbacks(countDownTimer);
            remainingSeconds = 0;
        }
    }
}
