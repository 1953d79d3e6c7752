/*
 * Answers whether the active network is connected, and whether it is Wi-Fi, from the active
 * NetworkInfo of ConnectivityManager. A missing manager or no active network counts as not
 * connected.
 */
package net.zenvevik.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityUtils {

	public static boolean hasNetworkConnection(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean hasWifiConnection(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Any other connected type, such as mobile, gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
