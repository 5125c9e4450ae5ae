// Stand-in for the payment kit's plugin check: reports the (stand-in) plugin as present.
package com.x25.cn.WhatAFuckingDay.alipay;

import android.content.Context;

public class MobileSecurePayHelper {

	public MobileSecurePayHelper(Context context) {
	}

	public boolean detectMobile_sp() {
		return true;
	}
}
