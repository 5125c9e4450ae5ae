// Stand-in for the Vpon AdOn kit's ad listener (method names spelled as the kit spells them).
package com.vpon.adon.android;

public interface AdListener {

	void onRecevieAd(AdView adView);

	void onFailedToRecevieAd(AdView adView);
}
