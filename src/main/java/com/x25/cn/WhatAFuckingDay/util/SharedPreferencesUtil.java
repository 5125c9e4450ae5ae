/*
 * Reads and writes strings and ints in the app-private preferences file "setting". Missing keys
 * read as "" or 0, so a stored "" or 0 cannot be told apart from no value at all.
 */
package com.x25.cn.WhatAFuckingDay.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地设置
 */
public class SharedPreferencesUtil {
	private static final String NAME = "setting";

	private SharedPreferences sp;

	public SharedPreferencesUtil(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 取字符串，没有时为 ""
	 */
	public String get(String key) {
		return sp.getString(key, "");
	}

	/**
	 * 取整数，没有时为 0
	 */
	public int getInt(String key) {
		return sp.getInt(key, 0);
	}

	public void set(String key, String value) {
		// commit writes before returning; its result is not checked.
		sp.edit().putString(key, value).commit();
	}

	public void set(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}
}
