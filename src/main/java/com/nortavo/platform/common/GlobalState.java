/*
 * Process-wide mutable state shared across the SDK through a singleton created on first use.
 * WMPlatform.init fills the context, keys, orientation and channel, the login and pay flows leave
 * their listeners and current data here for the activities they start, and doLogout clears the
 * user, session and pay info. All fields are public and written directly, so any code may change
 * them at any time.
 */
package com.nortavo.platform.common;

import android.content.Context;

import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.listener.WMBaseLoginListener;
import com.nortavo.platform.listener.WMLoginListener;
import com.nortavo.platform.listener.WMPayListener;
import com.nortavo.platform.model.WMPayInfo;
import com.nortavo.platform.model.WMUser;
import com.nortavo.platform.model.WMUserInfo;
import com.nortavo.platform.model.WMUserToken;

public final class GlobalState {

	
	/**
	 * Set by init; AlarmScheduler and UserDatabase.getInstance read it, so both need init to have
	 * run.
	 */
	public Context mContext = null;
	public WMLoginListener loginListener = null;
	public WMBaseLoginListener baseLoginListener = null;
	public WMPayListener payListener = null;
	public String appKey = null;
	public String secretKey = null;
	public String gameName = "";
	public String packageName = "";
	public String channel = "";
	public boolean autoLoginEnabled = false;
	public WMUser currentUser = null;
	public WMUserInfo session = null;
	public WMPayInfo payInfo = null;
	public boolean hasNewMail = false;
	public WMPlatform.WMPlatformDirection direction = WMPlatform.WMPlatformDirection.Portrait;
	public boolean payVerified = false;
	public boolean certChecked = false;
	public WMUserToken lastUser = null;
	public Context appContext = null;
	public int floatButtonX = 0;
	public int floatButtonY = 0;
	

	private static GlobalState instance = null;
	
	public static GlobalState getInstance() {
		if (instance == null) {
			instance = new GlobalState();
		}
		return instance;
	}
	
}
