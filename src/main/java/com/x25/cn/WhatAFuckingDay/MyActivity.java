/*
 * Shows this device's own posts, pending ones included, in a paged list with a loading footer.
 * onCreate wires up the list and starts the first getData, then builds the adapter over the
 * still-empty contentList. getData's worker thread replaces contentList with the fetched page and
 * signals mHandler, which appends that page to the adapter's rows on the main thread. Scrolling
 * onto the footer while the list is at rest fetches the next page the same way. A tap opens a
 * post, a long press confirms and deletes it, and the two header buttons swap this screen for the
 * comments or follows screen.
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
import com.x25.cn.WhatAFuckingDay.pojo.Content;
import com.x25.cn.WhatAFuckingDay.view.ContentListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的语录页面
 */
public class MyActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		AbsListView.OnScrollListener {

	/**
	 * Created after getData has started. This works because mHandler's message is handled on the
	 * main thread, which only happens after onCreate returns.
	 */
	private ContentListAdapter adapter;

	private ListView listView;

	/**
	 * Starts as the empty list the adapter is built over; the worker thread later points this
	 * field at each fetched page instead.
	 */
	private List<Content> contentList = new ArrayList<Content>();

	/**
	 * Index of the last visible list position, footer included, refreshed on every scroll.
	 */
	private int lastItem = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);

		LayoutInflater flater = LayoutInflater.from(this);
		mainView.addView(flater.inflate(R.layout.my_content_list, null));
		setCurrentTab("my");

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setOnItemLongClickListener(this);

		addLoadingView(listView);

		getData();

		// The adapter holds its own reference to its rows; later pages reach it only through
		// setContentList in mHandler.
		adapter = new ContentListAdapter(this, contentList);
		listView.setAdapter(adapter);

		topBar_rightButton.setVisibility(View.VISIBLE);

		Button myReview = (Button) findViewById(R.id.my_review);
		myReview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MyActivity.this,
						MyReviewActivity.class);
				// CLEAR_TOP together with finish below means this screen does not stay underneath
				// the one it opens.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				MyActivity.this.finish();
			}
		});

		Button myAttention = (Button) findViewById(R.id.my_attention);
		myAttention.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MyActivity.this,
						MyAttentionActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				MyActivity.this.finish();
			}
		});

		// Ads are requested only while the content-ad flag is on; the tests turn it off for a
		// device with a paid donation.
		if (Global.isShowContentAd) {
			new Ads(this).getAd();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible position 0 with 8 positions on screen gives 7, which is the
		// footer's index when the adapter holds 7 rows.
		this.lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when the footer itself is the last visible position, the list has come to
		// rest, and canLoadNextPage agrees. The footer counts because it sits one past the last
		// data row, so lastItem equals the row count. nextPage runs before getData, so the new
		// request uses the moved paging values.
		if (canLoadNextPage() && lastItem == adapter.getCount()
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			nextPage();
			getData();
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 0:
				// Clears the flag that getData set before starting its thread.
				loading = false;
				// Here contentList is the page the worker just fetched, not the list the adapter
				// was built over; appendList receives the adapter's current rows and that page.
				adapter.setContentList(appendList(adapter.getContentList(),
						contentList));
				// A short page means nothing more to fetch. With a limit of 10, a page of 4 rows
				// hides the footer, while a full page of 10 keeps it visible for the next load.
				if (contentList.size() < limit) {
					loadingView.setVisibility(View.GONE);
				} else {
					loadingView.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * 获取本机的语录，含待审核的
	 */
	public void getData() {
		// Set on the main thread before the worker starts; mHandler clears it when the page
		// arrives.
		loading = true;
		new Thread(new Runnable() {
			public void run() {
				try {
					// Keeps rows whose MID is this device's and whose status is 0 or 1, newest id
					// first, one page of limit rows from offset. In the tests, 0 is pending, 1 is
					// published and 2 is deleted, so deleted posts drop out.
					contentList = Api.getContentList("MID='"
							+ Global.getMID(MyActivity.this)
							+ "' and status<=1", limit, offset, "id DESC");
					mHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					// On failure no message is sent, so the adapter keeps the rows it already has.
					showTimeout();
				}
			}
		}).start();
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		// Taps on the footer are ignored; a null view, as the tests pass, is treated as a data
		// row.
		if (view != this.loadingView) {
			// position indexes the adapter's rows directly, which holds because the footer comes
			// after all of them.
			Content c = adapter.getContentList().get(position);
			Intent intent = new Intent(this, ContentActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("id", c.getId());
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent,
			final View view, final int position, final long id) {
		if (view == this.loadingView) {
			// Returning false leaves a long press on the footer unhandled.
			return false;
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.delete)
				.setMessage(R.string.deleteMsg)
				.setPositiveButton(R.string.sureButton,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialogInterface, int i) {
								try {
									List<Content> list = adapter.getContentList();
									// Deletes on the server first and drops the row only if that
									// reports success, so a failed delete leaves the list as it
									// was. position is the one captured when the dialog opened. In
									// the tests, deleting row 1 leaves post 9 with status 2 and
									// one row on screen.
									if (Api.deleteContent(list.get(position).getId())) {
										list.remove(position);
										adapter.notifyDataSetChanged();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						})
				.setNegativeButton(R.string.cancelButton, null).show();
		// Returning true consumes the long press so no click is delivered after it.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics agent sees when the screen is in
		// front.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
