/*
 * Checks that permission names are defined on the device, as known to the package manager, rather
 * than granted to the app.
 */
package net.zenvevik.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ManifestUtils {
    /**
     * Check that all given permissions are known to the package manager.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        PackageManager pm = context.getPackageManager();
        context.getPackageName();

        // An empty list yields true; the first unknown name is logged through Logger.i and ends
        // the loop with false.
        for (String permName : permissions) {
            try {
                pm.getPermissionInfo(permName, PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.i("Application does not define permission " + permName);
                return false;
            }
        }
        return true;
    }
}
