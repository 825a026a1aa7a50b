/*
 * Float-window news page built on the raw WMFloatBaseActivity type. It supplies a NewsPresenter2
 * and passes its title and window-attach calls straight to the base class.
 */
package com.nortavo.platform.activity.Float;

import com.nortavo.platform.presenter.BasePresenter;
import com.nortavo.platform.presenter.Float.NewsPresenter2;

public class WMFloatNewsActivity extends WMFloatBaseActivity {

    @Override
    public void setTitle(int i) {
        super.setTitle(i);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected final BasePresenter createPresenter() {
        return new NewsPresenter2();
    }
}
