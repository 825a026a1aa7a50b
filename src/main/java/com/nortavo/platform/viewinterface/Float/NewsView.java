/*
 * View contract for the news panel: one call redraws the blocks, the other the user details.
 */
package com.nortavo.platform.viewinterface.Float;

public interface NewsView {
    void refreshBlocks();

    void refreshUserInfo();
}
