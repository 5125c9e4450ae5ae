/*
 * Base for the app tests. Each test runs with a fresh StoreServer, Global state reset and this
 * device's MID at hand for SQL checks. The helpers start activities and let background threads
 * finish by polling the main looper. They also read back toasts, dialogs and the intents
 * activities have started.
 */
package com.x25.cn.WhatAFuckingDay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.x25.cn.WhatAFuckingDay.util.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StoreServer;

/**
 * The app started in Robolectric against the server stand-in with its seed rows, reached through
 * the proxy setting; the app's statics are reset for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	protected StoreServer server;
	protected String mid;

	@Before
	public void startServer() throws Exception {
		server = StoreServer.start(true);
		// HttpURLConnection reads these JVM-wide proxy properties, so requests to the app's fixed
		// server address reach the local server on its port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// Cleared so getMID works the id out again for this test instead of keeping the previous
		// test's value. The ad flags go back on, since a test can turn them off.
		Global.MID = null;
		Global.isShowContentAd = true;
		Global.isShowReviewAd = true;
		// The id the app sends as MID, used in the tests' SQL.
		mid = Global.getMID(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static SharedPreferencesUtil prefs() {
		return new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
	}

	/** Marks today's daily checks as done, so that MainActivity skips them. */
	protected static void dailyChecksDone() {
		prefs().set("lastUpdateDay", new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()));
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup runs create, start and resume; idle then runs whatever those steps posted to the
		// main looper.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's background threads answer, running what they post to the main thread. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 400 rounds of 25 ms, about 10 seconds. Each round runs queued main-thread work,
		// so messages from worker threads take effect.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Waits, without running it, for what a background thread posts to that handler. */
	protected static void waitForPost(Handler handler) throws InterruptedException {
		// No idle here, so the message stays queued; tests use this to make a reply arrive after
		// the user has moved on.
		for (int i = 0; i < 400 && !handler.hasMessages(0); i++) {
			Thread.sleep(25);
		}
		assertTrue("timed out", handler.hasMessages(0));
	}

	protected static void waitForRows(ListView list, int rows) throws InterruptedException {
		// The adapter count includes footers, so 7 rows plus the loading footer is 8.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + list.getFooterViewsCount());
	}

	protected static String toast() {
		// null when no toast has been shown.
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs what the button posted before the test checks the result.
		idle();
	}

	protected static Intent next(Activity activity) {
		// getNextStartedActivity also removes the intent, so each call returns the next one.
		return shadowOf(activity).getNextStartedActivity();
	}
}
