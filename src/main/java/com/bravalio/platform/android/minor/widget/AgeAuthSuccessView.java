/*
 * Shows a notice that the age check passed, with a single confirm button. It follows the same
 * sequence as the other panels here: findViewByID binds the panel and its text views by name,
 * initListeners returns a handler map holding only the 'confirmAction' key, and loadData sets
 * fixed text and shows the panel.
 */
package com.bravalio.platform.android.minor.widget;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;

import org.json.JSONObject;

import xyd.platform.android.uianalysis.UIAnalysisView;
import xyd.platform.android.uianalysis.widget.CustomRelativeLayout;
import xyd.platform.android.uianalysis.widget.CustomTextView;

public class AgeAuthSuccessView extends UIAnalysisView {

    private CustomRelativeLayout  ageAuthSuccessView;
    private CustomTextView titleView;
    private CustomTextView contentView;
    private CustomTextView confirmText;

    public AgeAuthSuccessView(Activity activity, RelativeLayout rl_ui, String viewKey) {
        super(activity, rl_ui, viewKey);
    }

    @Override
    public void findViewByID() {

        // These lookups must happen before loadData or showOrHide, which dereference the fields
        // without null checks.
        ageAuthSuccessView = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("ageAuthSuccess");

        titleView = (CustomTextView) uiAnalysisHelper.getViewByName("aasTitle");
        contentView = (CustomTextView) uiAnalysisHelper.getViewByName("aasContent");

        confirmText = (CustomTextView) uiAnalysisHelper.getViewByName("aasConfirmText");
    }

    @Override
    public HashMap<String, View.OnClickListener> initListeners() {
        HashMap<String, View.OnClickListener> listeners = new HashMap<>();
        listeners.put("confirmAction", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return listeners;
    }

    @Override
    public void loadData(JSONObject jsonObject) {

        titleView.setText("年龄认证提醒");

        contentView.setText("年龄认证已通过，您已确认年满18周岁，可以正常登录游戏，祝您游戏愉快。");

        confirmText.setText("确认");

        // loadData ends by showing the panel; the JSON argument is not read.
        showOrHide(true);
    }

    @Override
    public void showOrHide(boolean visible) {
        if (visible) {
            ageAuthSuccessView.setVisibility(View.VISIBLE);
        } else {
            // GONE, rather than INVISIBLE, also frees the panel's layout space.
            ageAuthSuccessView.setVisibility(View.GONE);
        }
    }
}
