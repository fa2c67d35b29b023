/*
 * Hosts the age-verification flow as one full-screen overlay holding nine panels, of which one is
 * shown at a time, chosen by the payload's "windows_type". `showWindow` runs on the UI thread: it
 * builds the overlay and all panels once, attaches the overlay if it is not attached, hides every
 * panel and shows the chosen one. Each type sets `canHide`, which decides whether a tap outside
 * the panels closes the overlay. Closing removes the overlay and fires the close listener held by
 * `XinydMinorUtils`. A keyboard listener, registered once, slides the overlay up while the soft
 * keyboard is visible.
 */
package com.bravalio.platform.android.minor;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.utils.KeyboardHeightUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONObject;

public class MinorAuthenticationView {
    private Activity mActivity;
    /**
     * Overlay built once by `createWindow` and reused; it is attached and detached as `isShow`
     * changes.
     */
    private View mWindow;

    private KeyboardHeightUtils keyboardProvider;
    private KeyboardHeightUtils.OnKeyboardChangedListener onKeyboardChangedListener;

    /**
     * Tracks whether the overlay is attached, so it is not added a second time; adding a view that
     * already has a parent throws `IllegalStateException`.
     */
    private boolean isShow = false;

    private AgeConfirmationView ageConfirmationView;
    private AgeMissingView ageMissingView;
    private AgeSecondaryComfirmationView ageSecondaryComfirmationView;
    private AgeAuthenticationView ageAuthenticationView;
    private AgeAuthFailedView ageAuthFailedView;
    private AgeAuthSuccessView ageAuthSuccessView;
    private AgeMailConfirmView ageMailConfirmView;
    private AgeMailSecondaryConfirmView ageMailSecondaryConfirmView;
    private AgeErrorView ageErrorView;

    /**
     * Last "windows_type" shown; a tap outside uses it to pick the event to track.
     */
    private String currentType;
    /**
     * When false, `removeWindow` does nothing, so taps outside cannot close the current panel.
     */
    private boolean canHide = true;

    public MinorAuthenticationView() {
        // The activity is read once here, so later changes to `Constant.activity` are not seen by
        // this instance.
        mActivity = Constant.activity;
    }

