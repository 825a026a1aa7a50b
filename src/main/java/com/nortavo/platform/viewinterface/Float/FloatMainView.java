package com.nortavo.platform.viewinterface.Float;

/**
 * The icon is passed by name, not as a resource or image.
 */
public interface FloatMainView {
    void setText2(String message);

    void setIcon(String iconName);

    void show();
    
    void hide();
}
