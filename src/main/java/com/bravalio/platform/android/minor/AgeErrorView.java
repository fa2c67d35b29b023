/*
 * Shows the popup for an age entry that was refused, with a title, a body and one confirm button
 * taken from the "windows" object of a JSON message. loadData also reads "age" from the message
 * and uses it only as a tracking payload. The confirm handler hides the popup and calls
 * XinydMinorUtils.changeViewCanHide. It passes true only when setFrom was given "birthday" before
 * the tap. findViewByID must run before loadData or showOrHide.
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
 * 年龄错误
 */
public class AgeErrorView extends UIAnalysisView {

    private CustomRelativeLayout ageErrorView;
    private CustomTextView titleView;
    private CustomTextView contentView;
    private CustomTextView confirmText;

    /**
     * Read from "age" in loadData, and 0 when that key is missing. It is used only in the
     * fill_illegal_popup log.
     */
    private long selectTimestamp;
    /**
     * Stays null until setFrom is called. "birthday".equals(null) is false, so without setFrom the
     * confirm tap passes false.
     */
    private String from;

    public AgeErrorView(Activity activity, RelativeLayout outParenView, String outUIName) {
        super(activity, outParenView, outUIName);
    }

    @Override
    public void findViewByID() {
        ageErrorView = (CustomRelativeLayout)uiAnalysisHelper.getViewByName("ageError");
        // The empty listener makes the popup root clickable, so taps on its background are taken
        // here and do not reach the views beneath it.
        ageErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        titleView = (CustomTextView)uiAnalysisHelper.getViewByName("aefTitle");
        contentView = (CustomTextView)uiAnalysisHelper.getViewByName("aefContent");
        confirmText = (CustomTextView)uiAnalysisHelper.getViewByName("aefConfirmText");
    }

    @Override
    public HashMap<String, View.OnClickListener> initListeners() {
        HashMap<String, View.OnClickListener> listeners = new HashMap<>();
        listeners.put("confirmAction", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BigDataTrack.logMinorEvent("fill_illegal_confirm", "");
                // The popup hides itself first and then tells XinydMinorUtils whether the view can
                // be hidden, depending on which window led here.
                showOrHide(false);
                XinydMinorUtils.changeViewCanHide("birthday".equals(from));
            }
        });
        return listeners;
    }

    public void loadData(JSONObject obj) {

        try {
            selectTimestamp = obj.optLong("age");
            JSONObject windows = obj.optJSONObject("windows");
            if (windows != null && windows.length() > 0) {
                titleView.setText(windows.optString("title", ""));
                contentView.setText(windows.optString("body", ""));

                JSONArray buttonArray = windows.optJSONArray("button");
                if (buttonArray != null && buttonArray.length() > 0) {
                    // Only the first button is read. A non-object entry throws and sends control
                    // to the catch block.
                    JSONObject confirm = buttonArray.getJSONObject(0);
                    if (confirm != null && confirm.length() > 0) {
                        confirmText.setText(confirm.optString("text", ""));
                    }
                }

                BigDataTrack.logMinorEvent("fill_illegal_popup", String.valueOf(selectTimestamp));
            }
        } catch (Exception e) {

            // The failure path logs the same event with the raw JSON instead of the age value, and
            // still shows the popup afterwards.
            BigDataTrack.logMinorEvent("fill_illegal_popup", obj.toString());
            e.printStackTrace();
        }

        showOrHide(true);
    }

    public void showOrHide(boolean flag) {
        if (flag) {
            ageErrorView.setVisibility(View.VISIBLE);
        } else {
            ageErrorView.setVisibility(View.GONE);
        }
    }

    public void setFrom(String from) {
        this.from = from;
    }

}
