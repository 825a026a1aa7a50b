package com.nortavo.platform.viewinterface;

import android.view.View;

/**
 * The pay window: the float panel, the card and coin popups, the coin balance, the real-name
 * check, messages and the red-packet rows.
 */
public interface WindowView {
    void showFloatPanel();

    void showCardPopup();

    void showCoinPopup();

    void showBalanceFailed(View view);
    
    void showBalance(View view, String balance);

    void openRealNameCheck();

    void showMessage(String msg, boolean isFinished);

    void showRedPacket(boolean available, boolean useRedPacket);
}
