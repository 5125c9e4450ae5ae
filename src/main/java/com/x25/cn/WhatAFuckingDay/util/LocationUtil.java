/*
 * Turns the device's last known position into text. getLocation asks the GPS provider first and
 * then the network provider, and both public methods start from its result. getLatLng joins the
 * coordinates, while getAddress reverse-geocodes them into one line. Neither starts a new fix, and
 * each call looks the position up again.
 */
package com.x25.cn.WhatAFuckingDay.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

/**
 * 位置
 */
public class LocationUtil {

	/**
	 * 经纬度 "lat,lng"，没有时为 ""
	 */
	public static String getLatLng(Context context) {
		Location location = getLocation(context);
		if (location == null) {
			return "";
		}
		// Example: latitude 39.9 and longitude 116.4 give "39.9,116.4".
		return location.getLatitude() + "," + location.getLongitude();
	}

	/**
	 * 位置详情，没有时为 ""
	 */
	public static String getAddress(Context context) {
		Location location = getLocation(context);
		if (location == null) {
			return "";
		}
		try {
			// Asks for at most one address.
			List<Address> list = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (list == null || list.isEmpty()) {
				return "";
			}
			Address address = list.get(0);
			StringBuilder sb = new StringBuilder();
			// Lines are joined with no separator. With no lines, getMaxAddressLineIndex is -1, the
			// loop does not run and the result is "".
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				if (address.getAddressLine(i) != null) {
					sb.append(address.getAddressLine(i));
				}
			}
			return sb.toString();
		} catch (Exception e) {
			// A Geocoder with no backend throws IOException, which ends here as "".
			return "";
		}
	}

	/**
	 * 最近的位置，先 GPS 后网络
	 */
	private static Location getLocation(Context context) {
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			try {
				LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				// A SecurityException from missing location permission, or an unknown provider, is
				// caught so the next provider is still tried.
				Location location = lm.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			} catch (Exception e) {
			}
		}
		return null;
	}
}
