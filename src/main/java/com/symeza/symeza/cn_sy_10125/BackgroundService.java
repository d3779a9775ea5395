package com.symeza.symeza.cn_sy_10125;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.symeza.symeza.cn_sy_10125.taxtautowork.TaxiReceiever;

/**
 * Sticky service whose only work is listening for screen on and off broadcasts through
 * TaxiReceiever.
 */
public class BackgroundService extends Service {

	private IntentFilter filter;
	private TaxiReceiever taxiReceiever;
	private String TAG = BackgroundService.class.getSimpleName();
	private BackgroundServiceBinder myBinder = new  BackgroundServiceBinder();
	/**
	 * Returns null, so a client that binds here gets no binder.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	 @Override
	 public void onCreate() {
		 if(SymeZaUtil.isDebug)
			 Log.e(TAG, "BackgroundService onCreate");
		 	
		 // Screen on and off broadcasts reach only receivers registered at runtime, so the
		 // receiver is registered here and not in the manifest.
		 taxiReceiever = new TaxiReceiever();
		 filter = new IntentFilter();
		 filter.addAction(Intent.ACTION_SCREEN_OFF);
		 filter.addAction(Intent.ACTION_SCREEN_ON);
		 if(SymeZaUtil.isDebug)
			 Log.e(TAG, "registerReceiver for BackgroundService");
		 registerReceiver(taxiReceiever, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(taxiReceiever);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        startService();
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
    }
	
	public void startService(){
		if(SymeZaUtil.isDebug)
			 Log.e(TAG, "BackgroundService startService");
	}
	
	public void endService(){		
		if(SymeZaUtil.isDebug)
			 Log.e(TAG, "BackgroundService endService");
	}
	
	public class BackgroundServiceBinder extends Binder{		
		BackgroundService getService(){
			return BackgroundService.this;
		}
	}

}
