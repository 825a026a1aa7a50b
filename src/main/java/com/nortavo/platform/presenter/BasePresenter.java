/*
 * Base for presenters that reach their view through a weak reference. attachView sets the
 * reference and detachView clears it. Calling getView before attach or after detach throws, and
 * the error is logged and rethrown.
 */
package com.nortavo.platform.presenter;

import com.nortavo.platform.common.LogUtil;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class BasePresenter<T> {

	/** 当前的UI控件句柄。 */
	protected Reference<T> viewRef;

	/** 依附到窗口上。 */
	public final void attachView(T view) {
		viewRef = new WeakReference<T>(view);
	}

	/** 从显示控件上取得当前的UI句柄。 */
	protected final T getView() throws Exception {
		try {
			return viewRef.get();
		} catch (Exception e) {
			LogUtil.error("WMBasePresenter.getView() throw " + e.getMessage());
			throw e;
		}
	}

	/** 从窗口上摘下来。 */
	public final void detachView() {
		if (viewRef != null) {
			viewRef.clear();
			viewRef = null;
		}
	}

}
