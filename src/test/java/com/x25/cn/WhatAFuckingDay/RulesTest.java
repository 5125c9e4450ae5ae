/*
 * Drives the app's activities under Robolectric and checks input limits, password gates, failure
 * paths, paging, upgrade offers and the date and face helpers. Each test first sets up state
 * through prefs() or SQL on server, then starts an activity with start(). It then fires clicks or
 * listener callbacks directly. It reads the outcome from the latest toast, the shown dialog, the
 * next started intent, or a query on the server's rows. Loads that finish later are awaited with
 * waitFor or waitForRows before anything is asserted.
 */
package com.x25.cn.WhatAFuckingDay;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_NEUTRAL;
import static android.app.AlertDialog.BUTTON_POSITIVE;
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
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rules, branches and error paths that the jobs rest on.
 */
public class RulesTest extends AppCase {

	/**
	 * Builds 141 copies of one character by filling a fresh array with NUL chars and replacing
	 * them. This is long enough that both the post box and postReview answer with tipsMore.
	 */
	private static final String LONG = new String(new char[141]).replace('\0', '长');

	@Test
	public void postAndCommentLengthRules() throws Exception {
		dailyChecksDone();
		MainActivity main = start(MainActivity.class);
		EditText box = main.findViewById(R.id.content);
		main.findViewById(R.id.submit).performClick();
		// An empty box is ignored outright: no toast at all, unlike the too-short case below.
		assertNull(toast());
		// Four characters are still too few for a post and give tipsLess.
		box.setText("四个字呀");
		main.findViewById(R.id.submit).performClick();
		assertEquals(main.getString(R.string.tipsLess), toast());
		box.setText(LONG);
		main.findViewById(R.id.submit).performClick();
		assertEquals(main.getString(R.string.tipsMore), toast());

		ContentActivity post = start(ContentActivity.class, new Intent(main, ContentActivity.class).putExtra("id", 5));
		// The review calls below need the loaded post, so the test waits until the private field
		// content is set, reading it by reflection.
		waitFor(() -> ReflectionHelpers.getField(post, "content") != null);
		// Two characters give tipsLess3, a different message from the post box's tipsLess.
		post.postReview("短了");
		assertEquals(main.getString(R.string.tipsLess3), toast());
		post.postReview(LONG);
		assertEquals(main.getString(R.string.tipsMore), toast());
		// Neither rejected post nor rejected review may reach the server, so no rows exist for
		// mid.
		assertEquals(0, server.query("SELECT * FROM content WHERE MID=?", mid).size());
		assertEquals(0, server.query("SELECT * FROM review WHERE MID=?", mid).size());
	}

