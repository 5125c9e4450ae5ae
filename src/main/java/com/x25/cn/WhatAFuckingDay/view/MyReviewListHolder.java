/*
 * Holds two public TextView references for a list row's title and content.
 */
package com.x25.cn.WhatAFuckingDay.view;

import android.widget.TextView;

/**
 * 我的评论列表持有者类
 */
public class MyReviewListHolder {
	
	public TextView titleTextView;
	
	public TextView contentTextView;
}
