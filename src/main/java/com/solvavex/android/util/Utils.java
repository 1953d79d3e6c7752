/*
 * Static helpers for comparing dotted version names, measuring and classifying the screen,
 * formatting durations, filtering permissions out of JSON, checking installed packages and Play
 * Services, and opening a url in the in-app web view; the class holds no state besides the
 * VERSION_TEST_PAIRS table. Every version helper strips "-dev" through trimVersion, and
 * isNewerOrEqual and matchesVersionInterval are built on isVersionNewer's numeric token walk.
 * Every screen helper goes back to getDisplayMetrics, which picks its source by API level, and
 * each public check queries it again on every call. The duration formatters split seconds the same
 * way, into whole days, hours within the day and minutes within the hour.
 */
package com.solvavex.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.ui.SAWebView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Each pair is (versionNew, versionOld) in the argument order isVersionNewer takes; the pairs
     * cover a "-dev" suffix, a shorter left side and multi-digit parts.
     */
    public static final String[][] VERSION_TEST_PAIRS = new String[][]{{"1.0.6","1.0.7"},{"1.0.2","1.0.7"},{"1.1.2","1.0.7-dev"},{"1.1.2","2.0.7"},{"1.0.9","1.0.7"},{"1.0","1.0.7"},{"2.0","2.0.1"},{"1.0.14","2.0.12"}};
    /**
     * Logs isVersionNewer for each pair in VERSION_TEST_PAIRS; for example ("1.0.6","1.0.7") logs true.
     */
    public static void testVersionNewer(){
        for(int i=0; i<VERSION_TEST_PAIRS.length; i++){
            Logger.d("result "+Utils.isVersionNewer(VERSION_TEST_PAIRS[i][0],VERSION_TEST_PAIRS[i][1]));
        }
    }

    /**
     * True when currentVersion is numerically above newVersion or the two are the same string once
     * "-dev" is removed; "1.0" against "1.0.0" is false for both checks, so the result is false.
     */
    public static boolean isNewerOrEqual(String newVersion, String currentVersion) {
        return isVersionNewer(newVersion,currentVersion) || isVersionEqual(newVersion,currentVersion);
    }

    /**
     * Verifies if two given app version names are equal.
     * @param version1: application version name of your desire
     * @param version2: application version name of installed app
     */
    public static boolean isVersionEqual(String version1, String version2) {
        if(version1 == null || version2 == null)
            return false;
        // The comparison is on text, not numbers, so "1.0" and "1.0.0", or "1.01" and "1.1", are
        // unequal.
        return trimVersion(version1).compareTo(trimVersion(version2)) == 0;
    }

    private static String trimVersion(String version){
        // Removes every "-dev" occurrence, not only a trailing one; null passes through so callers
        // can test it afterwards.
        if(version != null)
            return version.replace("-dev", "");
        else return null;
    }
    /**
     * Compares two given app version names and returns true if versionOld is a higher version than versionNew.
     * @param versionNew: application version name of your desire
     * @param versionOld: application version name of installed app
     */
    public static boolean isVersionNewer(String versionNew, String versionOld) {
        versionNew = trimVersion(versionNew);
        versionOld = trimVersion(versionOld);
        if(versionNew == null || versionOld == null)
                return false;
        // Parts are read left to right, and the first part that differs decides; for
        // ("1.1.2","2.0.7") the first part gives 1 < 2, so the result is true.
        StringTokenizer st1 = new StringTokenizer(versionNew.trim(), ".");
        StringTokenizer st2 = new StringTokenizer(versionOld.trim(), ".");
        while (st1.hasMoreTokens() && st2.hasMoreTokens()) {
            String token1 = st1.nextToken();
            String token2 = st2.nextToken();
            try {
				// A non-numeric part on either side, such as "7rc", lands in the catch and returns
				// false.
				if (Integer.parseInt(token1) < Integer.parseInt(token2)) {
				    return true;
                    //versionOld is higher
                } else if (Integer.parseInt(token1) > Integer.parseInt(token2)){
                    return false;
                    //versionOld is lower
                }

			} catch (NumberFormatException e) {
				//new Version not appropriated, e.g. "1.0-unstable"
				return false;
			}

        }
		// When every shared part matches, the result is true only if versionOld has more parts:
		// ("1.0","1.0.7") is true, ("1.0.7","1.0") and equal inputs are false.
		return !st1.hasMoreTokens() && st2.hasMoreTokens();
    }

    /**
     * Method for encoding url as <b>UTF-8</b>
     * @param str string to encode
     * @return encoded string
     */
    public static String urlEncode(String str) {
        try {
            // Form encoding, so a space becomes "+" rather than "%20".
            return URLEncoder.encode(str, "UTF-8");
        } catch (Exception em) {
            Logger.d("UTF-8 should always be supported", em);
            // If encoding fails, the input is returned unchanged and the failure is only logged.
            return str;
        }
    }


    private static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // From Android R on, the size is the current window bounds minus the system bar insets,
        // taken whether or not the bars are visible, and density is copied from the resources;
        // fields not set here keep the values from the constructor.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics window = windowManager.getCurrentWindowMetrics();
            WindowInsets insets = window.getWindowInsets();
            Insets systemBarInsets = insets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            metrics.widthPixels = window.getBounds().width() - systemBarInsets.left - systemBarInsets.right;
            metrics.heightPixels = window.getBounds().height() - systemBarInsets.top - systemBarInsets.bottom;
            metrics.density = context.getResources().getDisplayMetrics().density;
            metrics.densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        } else {
            // Before R, the default display's metrics are copied in whole.
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }

        return metrics;
    }

    public static float getPortraitScreenRatio(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Short side over long side, so the ratio is the same in both orientations; 1080x1920
        // gives 0.5625.
        if (width > height)
            return (float) height / width;
        else
            return (float) width / height;
    }

    public static int getPortraitHeightPixels(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // The longer side counts as the height, whatever the current orientation.
        return Math.max(width, height);
    }

    public static int getPortraitWidthPixels(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        return Math.min(width, height);
    }

    public static int getStatusBarHeight(final Context context) {
        int result = 0;
        // Looks up the platform dimension by name; getIdentifier returns 0 when it is absent, so
        // the result stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static boolean isLDPI(Context context) {
        return getDisplayMetrics(context).densityDpi == DisplayMetrics.DENSITY_LOW;
    }

    public static boolean isMDPI(Context context) {
        return getDisplayMetrics(context).densityDpi == DisplayMetrics.DENSITY_DEFAULT;
    }

    public static boolean isHDPI(Context context) {
        return getDisplayMetrics(context).densityDpi == DisplayMetrics.DENSITY_HIGH;
    }

    public static int getScreenSize(Context context) {
        // Keeps only the size bits of screenLayout, so the result is one of the SCREENLAYOUT_SIZE
        // constants, including UNDEFINED (0).
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
    }

    public static boolean isScreenSizeNormal(Context context) {
        return getScreenSize(context) == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public static boolean isScreenSizeSmall(Context context) {
        return getScreenSize(context) == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public static boolean isSmall(Context context) {
        // Low or default density, together with a small or normal size bucket; other densities
        // such as xhdpi never count as small here.
        return (isMDPI(context) || isLDPI(context))
                && (isScreenSizeNormal(context) || isScreenSizeSmall(context));
    }

    public static boolean isTablet(Context context){
        return isLarge(context) || isXLarge(context);
    }
      //HDPI with a screen size of at most NORMAL counts as "medium"
    public static boolean isMedium(Context context){
        // UNDEFINED (0) is below NORMAL, so an HDPI screen with no size bucket also passes.
        return isHDPI(context) && getScreenSize(context) <= Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public static boolean isLarge(Context context){
        return getScreenSize(context) == Configuration.SCREENLAYOUT_SIZE_LARGE;

    }

    public static boolean isXLarge(Context context){
        return getScreenSize(context) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    //width threshold in dp
    public static boolean isSmallestWidth(int minWidthDp, Context context){
        // Uses the current window width, not the smallest width across orientations, and the check
        // is strict, so a width equal to minWidthDp returns false.
        return getDp(context)[0] > minWidthDp;
    }

    //thresholds in dp
    public static boolean isSmallestHeight(int minHeightDp, Context context){
        // Same as isSmallestWidth, but on index 1 of getDp, the height.
        return getDp(context)[1] > minHeightDp;
    }

    public static float[] getDp(Context context){
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        float pixelWidth = displayMetrics.widthPixels;
        float pixelHeight = displayMetrics.heightPixels;
        float pixelDensity = displayMetrics.density;
        // Pixels divided by density; 1080 px at density 3.0 gives 360 dp. The array holds width at
        // index 0 and height at index 1.
        float dpHeight = pixelHeight / pixelDensity;
        float dpWidth = pixelWidth / pixelDensity;
        return new float[]{dpWidth, dpHeight};
    }

    public static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        // An empty subset gives true; membership follows superset.contains, so duplicates in
        // subset do not matter.
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

    public static String formatDays(Context context, long seconds) {
        // Whole days only; 90000 seconds is 1 day, shown with the singular string. Zero days gives
        // "", so the singular form only ever shows for exactly 1.
        long days = TimeUnit.SECONDS.toDays(seconds);
        String dayTxt = String.format(Locale.US, "%d %s", days,
                context.getString(days > 1 ? R.string.time_days : R.string.time_day));
        return days > 0 ? dayTxt : "";
    }

    public static String formatHours(Context context, long seconds) {
        // Hours left over after whole days: 90000 seconds is 25 hours minus 24, which gives 1.
        long hours = TimeUnit.SECONDS.toHours(seconds) - TimeUnit.DAYS.toHours(TimeUnit.SECONDS.toDays(seconds));
        String hourTxt = String.format(Locale.US, "%d %s", hours,
                context.getString(hours > 1 ? R.string.time_hours : R.string.time_hour));
        return hours > 0 ? hourTxt : "";
    }

    public static String formatMinutes(Context context, long seconds) {
        long hours = TimeUnit.SECONDS.toHours(seconds);
        long days = TimeUnit.SECONDS.toDays(seconds);
        // Minutes left over after whole hours: 3725 seconds is 62 minutes minus 60, which gives 2.
        long minutes = TimeUnit.SECONDS.toMinutes(seconds)
                - TimeUnit.HOURS.toMinutes(hours);
        String minuteTxt = String.format(Locale.US, "%d %s", minutes,
                context.getString(minutes > 1 ? R.string.time_minutes : R.string.time_minute));
        return minutes > 0 ? minuteTxt : "";
    }

    public static String formatRemainingTime(Context context, long seconds) {
        long days = TimeUnit.SECONDS.toDays(seconds);
        String dayText = String.format(Locale.US, "%d %s", days,
                context.getString(days > 1 ? R.string.time_days : R.string.time_day));
        long hours = TimeUnit.SECONDS.toHours(seconds) - TimeUnit.DAYS.toHours(TimeUnit.SECONDS.toDays(seconds));
        String hourText = String.format(Locale.US, "%d %s", hours,
                context.getString(hours > 1 ? R.string.time_hours : R.string.time_hour));
        long minutes = TimeUnit.SECONDS.toMinutes(seconds)
                - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(seconds));
        String minuteText = String.format(Locale.US, "%d %s", minutes,
                context.getString(minutes > 1 ? R.string.time_minutes : R.string.time_minute));
        // Every non-zero part is prefixed with a space, so a non-empty result begins with a space;
        // 90060 seconds gives day, hour and minute parts of 1 each, and anything under 60 seconds
        // gives "".
        StringBuffer dateTxt = new StringBuffer();
        if (days > 0)
            dateTxt.append(" ").append(dayText);
        if (hours > 0)
            dateTxt.append(" ").append(hourText);
        if (minutes > 0)
            dateTxt.append(" ").append(minuteText);

        return dateTxt.toString();
    }

    public static String numberOfSeconds(Context context, long seconds) {
        return String.format(Locale.US, "%d %s", seconds,
                context.getString(seconds == 1 ? R.string.time_second : R.string.time_seconds));
    }

    public static long toSeconds(long millis){
        long res  = TimeUnit.MILLISECONDS.toSeconds(millis);
        long diff = millis - TimeUnit.SECONDS.toMillis(res);
        // Rounds up any leftover milliseconds: 1500 ms gives 2 and 2000 ms gives 2. For negative
        // input, -1500 ms gives -1, because the truncation goes toward zero and the remainder is
        // then negative.
        return res + (diff>0 ? 1 : 0);
    }


    public static boolean isLandscape(Context context){
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Collects each permission that has a positive int value in at least one object of the array,
     * without duplicates, in the order they are first met.
     */
    public static List<String> getActivePermissionList(JSONArray jsonArray, List<String> permissionList){
        List<String> res = new ArrayList<>();
        if(permissionList == null || jsonArray == null){
            return res;
        }
        try{
            for (int i=0; i<jsonArray.length(); i++) {
                // An element that is not a JSONObject, or a value that getInt cannot read, throws;
                // the catch logs it and the permissions gathered before that point are returned.
                JSONObject object = (JSONObject) jsonArray.get(i);
                for(String permission: permissionList){
                    if(object.has(permission) && object.getInt(permission) > 0 && !res.contains(permission))
                        res.add(permission);
                }
            }
        }catch(Exception e){
            AnalyticsHelper.logCrashlyticsException(e);
        }
        return res;
    }

    public static List<String> getActivePermissionList(String jsonArray, List<String> permissionList){
        try{
            // Text that is not a valid JSON array gives an empty list, not an exception.
            return getActivePermissionList(new JSONArray(jsonArray), permissionList);
        }catch(JSONException e){
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public static String getAppVersionName(Context context){
        String version=null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        // Null when the package manager cannot find this package.
        return version;
    }

    public static boolean matchesVersionInterval(String applicationVersion, String minimumVersion, String maximumVersion){
        //if current appVersion is between min and max or min and max not specified
        return ((minimumVersion==null && maximumVersion == null) ? true :
                (minimumVersion==null ? isVersionNewer(applicationVersion, maximumVersion) :
                        (maximumVersion==null ? isNewerOrEqual(minimumVersion,applicationVersion) :
                                (isNewerOrEqual(minimumVersion,applicationVersion) && isNewerOrEqual(applicationVersion,maximumVersion)))));
    }

    public static Intent getLaunchIntent(Context context, String packageName) {
        // The package manager returns null when the package has no launchable entry.
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    public static boolean isPackageInstalled(Context context, String packageName){
        boolean isInstalled=false;
        try {
            // Scans the full installed list linearly; any exception is logged and leaves the
            // result false.
            List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
            for (ApplicationInfo packageInfo : packages) {
                if (packageInfo.packageName.equals(packageName)) {
                    isInstalled = true;
                    break;
                }
            }
        }catch(Exception e){
            AnalyticsHelper.logCrashlyticsException(e);
        }
        return isInstalled;
    }

    public static long hash(String string) {
        long h = 0;
        for (int i = 0; i < string.length(); i++) {
            // The same 31-based polynomial as String.hashCode, but kept in a long, so it wraps
            // later and differs for long strings; "ab" gives 31*97+98 = 3105.
            h = 31 * h + string.charAt(i);
        }
        return h;
    }

    public static boolean isEmpty(List list){
        return list==null || list.size()==0;
    }

    /**
     * Checks whether Google Play Services are available on the device.
     */
    public static boolean checkPlayServices(Context context) {
        // Any result other than SUCCESS returns false; the user-recoverable check only changes the
        // log message, and no resolution dialog is shown.
        int resultCode =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Logger.d("Device supported but GPS not present");
            } else {
                Logger.d("This device is not supported.");
            }
            return false;
        }
        return true;
    }

    public static void launchUrlInGame(final String url, final Context context){
        Intent launchIntent = new Intent();
        launchIntent.setClass(context, SAWebView.class);
        Bundle extras = new Bundle();
        // The url goes in the "SA_url" extra, and SAWebView must read it back under the same key.
        extras.putString("SA_url", url);
        launchIntent.putExtras(extras);
        context.startActivity(launchIntent);
    }
}
