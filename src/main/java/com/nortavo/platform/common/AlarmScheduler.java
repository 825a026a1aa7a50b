/*
 * Sets a one-shot wall-clock alarm that broadcasts an Intent to a receiver class a given number of
 * seconds from now, using the context in GlobalState, so WMPlatform.init must have run first.
 */
package com.nortavo.platform.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public final class AlarmScheduler {
	
	
	/**
	 * Not changed here, so every call passes 0; AlarmManager replaces an earlier alarm whose
	 * PendingIntent matches, so a new alarm for the same receiver replaces a pending one.
	 */
	private static int requestCode = 0 ;
	/**
	 * 启动一个延时的消息
	 * @param seconds
	 * @param receiver
	 */
	@SuppressWarnings("rawtypes")
	public static void scheduleAlarm(int seconds,Class receiver){
		Intent intent = new Intent(GlobalState.getInstance().mContext, receiver);
		PendingIntent sender = PendingIntent.getBroadcast(GlobalState.getInstance().mContext, requestCode, intent, 0);
		LogUtil.error("test:"+requestCode);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, seconds);
		AlarmManager alarmManager = (AlarmManager) GlobalState.getInstance().mContext.getSystemService(Context.ALARM_SERVICE);
		// From KitKat, set() may be deferred by the system, so setExact keeps the requested time;
		// RTC does not wake a sleeping device.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			alarmManager.setExact(AlarmManager.RTC, calendar.getTimeInMillis(), sender);
		}else{
			alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), sender);
		}
	} ;
	

}
