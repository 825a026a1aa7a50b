package com.nortavo.platform.viewinterface;

/**
 * The real-name check screen: toasts, the busy dialog, the code countdown and its close button.
 */
public interface LoginView {
    void showToast(String message);

    void showLoading(String message);

    void goBack();
    
    void showCloseButton();
    
    void hideCloseButton();
    
    void hideLoading();
    
    void startCountdown();
}
