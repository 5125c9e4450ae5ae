/*
 * Plain holder for one recommended app's install address, description, icon address, name, package
 * name, size and version code. Strings start as "" so getters return null only if a setter was
 * given null.
 */
package com.x25.cn.WhatAFuckingDay.pojo;

/**
 * 推荐应用
 */
public class App {
	private String apk = "";
	private String des = "";
	private String icon = "";
	private String name = "";
	private String packet = "";
	private String size = "";
	private String type = "";
	private String url = "";
	/**
	 * 0 until set.
	 */
	private int verCode;

	/**
	 * 安装包地址
	 */
	public String getApk() {
		return apk;
	}

	public void setApk(String apk) {
		this.apk = apk;
	}

	/**
	 * 简介
	 */
	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	/**
	 * 图标地址
	 */
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 包名
	 */
	public String getPacket() {
		return packet;
	}

	public void setPacket(String packet) {
		this.packet = packet;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 版本号
	 */
	public int getVerCode() {
		return verCode;
	}

	public void setVerCode(int verCode) {
		this.verCode = verCode;
	}
}
