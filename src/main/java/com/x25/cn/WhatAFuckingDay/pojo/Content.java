/*
 * Carries one post as returned by Api.getContentList, with string fields starting as "" and
 * numbers at 0. The post time is kept as Unix seconds; getDate turns it into a Date and getCreated
 * formats that Date, so both read the same stored value.
 */
package com.x25.cn.WhatAFuckingDay.pojo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 语录
 */
public class Content {
	private int id;
	/**
	 * MyActivity lists only rows with status 0 or 1; the tests use 0 for pending, 1 for published
	 * and 2 for deleted.
	 */
	private int status;
	private String content = "";
	private int ding;
	private int cai;
	private String author = "";
	private String MID = "";
	private int top;
	private String color = "";
	private int reviewNum;
	/**
	 * Unix seconds, not milliseconds; left at 0 it reads back as the epoch.
	 */
	private long created;
	private int renZheng;
	private String model = "";
	private String os = "";
	private String latLng = "";
	private String address = "";
	private int isLocale;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getDing() {
		return ding;
	}

	public void setDing(int ding) {
		this.ding = ding;
	}

	public int getCai() {
		return cai;
	}

	public void setCai(int cai) {
		this.cai = cai;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getMID() {
		return MID;
	}

	public void setMID(String MID) {
		this.MID = MID;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	/**
	 * 评论数
	 */
	public int getReviewNum() {
		return reviewNum;
	}

	public void setReviewNum(int reviewNum) {
		this.reviewNum = reviewNum;
	}

	/**
	 * 发表时间，格式 yyyy-MM-dd HH:mm
	 */
	public String getCreated() {
		// A new SimpleDateFormat on each call, since that class keeps mutable state and is not
		// thread-safe. It uses the device's time zone, so created 0 prints as 1970-01-01 08:00 on
		// a UTC+8 device.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(getDate());
	}

	/**
	 * @param created 发表时间（Unix 秒）
	 */
	public void setCreated(long created) {
		this.created = created;
	}

	/**
	 * 发表时间
	 */
	public Date getDate() {
		// The multiplication is done in long, so seconds convert without int overflow; for
		// example, 1 becomes 1000 ms.
		return new Date(created * 1000);
	}

	public int getRenZheng() {
		return renZheng;
	}

	public void setRenZheng(int renZheng) {
		this.renZheng = renZheng;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setLatLng(String latLng) {
		this.latLng = latLng;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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
}
