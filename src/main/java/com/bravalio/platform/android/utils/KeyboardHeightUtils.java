/*
 * Tracks the soft-keyboard height and reports it to registered OnKeyboardChangedListener callbacks
 * along two paths. The constructor shows a zero-width, full-height popup that resizes with the
 * input method and measures its visible frame on each global layout. In immersive mode,
 * showKeyboard and hideKeyboard also post a delayed fallback event when no layout pass answers in
 * time. On API 30 and later, addKeyboardListener instead reads IME insets from the single
 * decor-view insets listener installed by addApplyWindowInsetsListener. All state is static, so
 * every instance and both paths share the listener list, oldKeyboardHeight and marginTop.
 */
package com.bravalio.platform.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.log.SDKLog;

import java.util.ArrayList;

public class KeyboardHeightUtils extends PopupWindow {
    /**
     * When set, the layout path adds the navigation bar height to the measured keyboard height and
     * the insets path skips subtracting it; the fallback threads only fire while it is set.
     */
    public static boolean isImmersiveModeEnabled = false;
    /**
     * Filled by the constructor and by addKeyboardListener; every callback gets each reported
     * change in registration order, and nothing in this class removes one.
     */
    public static ArrayList<OnKeyboardChangedListener> listeners = new ArrayList<OnKeyboardChangedListener>();
    private Context mContext;
    private static int maxHeight;
    /**
     * -1 means not yet measured; the first global layout sets it once as the parent's bottom minus
     * the visible-frame bottom, and it is not recomputed afterwards.
     */
    private static int navigationBarHeight = -1;
    /**
     * Last reported height, used to drop repeats; starting at -1 lets the first layout
     * measurement, even 0, go through.
     */
    private static int oldKeyboardHeight = -1;
    /**
     * True once a layout pass ran while a show or hide request was pending; a pending fallback
     * thread skips its synthetic event when it finds this set.
     */
    private static volatile boolean isCallback = false;
    private static volatile boolean showOrHideKeyboard = false;
    /**
     * Bumped by each show or hide call; a delayed thread acts only if its captured number is still
     * the latest, so an older request never overrides a newer one.
     */
    private static volatile int keyboardRequest = 0;
    /**
     * While true, small measured heights are not clamped to 0 by the 10% threshold.
     */
    private static boolean showKeyboard = false;
    /**
     * Height of the popup's visible frame from the last layout pass, used by the fallback events
     * as the visible height.
     */
    private static int viewHeight = -1;
    /**
     * Top of the visible frame on the layout path, or the display cutout's safe top inset on the
     * insets path.
     */
    public static int marginTop = 0;

    /**
     * Fan-out list fed by the one decor-view insets listener; view and windowInsets cache the last
     * dispatch for late registrants.
     */
    public static ArrayList<View.OnApplyWindowInsetsListener> applyWindowInsetsListeners = new ArrayList<View.OnApplyWindowInsetsListener>();
    private static View view = null;
    private static WindowInsets windowInsets = null;
    private static boolean initApplyWindowInsets = false;

