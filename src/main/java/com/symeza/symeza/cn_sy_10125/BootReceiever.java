package com.symeza.symeza.cn_sy_10125;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.symeza.symeza.cn_sy_10125.util.StaticUtil;

/**
 * 通过广播方式，在开机时接收广播，启动后台闹钟
 */
public class BootReceiever extends BroadcastReceiver {
	private static final String TAG="BootReceiever";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null){
			String action = intent.getAction();
			if(StringUtil.isEmpty(action)){
				return;
			}
			
			// Each alarm is scheduled only while its StaticUtil field is null, so a repeated boot
			// broadcast in the same process adds no second alarm.
			if(Intent.ACTION_BOOT_COMPLETED.equals(action)){				
				if(StaticUtil.amForTaxi==null){
					initAlarm(context);
				}
				if(StaticUtil.amForRider==null){
					initAlarmForRider(context);
				}
				if(StaticUtil.amForDriver==null){
					initAlarmForDriver(context);
				}
				if(StaticUtil.killProcess==null){
					initAlarmForKill(context);
				}
			}
		}
	}
	
	private void initAlarmForKill(Context context){
		if(SymeZaUtil.isDebug)
			Log.i(TAG, "initKillAlarm");
		if(StaticUtil.killProcess==null){
			if(SymeZaUtil.isDebug)
				Log.i(TAG, "start kill alarm");
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// Storing the manager marks this alarm as started for the rest of the process.
			StaticUtil.killProcess = am;		    
			Intent alarmIntent = new Intent("com.symeza.symeza.cn_sy_10125.alarm.killprocess");
		    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
		        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    }
			// All four alarms use request code 0. Their different actions keep the PendingIntents
			// apart, and FLAG_CANCEL_CURRENT replaces an earlier one with the same action.
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			// Repeats every 5 * 60 * 1000 = 300,000 ms, which is five minutes.
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1*60*1000, 5 * 60 * 1000, pi);
		}	
	}
	
	/**
	 * 初始化闹钟
	 */
	private void initAlarm(Context context){
		if(SymeZaUtil.isDebug)
			Log.i(TAG, "initAlarm");
		if(StaticUtil.amForTaxi==null){
			if(SymeZaUtil.isDebug)
				Log.i(TAG, "start alarm");
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			StaticUtil.amForTaxi = am;
			Intent alarmIntent = new Intent("com.symeza.symeza.cn_sy_10125.taxiautowork");
		    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
		        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    }
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2*60*1000, 5 * 60 * 1000, pi);			
		}		
	}
	
	private void initAlarmForRider(Context context){
		if(SymeZaUtil.isDebug)
			Log.i(TAG, "initAlarmForRider");
		// 72 * 60 * 60 * 1000 = 259,200,000 ms, or three days. The product still fits in an int
		// before it widens to long.
		long intervalMillis = 72 * 60 * 60 * 1000;//三天查看一次
		if(StaticUtil.amForRider==null){
			if(SymeZaUtil.isDebug)
				Log.i(TAG, "start rider alarm");
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			StaticUtil.amForRider = am;
			Intent alarmIntent = new Intent("com.symeza.symeza.cn_sy_10125.alarm.ridernews");
		    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
		        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    }
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1*60*1000, intervalMillis, pi);
		}		
	}
	
	private void initAlarmForDriver(Context context){
		if(SymeZaUtil.isDebug){
			Log.i(TAG, "initAlarmForDriver");
		}
		
		// 2 * 60 * 60 * 1000 = 7,200,000 ms.
		long intervalMillis = 2*60*60*1000;//120 minutes
		if(StaticUtil.amForDriver==null){
			if(SymeZaUtil.isDebug){
				Log.i(TAG, "start driver alarm");
			}
			
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			StaticUtil.amForDriver = am;
			Intent alarmIntent = new Intent("com.symeza.symeza.cn_sy_10125.alarm.driverorder");
		    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
		        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    }
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1*60*1000, intervalMillis, pi);
		}		
	}
}
