package com.nortavo.platform.viewinterface;

import android.view.View;

/**
 * hide and dismiss are distinct calls, as are close and refresh button states.
 */
public interface WindowView {
    void show();

    void hide();

    void dismiss();

    void addView(View view);
    
    void addViewWithTag(View view, String tag);

    void onClose();

    void setTitleVisible(String title, boolean visible);

    void setButtonsEnabled(boolean closeEnabled, boolean refreshEnabled);
}
