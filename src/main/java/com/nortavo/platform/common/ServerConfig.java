/*
 * Holds the server endpoints and tunable limits as static fields, which start as empty strings or
 * fixed defaults, and replaces them from a remote JSON config. WMPlatform.init calls loadConfig
 * with the primary base URL and, on failure, with the backup; other SDK code then reads the fields
 * directly.
 */
package com.nortavo.platform.common;

import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.listener.WMLoginAdapter;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.request.PassthroughRequest;

import java.util.HashMap;
import java.util.Map;

public final class ServerConfig {
	
	public static boolean debugEnabled = true;
	
	/**
	 * Base for the config request; init appends the app key and "/16", and the backup below gets
	 * the same suffix.
	 */
	public static String cfgUrlPrimary = "https://sdk1.gamesdk.example/api/cfg/index/";
	
	public static String cfgUrlBackup = "https://sdk2.gamesdk.example/api/cfg/index/";
	
	public static int maxRetry = 10;
	
	/**
	 * Base for the "stat/active" report sent by WMPlatform; it stays empty until a config load
	 * succeeds.
	 */
	public static String apiUrl = "";
	
	public static String statApiUrl = "";
	
	public static String regUrl = "";
	
	public static String loginUrl = "";
	
	public static String authLoginUrl = "";
	
	public static String mobileAuthUrl = "";
	
	public static String mobileCodeUrl = "";
	
	public static String findPassUrl = "";
	
	public static String changePassUrl = "";
	
	public static String getBindMobileUrl = "";
	public static String bindMobileUrl = "";
	public static String rebindMobileUrl = "";
	
	public static String checkMobileCodeUrl = "";
	
	public static String giftListUrl = "";
	
	public static String getGiftUrl = "";
	
	public static String floatPanelMenuUrl = "";
	public static String floatPanelUserInfoUrl = "";
	
	public static String newsUrl = "";
	
	public static String userEmailUrl = "";
	public static String userEmailReadUrl = "";
	public static String userEmailRemoveUrl = "";
	public static String userNewEmailCheckUrl = "";
	
	public static String userNewsReadUrl = "";
	
	public static String statisticsUrl = "";
	
	public static String socketUrl = "";
	
	/**
	 * Defaults used until a config load overwrites them with PWDMINLENGTH and PWDMAXLENGTH.
	 */
	public static int pwdMinLength = 6;
	public static int pwdMaxLength = 20;
	
	/**
	 * Read by WMPlatform.doLogin: 1 shows a notice dialog before login, and any other value logs
	 * in directly.
	 */
	public static int sdkNewsPos = 0;
	
	/**
	 * Requested by WMPlatform.doPay before the pay screen opens.
	 */
	public static String payControlUrl = "";
	
	public static String payOrderUrl = "";
	
	public static String payCoinUrl = "";
	
	public static String payMbKey = "";
	
	/**
	 * Used by init as both the preferences file name and the key read from it.
	 */
	public static String autoLoginPrefsName = "autologin";
	
	public static String checkIdcardUrl = "";
	
	public static String bindIdcardUrl = "";
	
	/**
	 * Filled from the CERT_* keys of the config; they stay 0 until a load succeeds.
	 */
	public static int certLoginCheck = 0;
	public static int certLoginDelayTime = 0;
	public static int certLoginClosable = 0;
	
	public static int certPayCheck = 0;
	public static int certPayLimitMoney = 0;
	public static int certPayClosable = 0;
	
	public static String userRedpacketUrl = "";
	
	public static String userRedpacketInfoUrl = "";
	
	public static String userSignUrl = "";
	
