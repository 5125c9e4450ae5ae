/*
 * Static wrappers turn each server call into two string arrays, where the name at index i of
 * paramsName belongs to the value at index i of paramsValue, and the first pair always sends the
 * remote method name under "api". Each method hands the arrays to a new Store and takes one of
 * three paths: save() returns a created ID as a long, update() returns a success flag, or query()
 * returns text that is parsed as a JSON object. In that object, "response" carries the data and
 * "code" is compared with 1 by some methods. No state is shared between calls, since every method
 * builds its own Store.
 */
package com.x25.cn.WhatAFuckingDay;

import com.x25.cn.WhatAFuckingDay.pojo.App;
import com.x25.cn.WhatAFuckingDay.pojo.Content;
import com.x25.cn.WhatAFuckingDay.pojo.Notice;
import com.x25.cn.WhatAFuckingDay.pojo.Review;
import com.x25.cn.WhatAFuckingDay.pojo.Upgrade;
import com.x25.cn.WhatAFuckingDay.pojo.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * API
 *
 */
public final class Api {

	/**
	 * 发表语录
	 * @param content 语录内容
	 * @param mid MID
	 * @param author 语录作者
	 * @return 上传创建的ID
	 * @throws Exception
	 */
	public static final long postNew(String content, String mid, String author) throws Exception {
		
		// Names and values are matched by position, so adding a parameter means inserting into
		// both arrays at the same index; the server field is spelled "MID" even though the Java
		// parameter is lower-case.
		String[] paramsName = {
				"api",
				"content",
				"MID",
				"author"
				};
		String[] paramsValue = {
				"fucking.content.save",
				content,
				mid,
				author
				};
		
		Store store = new Store();
		store.setParamsName(paramsName);
		store.setParamsValue(paramsValue);
		
		// The long from save() is passed back unchanged, and any exception from Store propagates
		// to the caller.
		return store.save();
		
	}
	
	/**
	 * 发表评论
	 * @param cid 语录的ID
	 * @param content 评论内容
	 * @param mid mid
	 * @param author 评论者的昵称
	 * @return 上传创建的ID
	 * @throws Exception
	 */
	public static final long postReview(int cid, String content, String mid, String author) throws Exception {
		
		String[] paramsName = {
				"api",
				"cid",
				"content",
				"MID",
				"author"
				};
		// Every value travels as text, so the int cid is concatenated with an empty string, e.g.
		// 42 becomes "42".
		String[] paramsValue = {
				"fucking.review.save",
				cid + "",
				content,
				mid,
				author
				};
		
		Store store = new Store();
		store.setParamsName(paramsName);
		store.setParamsValue(paramsValue);
		
		return store.save();
		
	}
	
	/**
	 * 顶或踩
	 * @param ID ID
	 * @param type ding or cai
	 * @return 是否成功
	 * @throws Exception
	 */
	public static final boolean postDingOrCai(int ID, String type) throws Exception {

		String[] paramsName = {
				"api",
				"id",
				type
				};
		// The caller's type is used both as a parameter name and to build its value, so type
		// "ding" sends the pair ding = "ding+1" through the content save method.
		String[] paramsValue = {
				"fucking.content.save",
				ID + "",
				type + "+1"
				};		
		
		Store store = new Store();
		store.setParamsName(paramsName);
		store.setParamsValue(paramsValue);
		
		// Votes go through update(), so the caller gets only a success flag, not an ID.
		return store.update();
		
	}
	
	/**
	 * 删除语录
	 * @param ID ID
	 * @return 是否成功
	 * @throws Exception
	 */
	public static final boolean deleteContent(int ID) throws Exception {
		
		String[] paramsName = {
				"api",
				"id",
				"status"
				};
		// Deletion is a status change: the content save method is called with status "2" for the
		// given id, and nothing else about the row is sent.
		String[] paramsValue = {
				"fucking.content.save",
				ID + "",
				"2"
				};
		
		Store store = new Store();
		store.setParamsName(paramsName);
		store.setParamsValue(paramsValue);
		
		return store.update();
		
	}
	
