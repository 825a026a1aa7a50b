/*
 * Public entry point of the SDK. It is a singleton created on first use that copies the host
 * game's settings into the shared GlobalState. It then fetches the remote server config, trying
 * the primary URL first and the backup second, and once a load succeeds it connects the socket and
 * sends an activation report. Login and payment start here but finish in separate activities,
 * which read the listeners and pay info this class leaves in GlobalState. init must run first
 * because every other method uses the stored context, and that context must be an Activity for the
 * float panel, the login notice and the exit dialog.
 */
package com.nortavo.platform.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.nortavo.platform.activity.WMAutoLoginActivity;
import com.nortavo.platform.activity.WMPayActivity;
import com.nortavo.platform.common.GlobalState;
import com.nortavo.platform.common.FloatWindow;
import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.common.MessageUtil;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.common.SocketClient;
import com.nortavo.platform.listener.WMBaseLoginListener;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.listener.WMLoginAdapter;
import com.nortavo.platform.listener.WMLoginListener;
import com.nortavo.platform.listener.WMPayListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.model.WMNoticeDialog;
import com.nortavo.platform.model.WMPayInfo;
import com.nortavo.platform.model.WMUser;
import com.nortavo.platform.openudid.WMOpenUDID_manager;
import com.nortavo.platform.pay.center.PayCenter;
import com.nortavo.platform.request.PassthroughRequest;
import com.nortavo.platform.statistics.StatisticsReporter;

