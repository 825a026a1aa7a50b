package com.nortavo.platform.viewinterface.Float;

/**
 * Same method set as FloatMenuView and FloatTipView, but changes here do not propagate.
 */
public interface FloatWebView {
    void setItemText(String message);
    void expand();
    void setTip(String message);
    void collapse();
    void setHint(String message);
    void reset();
}
