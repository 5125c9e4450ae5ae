/*
 * Sends a signed form POST to a fixed endpoint and reads the JSON reply. The request carries
 * caller-supplied name/value pairs plus key, secret, format, timestamp and signature fields.
 * Callers set both arrays, then call save or update, which run query and read the reply's "code"
 * field.
 */
package com.x25.cn.WhatAFuckingDay;

import com.x25.cn.WhatAFuckingDay.util.BaseHttp;
import com.x25.cn.WhatAFuckingDay.util.MD5Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Store
{
	public static final int TIME_OUT_CODE = 20;

	private final String key = "YOUR_API_KEY";
	private final String secret = "YOUR_API_SECRET";

	private final String url = "http://api.store.example/";
	private final String format = "json";
	private final String charset = "UTF-8";
	
	private List<NameValuePair> params;
	private BaseHttp http;

	private String[] paramsName;
	private String[] paramsValue;
	
	/**
	 * Set once per instance, so every query from the same Store sends the same ts.
	 */
	private long timeStamp = System.currentTimeMillis()/1000;

	protected String query() throws Exception
	{
		params = new ArrayList<NameValuePair>();

		// Names and values pair by index, so both arrays must be set and paramsValue must be at
		// least as long as paramsName.
		for (int i=0,j=paramsName.length; i<j; i++)
		{
			setParam(paramsName[i], paramsValue[i]);
		}

		setParam("key", key);
		setParam("secret", secret);
		setParam("format", format);
		setParam("ts", String.valueOf(timeStamp));
		// The sign is added last because createSign reads params.get(0), the first caller pair, or
		// the key field when paramsName is empty.
		setParam("sign", createSign());

		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, charset);

		http = new BaseHttp(url,entity);
		
		return http.doPost();
	}

	//签名 MD5(前缀+key+secret+首个参数值+ts)
	private String createSign()
	{
		String encodeStr = "YOUR_SIGN_PREFIX"+key+secret+params.get(0).getValue() + timeStamp;

		return MD5Util.encode(encodeStr);
	}

	private void setParam(String key,String value)
	{
		this.params.add(new BasicNameValuePair(key,value));
	}

	public Store()
	{
	}

	public void setParamsName(String[] paramsName)
	{
		this.paramsName = paramsName;
	}

	public void setParamsValue(String[] paramsValue)
	{
		this.paramsValue = paramsValue;
	}

	public long save() throws Exception
	{
		JSONObject obj = new JSONObject(query());

		// optLong yields 0 for a missing field, so a reply without code 1 returns 0.
		return (obj.optLong("code")==1)?obj.optLong("response"):0;
	}

	public boolean update() throws Exception
	{
		JSONObject obj = new JSONObject(query());

		return (obj.optLong("code")==1);
	}
}
