/*
 * Static helpers that build a cached client User-Agent string and inspect the
 * ConnectivityManager's active network for availability or a connected Wi-Fi or mobile link.
 */
package com.lannerio.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {
	private static String mUserAgent = null;

	/**
	 * 获取客户端UserAgent
	 */
	public static String getUserAgent(Context mContext) {
		// Built once and kept in the static field; later calls return the cached value whatever
		// Context they pass.
		if (mUserAgent == null) {
			String appName = "SchoolAppClient";
			mUserAgent = appName;
			try {
				String packageName = mContext.getPackageName();
				PackageInfo info = mContext.getPackageManager().getPackageInfo(
						packageName, 0);
				// Gives "SchoolAppClient (package/versionName)"; if the package lookup fails, the
				// bare app name is kept and cached.
				mUserAgent += " (" + packageName + "/" + info.versionName + ")";
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return mUserAgent;
	}

	public static boolean hasNetwork(Context context) {
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo workinfo = con.getActiveNetworkInfo();
		// Uses isAvailable rather than isConnected, unlike the Wi-Fi and mobile checks below.
		if (workinfo != null && workinfo.isAvailable()) {
			return true;
		}
		return false;
	}

	public static boolean isConnectedWifi(Context context) {
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = con.getActiveNetworkInfo();
		// Only the active network is checked, so this is false while Wi-Fi is up but another
		// network is the active one.
		if (info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	public static boolean isConnectedMobile(Context context) {
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = con.getActiveNetworkInfo();
		if (info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return true;
		}
		return false;
	}

}
