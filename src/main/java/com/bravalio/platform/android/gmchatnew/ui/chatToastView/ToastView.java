package com.bravalio.platform.android.gmchatnew.ui.chatToastView;

/**
 * A toast slot that shows one alert text.
 */
public interface ToastView {
    void setContentViewData(String text);
}
