// Stand-in for the Umeng analytics kit's MobclickAgent: nothing leaves the phone.
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	public static void onError(Context context) {
	}

	public static void update(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
