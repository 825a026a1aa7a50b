package com.nortavo.platform.viewinterface;

/**
 * Both setProgressVisible(false) and hideProgress exist, so implementers must keep the two
 * consistent.
 */
public interface ProgressView {
        void showError(String message);
        void showMessage(String message);
        void setProgressVisible(boolean visible);
    void hideProgress();
}
