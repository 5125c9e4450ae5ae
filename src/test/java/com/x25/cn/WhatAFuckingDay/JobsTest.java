/*
 * Drives each user task end to end against a StoreServer with seed rows. Tests start screens,
 * click as a user would and wait for background replies. They then check both what the screen
 * shows and the rows on the server. Many depend on the seed rows, such as the top post "[顶]欢迎来吐槽"
 * and posts 1, 3, 5 and 7.
 */
package com.x25.cn.WhatAFuckingDay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.x25.cn.WhatAFuckingDay.util.DownloadUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static android.app.AlertDialog.BUTTON_NEUTRAL;
import static android.app.AlertDialog.BUTTON_POSITIVE;

/**
 * One test a job of shared/JOBS.md, each started as the user starts it.
 */
public class JobsTest extends AppCase {

	private static ListAdapter rows(ListView list) {
		// These lists carry the loading footer, so the data rows sit in the wrapped adapter.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static CharSequence text(ListView list, int row, int id) {
		// Builds a fresh view for the given row and reads the text of the TextView with that id.
		return ((TextView) rows(list).getView(row, null, list).findViewById(id)).getText();
	}

	private static Intent post(int id) {
		return new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("id", id);
	}

	private static int colour(CharSequence text) {
		// Colour of the first ForegroundColorSpan; throws if the text has none.
		return ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor();
	}

	@Test
	public void startHandsOverToHomeAfterCheckingAds() throws Exception {
		// A paid donation for this device makes the ad check answer no, which the last two asserts
		// see as both flags off.
		server.execute("INSERT INTO donation (MID, trade_no, paid) VALUES (?, 'T1', 1)", mid);
		LoadingActivity loading = start(LoadingActivity.class);
		// peek leaves the intent in place for the check below.
		waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
		// The progress bar is nearly full by the time the home screen is started.
		assertTrue(((ProgressBar) loading.findViewById(R.id.progressBar)).getProgress() >= 95);
		assertEquals(MainActivity.class.getName(), next(loading).getComponent().getClassName());
		assertFalse(Global.isShowContentAd);
		assertFalse(Global.isShowReviewAd);
	}

	@Test
	public void homeShowsNewestPostsAndNotices() throws Exception {
		// Skips the update check so no dialog covers the home screen.
		dailyChecksDone();
		MainActivity main = start(MainActivity.class);
		ViewFlipper posts = main.findViewById(R.id.flipper);
		ViewFlipper notices = main.findViewById(R.id.notice_flipper);
		// Five posts and two notices come from the seed rows.
		waitFor(() -> posts.getChildCount() == 5 && notices.getChildCount() == 2);
		assertTrue(((TextView) posts.getChildAt(0)).getText().toString().startsWith("外卖等了一个半小时"));
		Spanned faces = (Spanned) ((TextView) posts.getChildAt(3)).getText();
		// This post holds two face codes, each drawn as an ImageSpan.
		assertEquals(2, faces.getSpans(0, faces.length(), ImageSpan.class).length);

		notices.getChildAt(0).performClick();
		ShadowAlertDialog notice = shadowOf(dialog());
		assertEquals("表情上线啦", notice.getTitle().toString());
		assertTrue(notice.getMessage().toString().startsWith("发帖和评论现在都可以加表情了"));

		posts.getChildAt(0).performClick();
		Intent open = next(main);
		assertEquals(ContentActivity.class.getName(), open.getComponent().getClassName());
		// The first post on the home screen is post 7.
		assertEquals(7, open.getIntExtra("id", 0));
	}

	@Test
	public void postGripeWithFace() throws Exception {
		dailyChecksDone();
		MainActivity main = start(MainActivity.class);
		EditText box = main.findViewById(R.id.content);
		box.setText("又是糟糕的一天");
		// The face button appends its code, here "[:b]", to the typed text.
		main.findViewById(R.id.face_b).performClick();
		main.findViewById(R.id.submit).performClick();
		assertEquals(main.getString(R.string.submitSucc), toast());
		assertEquals("", box.getText().toString());
		// The stored text keeps the face code rather than an image.
		assertEquals("又是糟糕的一天[:b]", server.query("SELECT content FROM content WHERE MID=? AND status=1", mid).get(0).get("content"));
	}