    public void showWindow(JSONObject data, String from) {
        XinydUtils.logD("age showWindow -> " +data.toString());
        XinydUtils.logD("age showWindow from -> " + from);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    createWindow();
                    // The overlay is added on the first show, and again after `forceRemove` has
                    // cleared `isShow`.
                    if (!isShow) {
                        ViewGroup parent = (ViewGroup) mActivity.findViewById(android.R.id.content);
                        // The overlay goes into the first child of the content frame, not into the
                        // frame itself.
                        ViewGroup root = (ViewGroup) parent.getChildAt(0);
                        root.addView(mWindow);
                    }

                    // `isShow` is set only after the panel is shown; if anything above throws, the
                    // error is printed and `isShow` keeps its old value.
                    showChildView(data, from);
                    isShow = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showChildView(JSONObject data, String from) {
        // Hiding all panels also resets `canHide` to true; each case below then sets its own
        // value.
        hideAllChildView();

        try {
            // A missing type gives "", which falls to the default branch and closes the overlay.
            currentType = data.optString("windows_type", "");
            switch (currentType) {
                case "birthday": {
                    canHide = true;
                    //年龄选择
                    ageConfirmationView.loadData(data);
                }
                break;

                case "delay_birthday": {
                    canHide = false;
                    //年龄输入缺失
                    ageMissingView.loadData(data);
                }
                break;

                case "birthday_double_check": {
                    canHide = false;
                    //二次确认
                    ageSecondaryComfirmationView.loadData(data);
                    ageSecondaryComfirmationView.setFrom(from);
                    // `from` is the "windows_type" of the request that produced this payload. The
                    // screen it names is shown again beneath the confirmation with its earlier
                    // content, so going back reveals it.
                    if (from.equals("birthday")) {
                        //二次确认页面返回，显示前一页
                        ageConfirmationView.showOrHide(true);
                    }
                    if (from.equals("delay_birthday")) {
                        //二次确认页面返回，显示前一页
                        ageMissingView.showOrHide(true);
                    }
                }
                break;

                case "third_review": {
                    canHide = true;
                    //第三方审核
                    ageAuthenticationView.loadData(data);
                }
                break;

                case "third_review_failed": {
                    canHide = false;
                    //第三方审核失败
                    ageAuthFailedView.loadData(data);
                }
                break;

                case "is_adult": {
                    canHide = true;
                    //已成年/通过审核
                    ageAuthSuccessView.loadData(data);
                }
                break;

                case "email": {
                    canHide = false;
                    //邮箱验证
                    ageMailConfirmView.loadData(data);
                }
                break;

                case "email_double_check": {
                    canHide = false;
                    //邮箱二次确认
                    ageMailSecondaryConfirmView.loadData(data);
                    // The email entry panel stays visible beneath its second confirmation.
                    ageMailConfirmView.showOrHide(true);
                }
                break;

                case "birthday_invalid": {
                    canHide = false;
                    ageErrorView.loadData(data);
                    ageErrorView.setFrom(from);
                    if (from.equals("birthday")) {
                        ageConfirmationView.showOrHide(true);
                    }
                    if (from.equals("delay_birthday")) {
                        ageMissingView.showOrHide(true);
                    }
                }
                break;

                default: {
                    // An unknown type closes the overlay and fires the close callback, whatever
                    // `canHide` is.
                    removeAndCallback();
                }
                break;
            }
        } catch (Exception e) {

        }
    }

    private void createWindow() {
        // Later calls reuse the overlay and panels that already exist.
        if (mWindow != null) {
            return;
        }
        RelativeLayout window = new RelativeLayout(mActivity);
        window.setClipChildren(false);
        window.setClipToPadding(false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // In portrait games the overlay starts 200 UI units below the top edge.
        if (!XinydUtils.isLandscapeGame()) {
            layoutParams.setMargins(0, XinydUtils.ui2px(200), 0, 0);
        }
        window.setLayoutParams(layoutParams);
        //点击其他区域隐藏键盘，并关闭弹窗
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type shown decides whether the keyboard is hidden or which dismissal event
                // is logged. `removeWindow` below then closes the overlay only when `canHide`
                // allows it, although the event is logged either way.
                switch (currentType) {
                    case "email": {
                        if (ageMailConfirmView != null) {
                            ageMailConfirmView.hideKeyboard();
                        }
                    }
                    break;

                    case "birthday": {
                        BigDataTrack.logMinorEvent("fill_birthday_kill", "");
                    }
                    break;

                    case "third_review": {
                        BigDataTrack.logMinorEvent("verify_kill", "");
                    }
                    break;

                    case "is_adult": {
                        BigDataTrack.logMinorEvent("success_pass", "blank");
                    }
                    break;

                }
                removeWindow();
            }
        });

        //动态初始化子视图
        initChildView(window);

        //监听键盘弹起的状态
        initKeyboardListener();

