/*
 * Holds what a newer version offers: its number, name, package address and release notes, with
 * strings starting as "" and the number at 0.
 */
package com.x25.cn.WhatAFuckingDay.pojo;

/**
 * 升级信息
 */
public class Upgrade {
	private int ver;
	private String url = "";
	private String name = "";
	private String content = "";

	/**
	 * 新版本号
	 */
	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	/**
	 * 安装包地址
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 版本名
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 更新说明
	 */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