	@Test
	public void dailyChecksOfferUpdateAndTakeTheUser() throws Exception {
		// The account row whose name and flags the daily check copies into the preferences.
		server.execute("INSERT INTO users (MID, username, renzheng, islocale) VALUES (?, '阿强', 1, 1)", mid);
		File apk = new File(new DownloadUtil(RuntimeEnvironment.getApplication()).getApkPath("fucking_day.apk"));
		// An empty file at the path where the update package would be saved.
		new FileOutputStream(apk).close();
		// Without dailyChecksDone, the daily checks run on start and offer version 1.1.
		MainActivity main = start(MainActivity.class);
		ShadowAlertDialog upgrade = shadowOf(dialog());
		assertEquals(main.getString(R.string.upgrade_title), upgrade.getTitle().toString());
		assertTrue(upgrade.getMessage().toString().contains("1.1"));
		assertTrue(upgrade.getMessage().toString().contains("修复了一些已知问题"));
		assertEquals("阿强", prefs().get("author"));
		assertEquals(1, prefs().getInt("renzheng"));
		assertEquals(1, prefs().getInt("isLocale"));

		// The neutral button ends with the file at that path deleted and no screen started.
		click(dialog(), BUTTON_NEUTRAL);
		waitFor(() -> !apk.exists());
		assertNull(next(main));
	}

