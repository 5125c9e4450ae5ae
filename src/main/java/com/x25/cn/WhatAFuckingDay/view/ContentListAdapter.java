/*
 * Turns a list of Content posts into two-line rows built from HTML markup. getView trims the post
 * text and wraps it in color, top-marker and emoticon markup for the title. It builds an author,
 * date and review-count line for the details. Both lines are rendered with Html.fromHtml, and a
 * ContentListHolder with the two text views is attached as the row view's tag.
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
import com.x25.cn.WhatAFuckingDay.pojo.Content;
import com.x25.cn.WhatAFuckingDay.util.HtmlFilter;
import com.x25.cn.WhatAFuckingDay.util.StringCutterUtil;

import java.util.List;

/**
 * 内容列表适配器类
 */
public class ContentListAdapter extends BaseAdapter {
	private Context context;
	private List<Content> contentList;

	/**
	 * 构造方法
	 * @param context 上下文
	 * @param contentList 内容数据数组
	 */
	public ContentListAdapter(Context context, List<Content> contentList) {
		super();
		this.context = context;
		this.contentList = contentList;
	}
	
	@Override
	public int getCount() {
		return this.contentList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.contentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Content content = contentList.get(position);
		
		ContentListHolder holder = new ContentListHolder();
		
		View view =  LayoutInflater.from(this.context).inflate(R.layout.list_item, null);
		
		holder.titleTextView = (TextView) view.findViewById(R.id.titleTextView);
		holder.contentTextView = (TextView) view.findViewById(R.id.contentTextView);
		
		view.setTag(holder);
		
		String tcontent = HtmlFilter.htmlToText(StringCutterUtil.cutString(content.getContent(), 30));
		
		// Status 0 forces red. Otherwise the post's own color is used only if it is exactly six
		// characters: "00AA00" becomes font color '#00AA00', while "#00AA00" (seven characters)
		// leaves the text uncolored.
		if (content.getStatus() == 0) {
			String color = "FF0000"; // 红的
			tcontent = "<font color='#" + color + "'>" + tcontent + "</font>";
		} else {
			String color = content.getColor();
			if (color.length() == 6) {
				tcontent = "<font color='#" + color + "'>" + tcontent + "</font>";
			}
		}
		
		// Added after the color wrapper, so the red [顶] marker sits outside the colored span.
		if (content.getTop() == 1) {
			tcontent = "<font color='#FF0000'>[" + "顶" + "]</font>" + tcontent;
		}
		
		String dates = content.getCreated();
		
		if (Global.isToday(content.getDate())) {
			dates = "<font color='#FF6600'>" + dates + "</font>";
		}
		
		String renZhengStr = "";
		
		if (content.getRenZheng() == 1) {
			renZhengStr = "<font color='#FF6600'>√</font>";
		}
		
		holder.titleTextView.setText(Html.fromHtml(Global.parseFace(tcontent), new Html.ImageGetter() {  
			@Override
			public Drawable getDrawable(String source) {  
				// Each img source in the parsed markup is read as an integer drawable resource id,
				// so a non-numeric source makes Integer.parseInt throw NumberFormatException.
				// Bounds are set to the intrinsic size so the drawable has a size when drawn
				// inline.
				Drawable drawable = context.getResources().getDrawable(Integer.parseInt(source));
			    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
			    return drawable;  
			}  
			}, null));
		// Author plus an orange check mark when verified, then the date (orange if today), then
		// the green review count.
		holder.contentTextView.setText(Html.fromHtml(content.getAuthor() + renZhengStr + " , " + dates + " , " + 
				"<font color='#008000'>评论[" + content.getReviewNum() + "]</font>"
		));
		
		return view;
	}

	public void setContentList(List<Content> contentList) {
		this.contentList = contentList;
	}

	public List<Content> getContentList() {
		return contentList;
	}
}
