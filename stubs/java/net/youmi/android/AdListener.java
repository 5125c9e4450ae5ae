// Stand-in for the Youmi ad kit's ad listener.
package net.youmi.android;

public interface AdListener {

	void onConnectFailed(AdView adView);

	void onReceiveAd(AdView adView);
}
