/*
 * Shows a notice panel for an account whose age check failed and whose login is restricted, with a
 * contact button and a verify button. findViewByID binds the panel and its text views from the
 * parsed UI by name, initListeners supplies the click handlers keyed by action name, and loadData
 * fills in fixed text and makes the panel visible. findViewByID has to run before loadData or
 * showOrHide, because both dereference the fields it sets without null checks.
 */
package com.bravalio.platform.android.minor.widget;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.minor.XinydMinorUtils;

import java.util.HashMap;

import org.json.JSONObject;

import xyd.platform.android.uianalysis.UIAnalysisView;
import xyd.platform.android.uianalysis.widget.CustomRelativeLayout;
import xyd.platform.android.uianalysis.widget.CustomTextView;

public class AgeAuthFailedView extends UIAnalysisView {

    private CustomRelativeLayout  ageAuthFailedView;
    private CustomTextView titleView;
    private CustomTextView contentView;
    private CustomTextView connectText;
    private CustomTextView authText;

    public AgeAuthFailedView(Activity activity, RelativeLayout rl_ui, String viewKey) {
        super(activity, rl_ui, viewKey);
    }

    @Override
    public void findViewByID() {

        ageAuthFailedView = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("ageAuthFailed");

        titleView = (CustomTextView) uiAnalysisHelper.getViewByName("aafTitle");
        contentView = (CustomTextView) uiAnalysisHelper.getViewByName("aafContent");

        connectText = (CustomTextView) uiAnalysisHelper.getViewByName("aafConnectText");
        authText = (CustomTextView) uiAnalysisHelper.getViewByName("aafAuthText");
    }

    @Override
    public HashMap<String, View.OnClickListener> initListeners() {
        // Each call builds a fresh map holding two handlers, keyed 'connectAction' and
        // 'authAction'.
        HashMap<String, View.OnClickListener> listeners = new HashMap<>();
        listeners.put("connectAction", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XinydMinorUtils.showGMView();
            }
        });

        listeners.put("authAction", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XinydMinorUtils.ageAuthByUrl("https://www.baidu.com");
            }
        });

        return listeners;
    }

    @Override
    public void loadData(JSONObject jsonObject) {

        // The JSON argument is not read, so every text shown here is fixed in code.
        titleView.setText("年龄认证提醒");

        SpannableStringBuilder contentStyle = new SpannableStringBuilder("尊敬的老大，由于您未在规定时间内完成年龄认证且被认证为非未成年人，因此系统已自动限制您账号的登录。点击下方立即认证按钮完成认证且结果为非未成年即可继续正常游戏，根据您所在地区的相关法规，《黑道风云》只限已满 18 周岁玩家体验。为了确保账号继续游戏，请您尽快完成认证，如有任何疑问，请联系我们：\n官方 LINE ID：@sample_support\n官方WeChat ID：sample_service");
        // Offsets 35 to 48 are character indices into the string above, end exclusive, so 13
        // characters get the #dd2020 colour; editing the text before that point shifts which
        // characters are coloured.
        contentStyle.setSpan(new ForegroundColorSpan(Color.parseColor("#dd2020")), 35, 48, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView.setText(contentStyle);

        connectText.setText("联系我们");
        authText.setText("立即认证");

        // Loading also shows the panel, so no separate showOrHide(true) call is needed afterwards.
        showOrHide(true);
    }

    @Override
    public void showOrHide(boolean visible) {
        if (visible) {
            ageAuthFailedView.setVisibility(View.VISIBLE);
        } else {
            // GONE, rather than INVISIBLE, also frees the panel's layout space.
            ageAuthFailedView.setVisibility(View.GONE);
        }
    }
}
