/*
 * Shows a panel that asks the player to confirm a chosen birthday, with texts and the birthday
 * timestamp taken from a server payload. `loadData` fills the labels and builds the countdown
 * `Runnable`, then makes the panel visible, which starts a five-second countdown on the
 * main-thread handler. The confirm button keeps its dim style and ignores taps until the countdown
 * ends and switches it to its active style. Confirm sends the timestamp back as a
 * "birthday_double_check" request through `XinydMinorUtils.showWindow`, while back hides the panel
 * and sets whether the outer window may be dismissed. `loadCountdownData` has to run before
 * `showOrHide(true)`, because `startCountdown` posts `countDownTimer`.
 */
package com.bravalio.platform.android.minor;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.track.BigDataTrack;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import xyd.platform.android.uianalysis.UIAnalysisView;
import xyd.platform.android.uianalysis.widget.CustomRelativeLayout;
import xyd.platform.android.uianalysis.widget.CustomTextView;

public class AgeSecondaryComfirmationView extends UIAnalysisView {

    private CustomRelativeLayout ageSecondaryComfirmationView;
    private CustomTextView title;
    private CustomTextView content;
    private CustomTextView tip;
    private CustomTextView backText;
    private CustomRelativeLayout confirmBtn;
    private CustomTextView confirmText;

    private String from;
    /**
     * Birthday timestamp from the payload's "age" key; 0 means none was given and keeps confirm
     * from doing anything.
     */
    private long selectTimestamp;
    /**
     * Bound to the main looper, so every countdown tick and label change runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable countDownTimer;
    /**
     * Seconds still to show on the confirm label; `startCountdown` sets it to 5 and
     * `cancelCountdown` sets it to 0.
     */
    private int remainingSeconds = -1;
    /**
     * Confirm label without the countdown suffix; the timer shows it as "text(n)" while counting.
     */
    private String origConfirmText = "";
    /**
     * Set to true only when the countdown finishes, and reset to false whenever the countdown data
     * is reloaded.
     */
    private boolean canClick = false;

    public AgeSecondaryComfirmationView(Activity mActivity, RelativeLayout mParent, String mViewName) {
        super(mActivity, mParent, mViewName);
    }

