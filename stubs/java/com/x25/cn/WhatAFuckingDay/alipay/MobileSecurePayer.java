// Stand-in for the payment kit's payer: takes the order, charges nothing and answers "not paid".
package com.x25.cn.WhatAFuckingDay.alipay;

import android.app.Activity;
import android.os.Handler;

public class MobileSecurePayer {

	public boolean pay(String info, Handler callback, int what, Activity activity) {
		String result = "resultStatus={6001};memo={支付未完成（演示支付，未付款）};result={" + info + "}";
		callback.sendMessage(callback.obtainMessage(what, result));
		return true;
	}
}
