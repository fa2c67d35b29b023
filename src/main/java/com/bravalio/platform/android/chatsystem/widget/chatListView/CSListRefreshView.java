/*
 * Builds the pull-to-refresh header that CSMessageListView adds above its messages: a centred
 * horizontal row holding a large spinner and an empty vertical container. At construction it
 * subscribes to the header-refresh event, which the list view posts with its current pull state
 * each time it updates the header.
 */
package com.bravalio.platform.android.chatsystem.widget.chatListView;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONObject;

public class CSListRefreshView extends LinearLayout implements EventBus.EventListener {
    private Context mContext;
    private Activity mActivity;
    private ProgressBar progressBar;

    public CSListRefreshView(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        // The context must be an Activity, because any other Context makes this cast throw
        // ClassCastException before any child view exists.
        mActivity = (Activity) mContext;
        EventBus.getDefault().registerListener(EventCode.REFRESH_LISTVIEW_HEARDERVIEW, this);
        initView();
    }

    private void initView() {
        // AbsListView.LayoutParams is used rather than LinearLayout's own type because this view
        // is added as a ListView header, and ListView expects that type on its children.
        AbsListView.LayoutParams layoutParamsWW = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParamsWW);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The same scaled value pads both top and bottom, so the spinner sits vertically centred
        // within the extra space.
        int padding = XinydUtils.getPXWidth(mActivity, 15);
        setPadding(0, padding, 0, padding);

        progressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleLarge);
        // The spinner wraps its width, but its height is fixed at 100 scaled by getPXHeight, so
        // the header's measured height does not depend on the spinner drawable.
        LinearLayout.LayoutParams layoutParamsWW1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, XinydUtils.getPXHeight(mActivity, 100));
        progressBar.setLayoutParams(layoutParamsWW1);
        addView(progressBar);

        LinearLayout textContainer = new LinearLayout(mActivity);
        LinearLayout.LayoutParams layoutParamsWW2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textContainer.setLayoutParams(layoutParamsWW2);
        textContainer.setOrientation(LinearLayout.VERTICAL);
        textContainer.setGravity(Gravity.CENTER);
        addView(textContainer);
    }

    @Override
    public void registerMessage(JSONObject jsonObject) {
        try {
            switch (jsonObject.optInt("state", 0)) {
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
