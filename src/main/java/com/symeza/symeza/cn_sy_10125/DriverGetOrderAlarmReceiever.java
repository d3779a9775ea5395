package com.symeza.symeza.cn_sy_10125;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.symeza.symeza.cn_sy_10125.dao.SymeZaDaoHelper;

import java.util.Calendar;
import java.util.Map;

/**
 * 接收司机订单闹钟广播，按条件重启DriverGetOrderService
 */
public class DriverGetOrderAlarmReceiever extends BroadcastReceiver {
	private String TAG = this.getClass().getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {		
		if(SymeZaUtil.isDebug){
			Log.e(TAG, "receieve driver order alarm");
		}
		
		if(intent!=null){
			String action = intent.getAction();
			if("com.symeza.symeza.cn_sy_10125.alarm.driverorder".equals(action)){
				//先限制在7点到19点
				int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				// Work goes on only for hours 7 through 19 inclusive, that is, 07:00 to 19:59.
				if((hour<7) || (hour>19)){
					return;
				}
				
				try{
					SymeZaDaoHelper dao = new SymeZaDaoHelper(context);
					if(dao!=null){
						Map<String, String> loginStatus = dao.getLoginStatus();
						dao.close();
						if(loginStatus==null || StringUtil.isEmpty(loginStatus.get("key"))){//未登录时重启服务
							// The service is stopped and then started again only when no login key
							// is stored.
							context.stopService(new Intent(context, DriverGetOrderService.class));
							Intent intentService = new Intent(context, DriverGetOrderService.class);
							context.startService(intentService);
						}
					}
				}catch (Exception e) {
					// On any exception the message is logged and this alarm tick is skipped.
					Log.e(TAG, String.valueOf(e.getMessage()));
				}
			}
		}
	}

}
