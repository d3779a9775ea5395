package com.symeza.symeza.cn_sy_10125;

import android.util.Log;

import com.symeza.symeza.cn_sy_10125.base.BaseTask;
import com.symeza.symeza.cn_sy_10125.http.HttpProxy;
import com.symeza.symeza.cn_sy_10125.http.HttpResult;

import java.util.Map;

/**
 * Posts map to url in the background and reports the response body to delegate under requestEvent.
 */
public class DefaultStringRequestTask extends BaseTask {
	
	private String url="";
	private Map<String, String> map;
	private String requestEvent="";
	private boolean isGzip = false;
	
	public DefaultStringRequestTask(String url, Map<String, String> map, String requestEvent, boolean isGzip) {
		super();
		this.url = url;
		this.map = map;
		this.requestEvent = requestEvent;
		this.isGzip = isGzip;
	}

	@Override
	protected Object doInBackground(Object... params) {		
		if(this.isGzip){
			HttpResult result = HttpProxy.sendRequestByPostMethodWithGZip(url, map);	
			if(result.isRequestSuccess()){
				return result.getResultString();
			}
		}else{
			HttpResult result = HttpProxy.sendRequestByPostMethod(url, map);	
			if(result.isRequestSuccess()){
				return result.getResultString();
			}
		}		
		// A failed request returns an empty string, not null. onPostExecute treats both as
		// requestFail.
		return "";
	}
	
	@Override
	protected void onPostExecute(Object result) {
		// When there is no delegate, the result is dropped.
		if(delegate!=null){
			if(result==null){
				delegate.requestFail(requestEvent);
			}else{
				String s = (String)result;
				if(SymeZaUtil.isDebug){
					Log.e(requestEvent, s);
				}
				if(StringUtil.isEmpty(s)){
					delegate.requestFail(requestEvent);
				}else{					
					delegate.requestFinished(requestEvent, s);
				}
			}
		}
	}
}
