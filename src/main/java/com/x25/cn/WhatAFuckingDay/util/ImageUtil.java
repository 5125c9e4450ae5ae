/*
 * Fetches an app's icon from the address it carries and decodes it into a Bitmap.
 */
package com.x25.cn.WhatAFuckingDay.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.x25.cn.WhatAFuckingDay.pojo.App;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片
 */
public class ImageUtil {
	private static final int TIME_OUT = 10000;

	private Context context;

	public ImageUtil(Context context) {
		this.context = context;
	}

	/**
	 * 应用图标，取不到时为 null
	 */
	public Bitmap getImage(App app) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(app.getIcon()).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			InputStream in = conn.getInputStream();
			try {
				// decodeStream returns null for data it cannot decode, and network errors or a bad
				// URL are caught below, so null covers every failure.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