	/**
	 * 删除评论
	 * @param ID ID
	 * @return 是否成功
	 * @throws Exception
	 */
	public static final boolean deleteReview(int ID) throws Exception {
		
		String[] paramsName = {
				"api",
				"id",
				"status"
				};
		// Mirrors deleteContent on the review save method, with the same status value "2".
		String[] paramsValue = {
				"fucking.review.save",
				ID + "",
				"2"
				};
		
		Store store = new Store();
		store.setParamsName(paramsName);
		store.setParamsValue(paramsValue);
		
		return store.update();
		
	}
	
	/**
	 * 获得语录列表
	 * @param where 条件
	 * @param limit 返回多少条
	 * @param offset 偏移量
	 * @param order 排序
	 * @return 语录列表
	 * @throws Exception
	 */
	public static final List<Content> getContentList(String where, int limit, int offset, String order) throws Exception {

		String[] paramsName = {
				"api",
				"where",
				"option[limit]",
				"option[offset]",
				"option[order]"
				};
		// where and order pass through as raw strings for the server to interpret, while limit and
		// offset go as decimal text, e.g. limit 20 with offset 40 asks for the third page of 20.
		String[] paramsValue = {
				"fucking.content.getList",
				where,
				limit + "",
				offset + "",
				order
				};
		
		Store store = new Store();
		store.setParamsName(paramsName);
		store.setParamsValue(paramsValue);
		
		List<Content> contentList = new ArrayList<Content>();
		
		// query() text must parse as a JSON object, or the JSONObject constructor throws
		// JSONException, which propagates out of this method.
		JSONObject joResult = new JSONObject(store.query());
		// optJSONArray gives null when "response" is missing or is not an array, so the loop below
		// relies on that array being present.
		JSONArray jaResult = joResult.optJSONArray("response");
		
		for (int i = 0, j = jaResult.length(); i < j; i++) {
			
			JSONObject jo = jaResult.optJSONObject(i);
			
			// Fields are copied one by one with opt getters, so a missing key leaves 0, 0L or an
			// empty string instead of failing; the reply's "review" field fills the review count.
			Content c = new Content();
			c.setId(jo.optInt("id"));
			c.setStatus(jo.optInt("status"));
			c.setContent(jo.optString("content"));
			c.setDing(jo.optInt("ding"));
			c.setCai(jo.optInt("cai"));
			c.setAuthor(jo.optString("author"));
			c.setMID(jo.optString("MID"));
			c.setTop(jo.optInt("top"));
			c.setColor(jo.optString("color"));
			c.setReviewNum(jo.optInt("review"));
			c.setCreated(jo.optLong("created"));
			c.setRenZheng(jo.optInt("renzheng"));
			
			contentList.add(c);
			
		}
		
		return contentList;
		
	}
	
	/**
	 * 获得关注的人的语录列表
	 * @param mid MID
	 * @param limit 返回多少条
	 * @param offset 偏移量
	 * @param order 排序
	 * @return 语录列表
	 * @throws Exception
	 */
	public static final List<Content> getAttentionList(String mid, int limit, int offset, String order) throws Exception {

		String[] paramsName = {
				"api",
				"MID",
				"option[limit]",
				"option[offset]",
				"option[order]"
				};
		// The request matches getContentList except that MID replaces the where filter and the
		// remote method differs; the parsing loop is the same, so a change to Content's mapping
		// must be made in both places.
		String[] paramsValue = {
				"fucking.content.getAttentionList",
				mid,
				limit + "",
				offset + "",
				order
				};
		
		Store store = new Store();
		store.setParamsName(paramsName);
		store.setParamsValue(paramsValue);
		
		List<Content> contentList = new ArrayList<Content>();
		
		JSONObject joResult = new JSONObject(store.query());
		JSONArray jaResult = joResult.optJSONArray("response");
		
		for (int i = 0, j = jaResult.length(); i < j; i++) {
			
			JSONObject jo = jaResult.optJSONObject(i);
			
			Content c = new Content();
			c.setId(jo.optInt("id"));
			c.setStatus(jo.optInt("status"));
			c.setContent(jo.optString("content"));
			c.setDing(jo.optInt("ding"));
			c.setCai(jo.optInt("cai"));
			c.setAuthor(jo.optString("author"));
			c.setMID(jo.optString("MID"));
			c.setTop(jo.optInt("top"));
			c.setColor(jo.optString("color"));
			c.setReviewNum(jo.optInt("review"));
			c.setCreated(jo.optLong("created"));
			c.setRenZheng(jo.optInt("renzheng"));
			
			contentList.add(c);
			
		}
		
		return contentList;
		
	}
	
