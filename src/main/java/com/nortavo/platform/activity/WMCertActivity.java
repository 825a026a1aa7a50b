/*
 * Verification dialog with two tabs: one binds a mobile number with an SMS code, and the other
 * checks a real name against an ID card number. Each action goes to VerifyPresenter, and the
 * dialog reacts to its LoginView callbacks. onCreate finds the views, opens the SMS tab, routes
 * every button to one click listener and starts the presenter with the intent's src extra.
 * switchTab stores the chosen tab in the presenter with setType, and the commit button reads it
 * back to pick which fields to submit. startCountdown hides the get-code button and runs a
 * two-minute countdown through the handler until the button returns.
 */
package com.nortavo.platform.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.common.MessageUtil;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.common.StatisticsReporter;
import com.nortavo.platform.presenter.VerifyPresenter;
import com.nortavo.platform.viewinterface.LoginView;

public class WMCertActivity 
	extends WMBaseActivity<LoginView, VerifyPresenter> 
	implements LoginView {

	private EditText idCardEdit; 
	private EditText realNameEdit; 
	private ImageView  closeButton;
	private LinearLayout mobileLayout; 
	private LinearLayout idCardLayout;
	private TextView titleView;
	private Button commitButton;
	
	//手机绑定层
	private TextView changeToIdCardView;
	private EditText mobileEdit;
	private Button getCodeButton;
	private TextView countdownView;
	private EditText mobileCodeEdit;
	private TextView changeToMobileView;
	
	/**
	 * Seconds left before a new code can be requested; 120 means idle, and tickCountdown counts
	 * from 119 down to 0 before resetting it to 120.
	 */
	private int countdown = 120;
	
	//每秒推进一次验证码倒计时，倒计时结束后停止
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each 291 message schedules one tick a second later, and that tick sends 291 again
			// while tickCountdown returns true, so the chain ends on the tick that resets the
			// countdown.
			case 291:
				handler.postDelayed(new Runnable() {  
					public void run() {  
						if(tickCountdown()){
							handler.sendEmptyMessage(291);
						}
					}  
				}, 1000);
				break;
			default:
				break;
			}
			
		}
	};
			
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceUtil.getLayoutId(this, "wm_activity_certificate"));
		titleView = (TextView)this.findViewById(ResourceUtil
				.getId(this, "wm_idcard_title"));
		closeButton = (ImageView) this.findViewById(ResourceUtil
				.getId(this, "wm_idcard_close"));
		idCardLayout = (LinearLayout)this.findViewById(ResourceUtil
				.getId(this, "idcard_layout"));
		mobileLayout = (LinearLayout)this.findViewById(ResourceUtil
				.getId(this, "mobile_layout"));
		realNameEdit = (EditText)this.findViewById(ResourceUtil
				.getId(this, "wm_realname"));
		idCardEdit = (EditText)this.findViewById(ResourceUtil
				.getId(this, "wm_idcard"));
		mobileEdit = (EditText)this.findViewById(ResourceUtil
				.getId(this, "wm_mobile"));
		mobileCodeEdit = (EditText)this.findViewById(ResourceUtil
				.getId(this, "wm_mobile_code"));
		changeToIdCardView = (TextView)this.findViewById(ResourceUtil
				.getId(this, "wm_changeto_idcard"));
		changeToMobileView = (TextView)this.findViewById(ResourceUtil
				.getId(this, "wm_changeto_mobile"));
		countdownView = (TextView)this.findViewById(ResourceUtil
				.getId(this, "wm_get_mobilecode_time"));
		getCodeButton = (Button)this.findViewById(ResourceUtil
				.getId(this, "wm_get_mobilecode"));
		commitButton = (Button)this.findViewById(ResourceUtil
				.getId(this, "wm_commit"));
		
		// Opens on the SMS tab; the presenter already exists because the base onCreate created it.
		switchTab(0);
		
		closeButton.setOnClickListener(clickListener);
		changeToIdCardView.setOnClickListener(clickListener);
		changeToMobileView.setOnClickListener(clickListener);
		getCodeButton.setOnClickListener(clickListener);
		commitButton.setOnClickListener(clickListener);
		
		Intent intent = this.getIntent();
		// src falls back to 0 when the starting intent has no such extra.
		this.presenter.init(intent.getIntExtra("src", 0));
		
		// The commit branch of the click listener uses this reporter, and clicks are only handled
		// after onCreate returns.
		this.reporter = new StatisticsReporter("WMCertActivity");
	}
	
	@Override
	public void onAttachedToWindow() 
	{
		super.onAttachedToWindow();

		WindowManager manager = this.getWindowManager();
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		// Sizes the dialog to 80% of the display each way, for example 1536 by 864 on a 1920 by
		// 1080 display, and sets the dim amount to 0.5.
		params.height = (int) (display.getHeight() * 0.8);
		params.width = (int) (display.getWidth() * 0.8);
		params.alpha = 1.0f;
		params.dimAmount = 0.5f;
		this.getWindow().setAttributes(params);
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event){  
        // As in the auto-login screen, the first back press returns false without the superclass,
        // so the dialog is not closed by that press through the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
        && event.getRepeatCount() == 0) {  
            return false;
        }
        
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public final void showCloseButton() 
	{
		closeButton.setVisibility(View.VISIBLE);
	}

	@Override
	public final void hideCloseButton() 
	{
		closeButton.setVisibility(View.GONE);
	}

	@Override
	public final void showToast(String message) {
		MessageUtil.showToast(message);
	}


	@Override
	public final void showLoading(String message) {
		MessageUtil.showLoading(this, message);
	}

	@Override
	public final void hideLoading() {
		MessageUtil.hideLoading(this);
	}

	@Override
	public final void startCountdown() {
		// The first tick runs at once, taking countdown from 120 to 119 and showing 120s; the
		// handler chain then shows 119s one second later, and so on.
		tickCountdown();
		handler.sendEmptyMessage(291);
	}

	@Override
	public final void goBack() {
		this.finish();
	}
	
	/**
	 * 0表示的是短信界面 1表示的是身份证界面
	 * @param type
	 */
	private void switchTab(int type){
		// Any type other than 0 shows the ID card tab. The presenter type is kept in step with the
		// visible layout because the commit click reads it to choose the fields.
		if(type == 0){
			Resources resources = this.getResources();
			String title = resources.getString(ResourceUtil.getStringId(this, "wmIDCardMobileTitle"));
			titleView.setText(title);

			idCardLayout.setVisibility(View.GONE);
			mobileLayout.setVisibility(View.VISIBLE);
			this.presenter.setType(0);
		}else{
			Resources resources = this.getResources();
			String title = resources.getString(ResourceUtil.getStringId(this, "wmIDCardTitle"));
			titleView.setText(title);

			idCardLayout.setVisibility(View.VISIBLE);
			mobileLayout.setVisibility(View.GONE);
			this.presenter.setType(1);
		}
	}
	
	/**
	 * 认证页面各按钮的点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Ids are looked up by resource name through ResourceUtil on every click and compared
			// with the clicked view's id.
			int id = view.getId();
			if(id == ResourceUtil.getId(WMCertActivity.this, "wm_idcard_close")){
				WMCertActivity.this.finish();
			}else if(id == ResourceUtil.getId(WMCertActivity.this, "wm_changeto_idcard")){
				switchTab(1);
			}else if(id == ResourceUtil.getId(WMCertActivity.this, "wm_changeto_mobile")){
				switchTab(0);
			}else if(id == ResourceUtil.getId(WMCertActivity.this, "wm_get_mobilecode")){
				// Hides the keyboard, then sends whatever the mobile field holds, empty text
				// included; no check is made here, and exceptions from the presenter are only
				// printed, as in the commit branches.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mobileEdit.getWindowToken(), 0);
				String mobileNumber = mobileEdit.getText().toString();
				try {
					presenter.sendVerifyCode(mobileNumber);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}else if(id == ResourceUtil.getId(WMCertActivity.this, "wm_commit")){
				LogUtil.error("type:" + presenter.getType());
				// Type 0 submits the mobile number and SMS code; any other type submits the real
				// name and ID card number. Each path logs a statistics event before the request.
				if(presenter.getType() == 0){
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mobileCodeEdit.getWindowToken(), 0);
					reporter.report("bind_mobile_click");
					String mobileNumber = mobileEdit.getText().toString();
					String mobileCode = mobileCodeEdit.getText().toString();
					try {
						presenter.verifySmsCode(mobileNumber, mobileCode);
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}else{
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(idCardEdit.getWindowToken(), 0);
					reporter.report("bind_idcard_click");
					String name = realNameEdit.getText().toString();
					String idcardNumber = idCardEdit.getText().toString();
					try {
						presenter.verifyIdCard(name, idcardNumber);
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}
			} 
		}
	};
	
	/**
	 * 倒计时验证码的重新获取
	 * @return
	 */
	private boolean tickCountdown() {
		// Returns true while more ticks should follow: from 120 it starts the countdown, and from
		// 0 it brings back the button, resets to 120 and stops.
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
			// The value is shown before it is decremented, so countdown 1 shows 1s and the next
			// tick finds 0 and ends the countdown, 120 seconds after the start.
			countdownView.setText("倒计时" + countdown +"s");
			countdown--;
			return true;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending tick runnable and any queued 291 message, so the countdown does not
		// touch views after destruction.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected final VerifyPresenter createPresenter()
	{
		// Called from the base onCreate, before this class finds its views.
		return new VerifyPresenter();
	}
}
