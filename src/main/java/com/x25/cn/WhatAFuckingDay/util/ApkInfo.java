/*
 * Looks up an installed package through the PackageManager, either its version code or the class
 * of its launcher screen. Each lookup falls back to a neutral value, 0 or "", when it fails.
 */
package com.x25.cn.WhatAFuckingDay.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * 已安装应用的信息
 */
public class ApkInfo {

	/**
	 * 已安装的版本号，未安装时为 0
	 */
	public static int getApkInfo(Context context, String packageName) {
		try {
			// A package that is not installed throws NameNotFoundException, which the catch below
			// turns into 0.
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 启动界面的类名，没有时为 ""
	 */
	public static String getActivity(Context context, String packageName) {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setPackage(packageName);
			List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
			if (list != null && !list.isEmpty()) {
				// With several launcher screens, the first one the PackageManager returns is used.
				return list.get(0).activityInfo.name;
			}
		} catch (Exception e) {
		}
		return "";
	}
}
