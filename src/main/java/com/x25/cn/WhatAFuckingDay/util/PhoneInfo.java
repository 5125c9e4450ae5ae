/*
 * Reads the device id and SIM serial from TelephonyManager. A null value becomes "", and so does
 * any exception, such as one from a missing permission.
 */
package com.x25.cn.WhatAFuckingDay.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 手机信息
 */
public class PhoneInfo {

	/**
	 * 设备号，取不到时为 ""
	 */
	public static String getDeviceCode(Context context) {
		try {
			return orEmpty(getManager(context).getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * SIM 卡序列号，取不到时为 ""
	 */
	public static String getSimCode(Context context) {
		try {
			return orEmpty(getManager(context).getSimSerialNumber());
		} catch (Exception e) {
			return "";
		}
	}

	private static TelephonyManager getManager(Context context) {
		// Can return null where there is no telephony service; the resulting NullPointerException
		// lands in the callers' catch blocks.
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String orEmpty(String str) {
		return str == null ? "" : str;
	}
}
