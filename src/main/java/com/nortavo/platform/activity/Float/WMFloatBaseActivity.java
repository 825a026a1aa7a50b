/*
 * Base for the floating panels. onCreate inflates the layout named by layoutName, wires the back
 * button to goBack and reports a view event under that same name. onAttachedToWindow then sizes
 * the window to 80 percent of the display, with nothing dimmed behind it.
 */
package com.nortavo.platform.activity.Float;

import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortavo.platform.activity.WMBaseActivity;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.common.StatisticsReporter;
import com.nortavo.platform.presenter.BasePresenter;

/**
 * 悬浮窗基类
 */

abstract class WMFloatBaseActivity<V, T extends BasePresenter<V>>
		extends WMBaseActivity<V, T>  {
	/**
	 * Default layout name. onCreate reads it twice, for setContentView and as the
	 * StatisticsReporter name.
	 */
	protected String layoutName = "wm_activity_float_kefu";
	protected TextView titleView;
	protected ImageView backButton;
	protected StatisticsReporter tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, layoutName));
		backButton = (ImageView) findViewById(ResourceUtil.getId(this,
				"wm_title_back"));
		titleView = (TextView) findViewById(ResourceUtil.getId(this,
				"wm_title_name"));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				goBack();
			}
		});
		// 埋点
		tracker = new StatisticsReporter(layoutName);
		tracker.report("activity_view");
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		final Display d = this.getWindowManager().getDefaultDisplay();
		final WindowManager.LayoutParams p = getWindow().getAttributes();
		// A 1080 by 1920 display gives a window 864 wide and 1536 high; the int cast drops any
		// fraction.
		p.height = (int) (d.getHeight() * 0.80);
		p.width = (int) (d.getWidth() * 0.80);
		p.alpha = 1.0f;
		p.dimAmount = 0;

		getWindow().setAttributes(p);
	}

	protected final void setTitle(String titleString) {
		titleView.setText(titleString);
	}

	/**
	 * Overrides Activity.setTitle(int) so a string resource lands in the custom title view instead
	 * of the window title.
	 */
	public void setTitle(int titleId) {
		titleView.setText(titleId);
	}

	protected void goBack() {
		finish();
	}

}
