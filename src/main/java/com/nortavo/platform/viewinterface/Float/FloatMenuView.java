package com.nortavo.platform.viewinterface.Float;

/**
 * Same method set as FloatWebView and FloatTipView, but there is no shared supertype.
 */
public interface FloatMenuView {
    void setItemText(String message);
    void expand();
    void setTip(String message);
    void collapse();
    void setHint(String message);
    void reset();
}
