// Stand-in for the app's Weibo helper: it keeps the call but posts nothing and shows nothing.
package com.x25.cn.WhatAFuckingDay;

import android.content.Context;

public class Wb {

	public Wb(Context context, String appKey, String packageName, boolean debug) {
	}

	public void run() {
	}
}
