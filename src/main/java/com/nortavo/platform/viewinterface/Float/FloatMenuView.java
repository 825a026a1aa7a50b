/*
 * Float menu screen contract: loading dialog, toasts, countdown, mode display, closing.
 */
package com.nortavo.platform.viewinterface.Float;

public interface FloatMenuView {
    void showLoading(String message);
    void hideLoading();
    void showToast(String message);
    void startCountdown();
    void showMode(String mode);
    void close();
}
