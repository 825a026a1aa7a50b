package com.nortavo.platform.viewinterface;

import com.nortavo.platform.model.WMUserToken;

import java.util.HashMap;
import java.util.List;

public interface RecordView {
    /**
     * Opens the registration choice on a first visit, else the login page, filled with the saved
     * account when there is one.
     */
    void showStartPage(boolean isFirst, WMUserToken savedUser);

    /**
     * Builds the saved-account popup; with toggle, shows it, or hides it when it is showing.
     */
    void showAccountPopup(List<HashMap<String, Object>> accounts, boolean toggle);

    void fillAccount(String userName, String password, boolean closePopup);

    void showRegisteredDialog(String message);

    void startCountdown(String type);

    void showPage(String layoutKey);

    void showLoading(String message);

    /**
     * Closes only the busy dialog; hideLoading also unchecks auto-login.
     */
    void dismissLoading();

    void showToast(String message);

    void close();

    void hideLoading();
}
