// Stand-in for the Vpon AdOn kit's platform choice.
package com.vpon.adon.android;

public enum AdOnPlatform {
	CN
}
