// Stand-in for the Youmi ad kit's AdView: a local placeholder strip, nothing is fetched.
package net.youmi.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	private static final int HEIGHT_DP = 48;

	private AdListener listener;

	public AdView(Activity activity, int backgroundColor, int textColor, int alpha) {
		super(activity);
		// The caller's colours, drawn opaque so the strip stays solid and readable.
		setBackgroundColor(backgroundColor | 0xFF000000);
		setTextColor(textColor);
		setTextSize(18);
		setGravity(Gravity.CENTER);
		setText("广告");
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
		if (adListener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onReceiveAd(AdView.this);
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
