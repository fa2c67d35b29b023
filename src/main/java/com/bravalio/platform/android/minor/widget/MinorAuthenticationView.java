/*
 * Hosts all age-check panels in one translucent overlay attached to the activity's content view.
 * showWindow runs on the UI thread and builds the overlay and its six panels the first time. It
 * then hides every panel and loads the one named by the message's "type", and it attaches the
 * overlay only if it is not already showing. Two fields are shared state: isShow stops the overlay
 * being added twice, and canHide, taken from the message, decides whether a backdrop tap or an
 * error may remove it. removeWindow detaches the overlay and clears isShow, so a later showWindow
 * reattaches the same view.
 */
package com.bravalio.platform.android.minor.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONObject;

public class MinorAuthenticationView {
    private View mWindow;
    private boolean isShow = false;
    /**
     * Set from each message's "can_hide"; false makes removeWindow ignore backdrop taps.
     */
    private boolean canHide = true;
    private Activity mActivity;
    private AgeConfirmationView ageConfirmationView;
    private AgeSecondaryComfirmationView ageSecondaryComfirmationView;
    private AgeMissingView ageMissingView;
    private AgeAuthenticationView ageAuthenticationView;
    private AgeAuthFailedView ageAuthFailedView;
    private AgeAuthSuccessView ageAuthSuccessView;

    /**
     * Instantiates a new Minor authentication view.
     */
    public MinorAuthenticationView(){
        // The activity is captured once here; if Constant.activity is null, showWindow fails with
        // a NullPointerException.
        mActivity = Constant.activity;
    }

    /**
     * Show window.
     *
     * @param ageMsg the age msg
     */
    public void showWindow(JSONObject ageMsg){
        // ageMsg must be non-null, because toString is called before any check.
        XinydUtils.logD("age showWindow -> " + ageMsg.toString());
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // createWindow returns early after its first call, so the panels are built
                    // once and reused for every message.
                    createWindow();
                    showChildView(ageMsg);
                    // When the overlay is already attached, only the panel changes. Adding mWindow
                    // a second time would throw, because an Android view can have only one parent.
                    if (isShow) {
                        return;
                    }
                    ViewGroup decorView = (ViewGroup) mActivity.findViewById(android.R.id.content);
                    // The overlay goes on the first child of the content frame, and removeWindow
                    // looks it up the same way.
                    ViewGroup mContainer = (ViewGroup) decorView.getChildAt(0);
                    mContainer.addView(mWindow);
                    isShow = true;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void showChildView(JSONObject ageMsg){
        // 隐藏所有子View
        hideAllChildView();
        int index = -1;
        try{
            // A missing or unknown type maps to -1, which loads no panel and leaves the overlay
            // empty.
            String showViewType = ageMsg.optString("type", "");
            switch (showViewType) {
                case "age_confirm":
                    index = 0;
                    break;
                case "age_secondary_confirm":
                    index = 1;
                    break;
                case "age_missing":
                    index = 2;
                    break;
                case "age_auth":
                    index = 3;
                    break;
                case "age_auth_failed":
                    index = 4;
                    break;
                case "age_auth_success":
                    index = 5;
                    break;
                default:
                    index = -1;
                    break;
            }
            switch (index){
                case 0:
                    ageConfirmationView.loadData(ageMsg);
                    break;
                case 1:
                    ageSecondaryComfirmationView.loadData(ageMsg);
                    String fromKey = ageMsg.optString("from", "");
                    // The confirmation is stacked over its source panel. hideAllChildView hid that
                    // panel, so it is loaded again to stay visible behind; for example, "am"
                    // reloads the age-missing panel.
                    if (fromKey.equals("ac")){
                        ageConfirmationView.loadData(ageMsg);
                    }
                    if (fromKey.equals("am")){
                        ageMissingView.loadData(ageMsg);
                    }
                    break;
                case 2:
                    ageMissingView.loadData(ageMsg);
                    break;
                case 3:
                    ageAuthenticationView.loadData(ageMsg);
                    break;
                case 4:
                    ageAuthFailedView.loadData(ageMsg);
                    break;
                case 5:
                    ageAuthSuccessView.loadData(ageMsg);
                    break;
            }
            // Defaults to true when absent. It is read only after loading succeeds; if loading
            // throws, hiding is allowed, the empty overlay is removed and showWindow logs the
            // error without attaching it.
            canHide = ageMsg.optBoolean("can_hide", true);
        }catch (Exception e){
            canHide = true;
            removeWindow();
            throw e;
        }
    }

    private void createWindow(){
        if (mWindow != null) {
            return;
        }
        RelativeLayout rl = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        rl.setLayoutParams(rlParams);
        // Semi-transparent black backdrop that fills the screen under the panels.
        rl.setBackgroundColor(Color.parseColor("#55000000"));
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A backdrop tap closes the overlay unless the current message set canHide to
                // false.
                removeWindow();
            }
        });
        initChildView(rl);
        mWindow = rl;
    }

    @SuppressLint("WrongConstant")
    private void removeWindow(){
        // Does nothing before the first createWindow or while the current message forbids hiding.
        if (mWindow == null || mActivity == null || !canHide){
            return;
        }
        // runOnUiThread runs the block at once when already on the UI thread, as in the error path
        // of showChildView; otherwise it posts the block.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup decorView = (ViewGroup) mActivity.findViewById(android.R.id.content);
                ViewGroup mContainer = (ViewGroup) decorView.getChildAt(0);
                mContainer.removeView(mWindow);
                isShow = false;
            }
        });
    }

    private void initChildView(RelativeLayout window){
        // Each key joins the game ID with a fixed suffix, and every panel gets the overlay as its
        // parent.
        this.ageConfirmationView = new AgeConfirmationView(mActivity, window, Constant.gameID + "_age_confirmation");
        this.ageMissingView = new AgeMissingView(mActivity, window, Constant.gameID + "_age_missing");
        this.ageSecondaryComfirmationView = new AgeSecondaryComfirmationView(mActivity, window, Constant.gameID + "_age_secondary_confirmation");
        this.ageAuthenticationView = new AgeAuthenticationView(mActivity, window, Constant.gameID + "_age_authentication");
        this.ageAuthFailedView = new AgeAuthFailedView(mActivity, window, Constant.gameID + "_age_auth_failed");
        this.ageAuthSuccessView = new AgeAuthSuccessView(mActivity, window, Constant.gameID + "_age_auth_success");
        // Panels stay hidden until showChildView loads one.
        hideAllChildView();
    }

    private void hideAllChildView(){
        // The null checks let this run before initChildView has created the panels.
        if (ageConfirmationView != null){
            ageConfirmationView.showOrHide(false);
        }
        if (ageSecondaryComfirmationView != null){
            ageSecondaryComfirmationView.showOrHide(false);
        }
        if (ageMissingView != null){
            ageMissingView.showOrHide(false);
        }
        if (ageAuthenticationView != null){
            ageAuthenticationView.showOrHide(false);
        }
        if (ageAuthFailedView != null){
            ageAuthFailedView.showOrHide(false);
        }
        if (ageAuthSuccessView != null){
            ageAuthSuccessView.showOrHide(false);
        }
    }


}
