/*
 * Feeds a ListView with the user's comments, one row per Review showing its text, with faces drawn
 * as images, and its post time. The list is held by reference: setReviewList swaps it, and the
 * caller must then call notifyDataSetChanged for the list to redraw.
 */
package com.x25.cn.WhatAFuckingDay.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.x25.cn.WhatAFuckingDay.Global;
import com.x25.cn.WhatAFuckingDay.R;
import com.x25.cn.WhatAFuckingDay.pojo.Review;

import java.util.List;

/**
 * 我的评论列表适配器类
 */
public class MyReviewListAdapter extends BaseAdapter {
	private Context context;
	private List<Review> reviewList;

	/**
	 * 构造方法
	 * @param context 上下文
	 * @param reviewList 评论数据数组
	 */
	public MyReviewListAdapter(Context context, List<Review> reviewList) {
		super();
		this.context = context;
		this.reviewList = reviewList;
	}

	@Override
	public int getCount() {
		return this.reviewList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.reviewList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they shift when an earlier row is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Review review = reviewList.get(position);

		MyReviewListHolder holder = new MyReviewListHolder();

		// A new row is inflated on every call and convertView is not reused, so the holder stored
		// as the tag is never read back here.
		View view = LayoutInflater.from(this.context).inflate(R.layout.review_list_item, null);

		holder.titleTextView = (TextView) view.findViewById(R.id.reviewTitleText);
		holder.contentTextView = (TextView) view.findViewById(R.id.reviewMetaText);

		view.setTag(holder);

		// Each image source in the HTML produced by Global.parseFace is parsed as a decimal
		// drawable resource id, so a non-numeric source throws NumberFormatException.
		holder.titleTextView.setText(Html.fromHtml(Global.parseFace(review.getContent()), new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = context.getResources().getDrawable(Integer.parseInt(source));
				// Html draws an image only within its bounds, so the bounds are set to the
				// drawable's own size.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				return drawable;
			}
		}, null));
		holder.contentTextView.setText(review.getCreated());

		return view;
	}

	public void setReviewList(List<Review> reviewList) {
		this.reviewList = reviewList;
	}

	public List<Review> getReviewList() {
		return reviewList;
	}
}
