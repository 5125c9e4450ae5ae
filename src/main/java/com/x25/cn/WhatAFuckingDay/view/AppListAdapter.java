/*
 * Feeds a list of App records to an Android list view, one row per record. getView inflates
 * app_list_item and fills in the name, description and size. It loads the icon through the shared
 * ImageUtil. It derives an install status by comparing the version ApkInfo reports with the
 * record's version code. setAppList swaps the backing list that getCount, getItem and getView all
 * read.
 */
package com.x25.cn.WhatAFuckingDay.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.x25.cn.WhatAFuckingDay.R;
import com.x25.cn.WhatAFuckingDay.pojo.App;
import com.x25.cn.WhatAFuckingDay.util.ApkInfo;
import com.x25.cn.WhatAFuckingDay.util.ImageUtil;

import java.util.List;

/**
 * 应用程序列表适配器类
 */
public class AppListAdapter extends BaseAdapter {
	private Context context;
	private List<App> appList;
	private ImageUtil iu;

	/**
	 * 构造方法
	 * @param context 上下文
	 * @param appList 应用程序数据数组
	 */
	public AppListAdapter(Context context, List<App> appList) {
		super();
		this.context = context;
		this.appList = appList;
		// One ImageUtil, built from the adapter's context, is reused for every row's icon.
		this.iu = new ImageUtil(this.context);
	}
	
	@Override
	public int getCount() {
		return this.appList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they change when the list is replaced or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		App app = appList.get(position);
		
		View view =  LayoutInflater.from(this.context).inflate(R.layout.app_list_item, null);
		
		TextView app_name = (TextView) view.findViewById(R.id.app_name);
		TextView app_des = (TextView) view.findViewById(R.id.app_des);
		TextView app_status = (TextView) view.findViewById(R.id.app_status);
		TextView app_size = (TextView) view.findViewById(R.id.app_size);
		
		ImageView app_icon = (ImageView) view.findViewById(R.id.app_icon);
		
		app_name.setText(app.getName());
		app_des.setText(app.getDes());
		
		// A result of 0 is treated as not installed. For example, ver 3 with getVerCode 5 shows
		// 可升级, and ver 5 or more shows 已安装.
		int ver = ApkInfo.getApkInfo(this.context, app.getPacket());
		
		if (ver == 0) {
			app_status.setText("未安装");
		} else if (ver < app.getVerCode()) {
			app_status.setText("可升级");
		} else {
			app_status.setText("已安装");
		}
		
		app_size.setText(app.getSize());
		app_icon.setImageBitmap(this.iu.getImage(app));
		
		return view;
	}

	public void setAppList(List<App> appList) {
		this.appList = appList;
	}

	public List<App> getAppList() {
		return appList;
	}
}
