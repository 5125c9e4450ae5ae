/*
 * Lists the users the current device follows, one page at a time. getData fetches a page on a
 * worker thread, filtered by the device MID, into userList. mHandler then appends that page to the
 * adapter's list on the main thread. Scrolling to the end while idle moves the base-class paging
 * state and fetches again. A long press asks for confirmation and deletes the follow on the server
 * before removing the row. Two buttons switch to the other "my" screens, finishing this one.
 */
package com.x25.cn.WhatAFuckingDay;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.x25.cn.WhatAFuckingDay.pojo.User;
import com.x25.cn.WhatAFuckingDay.view.MyAttentionListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyAttentionActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		AbsListView.OnScrollListener {

	private MyAttentionListAdapter adapter;

	private ListView listView;

	private List<User> userList = new ArrayList<User>();

	/**
	 * Index of the last visible row, updated by onScroll.
	 */
	private int lastItem = 0;

	private int scrollPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);

		LayoutInflater flater = LayoutInflater.from(this);
		mainView.addView(flater.inflate(R.layout.my_attention_list, null));
		setCurrentTab("my");

		listView = (ListView) findViewById(R.id.listAttentionView);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setOnItemLongClickListener(this);

		// The loading view is set up before the adapter; mHandler toggles its visibility after
		// each page.
		addLoadingView(listView);

		// Starting the fetch before the adapter exists works, because mHandler cannot run until
		// onCreate returns on the main thread.
		getData();

		adapter = new MyAttentionListAdapter(this, userList);
		listView.setAdapter(adapter);

		topBar_rightButton.setVisibility(View.VISIBLE);

		Button myContent = (Button) findViewById(R.id.my_content);
		myContent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MyAttentionActivity.this,
						MyActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				MyAttentionActivity.this.finish();
			}
		});

		Button myReview = (Button) findViewById(R.id.my_review);
		myReview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MyAttentionActivity.this,
						MyReviewActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				MyAttentionActivity.this.finish();
			}
		});

		if (Global.isShowContentAd) {
			new Ads(this).getAd();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first row 5 with 6 rows visible gives lastItem 10.
		this.lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A new page is requested only when the row just past the adapter's items is the last one
		// visible, the list has stopped scrolling, and the base class allows another page. With 10
		// items, lastItem must be 10.
		if (canLoadNextPage() && lastItem == adapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			scrollPage += 1;
			// nextPage runs before getData, which reads limit and offset when it builds the
			// request.
			nextPage();
			getData();
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 0:
				loading = false;
				// userList holds only the newest page, since the worker replaces it, so it is
				// appended to what the adapter already shows.
				adapter.setUserList(appendList(adapter.getUserList(), userList));
				if (adapter.getUserList().size() >= 0) {
					// A short page means no more pages: with a limit of 10, a page of 7 hides the
					// loading view, while a page of 10 keeps it.
					if (userList.size() < limit) {
						loadingView.setVisibility(View.GONE);
					} else {
						loadingView.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
				} else {
					loadingView.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	public void getData() {
		// Set before the thread starts. If the request throws, showTimeout is called, no message
		// is sent, and loading stays true.
		loading = true;
		final Thread newThread = new Thread(new Runnable() {
			public void run() {
				try {
					userList = Api.getAttentionUserList("MID='"
							+ Global.getMID(MyAttentionActivity.this) + "'",
							limit, offset);
					mHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					showTimeout();
				}
			}
		});
		newThread.start();

	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		if (view == loadingView) {
		}
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent,
			final View view, final int position, final long id) {
		// The delete runs when the confirm button is tapped, using the position captured at the
		// long press; the row is removed locally only if the server call returns true.
		new AlertDialog.Builder(this)
				.setTitle(R.string.deleteAttention)
				.setMessage(R.string.deleteAttentionMsg)
				.setPositiveButton(R.string.sureButton,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialogInterface, int i) {
								try {
									boolean result = Api
											.deleteAttention(adapter.getUserList().get(
													position).getId());
									if (result) {
										adapter.getUserList().remove(position);
										adapter.notifyDataSetChanged();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						})
				.setNegativeButton(R.string.cancelButton,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
		// Returning true consumes the long press, so no item click follows it.
		return true;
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
