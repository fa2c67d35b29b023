/*
 * Connects a KeyboardHeightUtils instance to the chat. Every height change it reports is written
 * to MsgListViewModel.keyboardHeight, and showKeyboard and hideKeyboard pass straight through to
 * it. dismiss takes this provider's listener out of the shared static
 * KeyboardHeightUtils.listeners before it dismisses the utility.
 */
package com.bravalio.platform.android.gmchatnew.utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;
import com.bravalio.platform.android.utils.KeyboardHeightUtils;

/**
 * Watches the soft keyboard for the customer-service chat and writes its height into
 * MsgListViewModel.keyboardHeight.
 */
public class KeyboardHeightProvider {
    private final KeyboardHeightUtils keyboardHeightUtils;
    private final KeyboardHeightUtils.OnKeyboardChangedListener listener = new KeyboardHeightUtils.OnKeyboardChangedListener() {
        @Override
        public void onKeyboardHeightChanged(int keyboardHeight, int visibleHeight, boolean visible) {
            // Only keyboardHeight reaches the view model; visibleHeight and visible are dropped
            // here.
            MsgListViewModel.keyboardHeight.setValue(keyboardHeight);
        }
    };

    public KeyboardHeightProvider(Activity activity, WindowManager windowManager, View decorView) {
        keyboardHeightUtils = new KeyboardHeightUtils(activity, windowManager, decorView, listener);
    }

    public void showKeyboard() {
        keyboardHeightUtils.showKeyboard();
    }

    public void hideKeyboard() {
        keyboardHeightUtils.hideKeyboard();
    }

    /** Stops reporting to the chat. */
    public void dismiss() {
        // listeners is static and shared, so only this provider's own listener object is removed
        // and other entries stay in place.
        KeyboardHeightUtils.listeners.remove(listener);
        keyboardHeightUtils.dismiss();
    }
}
