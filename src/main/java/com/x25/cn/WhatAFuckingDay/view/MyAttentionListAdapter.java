/*
 * Turns a list of User records into rows showing the user name and an HTML meta line. The meta
 * line joins the verification state with the last login time. Each part is highlighted in orange
 * when the user is verified or the login is recent, and the line is rendered through
 * Html.fromHtml.
 */
package com.x25.cn.WhatAFuckingDay.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.x25.cn.WhatAFuckingDay.Global;
import com.x25.cn.WhatAFuckingDay.R;
import com.x25.cn.WhatAFuckingDay.pojo.User;

import java.util.List;

/**
 * 用户列表适配器类
 */
public class MyAttentionListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Must be non-null, since getCount calls size() on it directly.
	 */
	private List<User> userList;

	/**
	 * 构造方法
	 * @param context 上下文
	 * @param userList 用户数据数组
	 */
	public MyAttentionListAdapter(Context context, List<User> userList) {
		super();
		this.context = context;
		this.userList = userList;
	}
	
	@Override
	public int getCount() {
		return this.userList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		User user = userList.get(position);
		
		View view =  LayoutInflater.from(this.context).inflate(R.layout.attention_list_item, null);
		
		TextView attentionUserName = (TextView) view.findViewById(R.id.attentionUserName);
		TextView attentionMetaText = (TextView) view.findViewById(R.id.attentionMetaText);
		
		attentionUserName.setText(user.getUserName());
		
		// Built up in order. For example, a verified user with a recent login gets orange 已认证,
		// then " , 最后登录: " and an orange time string.
		String metaText = "";
		
		// 认证状态
		if (user.getRenZheng() == 1) {
			metaText += "<font color='#FF6600'>已认证</font>";
		} else {
			metaText += "未认证";
		}
		
		// 最后登录时间
		String lastLogin = user.getUpdated();
		
		// 3天内则变色显示
		if (Global.isInDays(user.getDate(), 3)) {
			// Global.isInDays is called with the user's date and 3, but only the displayed updated
			// text is colored.
			lastLogin = "<font color='#FF6600'>" + lastLogin + "</font>";
		}
		
		metaText += " , " + "最后登录: " + lastLogin;
		
		attentionMetaText.setText(Html.fromHtml(metaText));
		
		return view;
	}

	public void setUserList(List<User> userList) {
		this.userList = userList;
	}

	public List<User> getUserList() {
		return userList;
	}
}
