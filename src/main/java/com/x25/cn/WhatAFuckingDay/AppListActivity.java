/*
 * Shows a paged list of apps fetched from Api and lets the user install, update or launch each
 * one. getData fetches a page on a worker thread into the shared appList field, and mHandler
 * merges it into the adapter on the main thread. Scrolling the loading footer into view and then
 * stopping advances the paging state and fetches the next page. Tapping an item compares the
 * installed version with the listed one and offers the matching actions in a dialog. Installing or
 * updating downloads the apk on another thread and then opens it with the package installer.
 */
package com.x25.cn.WhatAFuckingDay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mobclick.android.MobclickAgent;
import com.x25.cn.WhatAFuckingDay.pojo.App;
import com.x25.cn.WhatAFuckingDay.util.ApkInfo;
import com.x25.cn.WhatAFuckingDay.util.DownloadUtil;
import com.x25.cn.WhatAFuckingDay.view.AppListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private List<App> appList = new ArrayList<App>();
	private AppListAdapter adapter;
	private ListView listView;
	private int lastItem = 0;
	private int scrollPage = 0;
	public DownloadUtil du;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch the adapter and views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loading = false;
				adapter.setAppList(appendList(adapter.getAppList(), appList));
				if (adapter.getAppList().size() >= 0) {
					// A page shorter than limit means nothing is left to load, e.g. limit 10 with
					// 7 returned hides the footer.
					if (appList.size() < limit)
						loadingView.setVisibility(View.GONE);
					else
						loadingView.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		
		mainView.addView(LayoutInflater.from(this).inflate(
				R.layout.app_list, null));
		setCurrentTab("app");
		
		du = new DownloadUtil(this);

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		addLoadingView(listView);
		// The fetch starts before the adapter exists; the result is posted to the main thread and
		// handled only after onCreate returns, so adapter is set by then.
		getData();
		adapter = new AppListAdapter(this, appList);
		listView.setAdapter(adapter);

		topBar_rightButton.setVisibility(View.VISIBLE);
		
		Ads ads = new Ads(this);
		ads.getAd();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row, e.g. first 5 with 6 visible gives 10, which equals
		// getCount() of a 10-item adapter, so the footer is in view.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// the loading footer sits right after the last adapter item
		if (canLoadNextPage() && lastItem == adapter.getCount()) {
			// Waiting for idle keeps a single fling from starting several loads; nextPage runs
			// before getData so the fetch sees the updated paging state.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				scrollPage++;
				nextPage();
				getData();
			}
		}
	}

	public void getData() {
		loading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs off the main thread; the page goes into the shared appList field, which
					// the handler reads when message 0 arrives.
					appList = Api.getAppList(limit, offset);
					mHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					// No message is sent on failure, so the list and footer are left as they were.
					showTimeout();
				}
			};
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Clicks on the footer are ignored; item positions then match adapter list indexes.
		if (arg1 != loadingView) {
			final App app = adapter.getAppList().get(arg2);
			// Items with an empty apk field open no dialog.
			if (!app.getApk().equals("")) {
				// type: 0 = not installed, 1 = outdated, 2 = up to date
				int type = 1;
				int msg = 1;
				int btn1 = 1, btn2 = 1;
				// Zero means not installed; e.g. installed 3 and listed 5 takes the update branch.
				int locVer = ApkInfo.getApkInfo(this, app.getPacket());
				if (locVer == 0) {
					type = 0;
					msg = R.string.app_install_msg;
					btn1 = R.string.app_install_btn;
					btn2 = R.string.cancelButton;
				} else if (locVer < app.getVerCode()) {
					type = 1;
					msg = R.string.app_update_msg;
					btn1 = R.string.app_update_btn;
					btn2 = R.string.app_launch_btn;
				} else {
					type = 2;
					msg = R.string.app_launch_msg;
					btn1 = R.string.app_launch_btn;
					btn2 = R.string.cancelButton;
				}
				final int capturedType = type;
				// The activity is looked up only for installed apps; an empty result makes the
				// launch buttons do nothing.
				final String capturedActivity = (type!=0 ? ApkInfo.getActivity(this,app.getPacket()) : "");
				new AlertDialog.Builder(this)
						.setTitle(app.getName())
						.setMessage(msg)
						.setPositiveButton(btn1,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										if(capturedType == 2) {
											if(!capturedActivity.equals("")) {
												Intent intent = new Intent();
												intent.setClassName(app.getPacket(), capturedActivity);
												startActivity(intent);
											}
										} else {
											showDownloading();
											new Thread(new Runnable() {
												@Override
												public void run() {
													try {
														String apkName = app.getPacket()+".apk";
														File apkFile = new File(du.getApkPath(apkName));
														// A package name with a path separator gives a
														// different last segment, e.g. "a/b" yields "b.apk",
														// and the download is skipped.
														if (!apkFile.getName().equals(apkName)) {
															return;
														}
														du.download(app.getApk(),
																apkFile.getPath());
														// Reached only after download returns, so the
														// installer opens the finished file.
														Uri uri = Uri.fromFile(apkFile);
														Intent intent = new Intent(
																Intent.ACTION_VIEW);
														intent.setDataAndType(
																uri,
																"application/vnd.android.package-archive");
														startActivity(intent);
													} catch (Exception e) {
														e.printStackTrace();
													}
												};
											}).start();
										}
									}
								})
						.setNegativeButton(btn2,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int whichButton) {
										// Only in the update case is the second button "launch";
										// otherwise it cancels and the dialog just closes.
										if(capturedType == 1) {
											if(!capturedActivity.equals("")) {
												Intent intent = new Intent();
												intent.setClassName(app.getPacket(), capturedActivity);
												startActivity(intent);
											}
										}
									}
								}).show();
			}
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Session reporting is paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
