/*
 * Lets the user bind a security phone number. The screen switches between a bind form and a view
 * of the bound number in masked form, and sends verification codes. While a code is pending, a
 * 120-second countdown replaces the get-code button. Taps pass the typed number and code to
 * BindMobilePresenter. The FloatMenuView methods switch layouts, start the countdown, and show
 * toasts or loading dialogs. onResume asks the presenter for the bind status each time the screen
 * comes to the front.
 */
package com.nortavo.platform.activity.Float;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.common.MessageUtil;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.presenter.Float.BindMobilePresenter;
import com.nortavo.platform.viewinterface.Float.FloatMenuView;

public class WMFloatMobileBindActivity extends WMFloatBaseActivity<FloatMenuView, BindMobilePresenter> implements
		FloatMenuView {
	EditText mobileEdit ;
	EditText codeEdit ;
	private TextView rebindView;
	private Button getCodeButton ;
	private TextView countdownView;
	private LinearLayout bindLayout;
	private LinearLayout showLayout;
	private TextView mobileLabel;


	/**
	 * Seconds left on the countdown. 120 means idle; tickCountdown moves it down to 0 and then
	 * back to 120.
	 */
	private int countdown = 120;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// set layoutName
		layoutName = "wm_activity_float_mobilebind";

		super.onCreate(savedInstanceState);

		setTitle("密保手机");
		
		//绑定手机状态
		mobileEdit = (EditText) findViewById(ResourceUtil.getId(this, "wm_mobile"));
		
		codeEdit = (EditText) findViewById(ResourceUtil.getId(this, "wm_mobile_code"));
		countdownView = (TextView) findViewById(ResourceUtil.getId(this, "get_mobile_code_time"));
		bindLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "wm_bind_mobile_layout"));
		showLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "wm_show_mobile_layout"));
		mobileLabel = (TextView) findViewById(ResourceUtil.getId(this,"wm_bind_mobile"));
		
		// Both layouts start hidden until a showMode call picks one.
		showMode("gone");



		Button bindMobileBtn = (Button) findViewById(ResourceUtil.getId(this,"set_btn"));
		getCodeButton = (Button) findViewById(ResourceUtil.getId(this,"wm_get_mobile_code"));
		bindMobileBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				tracker.report("safe_bind_click");
				String mobile = mobileEdit.getText().toString();
				String code = codeEdit.getText().toString();
				// Exceptions from the presenter are printed and dropped, so a failed bind leaves
				// the screen as it was.
				try {
					presenter.bindMobile(mobile, code);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		getCodeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				tracker.report("safe_send_click");
				String mobile = mobileEdit.getText().toString();

				try {
					presenter.sendBindCode(mobile) ;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		


		showBoundMobile();

	}
	@Override
	protected void onResume() {	
		super.onResume();
		LogUtil.error("WMFloatMobileBindActivity:onResume");
		// Bind status is queried again each time the screen comes to the front, not only on
		// creation.
		presenter.queryBindStatus();

	}

	private void showBoundMobile() {
		final String mobile = presenter.getMobile();
		
		LogUtil.error("init,bind,"+mobile);
		
		rebindView = (TextView)findViewById(ResourceUtil.getId(this,"wm_bind_rebindmobile"));
		if(mobile != null){
			// The middle five digits are masked, for example 12345678901 becomes 123*****901.
			// Needs at least 11 characters, or substring throws.
			String strMobile = mobile.substring(0,3) + "*****" + mobile.substring(8,11);
			mobileLabel.setText("您的手机号："+strMobile);
		}
		// Each call sets a new listener, capturing the number read by this call. A null number
		// leaves the label unchanged and sends a null extra.
		rebindView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WMFloatMobileBindActivity.this,WMFloatMobileRebindActivity.class);
				intent.putExtra("mobile", mobile);
				startActivity(intent);
			}
			
		});
	}

	private boolean tickCountdown(){
		// The first tick, from idle, hides the get-code button and shows "120s", moving to 119.
		// Each later tick shows the current value and then decrements, so 1s shows at 119 seconds.
		// At 0 it resets to 120, restores the button and returns false, which ends the chain.
		if(countdown == 120){			
			countdown--;
			getCodeButton.setVisibility(View.GONE);
			countdownView.setText("倒计时120s");
			countdownView.setVisibility(View.VISIBLE);
			return true;
		}else if(countdown == 0){
			countdown = 120;
			getCodeButton.setVisibility(View.VISIBLE);
			countdownView.setVisibility(View.GONE);
			return false;
		}else{
			countdownView.setText("倒计时"+countdown+"s");
			countdown--;
			return true;
		}
	}
	
	private Handler countdownHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0x124:
				// Each 0x124 message schedules one tick a second later. The tick posts another
				// 0x124 while it returns true, making a one-second loop.
				countdownHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if(tickCountdown()){
							countdownHandler.sendEmptyMessage(0x124);
						}
					}
				}, 1000);
				break;
			}
		}
		
	};
	

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
	}
	
	@Override
	public void onAttachedToWindow() {
	   
	    super.onAttachedToWindow();
	 
	}

	

	@Override
	public void close() {
		finish();
	}

	@Override
	public void showToast(String s) {
		MessageUtil.showToast(s);
	}

	@Override
	public void showLoading(String s) {
		MessageUtil.showLoading(this, s);
	}
	
	@Override
	public void hideLoading() {
		MessageUtil.hideLoading(this);
	}

	@Override
	public void startCountdown() {
		// The first tick runs synchronously, so the button hides at once; the message then starts
		// the delayed loop.
		tickCountdown();
		countdownHandler.sendEmptyMessage(0x124);
	}

	@Override
	public void showMode(String mode) {
		// "bind" shows the form and "gone" hides both layouts. Any other value, including null,
		// shows the bound-number view and refreshes its masked number.
		if("bind".equals(mode)){
			bindLayout.setVisibility(View.VISIBLE);
			showLayout.setVisibility(View.GONE);
		}else if("gone".equals(mode)){
			showLayout.setVisibility(View.GONE);
			bindLayout.setVisibility(View.GONE);
		}else{
			showLayout.setVisibility(View.VISIBLE);
			bindLayout.setVisibility(View.GONE);
			showBoundMobile();
		}		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears pending ticks so no runnable touches this activity's views after it is destroyed.
		countdownHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected BindMobilePresenter createPresenter() {
		return new BindMobilePresenter();
	}

}