	@Test
	public void listShowsNewestRecommendedAndFollowedPosts() throws Exception {
		for (int i = 0; i < 8; i++) {
			// Created at second 1, so these eight sort after the newer seed posts and spill onto a
			// second page.
			server.execute("INSERT INTO content (content, author, created, updated) VALUES (?, '路人', 1, 1)", "旧帖" + i);
		}
		ListActivity activity = start(ListActivity.class);
		ListView list = activity.findViewById(R.id.listView);
		// The first page holds 7 rows.
		waitForRows(list, 7);
		assertTrue(text(list, 0, R.id.titleTextView).toString().startsWith("[顶]欢迎来吐槽"));
		// Row 5 is drawn in 0xFFFF6600.
		assertEquals(0xFFFF6600, colour(text(list, 5, R.id.titleTextView)));

		// First position 0 with 8 visible sets lastItem to 7, the footer's index after 7 rows, so
		// the idle event loads the next page.
		activity.onScroll(list, 0, 8, 8);
		activity.onScrollStateChanged(list, ListView.OnScrollListener.SCROLL_STATE_IDLE);
		// A second idle event right after the first; the test then expects exactly two pages, 14
		// rows.
		activity.onScrollStateChanged(list, ListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForRows(list, 14);

		// the follows' answer comes in after "recommend" is chosen, and is not shown
		server.execute("INSERT INTO attention (MID, aMID) VALUES (?, 'mid-xiaomei')", mid);
		activity.findViewById(R.id.attention).performClick();
		// hasMessages sees the reply once it is queued, and not idling keeps it away from the list
		// until after the tab switch.
		waitForPost(ReflectionHelpers.getField(activity, "mHandler"));
		activity.findViewById(R.id.recommend).performClick();
		waitForRows(list, 1);
		// The recommend tab shows its single post.
		assertTrue(text(list, 0, R.id.titleTextView).toString().startsWith("下雨天没带伞"));

		activity.findViewById(R.id.attention).performClick();
		// Back on the follows tab, two posts show, and row 1 is post 3.
		waitForRows(list, 2);
		list.performItemClick(null, 1, 1);
		assertEquals(3, next(activity).getIntExtra("id", 0));
	}

	@Test
	public void hotRanksByUpVotesOverTheChosenDays() throws Exception {
		for (int i = 0; i < 9; i++) {
			// Nine posts created now, so they fall inside any chosen range of days.
			server.execute("INSERT INTO content (content, author, created) VALUES (?, '路人', ?)", "新帖" + i, System.currentTimeMillis() / 1000);
		}
		HotActivity activity = start(HotActivity.class);
		ListView list = activity.findViewById(R.id.listView);
		waitForRows(list, 7);
		assertTrue(text(list, 0, R.id.titleTextView).toString().startsWith("[顶]欢迎来吐槽"));
		// The most up-voted post comes right after the top post.
		assertTrue(text(list, 1, R.id.titleTextView).toString().startsWith("下雨天没带伞"));
		activity.onScroll(list, 0, 8, 8);
		activity.onScrollStateChanged(list, ListView.OnScrollListener.SCROLL_STATE_IDLE);
		activity.onScrollStateChanged(list, ListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForRows(list, 14);

		// the month's answer comes in after "all" is chosen, and is not shown
		activity.findViewById(R.id.rank_month).performClick();
		// As with the follows tab, the month's reply stays queued while the all-time tab is
		// chosen.
		waitForPost(ReflectionHelpers.getField(activity, "mHandler"));
		activity.findViewById(R.id.rank_all).performClick();
		waitForRows(list, 7);
		list.performItemClick(null, 0, 0);
		// The first row of the all-time ranking is post 1.
		assertEquals(1, next(activity).getIntExtra("id", 0));
	}

	@Test
	public void postShowsCommentsVotesFollowsAndTakesAComment() throws Exception {
		ContentActivity activity = start(ContentActivity.class, post(5));
		LinearLayout comments = activity.findViewById(R.id.reviewLayout);
		// Post 5 has one comment, and isLoaded marks that the post itself has been shown.
		waitFor(() -> comments.getChildCount() == 1 && (Boolean) ReflectionHelpers.getField(activity, "isLoaded"));
		// √ follows the name of a verified author.
		assertTrue(((TextView) activity.findViewById(R.id.contentMeta)).getText().toString().startsWith("老王√ , "));
		assertEquals("(发自:Nexus One / 2.3.3)\n(来自:北京市东城区王府井大街)",
				((TextView) activity.findViewById(R.id.contentUserInfo)).getText().toString());
		assertEquals("评论(1)", ((TextView) activity.findViewById(R.id.reviewNum)).getText().toString());
		activity.findViewById(R.id.reviewSwitch).performClick();
		// The switch hides the comment list.
		assertEquals(View.GONE, comments.getVisibility());

		Button ding = activity.findViewById(R.id.ding);
		ding.performClick();
		// Up-voting adds one both on screen and on the server, 21 to 22, and the button then stops
		// taking clicks.
		assertEquals("顶(22)", ding.getText().toString());
		assertFalse(ding.isClickable());
		assertEquals(22, server.query("SELECT ding FROM content WHERE id=5").get(0).get("ding"));

		Button follow = activity.findViewById(R.id.addAttention);
		// Each press of the follow button asks for confirmation. The first adds the follow of
		// mid-laowang and the second removes it.
		follow.performClick();
		click(dialog(), BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.hadAttention), follow.getText().toString());
		assertEquals(1, server.query("SELECT * FROM attention WHERE MID=? AND aMID='mid-laowang'", mid).size());
		follow.performClick();
		click(dialog(), BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.addAttention), follow.getText().toString());
		assertEquals(0, server.query("SELECT * FROM attention WHERE MID=?", mid).size());

		activity.topBar_rightButton.performClick();
		EditText comment = ReflectionHelpers.getField(activity, "review");
		comment.setText("带伞也没用");
		// The face button in the comment dialog appends "[:a]".
		dialog().findViewById(R.id.face_a).performClick();
		click(dialog(), BUTTON_POSITIVE);
		assertEquals(2, comments.getChildCount());
		// The new comment is shown first, above the existing one.
		assertTrue(((TextView) ((LinearLayout) comments.getChildAt(0)).getChildAt(0)).getText().toString().startsWith("带伞也没用"));
		assertEquals("带伞也没用[:a]", server.query("SELECT content FROM review WHERE cid=5 AND MID=?", mid).get(0).get("content"));
	}

