/*
 * Shows the popup for a passed age check and fills its title, body and single confirm button from
 * the "windows" object of a JSON message. findViewByID must run first, because loadData and
 * showOrHide use the views it looks up by name. The confirm handler from initListeners logs
 * success_pass with the value "button" and closes the popup through XinydMinorUtils.removeWindow.
 */
package com.bravalio.platform.android.minor;

import android.app.Activity;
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
 * 年龄认证成功
 */
public class AgeAuthSuccessView extends UIAnalysisView {

    private CustomRelativeLayout ageAuthSuccessView;
    private CustomTextView titleView;
    private CustomTextView contentView;
    private CustomTextView confirmText;

    public AgeAuthSuccessView(Activity activity, RelativeLayout outParentView, String outUIName) {
        super(activity, outParentView, outUIName);
    }

    @Override
    public void findViewByID() {
        ageAuthSuccessView = (CustomRelativeLayout)uiAnalysisHelper.getViewByName("ageAuthSuccess");
        // The empty listener makes the popup root clickable, so taps on its background stop here
        // and do not reach the views underneath.
        ageAuthSuccessView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        titleView = (CustomTextView)uiAnalysisHelper.getViewByName("aasTitle");
        contentView = (CustomTextView)uiAnalysisHelper.getViewByName("aasContent");
        confirmText = (CustomTextView)uiAnalysisHelper.getViewByName("aasConfirmText");
    }

    @Override
    public HashMap<String, View.OnClickListener> initListeners() {
        HashMap<String, View.OnClickListener> listeners = new HashMap<>();
        listeners.put("confirmAction", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BigDataTrack.logMinorEvent("success_pass", "button");
                XinydMinorUtils.removeWindow();
            }
        });
        return listeners;
    }

    /**
     * The popup is shown only after parsing, but it is shown in every case. When "windows" is
     * missing or empty, the texts keep their earlier values and success_show is not logged.
     */
    public void loadData(JSONObject obj) {
        try {
            JSONObject windows = obj.optJSONObject("windows");
            if (windows != null && windows.length() > 0) {
                titleView.setText(windows.optString("title", ""));
                contentView.setText(windows.optString("body", ""));

                JSONArray buttonArray = windows.optJSONArray("button");
                if (buttonArray != null && buttonArray.length() > 0) {
                    // Only the first button is read. getJSONObject throws if that entry is not an
                    // object, which sends control to the catch block.
                    JSONObject confirm = buttonArray.getJSONObject(0);
                    if (confirm != null && confirm.length() > 0) {
                        confirmText.setText(confirm.optString("text", ""));
                    }
                }

                BigDataTrack.logMinorEvent("success_show", "");
            }
        } catch (Exception e) {
            // On failure, success_show is logged with the whole JSON message as its payload, so a
            // bad message can be told apart from a good one.
            BigDataTrack.logMinorEvent("success_show", obj.toString());
        }

        showOrHide(true);
    }

    public void showOrHide(boolean flag) {
        if (flag) {
            ageAuthSuccessView.setVisibility(View.VISIBLE);
        } else {
            ageAuthSuccessView.setVisibility(View.GONE);
        }
    }

}
