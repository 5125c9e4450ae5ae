// Stand-in for the Vpon AdOn kit's AdView: a local placeholder strip, nothing is fetched; it reports a failure when the device has no network.
package com.vpon.adon.android;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0x1E, 0x6F, 0xC8));
		setTextColor(Color.WHITE);
		setTextSize(18);
		setGravity(Gravity.CENTER);
		setText("广告");
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (48 * getResources().getDisplayMetrics().density)));
	}

	public void setLicenseKey(String licenseKey, AdOnPlatform platform, boolean testMode) {
	}

	public void setAdListener(final AdListener adListener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// no ad can be had without a network
				if (((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() == null) {
					adListener.onFailedToRecevieAd(AdView.this);
				} else {
					adListener.onRecevieAd(AdView.this);
				}
			}
		});
	}
}
