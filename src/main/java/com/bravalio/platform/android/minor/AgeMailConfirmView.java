/*
 * Shows a window that collects an email address. loadData fills its texts from server JSON and
 * then makes it visible. Each edit of the input reruns an email-pattern check, which sets
 * canSubmit and switches the confirm button between its two styles. The confirm listener reads
 * that flag before passing the trimmed address to XinydMinorUtils.showWindow. Tapping the window's
 * background drops input focus and hides the soft keyboard. findViewByID must run before
 * initListeners and loadData, because both use the views it looks up.
 */
package com.bravalio.platform.android.minor;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import xyd.platform.android.uianalysis.UIAnalysisView;
import xyd.platform.android.uianalysis.widget.CustomEditText;
import xyd.platform.android.uianalysis.widget.CustomRelativeLayout;
import xyd.platform.android.uianalysis.widget.CustomTextView;

/**
 * 收集邮箱窗口
 */
public class AgeMailConfirmView extends UIAnalysisView implements TextWatcher {
    private CustomRelativeLayout ageMailConfirmView;
    // 标题文本框
    private CustomTextView titleView;
    // 内容文本框
    private CustomTextView contentView;
    // 邮箱标题文本框
    private CustomTextView mailTitleView;
    // 邮箱输入框
    private CustomEditText mailTextView;
    //  提示文本框
    private CustomTextView tipTextView;

    private CustomRelativeLayout confirmBtn;
    private CustomTextView confirmText;

    // 是否可提交表单
    private boolean canSubmit = false;

    public AgeMailConfirmView(Activity activity, RelativeLayout rootLayout, String josnAssetsFilename) {
        super(activity, rootLayout, josnAssetsFilename);
    }

    @Override
    public void findViewByID() {
        ageMailConfirmView = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("ageMailConfirmation");
        titleView = (CustomTextView) uiAnalysisHelper.getViewByName("amcTitle");
        contentView = (CustomTextView) uiAnalysisHelper.getViewByName("amcContent");
        mailTitleView = (CustomTextView) uiAnalysisHelper.getViewByName("amcMailTitle");
        mailTextView = (CustomEditText) uiAnalysisHelper.getViewByName("amcMailText");
        tipTextView = (CustomTextView) uiAnalysisHelper.getViewByName("amcTipText");

        confirmBtn = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("amcConfirmBg");
        confirmText = (CustomTextView) uiAnalysisHelper.getViewByName("amcConfirmText");
    }

    @Override
    public HashMap<String, View.OnClickListener> initListeners() {
        // Tapping anywhere on the window background clears focus from the input and closes the
        // keyboard, so the user can dismiss it without submitting.
        ageMailConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mailTextView.clearFocus();
                hideKeyboard();
            }
        });
        mailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean haveFocus = v.isFocused();
                XinydUtils.logE("mailTextView foucus -> "+haveFocus);
            }
        });
        // Registers this view as the watcher, so afterTextChanged revalidates the address on every
        // edit.
        mailTextView.addTextChangedListener(this);
        HashMap<String, View.OnClickListener> listeners = new HashMap<String, View.OnClickListener>();
        listeners.put("confirmAction", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden on every tap, even when the address is invalid and the
                // tap otherwise does nothing.
                hideKeyboard();
                if(!canSubmit){
                    return;
                }
                // Disables the tapped view and re-enables it 1000 ms later on the main thread, so
                // rapid repeated taps within a second send only one request.
                v.setEnabled(false);
                String emailStr = mailTextView.getText().toString().trim();
                BigDataTrack.logMinorEvent("collect_email_submit",emailStr);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("email", emailStr);
                    HashMap<String, String> data = new HashMap<>();
                    data.put("windows_type", "email");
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
            // Texts are filled only when "windows" is a non-empty object. Otherwise the views keep
            // their previous texts and no show event is logged, yet the window is still shown
            // below.
            if(windows != null && windows.length()>0){
                titleView.setText(windows.optString("title",""));
                contentView.setText(windows.optString("body",""));
                tipTextView.setText(windows.optString("tip_text",""));

                JSONArray buttons = windows.optJSONArray("button");
                if(buttons != null && buttons.length()>0){
                    // getJSONObject throws if the first entry is not an object. That jumps to the
                    // catch, which logs the show event with the whole input instead of an empty
                    // value.
                    JSONObject confirmButton = buttons.getJSONObject(0);
                    if(confirmButton != null && confirmButton.length()>0) {
                        confirmText.setText(confirmButton.optString("text", ""));
                    }
                }
                JSONObject inputButton = windows.optJSONObject("input_button");
                if(inputButton != null && inputButton.length()>0){
                    mailTitleView.setText(inputButton.optString("input",""));
                    mailTextView.setHint(inputButton.optString("placeholder",""));
                }
                BigDataTrack.logMinorEvent("collect_email_show","");
            }
        }catch(Exception e){
            BigDataTrack.logMinorEvent("collect_email_show",jsonObj.toString());
        }
        // Runs after both a normal and a failed parse, so the window becomes visible whenever
        // loadData is called.
        showOrHide(true);
    }
    public void showOrHide(boolean show){
        if(show){
            ageMailConfirmView.setVisibility(View.VISIBLE);
            // Showing also makes the input focusable, enabled and clickable again; hiding leaves
            // those settings as they are.
            mailTextView.setFocusable(true);
            mailTextView.setEnabled(true);
            mailTextView.setClickable(true);
        }else{
            ageMailConfirmView.setVisibility(View.GONE);
        }
    }
    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the window token of the root view, so closing does not depend on which field holds
        // focus.
        imm.hideSoftInputFromWindow(ageMailConfirmView.getWindowToken(), 0);
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        validateEmail();
    }

    private void validateEmail() {
        String str = mailTextView.getText().toString().trim();
        if (Patterns.EMAIL_ADDRESS.matcher(str).matches()) {
            canSubmit = true;
            confirmBtn.changeImageByIndex(1);
            confirmText.changeTextColorByIndex(1);
            confirmText.changeStrokeColorByIndex(1);
        } else {
            canSubmit = false;
            confirmBtn.changeImageByIndex(0);
            confirmText.changeTextColorByIndex(0);
            confirmText.changeStrokeColorByIndex(0);
        }
    }
}