	/**
	 * 获得评论列表
	 * @param where where条件
	 * @return 评论列表
	 * @throws Exception
	 */
	public static final List<Review> getReviewList(String where) throws Exception {

		String[] paramsName = {
				"api",
				"where",
				"option[order]"
				};
		// The order is fixed to newest id first and no limit or offset is sent, so how many
		// reviews come back is left to the server.
		String[] paramsValue = {
				"fucking.review.getList",
				where,
				"id DESC"
				};
		
		Store store = new Store();
		store.setParamsName(paramsName);
		store.setParamsValue(paramsValue);
		
		List<Review> reviewList = new ArrayList<Review>();
		
		JSONObject joResult = new JSONObject(store.query());
		JSONArray jaResult = joResult.optJSONArray("response");
		
		for (int i = 0, j = jaResult.length(); i < j; i++) {
			
			JSONObject jo = jaResult.optJSONObject(i);
			
			Review c = new Review();
			c.setId(jo.optInt("id"));
			c.setCid(jo.optInt("cid"));
			c.setStatus(jo.optInt("status"));
			c.setContent(jo.optString("content"));
			c.setAuthor(jo.optString("author"));
			c.setMID(jo.optString("MID"));
			c.setCreated(jo.optLong("created"));
			c.setRenZheng(jo.optInt("renzheng")); 
			
			reviewList.add(c);
			
		}
		
		return reviewList;
		
	}
	
	/**
	 * 获得分页后的评论列表
	 * @param where 条件
	 * @param limit limit
	 * @param offset offset
	 * @return 列表
	 * @throws Exception
	 */
	public static final List<Review> getReviewList(String where, int limit, int offset) throws Exception {

		String[] paramsName = {
				"api",
				"where",
				"option[limit]",
				"option[offset]",
				"option[order]"
				};
		// Same as the one-argument overload plus limit and offset; both overloads map the same
		// eight fields onto each Review.
		String[] paramsValue = {
				"fucking.review.getList",
				where,
				limit + "",
				offset + "",
				"id DESC"
				};
		
		Store store = new Store();
		store.setParamsName(paramsName);
		store.setParamsValue(paramsValue);
		
		List<Review> reviewList = new ArrayList<Review>();
		
		JSONObject joResult = new JSONObject(store.query());
		JSONArray jaResult = joResult.optJSONArray("response");
		
		for (int i = 0, j = jaResult.length(); i < j; i++) {
			
			JSONObject jo = jaResult.optJSONObject(i);
			
			Review c = new Review();
			c.setId(jo.optInt("id"));
			c.setCid(jo.optInt("cid"));
			c.setStatus(jo.optInt("status"));
			c.setContent(jo.optString("content"));
			c.setAuthor(jo.optString("author"));
			c.setMID(jo.optString("MID"));
			c.setCreated(jo.optLong("created"));
			c.setRenZheng(jo.optInt("renzheng")); 
			
			reviewList.add(c);
			
		}
		
		return reviewList;
		
	}
	
