/*
 * Saves a file from a URL into the shared Downloads folder. getApkPath builds the target path,
 * creating the folder if needed, and download streams the reply into that path.
 */
package com.x25.cn.WhatAFuckingDay.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载
 */
public class DownloadUtil {
	private static final int TIME_OUT = 10000;

	private Context context;

	public DownloadUtil(Context context) {
		this.context = context;
	}

	/**
	 * 下载目录里该文件的路径
	 */
	public String getApkPath(String name) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// Creates the folder on first use; an existing folder is left as it is.
		dir.mkdirs();
		return new File(dir, name).getPath();
	}

	/**
	 * 下载到指定路径
	 */
	public void download(String url, String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		File file = new File(path);
		try {
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			InputStream in = conn.getInputStream();
			// Replaces any file already at that path.
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (Exception e) {
			// Any failure removes the partial file and rethrows the exception. If the failure came
			// before the file was opened, delete simply finds nothing.
			file.delete();
			throw e;
		} finally {
			conn.disconnect();
		}
	}
}
