/*
 * Shows and hides the soft keyboard through the InputMethodManager of the shared
 * Constant.activity. Hiding uses the decor view's token, so it works whichever view holds focus.
 */
package com.bravalio.platform.android.chatsystem.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bravalio.platform.android.Constant;

public class KeyboardUtils {
    public static void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) Constant.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View window = Constant.activity.getWindow().getDecorView();
        imm.hideSoftInputFromWindow(window.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /** Same as hideKeyboard(): the view's own token is not needed. */
    public static void hideKeyboard(View view) {
        hideKeyboard();
    }

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) Constant.activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // SHOW_IMPLICIT is a request the system may decline, and it normally needs the view to
        // hold focus.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);

    }
}
