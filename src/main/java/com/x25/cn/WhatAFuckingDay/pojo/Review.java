/*
 * Holds one comment: its own id, the id of the post it belongs to in cid, its status, text,
 * author, device MID and time. The time is kept in Unix seconds and formatted by getCreated
 * through getDate. MyReviewListAdapter shows getContent and getCreated for each row.
 */
package com.x25.cn.WhatAFuckingDay.pojo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 评论
 */
public class Review {
	private int id;
	private int cid;
	private int status;
	private String content = "";
	private String author = "";
	private String MID = "";
	private long created;
	private int renZheng;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * 所评语录的ID
	 */
	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setMID(String MID) {
		this.MID = MID;
	}

	/**
	 * 发表时间，格式 yyyy-MM-dd HH:mm
	 */
	public String getCreated() {
		// A fresh formatter per call, because SimpleDateFormat instances must not be shared across
		// threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(getDate());
	}

	/**
	 * @param created 发表时间（Unix 秒）
	 */
	public void setCreated(long created) {
		this.created = created;
	}

	/**
	 * 发表时间
	 */
	public Date getDate() {
		return new Date(created * 1000);
	}

	public int getRenZheng() {
		return renZheng;
	}

	public void setRenZheng(int renZheng) {
		this.renZheng = renZheng;
	}
}