    public KeyboardHeightUtils(Context context, WindowManager windowManager, View parentView, OnKeyboardChangedListener listener) {
        super(context);
        // The listener is added on every construction, but only the first instance builds the
        // popup, because initComplete is static.
        listeners.add(listener);
        if(initComplete){
            return;
        }
        mContext = context;

        LinearLayout rootView = new LinearLayout(context);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Runs on each layout of the popup; since the popup resizes above the keyboard, its
        // visible frame shrinks by the keyboard height.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                DisplayMetrics metrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(metrics);
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                int bottom = parentView.getHeight();
                // For these Constant.gameID values the parent height is offset by the
                // visible-frame top, so navigationBarHeight is measured against that larger
                // bottom.
                if(Constant.gameID == 93 || Constant.gameID == 97 || Constant.gameID == 107|| Constant.gameID == 141|| Constant.gameID == 174){
                    bottom = parentView.getHeight() + rect.top;
                }

                if(navigationBarHeight < 0) {
                    navigationBarHeight = bottom - rect.bottom;
                }
                marginTop = rect.top;
                XinydUtils.logD("rect.top -> " + rect.top);
                XinydUtils.logD("rect.bottom -> " + rect.bottom);
                XinydUtils.logD("rect.left -> " + rect.left);
                XinydUtils.logD("rect.right -> " + rect.right);
                XinydUtils.logD("metrics.heightPixels -> " + metrics.heightPixels);
                XinydUtils.logD("metrics.widthPixels -> " + metrics.widthPixels);
                XinydUtils.logD("view height -> " + parentView.getHeight());
                XinydUtils.logD("navigationBarHeight -> " + navigationBarHeight);
                XinydUtils.logD("getNavigationBarHeight -> " + getNavigationBarHeight(context));

                // Example: heightPixels 2340 with a frame from top 80 to bottom 1340 gives
                // viewHeight 1260 and keyboardHeight 2340 - 1260 = 1080.
                viewHeight = rect.bottom - rect.top;
                int left = rect.left;
                int keyboardHeight = metrics.heightPixels - viewHeight;
                if(isImmersiveModeEnabled) {
                    keyboardHeight += navigationBarHeight;
                }

                int visibleHeight = viewHeight;
                SDKLog.writeTOFileLog("keyboardHeight: " + keyboardHeight+",viewHeight:" + viewHeight, "SDK_OTHER_LOG");
                // Marks that layout answered while a request is pending, which cancels that
                // request's fallback event.
                if(showOrHideKeyboard) {
                    isCallback = true;
                } else {
                    isCallback = false;
                }
                // Example: with a parent height of 2200 the threshold is 220, so a measured 150 is
                // reported as 0 unless showKeyboard is set.
                if(keyboardHeight < parentView.getHeight()*0.1 && !showKeyboard){
                    keyboardHeight = 0;
                }
                // Repeated heights are dropped, so listeners hear only changes.
                if(keyboardHeight == oldKeyboardHeight){
                    XinydUtils.logD("keyboardHeight = oldKeyboardHeight,return " + oldKeyboardHeight);
                    return;
                }
                oldKeyboardHeight = keyboardHeight;
                for(int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onKeyboardHeightChanged(keyboardHeight, visibleHeight, keyboardHeight > 0);
                }
            }
        });
        setContentView(rootView);
        // ADJUST_RESIZE makes the popup's window shrink above the keyboard, which is what the
        // visible-frame measurement reads; INPUT_METHOD_NEEDED keeps the popup laid out alongside
        // the input method.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Zero width keeps the popup from covering content, while full height lets its frame span
        // the screen.
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.RED));
        // Posting defers showAtLocation until parentView has been attached; a failure to show is
        // only printed.
        parentView.post(new Runnable() {
            public void run() {
                try {
                    showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
                } catch( Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Set last, so any later construction only registers its listener.
        initComplete = true;
    }
    /**
     * This method is used to get the height of the navigation bar
     * @param context Context
     * @return int return the height
     * @return 0 if failed
     */
    public int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Reads the platform's navigation_bar_height dimension; returns its pixel size only when
        // the identifier exists and the bar is not hidden by flags, else 0.
        int resourceId = resources.getIdentifier("navigation_bar_height","dimen", "android");
        //The height of the navigation bar obtained through resources.
        if (resourceId > 0 && isNavigationBarVisible()) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    private boolean isNavigationBarVisible() {
        View decorView = Constant.activity.getWindow().getDecorView();
        int uiOptions = decorView.getSystemUiVisibility();
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // OR-ing the flag leaves uiOptions unchanged only when SYSTEM_UI_FLAG_HIDE_NAVIGATION is
        // already set, so true means that flag is absent; needs Constant.activity set.
        return !((uiOptions|flags) == uiOptions);
    }

    public interface OnKeyboardChangedListener {
        /**
         * keyboardHeight is in pixels, 0 when hidden; visibleHeight is the height left above it;
         * visible is keyboardHeight > 0 on the layout path and the IME visibility on the insets
         * path.
         */
        void onKeyboardHeightChanged(int keyboardHeight, int visibleHeight, boolean visible);
    }

    /**
     * Does not open the input method itself; it records the intent and arms a 500 ms fallback
     * that, in immersive mode without a layout answer, reports navigationBarHeight as the height
     * on the UI thread.
     */
    public void showKeyboard() {
        showOrHideKeyboard = true;
        showKeyboard = true;
        isCallback = false;
        final int request = ++keyboardRequest;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    //immersive and not callback
                    if(request == keyboardRequest && !isCallback && isImmersiveModeEnabled) {
                        Constant.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for(int i = 0; i < listeners.size(); i++) {
                                    listeners.get(i).onKeyboardHeightChanged(navigationBarHeight, viewHeight - navigationBarHeight, true);
                                }
                            }
                        });
                    }
                    // Only the latest request clears the pending flag, so an earlier thread waking
                    // late cannot end a newer request's window.
                    if(request == keyboardRequest) {
                        showOrHideKeyboard = false;
                    }
                }catch(Exception e){

                }
            }
        }).start();
    }

    /**
     * Mirror of showKeyboard with a 100 ms wait; its fallback reports height 0, the full
     * viewHeight and false.
     */
    public void hideKeyboard() {
        XinydUtils.logD("======hideKeyboard1=======");
        showOrHideKeyboard = true;
        showKeyboard = false;
        isCallback = false;
        final int request = ++keyboardRequest;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                    //immersive and not callback
                    if(request == keyboardRequest && !isCallback && isImmersiveModeEnabled) {
                        Constant.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for(int i = 0; i < listeners.size(); i++) {
                                    listeners.get(i).onKeyboardHeightChanged(0, viewHeight, false);
                                }
                            }
                        });
                    }
                    if(request == keyboardRequest) {
                        showOrHideKeyboard = false;
                    }
                }catch(Exception e){

                }
            }
        }).start();
    }

    /**
     * Static guard set by the first constructor; later instances skip building the popup.
     */
    public static boolean initComplete = false;

    public static void addKeyboardListener(OnKeyboardChangedListener listener) {
        // Below API 30 nothing happens, and the listener is not even added to the list.
        if (Build.VERSION.SDK_INT >= 30) {
            listeners.add(listener);
            addApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if(displayCutout != null) {
                        marginTop = displayCutout.getSafeInsetTop();
                    }

                    boolean keyboardShown = windowInsets.isVisible(WindowInsetsCompat.Type.ime());
                    boolean navigationShown = windowInsets.isVisible(WindowInsetsCompat.Type.navigationBars());
                    // Bottom IME inset in pixels; the insets are those dispatched to the decor
                    // view, and the view parameter here is that decor view, not the static field.
                    int keyboardHeight = windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
                    XinydUtils.logE("keyboard visible -> " + keyboardShown);
                    if(keyboardShown) {
                        // If the dispatched insets say visible but report 0, the window manager's
                        // current metrics are asked instead, and their value is used only when
                        // positive.
                        if(keyboardHeight == 0) {
                            WindowManager windowManager = (WindowManager) Constant.activity.getSystemService(Context.WINDOW_SERVICE);
                            WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
                            WindowInsets windowInsets1 = windowMetrics.getWindowInsets();
                            int keyboardHeight1 = windowInsets1.getInsets(WindowInsets.Type.ime()).bottom;
                            if(keyboardHeight1 > 0) {
                                keyboardHeight = keyboardHeight1;
                            }
                        }

                        // Example: an IME inset of 1000 with a navigation bar inset of 130 reports
                        // 870 when not immersive.
                        if(!isImmersiveModeEnabled) {
                            int navigationBarHeight = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                            keyboardHeight -= navigationBarHeight;
                        }
                        // Shares oldKeyboardHeight with the layout path, so a height already sent
                        // by either path is not sent again.
                        if (oldKeyboardHeight != keyboardHeight) {
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).onKeyboardHeightChanged(keyboardHeight, view.getHeight() - keyboardHeight, true);
                            }
                            oldKeyboardHeight = keyboardHeight;
                        }
                    } else {
                        // Hidden is reported once after a positive height; 0 or -1 suppresses it.
                        if (oldKeyboardHeight > 0){
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).onKeyboardHeightChanged(0, view.getHeight(), false);
                            }
                            oldKeyboardHeight = 0;
                        }
                    }
                    // Returns the insets unchanged so other handling of them is not affected.
                    return windowInsets;
                }
            });
        }
    }

    public static void addApplyWindowInsetsListener(View.OnApplyWindowInsetsListener listener){
        applyWindowInsetsListeners.add(listener);
        // The listener is installed once on the decor view; the first registrant hears only from
        // the next dispatch, while later ones are replayed the cached insets below.
        if(!initApplyWindowInsets) {
            initApplyWindowInsets = true;
            ViewCompat.setOnApplyWindowInsetsListener(Constant.activity.getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
                    XinydUtils.logD("==addApplyWindowInsetsListener == onApplyWindowInsets");
                    KeyboardHeightUtils.view = view;
                    windowInsets = windowInsetsCompat.toWindowInsets();
                    for(int i = 0; i < applyWindowInsetsListeners.size(); i++) {
                        applyWindowInsetsListeners.get(i).onApplyWindowInsets(view, windowInsets);
                    }
                    // Returned unconsumed, so the decor view still applies the insets normally.
                    return windowInsetsCompat;
                }
            });
        } else {
            // late listeners get the last insets right away
            if(view != null && windowInsets != null) {
                listener.onApplyWindowInsets(view, windowInsets);
            }
        }
    }

    /**
     * Synchronous query: 0 when there is no activity, no root insets yet, or the IME is hidden;
     * otherwise the raw IME bottom inset, with no navigation bar adjustment.
     */
    public static int getKeyboardAPI30(){
        if(Constant.activity == null){
            return 0;
        }
        WindowInsetsCompat rootInsets = ViewCompat.getRootWindowInsets(Constant.activity.getWindow().getDecorView());
        if(rootInsets == null) {
            return 0;
        }
        boolean keyboardShown = rootInsets.isVisible(WindowInsetsCompat.Type.ime());
        if(!keyboardShown){
            return 0;
        }

        Insets keyInsets = rootInsets.getInsets(WindowInsetsCompat.Type.ime());
        return keyInsets.bottom;
    }
}
