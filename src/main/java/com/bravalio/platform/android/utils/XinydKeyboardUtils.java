/*
 * Tracks the soft keyboard's height and visibility and reports each change to registered
 * listeners. On API 30 and above the window is left unresized and the height comes from the IME
 * insets, delivered through one OnApplyWindowInsetsListener that fans out to
 * applyWindowInsetsListeners. Below API 30 the window resizes and a global layout listener derives
 * the height from the visible display frame. showKeyboard and hideKeyboard start delayed threads
 * that send a made-up report when no layout pass arrived in time, and keyboardRequestId lets only
 * the latest request act. The hooks are attached once per instance, so only the first rootView
 * passed in is watched.
 */
package com.bravalio.platform.android.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.view.WindowInsetsCompat;

import com.bravalio.platform.android.Constant;

import java.util.ArrayList;

public class XinydKeyboardUtils {
    /**
     * Shared instance, created on the first getInstance call and kept afterwards.
     */
    public static XinydKeyboardUtils keyboardUtils;
    /**
     * Top inset in pixels: the cutout's safe inset on API 30+, rect.top of the visible frame below
     * 30.
     */
    public int safeTopPadding = 0;
    public boolean isImmersiveModeEnabled = false;
    public ArrayList<onKeyboardChangedListener> listeners = new ArrayList<>();
    public boolean isInited = false;
    /**
     * -1 until the first layout pass below API 30 measures it, after which it is never measured
     * again.
     */
    private int navigationBarHeight = -1;
    /**
     * Visible frame height from the latest layout pass, -1 before any; the delayed show/hide
     * reports reuse it.
     */
    private int viewHeight = -1;
    /**
     * Set true when a layout pass lands while a show/hide request is pending, which stops that
     * request's delayed made-up report.
     */
    private volatile boolean isCallback = false;
    /**
     * True from a show/hide call until its delay ends, unless a newer request has taken over.
     */
    private volatile boolean showOrHideKeyboard = false;
    /**
     * Last requested state; while true, small heights are not forced to 0 in the layout pass.
     */
    private volatile boolean showKeyboard = false;
    /**
     * Bumped by each show/hide call; a delayed thread acts only if its captured id still matches.
     */
    private volatile int keyboardRequestId = 0;
    /**
     * Last height sent by the layout path; it starts at -1, so the first pass always notifies.
     */
    private int oldKeyboardHeight = -1;

    public ArrayList<onWindowInsetsChangedListener> applyWindowInsetsListeners = new ArrayList<>();
    public boolean isInitApplyWindowInsetsListener = false;

