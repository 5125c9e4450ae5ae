// Stand-in for the Vpon AdOn kit's AdView: a local placeholder strip, nothing is fetched.
package com.vpon.adon.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	private static final int HEIGHT_DP = 48;

	private AdListener listener;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0x1E, 0x6F, 0xC8));
		setTextColor(Color.WHITE);
		setTextSize(18);
		setGravity(Gravity.CENTER);
		setText("广告");
	}

	public void setLicenseKey(String licenseKey, AdOnPlatform platform, boolean testMode) {
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
		if (adListener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onRecevieAd(AdView.this);
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = getResources().getDisplayMetrics().widthPixels;
		}
		int height = Math.round(HEIGHT_DP * getResources().getDisplayMetrics().density);
		setMeasuredDimension(width, height);
	}
}
