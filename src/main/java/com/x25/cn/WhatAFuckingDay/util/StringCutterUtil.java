/*
 * Cuts text to at most length UTF-16 chars, reading null as "".
 */
package com.x25.cn.WhatAFuckingDay.util;

/**
 * 字符串截取
 */
public class StringCutterUtil {

	/**
	 * 截取前 length 个字符
	 */
	public static String cutString(String text, int length) {
		if (text == null) {
			return "";
		}
		if (text.length() <= length) {
			return text;
		}
		return text.substring(0, length);
	}
}
