/*
 * Queries the app's own package: whether every given permission is granted, and string values from
 * the application's manifest meta-data.
 */
package net.zenvevik.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import net.zenvevik.android.utils.PlatformUtils;

@SuppressWarnings("unused")
public class Manifest {

	public static boolean hasPermissions(Context context, String... permissions) {
		for (String permission : permissions) {
			// Stops at the first permission that is not granted; an empty list gives true.
			if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}

	public static String getMetaData(Context context, String key) {
		PackageInfo packageInfo = PlatformUtils.getPackageInfo(context);
		// metaData is null when no entries are declared, so this returns null, as it does for a
		// missing key.
		if (packageInfo.applicationInfo.metaData != null)
			return packageInfo.applicationInfo.metaData.getString(key);
		return null;
	}
}
