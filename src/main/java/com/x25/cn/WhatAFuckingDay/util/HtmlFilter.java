package com.x25.cn.WhatAFuckingDay.util;

/**
 * HTML 过滤
 */
public class HtmlFilter {

	/**
	 * 去掉 HTML 标签
	 */
	public static String htmlToText(String html) {
		if (html == null) {
			return "";
		}
		// Drops everything from a "<" to the next ">". Entities such as &amp; stay as they are,
		// and a "<" with no ">" after it is kept.
		return html.replaceAll("<[^>]*>", "");
	}
}