	@Test
	public void myPostsListPendingInRedAndDeleteThePressedOne() throws Exception {
		// Three posts by this device, with status 0, 1 and 2; the first two get ids 9 and 10.
		server.execute("INSERT INTO content (status, content, MID) VALUES (0, '待审核的吐槽', ?), (1, '已发布的吐槽', ?), (2, '已删除的吐槽', ?)", mid, mid, mid);
		dailyChecksDone();
		MainActivity main = start(MainActivity.class);
		// Footer item 3 starts MyActivity.
		main.footerGridView.performItemClick(null, 3, 3);
		MyActivity activity = start(MyActivity.class, next(main));
		ListView list = activity.findViewById(R.id.listView);
		// The deleted post is left out, leaving two rows, newest id first.
		waitForRows(list, 2);
		assertEquals("已发布的吐槽", text(list, 0, R.id.titleTextView).toString());
		// The pending post, id 9, is drawn red.
		assertEquals(0xFFFF0000, colour(text(list, 1, R.id.titleTextView)));

		list.performItemClick(null, 0, 0);
		assertEquals(10, next(activity).getIntExtra("id", 0));
		// A null view is not the footer, so row 1, post 9, is offered for deletion.
		activity.onItemLongClick(list, null, 1, 1);
		click(dialog(), BUTTON_POSITIVE);
		assertEquals(1, rows(list).getCount());
		// Deleting marks the row with status 2 rather than removing it from the table.
		assertEquals(2, server.query("SELECT status FROM content WHERE id=9").get(0).get("status"));

		activity.findViewById(R.id.my_review).performClick();
		assertEquals(MyReviewActivity.class.getName(), next(activity).getComponent().getClassName());
	}

	@Test
	public void myCommentsOpenTheirPostAndDelete() throws Exception {
		// Comments on posts 4 and 5; the later one is listed first.
		server.execute("INSERT INTO review (cid, content, MID) VALUES (4, '我也降价了', ?), (5, '今天也下雨', ?)", mid, mid);
		MyReviewActivity activity = start(MyReviewActivity.class);
		ListView list = activity.findViewById(R.id.listReviewView);
		waitForRows(list, 2);
		assertEquals("今天也下雨", text(list, 0, R.id.reviewTitleText).toString());
		list.performItemClick(null, 0, 0);
		// A tap opens the commented post, id 5.
		assertEquals(5, next(activity).getIntExtra("id", 0));
		activity.onItemLongClick(list, null, 0, 0);
		click(dialog(), BUTTON_POSITIVE);
		assertEquals(1, rows(list).getCount());
		// Deleting a comment also sets its status to 2.
		assertEquals(2, server.query("SELECT status FROM review WHERE cid=5 AND MID=?", mid).get(0).get("status"));
	}

	@Test
	public void myFollowsShowVerifiedAndLastLoginAndUnfollow() throws Exception {
		// Follows both mid-laowang and mid-xiaomei; 小美 is listed first.
		server.execute("INSERT INTO attention (MID, aMID) VALUES (?, 'mid-laowang'), (?, 'mid-xiaomei')", mid, mid);
		MyAttentionActivity activity = start(MyAttentionActivity.class);
		ListView list = activity.findViewById(R.id.listAttentionView);
		waitForRows(list, 2);
		assertEquals("小美", text(list, 0, R.id.attentionUserName).toString());
		assertTrue(text(list, 0, R.id.attentionMetaText).toString().startsWith("未认证 , 最后登录: "));
		CharSequence laowang = text(list, 1, R.id.attentionMetaText);
		assertTrue(laowang.toString().startsWith("已认证 , 最后登录: "));
		// The verified user's line carries two coloured spans.
		assertEquals(2, ((Spanned) laowang).getSpans(0, laowang.length(), ForegroundColorSpan.class).length);

		// Unfollowing row 1, 老王, removes that follow row on the server.
		activity.onItemLongClick(list, null, 1, 1);
		click(dialog(), BUTTON_POSITIVE);
		assertEquals(1, rows(list).getCount());
		assertEquals(0, server.query("SELECT * FROM attention WHERE MID=? AND aMID='mid-laowang'", mid).size());
	}

