package com.nortavo.platform.viewinterface;

/**
 * Phone and password errors are reported through separate calls, one per input.
 */
public interface LoginView {
    void showPhoneError(String message);

    void showPasswordError(String message);

    void goBack();
    
    void showLoginPage();
    
    void showRegisterPage();
    
    void clearInput();
    
    void hideKeyboard();
}
