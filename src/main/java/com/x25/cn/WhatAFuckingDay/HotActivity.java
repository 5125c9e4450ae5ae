/*
 * Shows content ranked by votes within a window of the last 7, 30 or 90 days, chosen by three tab
 * buttons. getData runs the query on a new thread and posts the list to mHandler tagged with a
 * request number; the handler drops any result that is not the newest. Scrolling to the loading
 * row at the end of the list fetches the next page through the inherited offset, limit and
 * nextPage, and the handler appends that page instead of replacing the list.
 */
package com.x25.cn.WhatAFuckingDay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.mobclick.android.MobclickAgent;
import com.x25.cn.WhatAFuckingDay.pojo.Content;
import com.x25.cn.WhatAFuckingDay.view.ContentListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门页面
 */
public class HotActivity extends BaseActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		View.OnClickListener {
	private List<Content> contentList = new ArrayList<Content>();
	private ListView listView;
	private int lastItem = 0;
	private int scrollPage = 0;
	private ContentListAdapter adapter;
	private Button rank_week;
	private Button rank_month;
	private Button rank_all;
	/**
	 * Set once in onCreate, in seconds, so the ranking window stays anchored while the screen
	 * remains open.
	 */
	private long timeStamp;
	/**
	 * The selected tab; clicking it again only restyles the buttons and does not reload.
	 */
	private int btnId = R.id.rank_week;
	/**
	 * True means the next accepted result replaces the list; false means it is appended as another
	 * page.
	 */
	private boolean refresh = true;
	private int days = 7;
	private int request = 0;   //最近一次请求的序号，只显示它的结果

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		timeStamp = System.currentTimeMillis() / 1000;

		mainView.addView(LayoutInflater.from(this).inflate(R.layout.hot, null));

		// 设置标签
		setCurrentTab("hot");

		// 取得视图
		rank_week = (Button) findViewById(R.id.rank_week);
		rank_week.setOnClickListener(this);
		rank_month = (Button) findViewById(R.id.rank_month);
		rank_month.setOnClickListener(this);
		rank_all = (Button) findViewById(R.id.rank_all);
		rank_all.setOnClickListener(this);

		// 列表
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		// 添加加载进度条
		addLoadingView(listView);

		// 填充数据
		getData();
		// The adapter is set after getData starts. The result arrives through the main-thread
		// handler, which cannot run until onCreate returns.
		adapter = new ContentListAdapter(this, contentList);
		listView.setAdapter(adapter);
		topBar_rightButton.setVisibility(View.VISIBLE);

		if (Global.isShowContentAd) {
			// 显示广告
			Ads ads = new Ads(this);
			ads.getAd();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rank_week: {
			rank_week.setBackgroundResource(R.drawable.btn_left_click);
			rank_month.setBackgroundResource(R.drawable.btn_center);
			rank_all.setBackgroundResource(R.drawable.btn_right);
			if (btnId != R.id.rank_week) {
				// Switching tabs resets paging: offset returns to 0 and refresh makes the next
				// result replace the list. Responses already in flight are ignored because getData
				// bumps request.
				listView.removeAllViewsInLayout();
				btnId = R.id.rank_week;
				refresh = true;
				offset = 0;
				days = 7;
				getData();
			}
			break;
		}
		case R.id.rank_month: {
			rank_week.setBackgroundResource(R.drawable.btn_left);
			rank_month.setBackgroundResource(R.drawable.btn_center_click);
			rank_all.setBackgroundResource(R.drawable.btn_right);
			if (btnId != R.id.rank_month) {
				listView.removeAllViewsInLayout();
				btnId = R.id.rank_month;
				refresh = true;
				offset = 0;
				days = 30;
				getData();
			}
			break;
		}
		case R.id.rank_all: {
			rank_week.setBackgroundResource(R.drawable.btn_left);
			rank_month.setBackgroundResource(R.drawable.btn_center);
			rank_all.setBackgroundResource(R.drawable.btn_right_click);
			if (btnId != R.id.rank_all) {
				listView.removeAllViewsInLayout();
				btnId = R.id.rank_all;
				refresh = true;
				offset = 0;
				days = 90;
				getData();
			}
			break;
		}
		default: {
			break;
		}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Equals adapter.getCount() only when the row just past the last content item is visible;
		// for example, with 20 items that is position 20.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// More data loads only when scrolling stops on that row and canLoadNextPage allows it.
		// nextPage runs before getData, which reads offset and limit. scrollPage only counts these
		// loads.
		if (canLoadNextPage() && lastItem == adapter.getCount() && scrollState == SCROLL_STATE_IDLE) {
			scrollPage++;
			nextPage();
			getData();
		}
	}

	/**
	 * 获取数据
	 */
	public void getData() {
		loading = true;
		// Each call takes a new number, and only the response carrying the latest number is bound.
		final int current = ++request;
		new Thread(new Runnable() {
			public void run() {
				try {
					// The window start is timeStamp minus days*86400; for days=7 that is 604800
					// seconds before the screen opened. Results sort by ding, then cai, both
					// descending.
					List<Content> list = Api.getContentList("status=1 and created>=" + (timeStamp - days * 24 * 3600), limit, offset, "ding DESC,cai DESC");
					mHandler.obtainMessage(0, current, 0, list).sendToTarget();
				} catch (Exception e) {
					// On failure no message is posted, so the handler never sees this request.
					showTimeout();
				}
			}
		}).start();
	}

	/**
	 * 绑定数据
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A response from an older request (after a tab switch) is dropped.
				if (msg.arg1 != request) {
					break;
				}
				loading = false;
				contentList = (List<Content>) msg.obj;
				//首页刷新，或者翻页
				if (refresh) {
					adapter.setContentList(contentList);
					refresh = false;
				} else {
					adapter.setContentList(appendList(adapter.getContentList(), contentList));
				}

				if (adapter.getContentList().size() >= 0) {
					//判断是否需要显示分页按钮
					if (contentList.size() < limit) {
						loadingView.setVisibility(View.GONE);
					} else {
						loadingView.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 点击事件处理
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Taps on the loading row are ignored, as are items whose id is 0.
		if (arg1 != loadingView) {
			Content c = adapter.getContentList().get(arg2);
			if (c.getId() != 0) {
				Intent intent = new Intent(HotActivity.this, ContentActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("id", c.getId());
				startActivity(intent);
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
