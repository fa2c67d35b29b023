/*
 * Shows a second-step confirmation panel with fixed notice texts and a confirm label that counts
 * down from 5. Making the panel visible starts a 5-second CountDownTimer, which rewrites the label
 * each second and, when it finishes, restores the plain label and switches the button image.
 * Hiding the panel cancels the timer and drops it. The only registered action, back, hides the
 * panel and so also stops the countdown.
 */
package com.bravalio.platform.android.minor.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;

import org.json.JSONObject;

import xyd.platform.android.uianalysis.UIAnalysisView;
import xyd.platform.android.uianalysis.widget.CustomRelativeLayout;
import xyd.platform.android.uianalysis.widget.CustomTextView;

public class AgeSecondaryComfirmationView extends UIAnalysisView {
    /**
     * Set only while the panel is shown; it is null again after destoryCountdown.
     */
    private CountDownTimer countDownTimer;
    private CustomTextView title;
    private CustomTextView content;
    private CustomTextView tip;
    private CustomTextView backText;
    private CustomTextView confirmText;
    private CustomRelativeLayout confirmBtn;
    private CustomRelativeLayout ageSecondaryComfirmationView;

    /**
     * Instantiates a new Age secondary comfirmation view.
     *
     * @param activity     the activity
     * @param parentWindow the parent window
     * @param keyName      the key name
     */
    public AgeSecondaryComfirmationView(Activity activity, RelativeLayout parentWindow, String keyName){
        super(activity, parentWindow, keyName);
    }

    @Override
    public void findViewByID() {
        ageSecondaryComfirmationView = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("ageSecondaryConfirmation");
        // The empty listener makes the panel consume taps, so they do not fall through to the
        // overlay behind it, whose click handler would close the whole window.
        ageSecondaryComfirmationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //截断点击事件
            }
        });
        title = (CustomTextView) uiAnalysisHelper.getViewByName("ascTitle");
        content = (CustomTextView) uiAnalysisHelper.getViewByName("ascContent");
        tip= (CustomTextView) uiAnalysisHelper.getViewByName("ascTipText");
        backText = (CustomTextView) uiAnalysisHelper.getViewByName("ascBackText");
        confirmBtn = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("ascConfirmBg");
        confirmText = (CustomTextView) uiAnalysisHelper.getViewByName("ascConfirmText");
    }

    @Override
    public HashMap<String, View.OnClickListener> initListeners() {
        HashMap<String, View.OnClickListener> listeners = new HashMap<>();
        listeners.put("backAction", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOrHide(false);
            }
        });
        return listeners;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void loadData(JSONObject data) {
        title.setText("未成年人保护");
        content.setText("《黑道风云》仅限提供给18周岁及以上的成年人体验，根据您所填写的年龄信息您当前未满18周岁，此账号将被封禁，再通过年龄认证并确定您已满18周岁后可正常登录。请确认您填写了正确的生日信息。");
        tip.setText("请确认您选择的年龄信息无误。");
        backText.setText("返回");
        // Matches the first countdown value, so the label is right before the first tick arrives.
        confirmText.setText("确认(5)");
        showOrHide(true);
    }

    @Override
    public void showOrHide(boolean isShow) {
        if (isShow){
            ageSecondaryComfirmationView.setVisibility(View.VISIBLE);
            // Starting the timer here ties the countdown to visibility, so every loadData restarts
            // it from 5.
            startCountdown();
        }else{
            ageSecondaryComfirmationView.setVisibility(View.GONE);
            destoryCountdown();
        }
    }


    private void startCountdown() {
        // Resets the button to image index 0, so a restarted countdown always begins from the same
        // look.
        confirmBtn.changeImageByIndex(0);
        // 创建倒计时器，总时间为5000毫秒（5秒），每隔1000毫秒（1秒）回调一次
        countDownTimer = new CountDownTimer(5000L, 1000L) {

            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // 每次回调更新显示的剩余时间
                int time = (int) (millisUntilFinished / 1000);
                // Integer division truncates: 4,990 ms left shows 4, and 1,500 ms shows 1.
                confirmText.setText("确认(" + time + ")");
            }

            @Override
            public void onFinish() {
                // 倒计时结束后的操作
                confirmText.setText("确认");
                // The button reaches image index 1 only after the full 5 seconds have run.
                confirmBtn.changeImageByIndex(1);
            }
        };
        // 开始倒计时
        countDownTimer.start();
    }

    private void destoryCountdown(){
        if (countDownTimer != null){
            // Clearing the reference makes a repeated hide a no-op.
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