	public static String userVipUrl = "";
	
	
	/**
	 * Posts an empty parameter map to url and reports through the adapter. onLoaded fires only
	 * after every key has been read; onFailed fires on a network error, on a reply without the
	 * success flag, or on any exception.
	 */
	public static void loadConfig(String url, 
			final WMLoginAdapter listener) {
		
		PassthroughRequest req = new PassthroughRequest();
		
		
		Map<String,String> postData = new HashMap<String, String>();
		
		req.send(url, postData, new WMHttpCallback() {
			
			@Override
			public void onSuccess(WMHttpEntity httpEntity) {
				
				if (httpEntity.success) {
					try {
						// getString and getInt throw when a key is missing or has the wrong type,
						// so one absent key aborts the rest. Fields assigned before it keep their
						// new values, while later ones keep the old.
						apiUrl = httpEntity.jsonExtra.getString("API_URL");
						statApiUrl = httpEntity.jsonExtra.getString("STAT_API_URL");
						regUrl = httpEntity.jsonExtra.getString("REG_URL");
						loginUrl = httpEntity.jsonExtra.getString("LOGIN_URL");
						authLoginUrl = httpEntity.jsonExtra.getString("AUTH_LOGIN_URL");
						mobileAuthUrl = httpEntity.jsonExtra.getString("MOBILE_AUTH_URL");
						mobileCodeUrl = httpEntity.jsonExtra.getString("MOBILE_CODE_URL");
						findPassUrl = httpEntity.jsonExtra.getString("FINDPASS_URL");
						changePassUrl = httpEntity.jsonExtra.getString("CHANGEPASS_URL");
						getBindMobileUrl = httpEntity.jsonExtra.getString("GETBINDMOBIKLE_URL");
						bindMobileUrl = httpEntity.jsonExtra.getString("BINDMOBIKLE_URL");
						rebindMobileUrl = httpEntity.jsonExtra.getString("REBINDMOBIKLE_URL");
						checkMobileCodeUrl = httpEntity.jsonExtra.getString("CHECK_MOBILECODE_URL");
						giftListUrl = httpEntity.jsonExtra.getString("GIFTLIST_URL");
						getGiftUrl = httpEntity.jsonExtra.getString("GETGIFT_URL");
						floatPanelMenuUrl = httpEntity.jsonExtra.getString("FLOATPANEL_MENU_URL");
						floatPanelUserInfoUrl = httpEntity.jsonExtra.getString("FLOATPANEL_USERINFO_URL");
						statisticsUrl = httpEntity.jsonExtra.getString("STATISTICS_URL");
						newsUrl = httpEntity.jsonExtra.getString("NEWS_URL");
						userEmailUrl = httpEntity.jsonExtra.getString("USER_EMAIL_URL");
						userEmailReadUrl = httpEntity.jsonExtra.getString("USER_EMAIL_READ_URL");
						userEmailRemoveUrl = httpEntity.jsonExtra.getString("USER_EMAIL_REMOVE_URL");
						userNewEmailCheckUrl = httpEntity.jsonExtra.getString("USER_NEW_EMAIL_CHECK_URL");
						userNewsReadUrl = httpEntity.jsonExtra.getString("USER_NEWS_READ_URL");
						socketUrl = httpEntity.jsonExtra.getString("SOCKET_URL");
						
						payControlUrl = httpEntity.jsonExtra.getString("PAY_CONTROL_URL");
						payOrderUrl = httpEntity.jsonExtra.getString("PAY_ORDER_URL") ;
						payCoinUrl = httpEntity.jsonExtra.getString("PAY_WUMINGB_URL") ;
						payMbKey = httpEntity.jsonExtra.getString("PAY_MB_KEY");
				
						pwdMinLength = httpEntity.jsonExtra.getInt("PWDMINLENGTH");
						pwdMaxLength = httpEntity.jsonExtra.getInt("PWDMAXLENGTH");
						sdkNewsPos =httpEntity.jsonExtra.getInt("SDK_NEWS_POS");
						
						
						checkIdcardUrl = httpEntity.jsonExtra.getString("CHECK_IDCARD_URL");
						bindIdcardUrl = httpEntity.jsonExtra.getString("BIND_IDCARD_URL");
						
						certLoginCheck = httpEntity.jsonExtra.getInt("CERT_LOGIN_CHECK");
						certLoginDelayTime = httpEntity.jsonExtra.getInt("CERT_LOGIN_DELAY_TIME");
						certLoginClosable = httpEntity.jsonExtra.getInt("CERT_LOGIN_CLOSABLE");
						certPayCheck = httpEntity.jsonExtra.getInt("CERT_PAY_CHECK");
						certPayLimitMoney = httpEntity.jsonExtra.getInt("CERT_PAY_LIMIT_MONEY");
						certPayClosable = httpEntity.jsonExtra.getInt("CERT_PAY_CLOSABLE");
						
						userRedpacketUrl = httpEntity.jsonExtra.getString("USER_REDPACKET_URL");
						userRedpacketInfoUrl = httpEntity.jsonExtra.getString("USER_REDPACKET_INFO_URL");
						userSignUrl = httpEntity.jsonExtra.getString("USER_SIGN_URL");
						userVipUrl = httpEntity.jsonExtra.getString("USER_VIP_URL");
						
						// This call is inside the try, so an exception thrown by the listener's
						// onLoaded also ends in onFailed; in WMPlatform.init that would start the
						// backup load.
						listener.onLoaded();
					} catch (Exception ex) {
						listener.onFailed();
					}
				} else {
					listener.onFailed();
				}
			}
			
			@Override
			public void onError(WMError error) {
				// Network or transport failures take the same path as a bad reply.
				listener.onFailed();
			}
		});
	}
}
