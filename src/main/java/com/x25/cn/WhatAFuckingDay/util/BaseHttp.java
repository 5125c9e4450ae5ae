/*
 * Sends one POST with an HttpEntity as its body and returns the whole reply as a UTF-8 string.
 * doPost opens the connection, copies the entity's content type, writes the body and then hands
 * the reply stream to read. Each instance holds one URL and one body.
 */
package com.x25.cn.WhatAFuckingDay.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * HTTP 请求
 */
public class BaseHttp {
	private static final int TIME_OUT = 10000;

	private String url;
	private HttpEntity entity;

	/**
	 * @param url 地址
	 * @param entity 提交的内容
	 */
	public BaseHttp(String url, HttpEntity entity) {
		this.url = url;
		this.entity = entity;
	}

	/**
	 * POST 提交，返回服务器的应答
	 */
	public String doPost() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// 10-second limits for connecting and for each read; a stalled server ends in a
			// SocketTimeoutException.
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			Header type = entity.getContentType();
			if (type != null) {
				conn.setRequestProperty("Content-Type", type.getValue());
			}
			// Closed before the reply is read, and also when writeTo throws.
			OutputStream out = conn.getOutputStream();
			try {
				entity.writeTo(out);
			} finally {
				out.close();
			}
			// For a status of 400 or higher, getInputStream throws, so the caller gets an
			// exception rather than the error body.
			return read(conn.getInputStream());
		} finally {
			// Runs after read has closed the stream, and also on any failure.
			conn.disconnect();
		}
	}

	/**
	 * 读出全部内容（UTF-8）
	 */
	private static String read(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			// Decoded only once every byte is in, so a multi-byte character split across two
			// 4096-byte reads still comes out whole.
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
