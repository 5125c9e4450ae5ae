/*
 * Builds the home tab: a text box for a short new post, with eight face buttons that append codes
 * to it, plus two auto-flipping tickers for the newest posts and for notices. onCreate wires the
 * views and calls initData, which starts two worker threads. Their results go to static lists in
 * Global and come back to the main thread as messages to mHandler, which fills the tickers. Clicks
 * on any view go through one onClick switch keyed by view id. Once per calendar day it also checks
 * the network and runs the Global upgrade and user checks.
 */
package com.x25.cn.WhatAFuckingDay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.mobclick.android.MobclickAgent;
import com.x25.cn.WhatAFuckingDay.pojo.Content;
import com.x25.cn.WhatAFuckingDay.pojo.Notice;
import com.x25.cn.WhatAFuckingDay.util.HtmlFilter;
import com.x25.cn.WhatAFuckingDay.util.SharedPreferencesUtil;
import com.x25.cn.WhatAFuckingDay.util.StringCutterUtil;

import java.text.SimpleDateFormat;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	private EditText content;
	private ImageView face_a;
	private ImageView face_b;
	private ImageView face_c;
	private ImageView face_d;
	private ImageView face_e;
	private ImageView face_f;
	private ImageView face_g;
	private ImageView face_h;

	private ViewFlipper mFlipper;

	private ViewFlipper nFlipper;

	private LinearLayout newLayout;

	private LinearLayout noticeLayout;

	private Button submitButton;

	private SharedPreferencesUtil util;

	/**
	 * Message codes for mHandler; NEW_LIST and NOTICE_LIST are sent by the worker threads in
	 * initData, and each fills one ticker.
	 */
	protected static final int NEW_LIST = 1;
	protected static final int UPGRADE = 2;
	protected static final int NOTICE_LIST = 3;
	// view id shared by all notice entries in the notice flipper
	protected static final int NOTICE_ID = 999999999;

	/**
	 * Keeps isNetwork from stacking dialogs; it is set once the dialog is shown, and nothing in
	 * this class resets it.
	 */
	private boolean isNetworkDialogShow = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);

		MobclickAgent.update(this);

		LayoutInflater flater = LayoutInflater.from(this);
		mainView.addView(flater.inflate(R.layout.main, null));
		setCurrentTab("home");
		// The threads start before the ticker fields below are assigned. This works because their
		// results only arrive through mHandler on the main thread, which cannot handle a message
		// until onCreate has returned.
		initData();

		content = (EditText) this.findViewById(R.id.content);
		face_a = (ImageView) this.findViewById(R.id.face_a);
		face_a.setOnClickListener(this);
		face_b = (ImageView) this.findViewById(R.id.face_b);
		face_b.setOnClickListener(this);
		face_c = (ImageView) this.findViewById(R.id.face_c);
		face_c.setOnClickListener(this);
		face_d = (ImageView) this.findViewById(R.id.face_d);
		face_d.setOnClickListener(this);
		face_e = (ImageView) this.findViewById(R.id.face_e);
		face_e.setOnClickListener(this);
		face_f = (ImageView) this.findViewById(R.id.face_f);
		face_f.setOnClickListener(this);
		face_g = (ImageView) this.findViewById(R.id.face_g);
		face_g.setOnClickListener(this);
		face_h = (ImageView) this.findViewById(R.id.face_h);
		face_h.setOnClickListener(this);

		newLayout = (LinearLayout) this.findViewById(R.id.newLayout);
		mFlipper = (ViewFlipper) this.findViewById(R.id.flipper);
		// Flipping starts while the flipper is still empty; the entries are added later by
		// mHandler.
		mFlipper.startFlipping();
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_in));
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_out));

		noticeLayout = (LinearLayout) this.findViewById(R.id.noticeLayout);
		nFlipper = (ViewFlipper) this.findViewById(R.id.notice_flipper);
		nFlipper.startFlipping();
		nFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_in));
		nFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_out));

		submitButton = (Button) this.findViewById(R.id.submit);
		submitButton.setOnClickListener(this);

		util = new SharedPreferencesUtil(this);

		// The stored day is compared as a yyyy-MM-dd string, so these checks run at most once per
		// calendar day. For example, a stored 2 March against a current 3 March runs them and then
		// stores the 3 March string.
		String lastUpdateDay = util.get("lastUpdateDay");
		SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd");
		String today = fm.format(System.currentTimeMillis());

		if (!lastUpdateDay.equals(today)) {
			isNetwork();
			Global.checkUpgrade(this);
			Global.checkUser(this);
			util.set("lastUpdateDay", today);
		}

		// An ad is fetched if either Global flag is set.
		if (Global.isShowContentAd || Global.isShowReviewAd) {
			new Ads(this).getAd();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Every notice entry shares NOTICE_ID, so the Notice is read back from the tag set in
		// getNoticeTextView. The dialog shows the content and the created time on a new line, and
		// its button only closes it.
		case NOTICE_ID:
			Notice notice = (Notice) v.getTag();
			new AlertDialog.Builder(this)
					.setTitle(notice.getTitle())
					.setMessage(
							Html.fromHtml(notice.getContent() + "<br />"
									+ notice.getCreated()))
					.setPositiveButton(R.string.sureButton,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {

								}

							}).show();
			break;
		// Each face button appends its code at the end of the text, not at the cursor.
		case R.id.face_a:
			setFace("[:a]");
			break;
		case R.id.face_b:
			setFace("[:b]");
			break;
		case R.id.face_c:
			setFace("[:c]");
			break;
		case R.id.face_d:
			setFace("[:d]");
			break;
		case R.id.face_e:
			setFace("[:e]");
			break;
		case R.id.face_f:
			setFace("[:f]");
			break;
		case R.id.face_g:
			setFace("[:g]");
			break;
		case R.id.face_h:
			setFace("[:h]");
			break;
		case R.id.submit:
			submitButton.setClickable(false);
			postNew();
			submitButton.setClickable(true);
			break;
		// Entries built by getNewTextView carry their content id as their view id, so a click that
		// no case above matches opens ContentActivity with the clicked view's id as the "id"
		// extra.
		default:
			Intent intent = new Intent(this, ContentActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("id", v.getId());
			startActivity(intent);
			break;
		}
	}

	private void setFace(String face) {
		content.append(face);
	}

	/**
	 * Cuts the post text with a limit of 180, strips the HTML, lets Global.parseFace insert face
	 * markup, and colours the result. The author is then appended in brackets, so an author of
	 * "bob" ends the line with " (bob)". The Content is kept as the tag and its id as the view id,
	 * so onClick can route the click.
	 */
	public TextView getNewTextView(final Content content) {
		TextView tv = new TextView(this);
		tv.setText(Html
				.fromHtml(
						"<font color='#0089a8'>"
								+ Global.parseFace(HtmlFilter
										.htmlToText(StringCutterUtil
												.cutString(
														content.getContent(),
														180))) + "</font> ("
								+ content.getAuthor() + ")", new Html.ImageGetter() {

					@Override
					public Drawable getDrawable(String source) {
						// Every img src in the text must be a decimal drawable resource id, or
						// parseInt throws.
						int id = Integer.parseInt(source);

						Drawable drawable = getResources().getDrawable(id);
						// Without bounds the drawable would draw at zero size; its intrinsic size
						// is used.
						drawable.setBounds(0, 0,
								drawable.getIntrinsicWidth(),
								drawable.getIntrinsicHeight());
						return drawable;
					}
				}, null));
		tv.setOnClickListener(this);
		tv.setTag(content);
		tv.setTextSize(16);
		tv.setPadding(2, 2, 2, 2);
		tv.getPaint().setColor(getResources().getColor(R.color.blue));
		// The height cap is 120 dp, converted to pixels.
		tv.setMaxHeight(super.dipToPx(120));
		tv.setId(content.getId());
		return tv;
	}

	public TextView getNoticeTextView(final Notice notice) {
		TextView tv = new TextView(this);
		tv.setText(Html.fromHtml("<font color='#FF6600'>"
				+ HtmlFilter.htmlToText(StringCutterUtil.cutString(
						notice.getTitle(), 35)) + "</font>"));
		tv.setOnClickListener(this);
		tv.setTag(notice);
		tv.setTextSize(15);
		tv.setPadding(2, 2, 2, 2);
		tv.getPaint().setColor(getResources().getColor(R.color.blue));
		tv.setMaxHeight(super.dipToPx(120));
		tv.setId(NOTICE_ID);
		return tv;
	}

	/**
	 * Runs on the main thread, so the worker threads' results reach the views only here. Each case
	 * adds one TextView per list item, left-aligned, and then reveals its section.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {

			switch (msg.what) {
			case NEW_LIST:
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.LEFT;
				for (Content c : Global.newList) {
					mFlipper.addView(getNewTextView(c), lp);
				}
				newLayout.setVisibility(View.VISIBLE);
				break;
			case NOTICE_LIST:
				LinearLayout.LayoutParams lpn = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lpn.gravity = Gravity.LEFT;
				for (Notice n : Global.noticeList) {
					nFlipper.addView(getNoticeTextView(n), lpn);
				}
				noticeLayout.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	/**
	 * Each thread writes its list into Global and then signals mHandler. If a request throws, only
	 * the stack trace is printed and no message is sent, so that ticker gets no entries and its
	 * section is not made visible.
	 */
	public void initData() {
		final Thread newThread = new Thread(new Runnable() {
			public void run() {
				try {
					// Asks for 5 items with status=1, newest first by id, from offset 0.
					Global.newList = Api.getContentList("status=1", 5, 0,
							"id DESC");
					MainActivity.this.mHandler.sendEmptyMessage(NEW_LIST);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		newThread.start();

		final Thread noticeThread = new Thread(new Runnable() {
			public void run() {
				try {
					// Waits 500 ms before asking for the 5 notices, so this request starts after
					// the news request.
					Thread.sleep(500);
					Global.noticeList = Api.getNoticeList(5);
					MainActivity.this.mHandler.sendEmptyMessage(NOTICE_LIST);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		noticeThread.start();
	}

	/**
	 * Checks the text length before posting: empty text is silently ignored, 141 or more
	 * characters shows tipsMore, and 1 to 4 shows tipsLess. For example, "hi" (2) is rejected and
	 * a 20-character text is posted with the device MID and the stored author.
	 */
	public void postNew() {
		String old = content.getText().toString();
		String author = this.util.get("author");
		if (old == null || old.equals("")) {

		} else if (old.length() > 140) {
			Toast.makeText(this, R.string.tipsMore, Toast.LENGTH_SHORT).show();
		} else if (old.length() < 5) {
			Toast.makeText(this, R.string.tipsLess, Toast.LENGTH_SHORT).show();
		} else {
			try {

				// A result of 0 counts as failure and keeps the text. Any other result clears the
				// box and recomputes whether the content ad is shown.
				if (Api.postNew(old, Global.getMID(this), author) == 0) {
					Toast.makeText(this, R.string.submitFail,
							Toast.LENGTH_SHORT).show();
				} else {
					content.setText("");
					Toast.makeText(this, R.string.submitSucc,
							Toast.LENGTH_SHORT).show();
					Global.isShowContentAd = Global.isShowAd(this, "content");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the no-connection dialog when there is no active network or it is not available, and
	 * only if this activity has not shown it before.
	 */
	public void isNetwork() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isAvailable()) {
			if (!isNetworkDialogShow) {
				Dialog noNetworkDialog = new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("您的手机没有连接互联网，部分功能将无法正常使用!")
						.setPositiveButton("无线网络设置",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// 跳转到后台无线网络开启设置界面
										Intent mIntent = new Intent("/");
										ComponentName comp = new ComponentName(
												"com.android.settings",
												"com.android.settings.WirelessSettings");
										mIntent.setComponent(comp);
										mIntent.setAction("android.intent.action.VIEW");
										startActivity(mIntent);
										MainActivity.this.finish();
									}
								})
						.setNeutralButton("跳过",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										Toast.makeText(
												MainActivity.this,
												"抱歉，您的手机没有连接互联网，无法获取到数据!",
												Toast.LENGTH_SHORT).show();
										dialog.dismiss();
									}
								}).create();

				noNetworkDialog.show();

				isNetworkDialogShow = true;
			}

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics resume and pause calls are paired across the two lifecycle methods.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
