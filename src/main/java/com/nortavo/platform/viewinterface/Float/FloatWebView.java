/*
 * Float web screen contract: loading dialog, toasts, countdown, mode display and closing.
 */
package com.nortavo.platform.viewinterface.Float;

public interface FloatWebView {
    void showLoading(String message);
    void hideLoading();
    void showToast(String message);
    void startCountdown();
    void showMode(String mode);
    void close();
}
