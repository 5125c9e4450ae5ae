// Stand-in for the payment kit's dialog helpers.
package com.x25.cn.WhatAFuckingDay.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

public final class BaseHelper {

	private BaseHelper() {
	}

	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}

	public static void showDialog(Activity context, String title, String message, int iconResId) {
		new AlertDialog.Builder(context)
				.setIcon(iconResId)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", null)
				.show();
	}
}
