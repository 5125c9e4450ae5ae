/*
 * Lists content under three tabs: latest, recommended, and an attention list tied to this device.
 * getData runs the query on a new thread and posts the list to mHandler tagged with a request
 * number, and only the newest response is bound. For the attention tab, where holds the device
 * hash from Global.getMID instead of a filter, and the call goes to Api.getAttentionList.
 * Scrolling to the loading row fetches the next page through the inherited offset, limit and
 * nextPage.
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
 * 列表页面
 */
public class ListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		View.OnClickListener {
	private List<Content> contentList = new ArrayList<Content>();
	private ListView listView;
	private int lastItem = 0;
	private int scrollPage = 0;
	private ContentListAdapter adapter;
	private Button lastest;
	private Button recommend;
	private Button attention;
	/**
	 * The selected tab; clicking it again only restyles the buttons without reloading.
	 */
	private int btnId = R.id.lastest;
	/**
	 * True means the next accepted result replaces the list instead of being appended.
	 */
	private boolean refresh = true;
	/**
	 * Chooses the API call in getData. It changes the meaning of where from a filter to a device
	 * hash.
	 */
	private boolean isAttention = false;
	/**
	 * A filter for getContentList, or the device hash when isAttention is true.
	 */
	private String where = "status=1";
	private int request = 0;   //最近一次请求的序号，只显示它的结果

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);

		mainView.addView(LayoutInflater.from(this).inflate(R.layout.list, null));

		// 设置标签
		setCurrentTab("list");

		// 取得视图
		lastest = (Button) findViewById(R.id.lastest);
		lastest.setOnClickListener(this);
		recommend = (Button) findViewById(R.id.recommend);
		recommend.setOnClickListener(this);
		attention = (Button) findViewById(R.id.attention);
		attention.setOnClickListener(this);

		// 列表
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		// 添加加载进度条
		addLoadingView(listView);

		// 填充数据
		getData();
		// Data delivery goes through the main-thread handler, so the adapter is set before any
		// result is bound.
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
		case R.id.lastest: {
			lastest.setBackgroundResource(R.drawable.btn_left_click);
			recommend.setBackgroundResource(R.drawable.btn_center);
			attention.setBackgroundResource(R.drawable.btn_right);
			if (btnId != R.id.lastest) {
				// Switching tabs resets paging to offset 0 and sets refresh so the next result
				// replaces the list. Bumping request in getData discards responses still in
				// flight.
				listView.removeAllViewsInLayout();
				btnId = R.id.lastest;
				refresh = true;
				offset = 0;
				isAttention = false;
				where = "status=1";
				getData();
			}
			break;
		}
		case R.id.recommend: {
			lastest.setBackgroundResource(R.drawable.btn_left);
			recommend.setBackgroundResource(R.drawable.btn_center_click);
			attention.setBackgroundResource(R.drawable.btn_right);
			if (btnId != R.id.recommend) {
				listView.removeAllViewsInLayout();
				btnId = R.id.recommend;
				refresh = true;
				offset = 0;
				isAttention = false;
				where = "status=1 and recommend=1";
				getData();
			}
			break;
		}
		case R.id.attention: {
			lastest.setBackgroundResource(R.drawable.btn_left);
			recommend.setBackgroundResource(R.drawable.btn_center);
			attention.setBackgroundResource(R.drawable.btn_right_click);
			if (btnId != R.id.attention) {
				listView.removeAllViewsInLayout();
				btnId = R.id.attention;
				refresh = true;
				offset = 0;
				isAttention = true;
				where = Global.getMID(this);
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
		// Equals adapter.getCount() only when the row after the last content item, e.g. position
		// 20 of 20 items, is visible.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads another page only when scrolling stops on that row. nextPage runs before getData,
		// which reads offset and limit.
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
		// Each call takes a new number so the handler can ignore older responses.
		final int current = ++request;
		new Thread(new Runnable() {
			public void run() {
				try {
					List<Content> list;
					// The attention list is sorted by id descending. The other tabs sort pinned
					// items first (top DESC), then by most recent update.
					if (isAttention) {
						list = Api.getAttentionList(where, limit, offset, "id DESC");
					} else {
						list = Api.getContentList(where, limit, offset, "top DESC,updated DESC");
					}
					mHandler.obtainMessage(0, current, 0, list).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					// No message is posted on failure, so the handler never binds this request.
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
				// A response from an older request, such as one from a previous tab, is dropped.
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
		// The loading row and items with id 0 do not open the detail screen.
		if (arg1 != loadingView) {
			Content c = adapter.getContentList().get(arg2);
			if (c.getId() != 0) {
				Intent intent = new Intent(ListActivity.this, ContentActivity.class);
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
