/*
 * Base for the platform activities: it builds the presenter through the subclass's
 * createPresenter, attaches the activity to it as its view in onCreate and detaches it in
 * onDestroy. It also merges a default configuration into the resources on every getResources call.
 * When system auto-rotate is on at creation, it switches between landscape and reverse landscape
 * as the device turns.
 */
package com.nortavo.platform.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.common.StatisticsReporter;
import com.nortavo.platform.presenter.BasePresenter;

public abstract class WMBaseActivity<T1, T2 extends BasePresenter<T1>>
		extends Activity {
	public T2 presenter;

	/**
	 * Enabled in onCreate only if auto-rotate is on at that moment; disabled in onDestroy.
	 */
	protected WMBaseActivity<T1, T2>.RotationListener orientationListener;

	protected StatisticsReporter reporter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs inside the subclass's super.onCreate call, before the subclass finds its views, so
		// the presenter must not use the view while being built.
		this.presenter = this.createPresenter();
		// Unchecked cast: each subclass must implement T1, as WMAutoLoginActivity does with
		// ProgressView.
		this.presenter.attachView((T1) this);

		LogUtil.error("activity onCreate");

		this.orientationListener = new RotationListener(this);
		boolean enableAutoRotate = Settings.System.getInt(
				this.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
		if (enableAutoRotate) {
			this.orientationListener.enable();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.error("activity destory");
		this.orientationListener.disable();
		this.presenter.detachView();
	}

	@Override
	public Resources getResources() {
		Resources resources = super.getResources();

		// The default Configuration carries a fontScale of 1, so merging it on each call keeps
		// text at unscaled size whatever the system font setting.
		Configuration configuration = new Configuration();
		configuration.setToDefaults();
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());

		return resources;
	}

	final class RotationListener extends OrientationEventListener {
		public RotationListener(Context context) {
			super(context);
		}

		/**
		 * For example, a reading of 270 requests landscape once; later readings near 270 find it
		 * already requested and make no call.
		 */
		public final void onOrientationChanged(int value) {
			int orientation = WMBaseActivity.this.getRequestedOrientation();
			// Angles strictly between 225 and 315 request landscape, and those strictly
			// between 45 and 135 reverse landscape. The exact bounds, angles above 315 and -1 (unknown)
			// change nothing.
			if ((value < 0) || (value >= 45)) {
				if (value > 315) {

				} else if ((value > 225) && (value < 315)) {
					if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
						WMBaseActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else if ((value > 45)
						&& (value < 135)
						&& (orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE))
					WMBaseActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
		}
	}

	/**
	 * Called once from onCreate; each subclass returns the presenter for its own view interface.
	 */
	protected abstract T2 createPresenter();
}