    /**
     * Adjust-nothing keeps the window size fixed on API 30+, where the IME inset gives the height;
     * adjust-resize below 30 makes the visible frame shrink so the layout path can measure it.
     */
    public XinydKeyboardUtils(Activity activity) {
        if (Build.VERSION.SDK_INT >= 30) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } else {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Constant.activity must already be set, because the constructor calls its window.
     */
    public static XinydKeyboardUtils getInstance() {
        if (keyboardUtils == null) {
            keyboardUtils = new XinydKeyboardUtils(Constant.activity);
        }
        return keyboardUtils;
    }

    /**
     * A non-null listener is appended on every call, with no duplicate check, so adding one twice
     * notifies it twice; the system hook is attached only on the first call.
     */
    public void addKeyboardChangedListener(View rootView, onKeyboardChangedListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        if (isInited) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // This goes through addApplyWindowInsetsListener, so if that was already set up
            // earlier, this handler just joins its list and rootView here is ignored.
            addApplyWindowInsetsListener(rootView, new onWindowInsetsChangedListener() {
                @Override
                public void onWindowInsetsChanged(View view, WindowInsets windowInsets) {
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    // Without a cutout, safeTopPadding keeps its previous value.
                    if(displayCutout != null) {
                        safeTopPadding = displayCutout.getSafeInsetTop();
                    }
                    boolean isVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime());
                    XinydUtils.logE("visible --> " + isVisible + ", listeners size: " + listeners.size());
                    if (isVisible) {
                        int keyboardHeight = windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
                        XinydUtils.logE("keyboardHeight -> " + keyboardHeight);
                        for (int i = 0; i < listeners.size(); i++) {
                            // Example: view height 2400 and IME bottom inset 900 give (900, 1500,
                            // true).
                            listeners.get(i).onKeyboardHeightChanged(keyboardHeight, view.getHeight() - keyboardHeight, true);
                        }
                    } else {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onKeyboardHeightChanged(0, view.getHeight(), false);
                        }
                    }
                }
            });
        } else {
            handleKeyboardBelow30(rootView);
        }

        // Set only after the hook is attached, so any later call just adds its listener.
        isInited = true;
    }

    /**
     * Runs on every layout pass of rootView, so the work below repeats often and relies on the
     * duplicate check further down.
     */
    private void handleKeyboardBelow30(View rootView) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                WindowManager manager = Constant.activity.getWindowManager();
                final DisplayMetrics displayMetrics = new DisplayMetrics();
                manager.getDefaultDisplay().getMetrics(displayMetrics);
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);

                // When Constant.gameID is 176 the root height is used alone; otherwise rect.top is
                // added back to it.
                int screenHeight = Constant.gameID == 176 ? rootView.getHeight() : rootView.getHeight() + rect.top;
                if (navigationBarHeight < 0) {
                    // Example: screenHeight 2340 and rect.bottom 2214 give 126, which is then
                    // fixed for this instance.
                    navigationBarHeight = screenHeight - rect.bottom;
                }
                safeTopPadding = rect.top;
                XinydUtils.logD("rect.top -> " + rect.top);
                XinydUtils.logD("rect.bottom -> " + rect.bottom);
                XinydUtils.logD("rect.left -> " + rect.left);
                XinydUtils.logD("rect.right -> " + rect.right);
                XinydUtils.logD("metrics.heightPixels -> " + displayMetrics.heightPixels);
                XinydUtils.logD("metrics.widthPixels -> " + displayMetrics.widthPixels);
                XinydUtils.logD("view height -> " + rootView.getHeight());
                XinydUtils.logD("navigationBarHeight -> " + navigationBarHeight);

                viewHeight = rect.bottom - rect.top;
                int rootInvisibleWidth = rect.left;
                // Example: heightPixels 2340 with rect.top 80 and rect.bottom 1400 gives
                // viewHeight 1320 and keyboardHeight 1020.
                int keyboardHeight = displayMetrics.heightPixels - viewHeight;
                if (isImmersiveModeEnabled) {
                    keyboardHeight += navigationBarHeight;
                }
                XinydUtils.logE("isCallback 0 =====> " + isCallback + ", showOrHideKeyboard ===> " + showOrHideKeyboard);
                // A layout pass during a pending request counts as the real answer; outside a
                // request the flag is cleared.
                if (showOrHideKeyboard) {
                    isCallback = true;
                } else {
                    isCallback = false;
                }
                // Example: root height 2000 and height 150 (below 200) is treated as 0, unless
                // showKeyboard was the last request.
                if (keyboardHeight < rootView.getHeight() * 0.1 && !showKeyboard) {
                    keyboardHeight = 0;
                }
                // Repeated passes with the same height are dropped, so listeners hear each height
                // once.
                if (keyboardHeight == oldKeyboardHeight) {
                    XinydUtils.logD("keyboardHeight = oldKeyboardHeight,return " + oldKeyboardHeight);
                    return;
                }
                oldKeyboardHeight = keyboardHeight;
                for (int i = 0; i < listeners.size(); i++) {
                    // Visibility is derived only from the height being above zero.
                    listeners.get(i).onKeyboardHeightChanged(keyboardHeight, viewHeight, keyboardHeight > 0);
                }
            }
        });
    }

    /**
     * Non-null listeners are always appended; the view listener is installed only once, so later
     * rootView arguments are ignored.
     */
    public void addApplyWindowInsetsListener(View rootView, onWindowInsetsChangedListener listener) {
        if (listener != null) {
            applyWindowInsetsListeners.add(listener);
        }
        if (isInitApplyWindowInsetsListener) {
            return;
        }
        // setOnApplyWindowInsetsListener replaces the view's own onApplyWindowInsets handling; the
        // incoming insets are returned unchanged.
        rootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                for (int i = 0; i < applyWindowInsetsListeners.size(); i++) {
                    applyWindowInsetsListeners.get(i).onWindowInsetsChanged(view, windowInsets);
                }
                return windowInsets;
            }
        });

        isInitApplyWindowInsetsListener = true;
    }

    public interface onKeyboardChangedListener {
        /**
         * keyboardHeight and viewHeight are in pixels; viewHeight is the height left visible
         * beside the keyboard.
         */
        void onKeyboardHeightChanged(int keyboardHeight, int viewHeight, boolean isVisible);
    }

    public interface onWindowInsetsChangedListener {
        void onWindowInsetsChanged(View view, WindowInsets insets);
    }

    public int getSafeTopPadding() {
        return safeTopPadding;
    }

    public boolean isImmersiveModeEnabled() {
        return isImmersiveModeEnabled;
    }

    public void setImmersiveModeEnabled(boolean immersiveModeEnabled) {
        // Read on the next layout pass and by the delayed show/hide threads, so a change alters
        // the next report.
        isImmersiveModeEnabled = immersiveModeEnabled;
    }

    /**
     * After 500 ms, if no layout pass arrived meanwhile, no newer request was made, immersive mode
     * is on and the layout hook is in use (below API 30), the navigation bar height is reported
     * as the keyboard height on the UI thread.
     */
    public void showKeyboard() {
        showOrHideKeyboard = true;
        showKeyboard = true;
        isCallback = false;
        // Captured so the thread can tell whether a newer show or hide has superseded it.
        final int requestId = ++keyboardRequestId;
        // A new thread is started on each call; if its sleep is interrupted it ends without any
        // report.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    if (!isCallback && requestId == keyboardRequestId) {
                        if (isImmersiveModeEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            Constant.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < listeners.size(); i++) {
                                        // The navigation bar height stands in for the keyboard
                                        // height, and the visible height is reduced by that
                                        // amount.
                                        listeners.get(i).onKeyboardHeightChanged(navigationBarHeight, viewHeight - navigationBarHeight, true);
                                    }
                                }
                            });
                        }
                    }
                    // Only the latest request clears the flag, so an older thread cannot end a
                    // newer request's pending window.
                    if (requestId == keyboardRequestId) {
                        showOrHideKeyboard = false;
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Mirrors showKeyboard, but with a 100 ms wait and a report of height 0 with the full
     * viewHeight; clearing showKeyboard lets small heights be zeroed again.
     */
    public void hideKeyboard() {
        showOrHideKeyboard = true;
        showKeyboard = false;
        isCallback = false;
        // Incrementing also cancels the made-up report of any show request still waiting.
        final int requestId = ++keyboardRequestId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                    if (!isCallback && requestId == keyboardRequestId) {
                        if (isImmersiveModeEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            Constant.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < listeners.size(); i++) {
                                        listeners.get(i).onKeyboardHeightChanged(0, viewHeight, false);
                                    }
                                }
                            });
                        }
                    }
                    if (requestId == keyboardRequestId) {
                        showOrHideKeyboard = false;
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }
}