	/**
	 * 获得语录
	 * @param ID ID
	 * @return 语录类
	 * @throws Exception
	 */
	public static final Content getContent(int ID) throws Exception {

		String[] paramsName = {
				"api",
				"id"
				};
		String[] paramsValue = {
				"fucking.content.get",
				ID + ""
				};
		
		Store store = new Store();
		store.setParamsName(paramsName);
		store.setParamsValue(paramsValue);
		
		Content content = new Content();
		
		JSONObject joResult = new JSONObject(store.query());
		// Unlike the list calls, "response" is read with getJSONObject, which throws JSONException
		// when it is absent, so a missing record surfaces as an exception.
		JSONObject jo = joResult.getJSONObject("response");
		
		// This single-record mapping also fills model, os, latlng, address and islocale, which the
		// list calls leave unset, but it skips status and the review count.
		content.setId(jo.optInt("id"));
		content.setContent(jo.optString("content"));
		content.setDing(jo.optInt("ding"));
		content.setCai(jo.optInt("cai"));
		content.setAuthor(jo.optString("author"));
		content.setTop(jo.optInt("top"));
		content.setColor(jo.optString("color"));
		content.setMID(jo.optString("MID"));
		content.setCreated(jo.optLong("created"));
		content.setRenZheng(jo.optInt("renzheng")); 
		content.setModel(jo.optString("model"));
		content.setOs(jo.optString("os"));
		content.setLatLng(jo.optString("latlng"));
		content.setAddress(jo.optString("address"));
		content.setIsLocale(jo.optInt("islocale"));
		
		return content;
		
	}
	
	/**
	 * 检查升级
	 * @param mid mid
	 * @param ver ver
	 * @param app app
	 * @return 升级类
	 * @throws Exception
	 */
	public static final Upgrade checkUpgrade(String mid, int ver, String app) throws Exception {
		
		String[] paramsName = {
				"api",
				"MID",
				"ver",
				"app"
				};
		String[] paramsValue = {
				"upgrade.check.get",
				mid,
				ver + "",
				app
				};
		
		Store store = new Store();
		store.setParamsName(paramsName);
		store.setParamsValue(paramsValue);
		
		Upgrade upgrade = new Upgrade();
		
		JSONObject joResult = new JSONObject(store.query());
		// Only a code of 1 fills the Upgrade; any other code returns the empty object built above
		// with default fields, and getInt throws if "code" is missing.
		if (joResult.getInt("code") == 1) {
			JSONObject jo = joResult.getJSONObject("response");
			
			upgrade.setVer(jo.optInt("ver"));
			upgrade.setUrl(jo.optString("url"));
			upgrade.setName(jo.optString("name"));
			upgrade.setContent(jo.optString("content"));
		}
		
		return upgrade;
		
	}
	
	/**
	 * 获得用户详情
	 * @param MID MID
	 * @param userName 用户名
	 * @param app_ver 版本号
	 * @param model 机型
	 * @param os 操作系统版本
	 * @param sdk sdk
	 * @param latLng 经纬度
	 * @param address 位置详情
	 * @return 用户类
	 * @throws Exception
	 */
	public static final User getUser(String MID, String userName, int app_ver, String model, String os, String sdk, String latLng, String address) throws Exception {
		
		String[] paramsName = {
				"api",
				"MID",
				"username",
				"app_ver",
				"model",
				"os",
				"sdk",
				"latlng",
				"address"
				};
		// Nine values pair with the nine names above by position; app_ver is turned into text and
		// the device and location strings are sent as given.
		String[] paramsValue = {
				"fucking.user.getUser",
				MID,
				userName,
				app_ver + "",
				model,
				os,
				sdk,
				latLng,
				address
				};
		
		Store store = new Store();
		store.setParamsName(paramsName);
		store.setParamsValue(paramsValue);
		
		User user = new User();
		
		JSONObject joResult = new JSONObject(store.query());
		// When code is not 1, a User with only default fields is returned instead of an exception.
		if (joResult.getInt("code") == 1) {
			JSONObject jo = joResult.getJSONObject("response");
			
			user.setId(jo.optInt("id"));
			user.setMID(jo.optString("MID"));
			user.setUserName(jo.optString("username"));
			user.setRenZheng(jo.optInt("renzheng"));
			user.setIsLocale(jo.optInt("islocale"));
			
		}
		
		return user;
		
	}
	
	/**
	 * 设置用户名
	 * @param MID MID
	 * @param userName 用户名
	 * @return 是否成功
	 * @throws Exception
	 */
	public static final boolean setUserName(String MID, String userName) throws Exception {
		
		String[] paramsName = {
				"api",
				"MID",
				"username"
				};
		// Sends just MID and username to the user save method, so only the name is changed for
		// that MID.
		String[] paramsValue = {
				"fucking.user.save",
				MID,
				userName
				};
		
		Store store = new Store();
		store.setParamsName(paramsName);
		store.setParamsValue(paramsValue);
		
		return store.update();
		
	}
	
