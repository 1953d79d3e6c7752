/*
 * Gathers facts about the running device and app: identifiers, package version, build fields,
 * memory limit, screen class, root indicators, accounts and network settings. Most methods read
 * one source each and return null, 0 or false when it is missing. getPlatformInfo calls several of
 * them, adds the Build constants and packs the results into a PlatformInfo. Screen size is
 * computed once and kept in the static cachedIsTablet for later calls.
 */
package net.zenvevik.android.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Locale;

public class PlatformUtils {
    /**
     * Holds the values getPlatformInfo collects; the fields are package-private so that method
     * fills them directly, and callers read them through the getters.
     */
    public static class PlatformInfo {
        String androidId;
        String applicationVersion;
        String device;
        String phoneModel;
        String phoneBrand;
        String product;
        String androidVersion;
        String buildTags;
        String buildType;
        String locale;
        String maxMemory;
        String networkProxy;
        String networkMode;
        boolean rooted;
        int appVersionCode;

        public boolean isRooted() {
            return rooted;
        }

        public int getAppVersionCode() {
            return appVersionCode;
        }

        public String getMaxMemory() {
            return maxMemory;
        }

        public String getApplicationVersion() {
            return applicationVersion;
        }

        public String getLocale() {
            return locale;
        }

        public String getAndroidId() {
            return androidId;
        }

        public String getPhoneModel() {
            return phoneModel;
        }

        public String getPhoneBrand() {
            return phoneBrand;
        }

        public String getProduct() {
            return product;
        }

        public String getDevice() {
            return device;
        }

        public String getAndroidVersion() {
            return androidVersion;
        }

        public String getBuildTags() {
            return buildTags;
        }

        public String getBuildType() {
            return buildType;
        }

        public String getNetworkMode() {
            return networkMode;
        }

        public String getNetworkProxy() {
            return networkProxy;
        }
    }

    /**
     * Null until isTablet first runs; after that the stored answer is returned without reading the
     * display again. Being public, other code can also set or reset it.
     */
    public static Boolean cachedIsTablet;

    /**
     * Returns null rather than throwing when the package manager does not know this app's package
     * name.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getIMEI(Context context) {
        return null;
    }

    public static String getAndroidId(final Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId != null) {
            return deviceId;
        }

        // fall back to the legacy system setting
        return Settings.System.getString(context.getContentResolver(), "android_id");
    }

    /**
     * Same lookup as getAndroidId(context), substituting defaultId only when both settings are
     * null; getPlatformInfo passes "n/a".
     */
    public static String getAndroidId(final Context context, final String defaultId) {
        final String deviceId = getAndroidId(context);
        if (deviceId != null) {
            return deviceId;
        }

        return defaultId;
    }

    /**
     * Returns the manifest versionName, or null after logging if the package cannot be found.
     */
    public static String getApplicationVersionString(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e);
        }

        return null;
    }

    /**
     * 0 signals that the package lookup failed.
     */
    public static int getApplicationVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e);
        }

        return 0;
    }



    /**
     * Converts the VM heap ceiling from bytes to whole MiB with integer division; 268435456 bytes
     * gives 256.
     */
    public static long getMaxMemory() {
        long maxMemory = Runtime.getRuntime().maxMemory();
        return maxMemory / 1024 / 1024;
    }

    public static boolean isTablet(final Context context) {
        if (cachedIsTablet != null) {
            return cachedIsTablet;
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double x = dm.widthPixels * dm.widthPixels;
        double y = dm.heightPixels * dm.heightPixels;
        // The diagonal in inches is the pixel diagonal over densityDpi: 1080x1920 at 480 dpi gives
        // sqrt(1166400 + 3686400) / 480, about 4.59, so not a tablet.
        double scrSizeDiag = Math.sqrt(x + y) / dm.densityDpi;
        // screens with a diagonal above 6 inches count as tablets
        if (scrSizeDiag > 6) {
            cachedIsTablet = true;
        } else {
            cachedIsTablet = false;
        }
        return cachedIsTablet;
    }

    /*
     * Check the logged in google account (user's email account)
     */
    public static String getLoggedInGoogleAccount(final Context context) {
        // Returns the name of the first account whose type is com.google, in the order
        // AccountManager lists them, or null when there is none.
        AccountManager accMgr = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] ar = accMgr.getAccounts();
        for (Account r : ar) {
            if (r.type.equals("com.google")) {
                return r.name;
            }
        }
        return null;
    }

    public static boolean isDeviceRooted() {
        // get from build info
        String buildTags = android.os.Build.TAGS;
        // Checks run in order and the first hit returns true: test-keys in the build tags, then a
        // Superuser.apk file, then a su binary found by which.
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        // check if /system/app/Superuser.apk is present
        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Exception e2) {
        }
        try {
            // Counts as rooted only if "which" finds su and exits with status 0; an exception,
            // such as a missing binary, gives false.
            Process process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            if (process.waitFor() == 0) {
                return true;
            }
        } catch (Exception e1) {

        }

        return false;
    }

    public static PlatformInfo getPlatformInfo(final Context context) {
        PlatformInfo info = new PlatformInfo();
        info.applicationVersion = getApplicationVersionString(context);
        info.locale = Locale.getDefault().toString();
        info.androidId = getAndroidId(context, "n/a");
        info.rooted = PlatformUtils.isDeviceRooted();
        info.phoneModel = Build.MODEL;
        info.phoneBrand = Build.BRAND;
        info.product = Build.PRODUCT;
        info.device = Build.DEVICE;
        // Combines release, build ID and incremental build into one string of the form release id
        // (build incremental).
        info.androidVersion = Build.VERSION.RELEASE + " " + Build.ID + " (build " + Build.VERSION.INCREMENTAL + ")";
        info.buildTags = Build.TAGS;
        info.buildType = Build.TYPE;
        // Stored as text, in MiB as returned by getMaxMemory.
        info.maxMemory = String.valueOf(PlatformUtils.getMaxMemory());

        ContentResolver contentResolver = context.getContentResolver();
        try {
            // A WIFI_ON value of 0 maps to DATA and any other value to WIFI; if the setting is
            // missing, the exception skips both assignments, leaving networkMode and networkProxy
            // null.
            int wifi_on = Settings.Secure.getInt(contentResolver, Settings.Secure.WIFI_ON);
            if (wifi_on == 0) {
                info.networkMode = "DATA";
            } else {
                info.networkMode = "WIFI";
            }
            info.networkProxy = Settings.Secure.getString(contentResolver, Settings.Secure.HTTP_PROXY);
        } catch (Settings.SettingNotFoundException e) {

        }

        return info;

    }

}
