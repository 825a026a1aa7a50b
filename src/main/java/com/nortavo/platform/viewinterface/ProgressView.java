package com.nortavo.platform.viewinterface;

/**
 * The auto-login screen: shows the last account, or leaves for the login screen.
 */
public interface ProgressView {
        void showError(String message);
        void showLastUser(String userName);
        void openLoginScreen(boolean isFirst);
    void close();
}