	/**
	 * 设置位置开关
	 * @param MID MID
	 * @param isLocale 打开
	 * @return 是否成功
	 * @throws Exception
	 */
	public static final boolean setIsLocale(String MID, int isLocale) throws Exception {
		
		String[] paramsName = {
				"api",
				"MID",
				"islocale"
				};
		// isLocale is sent as decimal text and is not checked here, so any int value reaches the
		// server.
		String[] paramsValue = {
				"fucking.user.save",
				MID,
				isLocale + ""
				};
		
		Store store = new Store();
		store.setParamsName(paramsName);
		store.setParamsValue(paramsValue);
		
		return store.update();
		
	}
	
	/**
	 * 获取通知列表
	 * @return 通知列表
	 * @throws Exception
	 */
	public static final List<Notice> getNoticeList(int limit) throws Exception {
		
		// The filter is fixed to status=1, so only the limit comes from the caller, and results
		// are ordered newest id first.
		String where = "status=1";
		
		String[] paramsName = {
				"api",
				"where",
				"option[limit]",
				"option[order]"
				};
		String[] paramsValue = {
				"fucking.notice.getList",
				where,
				limit + "",
				"id DESC"
				};
		
		Store store = new Store();
		store.setParamsName(paramsName);
		store.setParamsValue(paramsValue);
		
		List<Notice> noticeList = new ArrayList<Notice>();
		
		JSONObject joResult = new JSONObject(store.query());
		JSONArray jaResult = joResult.optJSONArray("response");
		
		for (int i = 0, j = jaResult.length(); i < j; i++) {
			
			JSONObject jo = jaResult.optJSONObject(i);
			
			Notice n = new Notice();
			n.setId(jo.optInt("id"));
			n.setContent(jo.optString("content"));
			n.setTitle(jo.optString("title"));
			n.setCreated(jo.optLong("created"));
			
			noticeList.add(n);
			
		}
		
		return noticeList;
		
	}
	
	/**
	 * 是否显示广告
	 * @param mid mid
	 * @param type 类型
	 * @return 是否
	 * @throws Exception
	 */
	public static final boolean isShowAd( String mid, String type) throws Exception {
		
		String[] paramsName = {
				"api",
				"MID",
				"type"
				};
		String[] paramsValue = {
				"fucking.ad.check",
				mid,
				type
				};
		
		Store store = new Store();
		store.setParamsName(paramsName);
		store.setParamsValue(paramsValue);
		
		JSONObject joResult = new JSONObject(store.query());
		
		// A code of 1 returns false, meaning no ad is shown; any other code, e.g. 0, returns true.
		if (joResult.getInt("code") == 1) {
			return false;
		}
		
		return true;
		
	}
	
	/**
	 * Sends the trade number for the given MID through update() and returns its success flag.
	 */
	public static final boolean donatePay(String mid, String tradeNo) throws Exception {

		String[] paramsName = {
				"api",
				"MID",
				"trade_no"
				};
		String[] paramsValue = {
				"alipay.notify.save",
				mid,
				tradeNo
				};
		
		Store store = new Store();
		store.setParamsName(paramsName);
		store.setParamsValue(paramsValue);
		
		return store.update();
		
	}
	
	public static final List<App> getAppList(int limit, int offset) throws Exception {
		
		// Unlike the other list calls, limit and offset go under plain names rather than
		// option[...], and no where or order is sent.
		String[] paramsName = {
				"api",
				"limit",
				"offset"
				};
		String[] paramsValue = {
				"fucking.app.getList",
				limit + "",
				offset + ""
				};
		
		Store store = new Store();
		store.setParamsName(paramsName);
		store.setParamsValue(paramsValue);
		
		List<App> appList = new ArrayList<App>();
		
		JSONObject joResult = new JSONObject(store.query());
		JSONArray jaResult = joResult.optJSONArray("response");
		
		for (int i = 0, j = jaResult.length(); i < j; i++) {
			
			JSONObject jo = jaResult.optJSONObject(i);
			
			App app = new App();
			app.setApk(jo.optString("apk"));
			app.setDes(jo.optString("des"));
			app.setIcon(jo.optString("icon"));
			app.setName(jo.optString("name"));
			app.setPacket(jo.optString("packet"));
			app.setSize(jo.optString("size"));
			app.setType(jo.optString("type"));
			app.setUrl(jo.optString("url"));
			// verCode is the one field read as an int; every other App field is read as a string.
			app.setVerCode(jo.optInt("verCode"));
			
			appList.add(app);
			
		}
		
		return appList;
		
	}
	
