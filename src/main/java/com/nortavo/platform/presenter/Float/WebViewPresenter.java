package com.nortavo.platform.presenter.Float;

import com.nortavo.platform.presenter.BasePresenter;

/**
 * The page it serves reads its data from GlobalState and the intent, so it has no members.
 */
public final class WebViewPresenter extends BasePresenter<Object> {
}