        mWindow = window;
    }

    public void initKeyboardListener() {
        // Below API 30 a `KeyboardHeightUtils` instance tied to the decor view is used; from API
        // 30 a listener is added through the static method. In both branches the listener is
        // created only once.
        if (Build.VERSION.SDK_INT < 30) {
            if (keyboardProvider == null) {
                keyboardProvider = new KeyboardHeightUtils(Constant.activity, Constant.activity.getWindowManager(), Constant.activity.getWindow().getDecorView(), new KeyboardHeightUtils.OnKeyboardChangedListener() {
                    @Override
                    public void onKeyboardHeightChanged(int keyboardHeight, int orientation, boolean isVisible) {
                        changeViewPosition(isVisible);
                    }
                });
            }
        } else {
            if (onKeyboardChangedListener == null) {
                onKeyboardChangedListener = new KeyboardHeightUtils.OnKeyboardChangedListener() {
                    @Override
                    public void onKeyboardHeightChanged(int keyboardHeight, int orientation, boolean isVisible) {
                        changeViewPosition(isVisible);
                    }
                };
                KeyboardHeightUtils.addKeyboardListener(onKeyboardChangedListener);
            }
        }
    }

    /**
     * The parameter shadows the `isShow` field. A visible keyboard moves the overlay up by
     * `getPXHeight(430)` and a hidden one moves it back to 0, in both cases 100 ms after the
     * change.
     */
    private void changeViewPosition(boolean isShow) {
        if (mWindow != null && mActivity != null) {
            if (isShow) {
                mWindow.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWindow.setTranslationY(-XinydUtils.getPXHeight(mActivity, 430));
                        mWindow.requestLayout();
                        mWindow.invalidate();
                    }
                }, 100);
            } else {
                mWindow.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWindow.setTranslationY(0);
                        mWindow.requestLayout();
                        mWindow.invalidate();
                    }
                }, 100);

            }
        }
    }

    public void removeWindow() {
        // Does nothing before the overlay exists or while the current panel blocks dismissal.
        if (mWindow == null || mActivity == null || !canHide) {
            return;
        }
        removeAndCallback();
    }

    public void forceRemove() {
        // Ignores `canHide`, and the work is posted to the UI thread, so `isShow` becomes false
        // only after this call returns.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) mActivity.findViewById(android.R.id.content);
                ViewGroup root = (ViewGroup) parent.getChildAt(0);
                root.removeView(mWindow);
                isShow = false;
            }
        });
    }

    private void removeAndCallback() {
        forceRemove();
        // The close listener is cleared after it runs, so repeated closes notify it only once.
        XinydMinorUtils.closeWindowAndCallback();
    }

    private void initChildView(RelativeLayout window) {
        // Every panel is a child of the overlay, and its view name is prefixed with the game ID.
        ageConfirmationView = new AgeConfirmationView(mActivity, window, Constant.gameID + "_age_confirmation");
        ageMissingView = new AgeMissingView(mActivity, window, Constant.gameID + "_age_missing");
        ageSecondaryComfirmationView = new AgeSecondaryComfirmationView(mActivity, window, Constant.gameID + "_age_secondary_confirmation");
        ageAuthenticationView = new AgeAuthenticationView(mActivity, window, Constant.gameID + "_age_authentication");
        ageAuthFailedView = new AgeAuthFailedView(mActivity, window, Constant.gameID + "_age_auth_failed");
        ageAuthSuccessView = new AgeAuthSuccessView(mActivity,window, Constant.gameID + "_age_auth_success");
        ageMailConfirmView = new AgeMailConfirmView(mActivity, window, Constant.gameID + "_age_mail_confirmation");
        ageMailSecondaryConfirmView = new AgeMailSecondaryConfirmView(mActivity, window, Constant.gameID + "_age_mail_secondary_confirmation");
        ageErrorView = new AgeErrorView(mActivity, window, Constant.gameID + "_age_error");
        // No panel is visible until `showChildView` picks one.
        hideAllChildView();
    }

    private void hideAllChildView() {
        if (ageConfirmationView != null) {
            ageConfirmationView.showOrHide(false);
        }
        if (ageSecondaryComfirmationView != null) {
            ageSecondaryComfirmationView.showOrHide(false);
        }
        if (ageMissingView != null) {
            ageMissingView.showOrHide(false);
        }
        if (ageAuthenticationView != null) {
            ageAuthenticationView.showOrHide(false);
        }
        if (ageAuthFailedView != null) {
            ageAuthFailedView.showOrHide(false);
        }
        if (ageAuthSuccessView != null) {
            ageAuthSuccessView.showOrHide(false);
        }
        if (ageMailConfirmView != null) {
            ageMailConfirmView.showOrHide(false);
        }
        if (ageMailSecondaryConfirmView != null) {
            ageMailSecondaryConfirmView.showOrHide(false);
        }
        if (ageErrorView != null) {
            ageErrorView.showOrHide(false);
        }
        canHide = true;
    }

    /**
     * Panels change this through `XinydMinorUtils.changeViewCanHide`, for example when going back
     * from the birthday confirmation.
     */
    public void setCanHide(boolean canHide) {
        this.canHide = canHide;
    }

}
