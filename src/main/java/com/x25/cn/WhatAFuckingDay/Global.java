/*
 * Holds app-wide static state and helpers that the screens share. getMID hashes the device and SIM
 * codes once and caches the result in MID, and each server call in this class passes that value.
 * isShowAd and checkUser keep small values in shared preferences so later calls can reuse them.
 * checkUpgrade fetches newer build info and, on request, downloads the package on a background
 * thread, opening the installer only when isSignedLikeInstalled matches the package name and
 * signatures. The date helpers and parseFace are pure transformations with no shared state.
 */
package com.x25.cn.WhatAFuckingDay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.x25.cn.WhatAFuckingDay.pojo.Content;
import com.x25.cn.WhatAFuckingDay.pojo.Notice;
import com.x25.cn.WhatAFuckingDay.pojo.Upgrade;
import com.x25.cn.WhatAFuckingDay.pojo.User;
import com.x25.cn.WhatAFuckingDay.util.DownloadUtil;
import com.x25.cn.WhatAFuckingDay.util.LocationUtil;
import com.x25.cn.WhatAFuckingDay.util.MD5Util;
import com.x25.cn.WhatAFuckingDay.util.PhoneInfo;
import com.x25.cn.WhatAFuckingDay.util.SharedPreferencesUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class Global {
	/**
	 * Filled lazily by getMID; null means the hash has not been computed yet in this process.
	 */
	public static String MID = null;
	/**
	 * Both flags default to true, so ads show until a startup check stores a negative answer.
	 */
	public static boolean isShowContentAd = true;
	public static boolean isShowReviewAd = true;
	public static List<Notice> noticeList;
	public static List<Content> newList;

	/**
	 * 注册码
	 */
	public static String getMID(Context context) {
		// Computed once per process, so later calls return the cached hash even if the SIM
		// changes.
		if (MID == null) {
			String deviceCode = PhoneInfo.getDeviceCode(context);
			String simCode = PhoneInfo.getSimCode(context);
			MID = MD5Util.encode(deviceCode + simCode);
		}
		return MID;
	}

	/**
	 * 是否显示广告
	 */
	public static boolean isShowAd(Context context, String type) {
		// Today's date string is the value saved under "Ad_<type>", so a refusal suppresses server
		// checks for that type for the rest of the calendar day.
		SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd");
		String today = fm.format(System.currentTimeMillis());
		SharedPreferencesUtil sputil = new SharedPreferencesUtil(context);
		String lastUnShowDate = sputil.get("Ad_" + type);
		if (lastUnShowDate.equals(today)) {
			return false;
		} else {
			// Only a negative answer is remembered. A positive answer is asked again on every
			// call, and any exception (network or parsing) falls back to showing ads.
			try {
				if (Api.isShowAd(Global.getMID(context), type)) {
					return true;
				} else {
					sputil.set("Ad_" + type, today);
					return false;
				}
			} catch (Exception e) {
				return true;
			}
		}
	}

	/**
	 * 校验用户
	 */
	public static void checkUser(Context context) {
		SharedPreferencesUtil sputil = new SharedPreferencesUtil(context);
		// The previously stored user name goes to the server along with the device hash,
		// versionCode, model, OS release, SDK and location.
		String author = sputil.get("author");
		PackageManager pm;
		int version;
		try {
			pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			version = pi.versionCode;
			String place = LocationUtil.getLatLng(context);
			String address = LocationUtil.getAddress(context);
			User user = Api.getUser(Global.getMID(context), author, version, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK, place, address);
			// Preferences are overwritten only when the server returns a non-empty name. Any
			// exception, including one from the location lookups, skips the success toast and only
			// prints the trace.
			if (!user.getUserName().equals("")) {
				sputil.set("author", user.getUserName());
				sputil.set("renzheng", user.getRenZheng());
				sputil.set("isLocale", user.getIsLocale());
			}
			Toast.makeText(context, R.string.checkUserSucc, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检测升级
	 */
	public static void checkUpgrade(final Context context) {
		// The toast appears first because the server call below is synchronous, so the caller
		// waits for it.
		Toast.makeText(context, R.string.upgrade_checking, Toast.LENGTH_SHORT).show();
		PackageManager pm;
		int ver;
		try {
			pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			ver = pi.versionCode;
			String app = pi.packageName;
			final Upgrade upgrade = Api.checkUpgrade(Global.getMID(context), ver, app);
			// Only a strictly higher versionCode opens the dialog; an equal or lower one shows the
			// up-to-date toast.
			if (upgrade.getVer() > ver) {
				String message = context.getString(R.string.upgrade_1) + upgrade.getName() + context.getString(R.string.upgrade_2)
						+ upgrade.getContent() + context.getString(R.string.upgrade_3);
				AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.upgrade_title).setMessage(message)
						.setPositiveButton(R.string.nextTime, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).setNeutralButton(R.string.download, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// The blocking download runs on its own thread. The file is
								// checked before the installer intent is sent, and on a mismatch
								// it is deleted with nothing shown to the user.
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											DownloadUtil du = new DownloadUtil(context);
											du.download(upgrade.getUrl(), du.getApkPath("fucking_day.apk"));
											File apkFile = new File(du.getApkPath("fucking_day.apk"));
											if (!isSignedLikeInstalled(context, apkFile.getAbsolutePath())) {
												apkFile.delete();
												return;
											}
											Uri uri = Uri.fromFile(apkFile);
											Intent intent = new Intent(Intent.ACTION_VIEW);
											intent.setDataAndType(uri, "application/vnd.android.package-archive");
											context.startActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).start();
							}
						}).create();
				dialog.show();
			} else {
				Toast.makeText(context, R.string.upgrade_lastest, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 安装包与当前应用的包名和签名是否一致
	 */
	private static boolean isSignedLikeInstalled(Context context, String apkPath) {
		// The archive must parse, carry at least one signature and declare this app's package
		// name. The signature arrays are then compared as sets, so order and duplicates do not
		// matter. Any exception returns false, so a failed check never leads to the installer.
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures)).equals(new HashSet<Signature>(Arrays
					.asList(installed.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 判断是否为今天
	 */
	public static boolean isToday(Date dt) {
		// With day=1, isInDays is true only for times after the end of yesterday; future times
		// also pass.
		return isInDays(dt, 1);
	}

	/**
	 * 判断时间是否为最近几天
	 */
	public static boolean isInDays(Date dt, int day) {
		// Counting back from the last second of the current day makes any time earlier today count
		// as 0 whole days. For example, with day=7, a time 6.5 days before that point gives
		// days=6, and 6 <= 6 is true; 7.2 days gives 7, which is false. A negative diff is clamped
		// to 0, so future dates always count as inside the range.
		Date today = new Date();
		today.setHours(23);
		today.setMinutes(59);
		today.setSeconds(59);

		long diff = today.getTime() - dt.getTime();
		if (diff < 0) {
			diff = 0;
		}
		long days = diff / (1000 * 60 * 60 * 24);
		if (days <= day - 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 字符解释成表情
	 */
	public static String parseFace(String content) {
		// Each token from [:a] to [:h] becomes an img tag whose src is the drawable's numeric
		// resource id, not a path; any other text passes through unchanged.
		content = content.replace("[:a]", "<img src=" + R.drawable.face_a + " />");
		content = content.replace("[:b]", "<img src=" + R.drawable.face_b + " />");
		content = content.replace("[:c]", "<img src=" + R.drawable.face_c + " />");
		content = content.replace("[:d]", "<img src=" + R.drawable.face_d + " />");
		content = content.replace("[:e]", "<img src=" + R.drawable.face_e + " />");
		content = content.replace("[:f]", "<img src=" + R.drawable.face_f + " />");
		content = content.replace("[:g]", "<img src=" + R.drawable.face_g + " />");
		content = content.replace("[:h]", "<img src=" + R.drawable.face_h + " />");
		return content;
	}
}
