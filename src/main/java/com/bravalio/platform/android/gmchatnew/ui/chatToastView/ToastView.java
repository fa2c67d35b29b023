package com.bravalio.platform.android.gmchatnew.ui.chatToastView;

/**
 * A toast slot that ChatToastView fills and hides itself.
 */
public interface ToastView {
    void setContentViewData(String text);
}
