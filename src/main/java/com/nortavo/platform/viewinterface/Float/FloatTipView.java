package com.nortavo.platform.viewinterface.Float;

/**
 * Same method set as FloatMenuView and FloatWebView, so keep all three aligned by hand.
 */
public interface FloatTipView {
        void setItemText(String message);
        void expand();
        void setTip(String message);
        void collapse();
        void setHint(String message);
        void reset();
}