	@Test
	public void appsShowStateAndInstallOrLaunch() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Registers com.example.notes at version 3 with a launcher activity, so the app list finds
		// it installed and can start it.
		PackageInfo notes = new PackageInfo();
		notes.packageName = "com.example.notes";
		notes.versionCode = 3;
		shadowOf(pm).installPackage(notes);
		ComponentName launcher = new ComponentName("com.example.notes", "com.example.notes.Main");
		shadowOf(pm).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(launcher, filter);

		AppListActivity activity = start(AppListActivity.class);
		ListView list = activity.findViewById(R.id.listView);
		waitForRows(list, 3);
		// Row 0 is the installed app and row 1 one that is not installed.
		assertEquals("已安装", text(list, 0, R.id.app_status).toString());
		assertEquals("未安装", text(list, 1, R.id.app_status).toString());
		assertEquals("2.4M", text(list, 1, R.id.app_size).toString());

		list.performItemClick(null, 0, 0);
		click(dialog(), BUTTON_POSITIVE);
		// Confirming on an installed app starts its launcher screen.
		assertEquals(launcher, next(activity).getComponent());

		list.performItemClick(null, 1, 1);
		click(dialog(), BUTTON_POSITIVE);
		// For the app that is not installed, the package is downloaded first and only then is an
		// install intent started.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = next(activity);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file is named after the package.
		assertTrue(new File(install.getData().getPath()).getName().equals("com.example.weather.apk"));
	}

	@Test
	public void menuAboutNameDonateAndExit() throws Exception {
		dailyChecksDone();
		MainActivity main = start(MainActivity.class);
		// Footer item 5 opens the menu grid, and menu item 0 shows the about text.
		main.footerGridView.performItemClick(null, 5, 5);
		main.menuGrid.performItemClick(null, 0, 0);
		assertEquals(main.getString(R.string.about_msg), shadowOf(dialog()).getMessage().toString());

		main.showMenuDialog();
		// Menu item 1 asks for a name; the new name is saved both locally and on the server.
		main.menuGrid.performItemClick(null, 1, 1);
		EditText name = (EditText) ((android.view.ViewGroup) shadowOf(dialog()).getView()).getChildAt(0);
		name.setText("小强");
		click(dialog(), BUTTON_POSITIVE);
		assertEquals("小强", prefs().get("author"));
		assertEquals("小强", server.query("SELECT username FROM users WHERE MID=?", mid).get(0).get("username"));

		main.showMenuDialog();
		// Menu item 4 starts a donation, which the dialog reports as unpaid once the server
		// answers.
		main.menuGrid.performItemClick(null, 4, 4);
		waitFor(() -> shadowOf(dialog()).getMessage() != null && shadowOf(dialog()).getMessage().toString().contains("未付款"));
		assertEquals(0, server.query("SELECT paid FROM donation WHERE MID=?", mid).get(0).get("paid"));

		main.showMenuDialog();
		main.menuGrid.performItemClick(null, 5, 5);
		// Menu item 5 finishes the home screen.
		assertTrue(main.isFinishing());
	}

	@Test
	public void adsShowUntilTheServerSaysNoForTheDay() throws Exception {
		ListActivity shown = start(ListActivity.class);
		// With ads on, the ad area holds one view.
		assertEquals(1, ((RelativeLayout) shown.findViewById(R.id.adLayout)).getChildCount());

		server.execute("INSERT INTO donation (MID, trade_no, paid) VALUES (?, 'T2', 1)", mid);
		// A paid donation makes the server refuse content ads.
		assertFalse(Global.isShowAd(shown, "content"));
		server.execute("DELETE FROM donation WHERE MID=?", mid);
		// After the donation row is gone, content ads stay off for the day, while review ads are
		// still allowed.
		assertFalse(Global.isShowAd(shown, "content"));
		assertTrue(Global.isShowAd(shown, "review"));

		// with no network both kits fail: the first falls back to the other once, then no ad is asked for
		ConnectivityManager cm = (ConnectivityManager) shown.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Ads ads = new Ads(shown);
		ads.getAd();
		for (int i = 0; i < 20; i++) {
			// Runs posted main-thread work one task at a time; afterwards the ad area is still
			// empty.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(0, ads.adLayout.getChildCount());
	}
}