	/**
	 * 获取关注的人的列表
	 * @param where 条件
	 * @return 列表
	 * @throws Exception
	 */
	public static final List<User> getAttentionUserList(String where, int limit, int offset) throws Exception {

		String[] paramsName = {
				"api",
				"where",
				"option[limit]",
				"option[offset]",
				"option[order]"
				};
		// The order is fixed to newest id first, while the where filter, limit and offset come
		// from the caller.
		String[] paramsValue = {
				"fucking.attention.getList",
				where,
				limit + "",
				offset + "",
				"id DESC"
				};
		
		Store store = new Store();
		store.setParamsName(paramsName);
		store.setParamsValue(paramsValue);
		
		List<User> userList = new ArrayList<User>();
		
		JSONObject joResult = new JSONObject(store.query());
		JSONArray jaResult = joResult.optJSONArray("response");
		
		for (int i = 0, j = jaResult.length(); i < j; i++) {
			
			JSONObject jo = jaResult.optJSONObject(i);
			
			User c = new User();
			c.setId(jo.optInt("id"));
			// Each User takes its MID from the reply's "aMID" field rather than "MID", and its
			// time from "updated" rather than "created".
			c.setMID(jo.optString("aMID"));
			c.setUpdated(jo.optLong("updated"));
			c.setRenZheng(jo.optInt("renzheng")); 
			c.setUserName(jo.optString("username"));
			
			userList.add(c);
			
		}
		
		return userList;
		
	}
	
	/**
	 * 删除关注
	 * @param id 关注ID
	 * @return 是否成功
	 * @throws Exception
	 */
	public static final boolean deleteAttention(int id) throws Exception {
		
		String[] paramsName = {
				"api",
				"id"
				};
		// The call is keyed only by this record id; no MID is sent.
		String[] paramsValue = {
				"fucking.attention.delete",
				id + ""
				};
		
		Store store = new Store();
		store.setParamsName(paramsName);
		store.setParamsValue(paramsValue);
		
		return store.update();
		
	}
	
	/**
	 * 添加关注
	 * @param mid mid
	 * @param amid 被关注者的mid
	 * @return 服务器返回值，失败时为0
	 * @throws Exception
	 */
	public static final int addAttention(String mid, String amid) throws Exception {
		
		String[] paramsName = {
				"api",
				"MID",
				"aMID"
				};
		String[] paramsValue = {
				"fucking.attention.save",
				mid,
				amid
				};
		
		Store store = new Store();
		store.setParamsName(paramsName);
		store.setParamsValue(paramsValue);
		
		// A code of 1 returns the int in "response"; getInt throws if that member is not a number,
		// and any other code gives 0.
		JSONObject joResult = new JSONObject(store.query());
		if (joResult.getInt("code") == 1) {
			return joResult.getInt("response");
		}
		
		return 0;
		
	}
	
	/**
	 * 是否被关注
	 * @param mid mid
	 * @param amid 被关注者的mid
	 * @return 服务器返回值，失败时为0
	 * @throws Exception
	 */
	public static final int isAttention(String mid, String amid) throws Exception {
		
		String[] paramsName = {
				"api",
				"MID",
				"aMID"
				};
		String[] paramsValue = {
				"fucking.attention.is",
				mid,
				amid
				};
		
		Store store = new Store();
		store.setParamsName(paramsName);
		store.setParamsValue(paramsValue);
		
		// Same request shape as addAttention with a different remote method; 0 is returned both
		// for a code other than 1 and for a code-1 reply whose response is 0.
		JSONObject joResult = new JSONObject(store.query());
		if (joResult.getInt("code") == 1) {
			return joResult.getInt("response");
		}
		
		return 0;
		
	}
	
}