import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class WMPlatform {
	
	/**
	 * Screen orientation the game runs in; stored in GlobalState, where Portrait is the default
	 * until init sets it.
	 */
	public static enum WMPlatformDirection {
		Landscape, Portrait
	}
	

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static WMPlatform mInstance = null;

	/**
	 * Context given to init; runOnUiThread, startActivity and the Activity casts below all use it,
	 * so it is null until init runs.
	 */
	private Context mContext = null;

	public static WMPlatform getInstance() {
		if (mInstance == null) {
			mInstance = new WMPlatform();
		}
		return mInstance;
	}

	/**
	 * Full start-up: orientation, keys, names and the channel read from the APK go into
	 * GlobalState, then the saved auto-login flag is read and the config is loaded. The socket and
	 * the activation report start only after a config load succeeds.
	 */
	public void init(Context context, WMPlatformDirection direction, final String appKey, String secretKey, String gameName, String packageName) {
		
		// Must be set before initOpenUDID, which passes mContext on.
		mContext = context;
		
		initOpenUDID();
		
		GlobalState.getInstance().mContext = context;
		GlobalState.getInstance().direction = direction;
		GlobalState.getInstance().appKey = appKey;
		GlobalState.getInstance().secretKey = secretKey;
		GlobalState.getInstance().gameName = gameName;
		GlobalState.getInstance().packageName = packageName;
		// The channel comes from the APK's own META-INF entries, not from a parameter.
		GlobalState.getInstance().channel = attainChannelFromMETAINF(context);
		
		// 读取自动登录设置
		String prefsName = ServerConfig.autoLoginPrefsName;
		String prefsKey = ServerConfig.autoLoginPrefsName;
		String autoLoginValue;
		if (context == null) {
			LogUtil.error("context is null, can not getSharedPreferences");
			autoLoginValue = null;
		} else if (prefsName == null) {
			LogUtil.error("fileName is null, can not getSharedPreferences");
			autoLoginValue = null;
		} else if (prefsKey == null) {
			LogUtil.error("key is null, can not getString from sharedPreferences");
			autoLoginValue = null;
		} else {
			SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			autoLoginValue = sharedPreferences.getString(prefsKey, null);
		}
		// Only the stored string "1" turns auto-login on; a missing context, file or key leaves it
		// false.
		GlobalState.getInstance().autoLoginEnabled = "1".equals(autoLoginValue);
		
		PayCenter.init();
		
		// The config URL is the primary base, then the app key, then "/16". On any failure the
		// same path is tried on the backup base, and only a second failure shows the fatal dialog.
		ServerConfig.loadConfig(ServerConfig.cfgUrlPrimary+appKey+"/16", new WMLoginAdapter() {
			@Override
			public void onLoaded() {
				// 启动Socket
				startSocketService();
				LogUtil.error("start OnSocket");
				active(0);
			}
			
			@Override
			public void onFailed() {
				// 使用备份域名控制线路
				ServerConfig.loadConfig(ServerConfig.cfgUrlBackup+appKey+"/16", new WMLoginAdapter() {
					@Override
					public void onLoaded() {
						// 启动Socket
						startSocketService();
						LogUtil.error("start OnSocket");
						active(0);
					}
					
					@Override
					public void onFailed() {
						
						// Both servers failed: the dialog's button finishes the host Activity and
						// ends the whole process, so context must be an Activity here.
						String sdkInitFailedStr = context.getResources().getString(ResourceUtil.getStringId(context, "sdkInitFailed"));
						
						MessageUtil.showDialog(context, null, sdkInitFailedStr, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								((Activity)context).finish();
								System.exit(0);
							}
						});
					}
				});
			}
		});
	}
	
	/**
	 * Shorter start-up with an explicit channel. It reads no auto-login setting and loads no
	 * remote config, so the socket and the activation request use whatever ServerConfig already
	 * holds, which is empty strings by default.
	 */
	public void init(Context context, WMPlatformDirection direction, final String appKey, String secretKey, String channelId) {
		
		mContext = context;
		
		initOpenUDID();
		
		GlobalState.getInstance().mContext = context;
		GlobalState.getInstance().direction = direction;
		GlobalState.getInstance().appKey = appKey;
		GlobalState.getInstance().secretKey = secretKey;
		GlobalState.getInstance().channel = channelId;
		
		PayCenter.init();
		
		// 启动Socket
		LogUtil.error("start OnSocket");
		startSocketService();
		
		// 统计
		active(0);
	}
	
	/**
	 * The cast needs mContext to be an Activity; the window is shown on the UI thread.
	 */
	public void showFloatPanel() {
		MessageUtil.runOnUiThread(mContext, new Runnable() {
			@Override
			public void run() {
				FloatWindow.getInstance().show((Activity)mContext);
			}
		});
	}
	
	public void destory() {
		FloatWindow.getInstance().close();
	}
	
	public void startSocketService() {
		SocketClient.getInstance().connect();
	}

	/**
	 * When the loaded config sets SDK_NEWS_POS to 1, a notice dialog is shown first and login
	 * begins only from its completion callback; any other value logs in at once.
	 */
	public void doLogin(final WMLoginListener listener) {
		LogUtil.error("SDK_NEWS" + ServerConfig.sdkNewsPos);
		if (1 == ServerConfig.sdkNewsPos) {
			WMNoticeDialog dialog = new WMNoticeDialog() ;
			dialog.show((Activity)GlobalState.getInstance().mContext, new WMLoginListener() {
				@Override
				public void onLoginFailed(WMError error) {
				}
				@Override
				public void onLoginCompleted(WMUser user) {
					doLoginReal(listener);
				}
			});
		} else {
			doLoginReal(listener);
		}
	}
	
	
	/**
	 * Stores the game's listener and a fresh base listener in GlobalState, where the login
	 * activity picks them up, then launches that activity on the UI thread.
	 */
	private void doLoginReal(final WMLoginListener listener) {
		GlobalState.getInstance().loginListener = listener;
		GlobalState.getInstance().baseLoginListener = new WMBaseLoginListener();
		
		MessageUtil.runOnUiThread(mContext, new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(mContext,WMAutoLoginActivity.class);
				mContext.startActivity(intent) ;
			}
		});
	}

	/**
	 * Clears the user, session and pending pay info, drops and reopens the socket connection, then
	 * marks the socket state as logged out.
	 */
	public void doLogout() {
		
		GlobalState.getInstance().currentUser = null;
		GlobalState.getInstance().payInfo = null;
		GlobalState.getInstance().session = null;
		
		SocketClient sc = SocketClient.getInstance() ;
		sc.getSocket().disconnect() ;
		sc.getSocket().connect() ;
		SocketClient.status = SocketClient.STATUS_LOGGED_OUT;
	}

	public void doPay(final WMPayInfo info, WMPayListener listener) {
		
		// Payment needs a logged-in user; the listener, when given, hears about the refusal before
		// anything is shown.
		if (GlobalState.getInstance().currentUser == null) {
			LogUtil.error("未登录状态不能进行支付");
			if (listener != null) {
				listener.onPayFailed(WMError.getNotLoginError());
			}
			return;
		}
		
		if (info == null) {
			LogUtil.error("支付信息为空");
			if (listener != null) {
				listener.onPayFailed(WMError.getPayInfoError());
			}
			return;
		}
		
		// The loading indicator is hidden in both callbacks of the control request below.
		MessageUtil.showLoading(mContext, "初始化支付中···");
		
		// Kept in GlobalState so the pay activity can read the order and report back to the
		// listener.
		GlobalState.getInstance().payInfo = info;
		GlobalState.getInstance().payListener = listener;
		
		MessageUtil.runOnUiThread(mContext, new Runnable() {
			@Override
			public void run() {
				
				String pub_key = GlobalState.getInstance().appKey;
				String time = System.currentTimeMillis()+"";
				// The token is the MD5 of the millisecond timestamp string joined with the app
				// key, and both inputs are sent alongside it; for example, time "1000" and key "k"
				// hash "1000k".
				String payToken = MessageUtil.getMD5(time+GlobalState.getInstance().appKey);
				
				Map<String,String> postData = MessageUtil.getCommonParams();
				postData.put("pub_key", pub_key);
				postData.put("time", time);
				postData.put("payToken",payToken);
				postData.put("amount", info.amount);
				postData.put("sdkVersion", "16");
				
				// 打开支付窗口前，先请求支付控制接口
				(new PassthroughRequest()).send(ServerConfig.payControlUrl, postData, new WMHttpCallback() {

					@Override
					public void onError(WMError error) {
						
						LogUtil.info("index error,"+error.toString());
						
						MessageUtil.hideLoading(mContext);
						
						// Falls back to a generic text when no error object is given.
						final String message = error!=null?error.message:"初始化支付失败";
						
						MessageUtil.showToast(message);
					}

					@Override
					public void onSuccess(WMHttpEntity httpEntity) {
						LogUtil.info("index complete");
						
						MessageUtil.hideLoading(mContext);
						
						if (httpEntity.success) {
							// A new pay screen starts unverified; the control response's JSON is
							// handed to it as the "data" extra.
							GlobalState.getInstance().payVerified = false;
							Intent intent = new Intent(mContext, WMPayActivity.class);
							intent.putExtra("data", httpEntity.jsonExtra.toString());
							mContext.startActivity(intent);
						} else {
							MessageUtil.showToast("初始化失败");
						}
						
					}
				});
			}
		});
	}
	
	/**
	 * Turns LogUtil output on or off for the whole SDK.
	 */
	public static void setLogEnable(boolean isEnable){
		LogUtil.debug = isEnable;
	}
	
	/**
	 * Sets the static debug flag in ServerConfig, which is true by default.
	 */
	public static void setDebugEnable(boolean isEnable){
		ServerConfig.debugEnabled = isEnable;
	}
	
	/**
	 * Forwards any event to the statistics reporter; the "stat/role" label also calls the socket
	 * client's reportBackground.
	 */
	public static void statistics(final String label, final Map<String,String> map){
		StatisticsReporter.statistics(label, map);
		if("stat/role".equals(label)){
			SocketClient.getInstance().reportBackground() ;
		}
	}
	
	/**
	 * Syncs the OpenUDID manager using mContext, so init assigns mContext before calling this.
	 */
	private void initOpenUDID(){
		WMOpenUDID_manager.sync(mContext);
		WMOpenUDID_manager.isInitialized();
	}
	
	/**
	 * Posts the activation report to apiUrl + "stat/active" with the common params and retries
	 * once: active(0) fails and calls active(1), and a failure of that call stops there.
	 * reportIdle runs on every call, so it runs twice when the retry happens.
	 */
	private void active(final int time) {
		MessageUtil.runOnUiThread(mContext, new Runnable() {
			@Override
			public void run() {
				String url = ServerConfig.apiUrl+"stat/active";
				(new PassthroughRequest()).send(url, MessageUtil.getCommonParams(), new WMHttpCallback() {
					@Override
					public void onError(WMError error) {
						if(time<=0) {
							active(1);
						}
						LogUtil.info("active error,"+error.toString());
					}
					@Override
					public void onSuccess(WMHttpEntity httpEntity) {
						LogUtil.info("active complete");						
					}
					
				});
			}
		});
		SocketClient.getInstance().reportIdle();
	}
	
	/**
	 * Finds the first APK entry whose name starts with "META-INF/channel" and keeps what follows
	 * its second dash.
	 */
	private static String attainChannelFromMETAINF(Context context){
		String channel = "";
		ZipFile zipFile = null;
		
		try {
			zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
			Enumeration<?> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String entryName = entry.getName();
				
				if (entryName.startsWith("META-INF/channel")) {
					channel = entryName;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(zipFile!=null){
				try {
					zipFile.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// For example, "META-INF/channel-abc-xyz" splits into three parts, and 16 + 3 + 2 = 21
		// skips both leading parts and their dashes, leaving "xyz"; any later dashes stay in the
		// result. With no matching entry, or an error while reading the APK, channel is still ""
		// and becomes "Normal".
		if(channel.split("-").length>=3){
			channel = channel.substring(channel.split("-")[0].length() + channel.split("-")[1].length() + 2);
		}else{
			channel = "Normal";
		}
		
		LogUtil.info("channelFromMETAINF:" + channel);
		
		return channel;
	}
}
