// Stand-in for the Youmi ad kit's AdManager: keeps no account, talks to no server.
package net.youmi.android;

public class AdManager {

	private AdManager() {
	}

	public static void init(String appId, String appSecret, int requestInterval, boolean testMode, double version) {
	}
}
