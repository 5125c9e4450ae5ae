/*
 * Holds one notice's title, text and publish time. The time is stored as Unix seconds, and
 * getCreated formats it through getDate in the device's time zone.
 */
package com.x25.cn.WhatAFuckingDay.pojo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通知
 */
public class Notice {
	private int id;
	private String title = "";
	private String content = "";
	private long created;

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * 发布时间，格式 yyyy-MM-dd HH:mm
	 */
	public String getCreated() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(getDate());
	}

	/**
	 * @param created 发布时间（Unix 秒）
	 */
	public void setCreated(long created) {
		this.created = created;
	}

	/**
	 * 发布时间
	 */
	public Date getDate() {
		// Seconds times 1000 gives milliseconds; 60 becomes 60000.
		return new Date(created * 1000);
	}
}
