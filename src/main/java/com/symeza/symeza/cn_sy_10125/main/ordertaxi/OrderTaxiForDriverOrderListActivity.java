/*
 * Screen whose lifecycle state is published in its own static field, separate from every other
 * screen's, and starts as not shown.
 */
package com.symeza.symeza.cn_sy_10125.main.ordertaxi;

import com.symeza.symeza.cn_sy_10125.base.StatusActivity;
import com.symeza.symeza.cn_sy_10125.websocket.CoreService;

public class OrderTaxiForDriverOrderListActivity extends StatusActivity {
	public static int CONTENT_STATUS = CoreService.STATUS_ON_PROGRESS;

	@Override
	protected void setContentStatus(int status) {
		CONTENT_STATUS = status;
	}
}