    @Override
    public void findViewByID() {
        ageSecondaryComfirmationView = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("ageSecondaryConfirmation");
        // An empty listener consumes taps on the panel, so they do not fall through to the outer
        // window, whose click closes the whole window.
        ageSecondaryComfirmationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拦截点击事件
            }
        });

        title = (CustomTextView) uiAnalysisHelper.getViewByName("ascTitle");
        content = (CustomTextView) uiAnalysisHelper.getViewByName("ascContent");
        tip = (CustomTextView) uiAnalysisHelper.getViewByName("ascTipText");
        backText = (CustomTextView) uiAnalysisHelper.getViewByName("ascBackText");
        confirmBtn = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("ascConfirmBg");
        confirmText = (CustomTextView) uiAnalysisHelper.getViewByName("ascConfirmText");
    }

    @Override
    public HashMap<String, View.OnClickListener> initListeners() {
        HashMap<String, View.OnClickListener> result = new HashMap<>();

        //返回上一层
        result.put("backAction", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BigDataTrack.logMinorEvent("check_birthday_return", "");
                showOrHide(false);
                // Outer-window dismissal is allowed again only when this panel was opened from the
                // "birthday" screen; for any other or null source, taps outside stay blocked.
                XinydMinorUtils.changeViewCanHide("birthday".equals(from));
            }
        });

        result.put("confirmAction", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the countdown runs or when the payload had no timestamp.
                if (selectTimestamp == 0 || !canClick) {
                    return;
                }
                // The button is disabled for one second to stop repeated submissions, and
                // re-enabled after 1000 ms whatever the request returns.
                v.setEnabled(false);
                BigDataTrack.logMinorEvent("check_birthday_confirm", "");
                try {
                    JSONObject registerJson = new JSONObject();
                    // The timestamp is sent as JSON text under "input_data", for example
                    // {"age":946684800} for a timestamp of 946684800, and the reply is shown by
                    // the shared window as a new panel.
                    registerJson.put("age", selectTimestamp);
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("windows_type", "birthday_double_check");
                    hashMap.put("input_data", registerJson.toString());
                    XinydMinorUtils.showWindow(hashMap);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> v.setEnabled(true), 1000);
                } catch (Exception e) {

                }
            }
        });
        return result;
    }

    public void loadData(JSONObject data) {
        try {
            // `optLong` returns 0 when "age" is missing or not a number.
            selectTimestamp = data.optLong("age");
            JSONObject windows = data.optJSONObject("windows");
            // A missing or empty "windows" object skips the texts, the countdown setup and the
            // show event, but the panel is still made visible below.
            if (windows != null && windows.length() > 0) {
                title.setText(windows.optString("title", ""));
                content.setText(windows.optString("body", ""));
                tip.setText(windows.optString("tip_text", ""));

                JSONArray buttons = windows.optJSONArray("button");
                if (buttons != null && buttons.length() > 0) {
                    // Button 0 is the back text and button 1 is the confirm text. A one-element
                    // array leaves the confirm text as it was.
                    JSONObject objBackText = buttons.getJSONObject(0);
                    // `getJSONObject` throws when element 0 is not an object; the catch below then
                    // logs the show event with the raw payload.
                    if (objBackText != null && objBackText.length() > 0) {
                        backText.setText(objBackText.optString("text", ""));
                    }

                    JSONObject objConfirmText = buttons.optJSONObject(1);
                    if (objConfirmText != null && objConfirmText.length() > 0) {
                        origConfirmText = objConfirmText.optString("text", "");
                    }
                }

                // Rebuilds the timer and resets the button to its locked style before the panel is
                // shown.
                loadCountdownData();

                BigDataTrack.logMinorEvent("check_birthday_show", "");
            }
        } catch (Exception e) {
            // On a parse failure, the show event carries the whole payload as its detail.
            BigDataTrack.logMinorEvent("check_birthday_show", data.toString());
        }

        // Runs in every case, which restarts the countdown.
        showOrHide(true);
    }

    public void showOrHide(boolean visible) {
        if (visible) {
            ageSecondaryComfirmationView.setVisibility(View.VISIBLE);
            // Each time the panel is shown, the countdown restarts from 5, even if it had finished
            // before.
            startCountdown();
        } else {
            ageSecondaryComfirmationView.setVisibility(View.GONE);
            cancelCountdown();
        }
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Puts the button, text, stroke and shadow into style index 0 (locked) and builds the timer
     * that later switches them to index 1.
     */
    private void loadCountdownData() {
        // 设置初始文本颜色
        confirmBtn.changeImageByIndex(0);
        confirmText.changeTextColorByIndex(0);
        confirmText.changeStrokeColorByIndex(0);
        confirmText.changeShadowColorByIndex(0);
        canClick = false;

        // 初始化 Runnable
        countDownTimer = new Runnable() {
            @Override
            public void run() {
                if (remainingSeconds > 0) {
                    confirmText.setText(origConfirmText + "(" + remainingSeconds + ")");
                    remainingSeconds--;
                    handler.postDelayed(this, 1000);
                } else {
                    confirmText.setText(origConfirmText);
                    // 设置文本颜色变亮
                    confirmBtn.changeImageByIndex(1);
                    confirmText.changeTextColorByIndex(1);
                    confirmText.changeStrokeColorByIndex(1);
                    confirmText.changeShadowColorByIndex(1);
                    canClick = true;
                }
            }
        };
    }

    private void startCountdown() {
        remainingSeconds = 5;
        handler.post(countDownTimer);
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            // Drops any pending tick; zeroing the count does not change `canClick` or the label
            // style.
            handler.removeCallbacks(countDownTimer);
            remainingSeconds = 0;
        }
    }

}
