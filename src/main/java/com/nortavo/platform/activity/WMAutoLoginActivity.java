/*
 * Shows the last signed-in account in a small window near the top of the screen, and when
 * showLastUser is called it asks LoginPresenter to try an automatic login three seconds later.
 * onCreate inflates the layout, wires the change-account button and asks the presenter to load the
 * last user. The presenter then drives this screen through the ProgressView callbacks. Tapping
 * change account cancels auto login and replaces this screen with WMLoginActivity.
 */
package com.nortavo.platform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortavo.platform.common.GlobalState;
import com.nortavo.platform.common.MessageUtil;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.presenter.LoginPresenter;
import com.nortavo.platform.viewinterface.ProgressView;

public class WMAutoLoginActivity 
extends WMBaseActivity<ProgressView, LoginPresenter> 
implements ProgressView
{
	private TextView accountView;
	
	/**
	 * Created with the activity on the main thread, so the delayed auto-login runnable runs on the
	 * main thread.
	 */
	private final Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceUtil.getLayoutId(this, "wm_activity_auto_login"));
		
		this.accountView = (TextView)this.findViewById(ResourceUtil.getId(this, "accountShow"));
		
		ImageView closeButton = (ImageView)this.findViewById(ResourceUtil.getId(this, "changeAccount"));
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public final void onClick(View view) {
				// Cancels auto login before leaving for the login screen, so the delayed attempt
				// scheduled in showLastUser is not meant to run.
				WMAutoLoginActivity.this.presenter.cancelAutoLogin(false);
				WMAutoLoginActivity.this.openLoginScreen(false);
			}});
		
		try
		{
			// Any exception here is only printed, and the activity stays open.
			this.presenter.loadLastUser();
		}
		catch (Exception lastUserException)
		{
			lastUserException.printStackTrace();
		}
	}

	@Override
	protected LoginPresenter createPresenter()
	{
		return new LoginPresenter();
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		Window window = this.getWindow();
		View decor = window.getDecorView();
		WindowManager.LayoutParams params = (WindowManager.LayoutParams)decor.getLayoutParams();
		// Anchors the window at the top centre and moves it 50 pixels down; updateViewLayout
		// applies this once the window is attached.
		params.gravity =  Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		params.y = 50;
		
		this.getWindowManager().updateViewLayout(decor, params);
	}
	
	@Override
	public final void openLoginScreen(boolean isFirst)
	{
		// Starts the login screen from the shared context in GlobalState, passes isFirst on, then
		// finishes so this screen is not left behind it.
		Intent intent = new Intent(GlobalState.getInstance().mContext, WMLoginActivity.class);
		intent.putExtra("isFirst", isFirst);
		GlobalState.getInstance().mContext.startActivity(intent);
		this.finish();
	}

	@Override
	public final void showLastUser(String userName) {
		this.accountView.setText(userName);
		
		// The 3000 ms delay leaves time to tap change account before tryAutoLogin runs.
		this.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				WMAutoLoginActivity.this.presenter.tryAutoLogin();
			}}, 3000);
	}

	@Override
	public final void close() {
		this.finish();
	}

	@Override
	public final void showError(String error) {
		MessageUtil.showToast(error);
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event){  
        // The first back press (repeat count 0) returns false without calling the superclass, so
        // the superclass back handling is not reached for it; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
        && event.getRepeatCount() == 0) {  
            return false;
        }
        
        return super.onKeyDown(keyCode, event);
    }
}
