/*
 * Splash screen that starts two background ad checks and a progress animation, then opens
 * MainActivity. The ad checks write Global.isShowContentAd and isShowReviewAd, but navigation does
 * not wait for them; if they are still running, the flags keep their current values. The progress
 * thread sends NEXT or STOP messages to mHandler, which updates the bar on the main thread and
 * switches screens on STOP.
 */
package com.x25.cn.WhatAFuckingDay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

/**
 * 首页加载类
 */
public class LoadingActivity extends Activity {
	private ProgressBar progressBar;
	/**
	 * Written by the progress thread and read by the handler; each step adds 5.
	 */
	private int iCount = 0;
	private static final int STOP = 0;
	private static final int NEXT = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		init();
	}

	/**
	 * 初始化
	 */
	public void init() {
		//检测广告
		new Thread(new Runnable() {
			public void run() {
				Global.isShowContentAd = Global.isShowAd(LoadingActivity.this, "content");
			}
		}).start();

		//检测广告
		new Thread(new Runnable() {
			public void run() {
				Global.isShowReviewAd = Global.isShowAd(LoadingActivity.this, "review");
			}
		}).start();

		//显示进度
		new Thread(new Runnable() {
			public void run() {
				// 20 steps of 5 reach 100 on the last step, after about 2 seconds.
				progress(20);
			}
		}).start();
	}

	/**
	 * 进度
	 */
	public void progress(int k) {
		new Thread(new Runnable() {
			public void run() {
				for (int i = 0; i < k; i++) {
					try {
						iCount += 5;
						Thread.sleep(100);
						// Stops at 100 and sends STOP exactly once; each earlier step sends NEXT
						// with the bar value.
						if (iCount >= 100) {
							Message msg = new Message();
							msg.what = STOP;
							mHandler.sendMessage(msg);
							break;
						} else {
							Message msg = new Message();
							msg.what = NEXT;
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}).start();
	}

	/**
	 * 进度完毕
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOP:
				// CLEAR_TOP plus finish() removes the splash from the back stack, so Back does not
				// return to it.
				Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				LoadingActivity.this.finish();
				break;
			case NEXT:
				if (!Thread.currentThread().isInterrupted()) {
					progressBar.setProgress(iCount);
				}
				break;
			default:
				break;
			}
		}
	};
}