	@Test
	public void myNeedsThePasswordWhenOneIsSet() throws Exception {
		prefs().set("isPass", 1);
		prefs().set("password", "123");
		dailyChecksDone();
		MainActivity main = start(MainActivity.class);
		// Item 3 of the footer grid is My; with isPass 1 it opens a dialog whose first child is
		// the password field.
		main.footerGridView.performItemClick(null, 3, 3);
		((EditText) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(0)).setText("000");
		click(dialog(), BUTTON_POSITIVE);
		assertEquals("密码错误，无权限访问！", toast());
		// A wrong password starts nothing.
		assertNull(next(main));

		main.footerGridView.performItemClick(null, 3, 3);
		((EditText) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(0)).setText("123");
		click(dialog(), BUTTON_POSITIVE);
		assertEquals(MyActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void privacyAndPasswordSettings() throws Exception {
		prefs().set("isPass", 1);
		prefs().set("password", "123");
		dailyChecksDone();
		MainActivity main = start(MainActivity.class);
		main.showMenuDialog();
		main.menuGrid.performItemClick(null, 2, 2);
		View settings = shadowOf(dialog()).getView();
		((CheckBox) settings.findViewById(R.id.isLocale)).setChecked(true);
		// The islocale write is asserted right away, with no waitFor, so the checkbox must save it
		// as it changes.
		assertEquals(1, server.query("SELECT islocale FROM users WHERE MID=?", mid).get(0).get("islocale"));

		CheckBox isPass = settings.findViewById(R.id.ispass);
		isPass.setChecked(false);
		// Unchecking without the old password is refused and the box is put back to checked.
		assertTrue(isPass.isChecked());
		assertEquals("请输入正确的旧密码，才能取消密码！", toast());
		((EditText) settings.findViewById(R.id.oldpass)).setText("123");
		// With the matching old password "123" filled in, the same uncheck now goes through and
		// clears the isPass pref.
		isPass.setChecked(false);
		assertEquals(0, prefs().getInt("isPass"));

		isPass.setChecked(true);
		((EditText) settings.findViewById(R.id.newpass)).setText("456");
		// The new password is only stored when the dialog's positive button is pressed.
		click(dialog(), BUTTON_POSITIVE);
		assertEquals("456", prefs().get("password"));
	}

	@Test
	public void failedVoteKeepsCountAndButton() throws Exception {
		ContentActivity post = start(ContentActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("id", 5));
		Button ding = post.findViewById(R.id.ding);
		// Post 5 starts with 21 up-votes, and the wait makes sure the count has been loaded before
		// the vote.
		waitFor(() -> ding.getText().toString().equals("顶(21)"));
		// Deleting the post makes the vote fail on the server side.
		server.execute("DELETE FROM content WHERE id=5");
		ding.performClick();
		assertEquals(post.getString(R.string.postFail), toast());
		// On failure the label keeps the old count and the button stays usable.
		assertEquals("顶(21)", ding.getText().toString());
		assertTrue(ding.isClickable());
	}

	@Test
	public void secondPageStopsPagingAndLongPressTakesTheRowPressed() throws Exception {
		// Adds 8 follows, m0 to m7, and 15 reviews, 评论0 to 评论14, all owned by mid.
		for (int i = 0; i < 15; i++) {
			if (i < 8) {
				server.execute("INSERT INTO attention (MID, aMID) VALUES (?, ?)", mid, "m" + i);
			}
			server.execute("INSERT INTO review (cid, content, MID) VALUES (5, ?, ?)", "评论" + i, mid);
		}
		MyAttentionActivity follows = start(MyAttentionActivity.class);
		ListView list = follows.findViewById(R.id.listAttentionView);
		// The first page holds 7 rows, so the 8 follows need a second page.
		waitForRows(list, 7);
		assertEquals(View.VISIBLE, follows.loadingView.getVisibility());
		// Reports the last of 8 items as visible and then goes idle, which is what requests the
		// next page.
		follows.onScroll(list, 0, 8, 8);
		follows.onScrollStateChanged(list, ListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForRows(list, 8);
		// The second page brings only 1 row, fewer than a full page, so the loading footer is
		// hidden.
		assertEquals(View.GONE, follows.loadingView.getVisibility());
		// Row 0 holds the newest follow, so confirming must delete m7 and leave m0.
		follows.onItemLongClick(list, null, 0, 0);
		click(dialog(), BUTTON_POSITIVE);
		assertEquals(0, server.query("SELECT * FROM attention WHERE aMID='m7'").size());
		assertEquals(1, server.query("SELECT * FROM attention WHERE aMID='m0'").size());

		MyReviewActivity reviews = start(MyReviewActivity.class);
		ListView reviewList = reviews.findViewById(R.id.listReviewView);
		waitForRows(reviewList, 7);
		reviews.onScroll(reviewList, 0, 8, 8);
		reviews.onScrollStateChanged(reviewList, ListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The idle event is sent twice for a single scroll; the list is still awaited at 14 rows,
		// two pages of 7 of the 15 reviews.
		reviews.onScrollStateChanged(reviewList, ListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForRows(reviewList, 14);
		reviews.onItemLongClick(reviewList, null, 0, 0);
		click(dialog(), BUTTON_POSITIVE);
		// Long-pressing row 0 and confirming sets status 2 on 评论14, the newest review, while 评论7
		// keeps status 1.
		assertEquals(2, server.query("SELECT status FROM review WHERE content='评论14'").get(0).get("status"));
		assertEquals(1, server.query("SELECT status FROM review WHERE content='评论7'").get(0).get("status"));
	}

	@Test
	public void dailyChecksRunOnceADayAndOfferNetworkSettings() throws Exception {
		// With no upgrade rows, the only dialog at start is the network prompt.
		server.execute("DELETE FROM upgrade");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes the daily check offer the network settings dialog titled 提示.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = start(MainActivity.class);
		assertEquals(main.getString(R.string.checkUserSucc), toast());
		assertEquals("提示", shadowOf(dialog()).getTitle().toString());
		click(dialog(), BUTTON_NEUTRAL);
		assertEquals("抱歉，您的手机没有连接互联网，无法获取到数据!", toast());

		// A second start on the same day must open no new dialog and show only the no-network
		// toast.
		int dialogs = ShadowDialog.getShownDialogs().size();
		start(MainActivity.class);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals("抱歉，您的手机没有连接互联网，无法获取到数据!", toast());
	}

	@Test
	public void unreachableServerGivesTimeOutMessage() throws Exception {
		// Pointing the HTTP proxy port at 1 makes the list request fail, which must surface as the
		// time-out toast.
		System.setProperty("http.proxyPort", "1");
		start(ListActivity.class);
		waitFor(() -> "抱歉，连接超时，请保持网络顺畅，然后重新进入!".equals(toast()));
	}

	@Test
	public void upgradableAppOffersUpdateOrLaunch() throws Exception {
		PackageInfo weather = new PackageInfo();
		weather.packageName = "com.example.weather";
		weather.versionCode = 1;
		// Installs the package with versionCode 1 and a launcher activity, so the app list can
		// mark it 可升级 and launch it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weather);
		ComponentName launcher = new ComponentName("com.example.weather", "com.example.weather.Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);

		AppListActivity apps = start(AppListActivity.class);
		ListView list = apps.findViewById(R.id.listView);
		waitForRows(list, 3);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("可升级", ((TextView) row.findViewById(R.id.app_status)).getText().toString());
		list.performItemClick(null, 1, 1);
		assertEquals(apps.getString(R.string.app_update_msg), shadowOf(dialog()).getMessage().toString());
		// The negative button of the update prompt launches the installed app's launcher activity
		// instead of updating.
		click(dialog(), BUTTON_NEGATIVE);
		assertEquals(launcher, next(apps).getComponent());
	}

	@Test
	public void faceCodesBecomeTheFaceDrawables() {
		// [:a] becomes the first face id, 2130837526, and [:h] becomes 2130837526 + 7 =
		// 2130837533.
		assertEquals("<img src=2130837526 />x<img src=2130837533 />", Global.parseFace("[:a]x[:h]"));
		// Checks that ids 2130837526 to 2130837533 name face_a to face_h in order, which keeps the
		// literal ids above meaningful.
		for (int i = 0; i < 8; i++) {
			assertEquals("face_" + (char) ('a' + i), RuntimeEnvironment.getApplication().getResources().getResourceEntryName(2130837526 + i));
		}
	}

	@Test
	public void isInDaysAtTheEdges() {
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		Date todayStart = day.getTime();
		assertTrue(Global.isToday(todayStart));
		// Global.isToday also accepts a moment a full day ahead, so it is only checked against the
		// start of today.
		assertTrue(Global.isToday(new Date(System.currentTimeMillis() + 86400000L)));
		// One second before midnight already counts as yesterday.
		assertFalse(Global.isToday(new Date(todayStart.getTime() - 1000)));
		// The same instant is still within a span of 2 days.
		assertTrue(Global.isInDays(new Date(todayStart.getTime() - 1000), 2));
		day.add(Calendar.DAY_OF_MONTH, -2);
		assertTrue(Global.isInDays(day.getTime(), 3));
		// The window for 3 days starts at midnight two days back, and one second earlier falls
		// outside it.
		assertFalse(Global.isInDays(new Date(day.getTime().getTime() - 1000), 3));
	}
}
