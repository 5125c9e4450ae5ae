package com.x25.cn.WhatAFuckingDay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StoreServer;

/**
 * The start: runs the app in its host, Robolectric, against the server stand-in with its seed rows.
 * LoadingActivity starts, hands over to the home screen as Android would, and the home screen's
 * posts and notices are printed and its picture saved as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		StoreServer server = StoreServer.start(true);
		// the setting that points Store's fixed URL at the stand-in
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));

		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent next = null;
		// Waits up to 200 × 50 ms = 10 s. Idling the main looper runs what the background threads
		// post to it.
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			// Without this the handlers' messages would never run, and LoadingActivity would not
			// start the next screen.
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(loading).getNextStartedActivity();
		}
		// The intent LoadingActivity started is passed in, so MainActivity gets the same extras it
		// would on a device.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ViewGroup posts = (ViewGroup) main.findViewById(R.id.flipper);
		ViewGroup notices = (ViewGroup) main.findViewById(R.id.notice_flipper);
		// The same 10 s limit, until both the posts and the notices are filled.
		for (int i = 0; i < 200 && (posts.getChildCount() == 0 || notices.getChildCount() == 0); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		print("Posts", posts);
		print("Notices", notices);

		View screen = main.getWindow().getDecorView();
		// The decor view has a size only after setup() has laid it out. The NATIVE graphics mode
		// makes draw() paint real pixels.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// target/ must already exist.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the home screen: target/home.png");
		server.stop();
	}

	private static void print(String title, ViewGroup flipper) {
		System.out.println(title + ":");
		for (int i = 0; i < flipper.getChildCount(); i++) {
			// Each flipper child is expected to be a TextView.
			System.out.println("  " + ((TextView) flipper.getChildAt(i)).getText());
		}
	}
}
