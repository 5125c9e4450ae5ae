package com.x25.cn.WhatAFuckingDay.view;

import android.widget.TextView;

/**
 * 内容列表持有者类
 */
public class ContentListHolder {
	
	/**
	 * 内容标题文本框
	 */
	public TextView titleTextView;
	
	/**
	 * 内容详细信息文本框
	 */
	public TextView contentTextView;
}
