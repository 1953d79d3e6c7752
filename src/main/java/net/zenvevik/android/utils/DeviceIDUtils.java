/*
 * Supplies a per-device salt string taken from the telephony device ID that IDManager returns for
 * the given context.
 */
package net.zenvevik.android.utils;

import android.content.Context;
import android.provider.Settings;

import com.solvavex.android.util.IDManager;

public class DeviceIDUtils {
    /**
     * Whatever IDManager yields is returned unchanged, so a null ID passes straight through to the
     * caller.
     */
    public static String getDefaultSalt(Context context) {
        String id = getDeviceSerialNumber(context);
        return id;
    }

    private static String getSecureDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static String getDeviceSerialNumber(Context context) {
        return IDManager.getTelephonyDeviceId(context);
    }
}
