/*
 * Optional callback base: onFailed and onLoaded do nothing unless a subclass overrides them.
 */
package com.nortavo.platform.listener;

public abstract class WMLoginAdapter {
	public void onFailed() {
	}
	public void onLoaded() {
	}

}
