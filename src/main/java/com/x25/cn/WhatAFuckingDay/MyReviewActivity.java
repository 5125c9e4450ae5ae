/*
 * Lists the current device's reviews whose status is at most 1, one page at a time. getData
 * fetches a page on a worker thread into reviewList, and mHandler appends it to the adapter's list
 * on the main thread. Scrolling to the end while idle moves the base-class paging state and
 * fetches the next page. Tapping a review opens its content, a long press deletes it after
 * confirmation, and two buttons switch to the other "my" screens, finishing this one.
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
import com.x25.cn.WhatAFuckingDay.pojo.Review;
import com.x25.cn.WhatAFuckingDay.view.MyReviewListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyReviewActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		AbsListView.OnScrollListener {

	private MyReviewListAdapter adapter;

	private ListView listView;

	private List<Review> reviewList = new ArrayList<Review>();

	private int lastItem = 0;

	/**
	 * Counts the pages requested by scrolling; only onScrollStateChanged changes it.
	 */
	private int scrollPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		
		LayoutInflater flater = LayoutInflater.from(this);
		mainView.addView(flater.inflate(R.layout.my_review_list, null));
		setCurrentTab("my");

		listView = (ListView) findViewById(R.id.listReviewView);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setOnItemLongClickListener(this);

		addLoadingView(listView);

		// Calling this before the adapter exists works, because mHandler runs on the main thread
		// only after onCreate returns.
		getData();

		adapter = new MyReviewListAdapter(this, reviewList);
		listView.setAdapter(adapter);

		topBar_rightButton.setVisibility(View.VISIBLE);

		Button myContent = (Button) findViewById(R.id.my_content);
		myContent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MyReviewActivity.this,
						MyActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				MyReviewActivity.this.finish();
			}
		});

		Button myAttention = (Button) findViewById(R.id.my_attention);
		myAttention.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MyReviewActivity.this,
						MyAttentionActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				MyReviewActivity.this.finish();
			}
		});

		if (Global.isShowContentAd) {
			new Ads(this).getAd();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row; for example, first row 0 with 8 rows visible gives 7.
		this.lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page is fetched only once the list is idle, the base class allows it, and
		// lastItem equals the adapter's item count, so the row right after the last review is
		// visible.
		if (canLoadNextPage() && lastItem == adapter.getCount()
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			scrollPage += 1;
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
				// reviewList holds only the latest page, since the worker replaces it, so it is
				// appended to the reviews already shown.
				adapter.setReviewList(appendList(adapter.getReviewList(),
						reviewList));
				if (adapter.getReviewList().size() >= 0) {
					// A page shorter than limit is taken as the last one and hides the loading
					// view; a full page keeps the view for the next load.
					if (reviewList.size() < limit) {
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
		// Marks a load in progress. On failure only showTimeout runs, no message reaches mHandler,
		// and this flag is not cleared.
		loading = true;
		final Thread newThread = new Thread(new Runnable() {
			public void run() {
				try {
					// Filters by this device's MID and by status at most 1, using the current
					// limit and offset.
					reviewList = Api.getReviewList("MID='"
							+ Global.getMID(MyReviewActivity.this)
							+ "' and status<=1", limit,
							offset);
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
		// A tap on the loading view is ignored; only review rows open a page.
		if (view != this.loadingView) {
			Review c = adapter.getReviewList().get(position);

			// A review with id 0 is not opened. Others open ContentActivity with the review's
			// content id (getCid), not the review id.
			if (c.getId() != 0) {
				Intent intent = new Intent(this, ContentActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("id", c.getCid());
				startActivity(intent);
			}
		}
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent,
			final View view, final int position, final long id) {
		// The server delete runs when the confirm button is tapped, using the position from the
		// long press; the local row is dropped only if deleteReview returns true.
		new AlertDialog.Builder(this)
				.setTitle(R.string.delete)
				.setMessage(R.string.deleteMsg)
				.setPositiveButton(R.string.sureButton,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialogInterface, int i) {
								try {
									boolean result = Api
											.deleteReview(adapter.getReviewList().get(
													position).getId());
									if (result) {
										adapter.getReviewList().remove(position);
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
		// Consumes the long press so onItemClick does not also fire.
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
