/*
 * Holds one account's name, verification flag, location flag and last login time. updated is
 * stored in Unix seconds, and getUpdated formats it as yyyy-MM-dd HH:mm through getDate, in the
 * device's time zone.
 */
package com.x25.cn.WhatAFuckingDay.pojo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用户
 */
public class User {
	private int id;
	private String MID = "";
	private String userName = "";
	private int renZheng;
	private int isLocale;
	private long updated;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMID(String MID) {
		this.MID = MID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getRenZheng() {
		return renZheng;
	}

	public void setRenZheng(int renZheng) {
		this.renZheng = renZheng;
	}

	/**
	 * 是否显示位置
	 */
	public int getIsLocale() {
		return isLocale;
	}

	public void setIsLocale(int isLocale) {
		this.isLocale = isLocale;
	}

	/**
	 * 最后登录时间，格式 yyyy-MM-dd HH:mm
	 */
	public String getUpdated() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(getDate());
	}

	/**
	 * @param updated 最后登录时间（Unix 秒）
	 */
	public void setUpdated(long updated) {
		this.updated = updated;
	}

	/**
	 * 最后登录时间
	 */
	public Date getDate() {
		// For example, 60 seconds becomes 60000 ms, one minute after the epoch.
		return new Date(updated * 1000);
	}
}
