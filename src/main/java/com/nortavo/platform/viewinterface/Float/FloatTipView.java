/*
 * Float tip screen contract with the same six operations as the float menu.
 */
package com.nortavo.platform.viewinterface.Float;

public interface FloatTipView {
        void showLoading(String message);
        void hideLoading();
        void showToast(String message);
        void startCountdown();
        void showMode(String mode);
        void close();
}
