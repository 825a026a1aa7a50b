package com.nortavo.platform.viewinterface.Float;

/**
 * The gift centre: the gift list, the claimed gift's code, toasts and the busy dialog.
 */
public interface FloatMainView {
    void showToast(String message);

    void showGiftCode(String code);

    void showGifts();
    
    void hideLoading();
}
