// Stand-in for the Youmi ad kit's AdView: a local placeholder strip, nothing is fetched; it reports a failure when the device has no network.
package net.youmi.android;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Activity activity, int backgroundColor, int textColor, int alpha) {
		super(activity);
		// The caller's colours, drawn opaque so the strip stays solid and readable.
		setBackgroundColor(backgroundColor | 0xFF000000);
		setTextColor(textColor);
		setTextSize(18);
		setGravity(Gravity.CENTER);
		setText("广告");
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (48 * getResources().getDisplayMetrics().density)));
	}

	public void setAdListener(final AdListener adListener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// no ad can be had without a network
				if (((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() == null) {
					adListener.onConnectFailed(AdView.this);
				} else {
					adListener.onReceiveAd(AdView.this);
				}
			}
		});
	}
}
