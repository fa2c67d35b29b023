/*
 * Shows the popup for a failed age authentication and fills it from the "windows" object of a JSON
 * message: a title, a body with one part coloured red, and two buttons. findViewByID looks up the
 * views by name through uiAnalysisHelper, so it must run before loadData or showOrHide touch them.
 * initListeners returns the click handlers keyed by action name. The contact handler logs an event
 * and calls XinydMinorUtils.showGMView. The auth handler passes the jump_link that loadData stored
 * to XinydMinorUtils.ageAuthByUrl.
 */
package com.bravalio.platform.android.minor;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
 * 年龄认证失败
 */
public class AgeAuthFailedView extends UIAnalysisView {

    private CustomRelativeLayout ageAuthFailedView;
    private CustomTextView titleView;
    private CustomTextView contentView;
    private CustomTextView connectText;
    private CustomTextView authText;

    private String authUrl;

    public AgeAuthFailedView(Activity activity, RelativeLayout outParenView, String outUIName) {
        super(activity, outParenView, outUIName);
    }

    @Override
    public void findViewByID() {
        ageAuthFailedView = (CustomRelativeLayout)uiAnalysisHelper.getViewByName("ageAuthFailed");
        // The empty listener makes the popup root clickable, so a tap on its background is taken
        // by the popup and does not reach the views beneath it.
        ageAuthFailedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        titleView = (CustomTextView)uiAnalysisHelper.getViewByName("aafTitle");
        contentView = (CustomTextView)uiAnalysisHelper.getViewByName("aafContent");
        connectText = (CustomTextView)uiAnalysisHelper.getViewByName("aafConnectText");
        authText = (CustomTextView)uiAnalysisHelper.getViewByName("aafAuthText");
    }

    @Override
    public HashMap<String, View.OnClickListener> initListeners() {
        HashMap<String, View.OnClickListener> listeners = new HashMap<>();
        listeners.put("connectAction", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BigDataTrack.logMinorEvent("ban_contact", "");
                XinydMinorUtils.showGMView();
            }
        });
        listeners.put("authAction", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the authUrl stored by the last loadData. It stays null until a second
                // button object with content has been loaded.
                XinydMinorUtils.ageAuthByUrl(authUrl);

                BigDataTrack.logMinorEvent("ban_retry", "");
            }
        });
        return listeners;
    }

    /**
     * The popup is made visible before parsing and again at the end, so it is shown even when
     * parsing throws partway through.
     */
    public void loadData(JSONObject obj) {
        showOrHide(true);

        try {
            JSONObject windows = obj.optJSONObject("windows");
            if (windows != null && windows.length() > 0) {
                titleView.setText(windows.optString("title", ""));
                String body = windows.optString("body", "");
                String redBody = windows.optString("red_body", "");
                SpannableStringBuilder spanText = new SpannableStringBuilder(body);
                // Finds where red_body starts inside body and colours it. For example, body "abc
                // RED def" and red_body "RED" give s=4 and j=7, so characters 4 to 6 turn red. If
                // red_body is not found, s is -1 and no span is set. An empty red_body gives s=0
                // and j=0, which is a zero-length span that colours nothing.
                int s = body.indexOf(redBody);
                int j = s+redBody.length();

                if (s >= 0) {
                    spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#dd2020")), s, j, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                contentView.setText(spanText);

                JSONArray buttonArray = windows.optJSONArray("button");
                if (buttonArray != null && buttonArray.length() > 0) {
                    // getJSONObject throws if an entry is not a JSON object.
                    JSONObject connect = buttonArray.getJSONObject(0);
                    if (connect != null && connect.length() > 0) {
                        connectText.setText(connect.optString("text", ""));
                    }
                    // With only one button in the array, index 1 throws a JSONException. Control
                    // then jumps to the catch block after the title, body and contact text have
                    // already been set, and no authUrl is stored.
                    JSONObject auth = buttonArray.getJSONObject(1);
                    if (auth != null && auth.length() > 0) {
                        authText.setText(auth.optString("text", ""));
                        authUrl = auth.optString("jump_link", "");
                    }
                }
                BigDataTrack.logMinorEvent("ban_show", "");
            }
        } catch (Exception e) {
            // On any parse failure the same ban_show event is logged, but with the raw JSON as its
            // payload instead of an empty string.
            BigDataTrack.logMinorEvent("ban_show", obj.toString());
        }

        showOrHide(true);
    }

    public void showOrHide(boolean flag) {
        if (flag) {
            ageAuthFailedView.setVisibility(View.VISIBLE);
        } else {
            ageAuthFailedView.setVisibility(View.GONE);
        }
    }
}
