/*
 * Shows support contact details in the floating window. onCreate fills the phone, QQ, WeChat and
 * two tip text views from the session held by the GlobalState singleton. The message entry only
 * opens an informational dialog that closes on its button.
 */
package com.nortavo.platform.activity.Float;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nortavo.platform.common.GlobalState;
import com.nortavo.platform.common.MessageUtil;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.presenter.Float.KeFuPresenter;

/**
 * 客服
 */

public class WMFloatKeFuActivity
		extends
		WMFloatBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Matches the base default, but is set again before super.onCreate so the inflated layout
		// and tracker name are explicit here.
		layoutName = "wm_activity_float_kefu";
		super.onCreate(savedInstanceState);
		setTitle("客服");
		final WMFloatKeFuActivity activity = this;
		// activity is the same object as this, kept as a final local for the anonymous listener
		// below.
		TextView telView = (TextView) activity.findViewById(ResourceUtil
				.getId(activity, "wm_kefu_tel")), qqView = (TextView) activity
				.findViewById(ResourceUtil.getId(activity, "wm_kefu_qq")), weixinView = (TextView) activity
				.findViewById(ResourceUtil.getId(activity, "wm_kefu_wechat")), messageView = (TextView) activity
				.findViewById(ResourceUtil.getId(activity, "wm_kefu_message")), contentView = (TextView) activity
				.findViewById(ResourceUtil.getId(activity, "wm_kefu_content1")), contentView2 = (TextView) activity
				.findViewById(ResourceUtil.getId(activity, "wm_kefu_content2"));

		// The values are read once, at creation; later session changes do not reach a panel that
		// is already open.
		final String tel = GlobalState.getInstance().session.getKefuMobile(), qq = GlobalState
				.getInstance().session.getKefuQQ(), wechat = GlobalState
				.getInstance().session.getKefuWechat(), content = GlobalState
				.getInstance().session.getTips1(), content2 = GlobalState
				.getInstance().session.getTips2();

		telView.setText(tel);
		qqView.setText(qq);
		weixinView.setText(wechat);
		contentView.setText(content);
		contentView2.setText(content2);
		messageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
				// The listener only dismisses the dialog; no message is sent from this screen.
				MessageUtil.showDialog(activity, "提示", "建设中，近期开放！",
						listener);
			}
		});

	}

	@Override
	public void setTitle(int i) {
		super.setTitle(i);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected final KeFuPresenter createPresenter() {
		return new KeFuPresenter();
	}
}
