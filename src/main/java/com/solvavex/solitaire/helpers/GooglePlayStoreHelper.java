/*
 * Checks whether the Play Store lists a different, newer version of the app, and opens the store
 * page. checkUpdatedVersion wraps an OutdatedRequest in a GenericTask. The request's execute calls
 * requestVersion, which downloads the store page with Jsoup, reads the version text and compares
 * it with the installed version through isVersionNewer. The callback then posts the
 * OutdatedResponse on GlobalEventBus inside an UpdateAvailableEvent. updateLiveVersion keeps the
 * store version in private shared preferences only when it counts as OUTDATED, and isOutdated and
 * canShowNagging later repeat the comparison against that stored value without a network request.
 * goToAppStore launches the Amazon or Play store page for a result.
 */
package com.solvavex.solitaire.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.solvavex.android.util.ReleaseConfig;
import com.solvavex.android.util.Utils;
import com.solvavex.build.UrlConfig;
import com.solvavex.async.AsyncCallback;
import com.solvavex.async.AsyncRequest;
import com.solvavex.async.AsyncResponse;
import com.solvavex.async.GenericTask;
import com.solvavex.solitaire.events.UpdateAvailableEvent;
import com.solvavex.solitaire.ui.RequestCode;
import com.solvavex.solitaire.utils.GlobalEventBus;

import net.zenvevik.android.utils.ConnectivityUtils;
import net.zenvevik.android.utils.Logger;

import org.jsoup.Jsoup;

public class GooglePlayStoreHelper {

    /**
     * CSS selector passed to Jsoup's select; requestVersion takes the own text of the first
     * matching element as the store version.
     */
    public static final String HTML_VERSION_TAG = "div[itemprop=softwareVersion]";
    /**
     * Read from UrlConfig when the class is initialised; getAppUrl appends the package name to it
     * with no separator.
     */
    public static final String URL_BASE_PLAY_STORE = UrlConfig.PLAY_STORE_PAGE.get();
    public static final String SUFFIX_EN = "&hl=en";
    /**
     * 16 seconds, passed to Jsoup's timeout; a timeout is caught in requestVersion and reported as
     * ERROR.
     */
    public static final int TIMEOUT_MS = 16 * 1000;

    /**
     * Preference file and key holding the last store version that counted as newer; an empty
     * string means none is stored, which isVersionNewer treats as ERROR.
     */
    public static final String PREFS_GOOGLE_PLAY = "prefs_app_version";
    public static final String PREF_APP_VERSION_LIVE = "app_version_live";
    public static final int REQUEST_CODE_RATE_APP = 1451;

    /**
     * Builds base URL plus package name, plus the English suffix when english is true;
     * requestVersion passes false, so no suffix is added there.
     */
    private static String getAppUrl(final String packageName, boolean english) {
        final StringBuffer buff = new StringBuffer(URL_BASE_PLAY_STORE);
        buff.append(packageName);
        buff.append(english ? SUFFIX_EN : "");
        return buff.toString();
    }

    /**
     * ERROR covers null, empty or unreadable versions. Because
     * APP_STORE_VERSION_OLDER_COUNTS_AS_OUTDATED is false, it also covers any differing pair that
     * Utils.isVersionNewer does not confirm.
     */
    public enum AppStatus {
        UP_TO_DATE, OUTDATED, ERROR
    }

    /**
     * Result of one store check: requestVersion fills it with the compared status and the raw
     * store version text, or with ERROR and an empty version when the request fails.
     */
    static class OutdatedResponse extends AsyncResponse {
        private AppStatus mStatus;
        private String mAppVersion;

        public OutdatedResponse(AppStatus status, String appVersion) {
            this.mStatus = status;
            this.mAppVersion = appVersion;
        }

        public AppStatus getStatus() {
            return mStatus;
        }

        public void setStatus(AppStatus mStatus) {
            this.mStatus = mStatus;
        }

        public String getAppVersion() {
            return mAppVersion;
        }

        public void setAppVersion(String mAppVersion) {
            this.mAppVersion = mAppVersion;
        }

    }

    /**
     * Kept false, so isVersionNewer returns OUTDATED only when Utils.isVersionNewer reports it;
     * with true, any pair that is non-empty and not equal would count as OUTDATED.
     */
    public static final boolean APP_STORE_VERSION_OLDER_COUNTS_AS_OUTDATED = false;

    public static String getAppVersionName(final Context mContext) {
        try {
            // Returns null when the package manager cannot find this package; callers pass that
            // null on to isVersionNewer, which yields ERROR.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void clearLiveVersion(Context context) {
        // An empty stored version makes isOutdated return false until a newer one is stored.
        setLiveVersion(context, "");
    }

    public static void updateLiveVersion(Context context, Object resp) {
        // resp must be an OutdatedResponse, such as the one checkUpdatedVersion wraps in
        // UpdateAvailableEvent. Any other type makes this cast throw ClassCastException, and a
        // null makes the next line throw NullPointerException.
        OutdatedResponse response = (OutdatedResponse) resp;

        // Only an OUTDATED result is stored. UP_TO_DATE and ERROR both clear the stored value, and
        // ERROR includes a failed request with an empty version, so a previously stored version is
        // dropped.
        if (isVersionNewer(response.getAppVersion(), getAppVersionName(context), APP_STORE_VERSION_OLDER_COUNTS_AS_OUTDATED) == AppStatus.OUTDATED) {
            setLiveVersion(context, response.getAppVersion());
        } else {
            clearLiveVersion(context);
        }
    }

    private static void setLiveVersion(Context context, String version) {
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so
        // getLiveAppVersion sees the new value immediately.
        context.getSharedPreferences(PREFS_GOOGLE_PLAY, Context.MODE_PRIVATE).edit().putString(PREF_APP_VERSION_LIVE, version).apply();
    }

    private static String getLiveAppVersion(Context context) {
        // Defaults to "" when nothing has been stored.
        return context.getSharedPreferences(PREFS_GOOGLE_PLAY, Context.MODE_PRIVATE).getString(PREF_APP_VERSION_LIVE, "");
    }

    /**
     * @return is play version, connected and outdated
     */
    public static boolean canShowNagging(Context context) {
        // Only Play builds can nag; other release types return false without checking connectivity
        // or the stored version.
        if (!ReleaseConfig.isPlay()) {
            return false;
        }

        // No store request happens here: the stored version is compared locally, and the network
        // check only gates the result.
        return ConnectivityUtils.hasNetworkConnection(context) && GooglePlayStoreHelper.isOutdated(context);
    }

    /**
     * Compares the stored live store version with the current app version.
     *
     * @return true if the app is outdated
     */
    public static boolean isOutdated(Context context) {
        String currentVersion = getAppVersionName(context);
        String playVersion = getLiveAppVersion(context);
        // Example: a stored "" gives ERROR, so false; a stored "2.0" against an installed "2.0 "
        // is equal after trimming and gives UP_TO_DATE, also false.
        AppStatus status = isVersionNewer(playVersion, currentVersion, APP_STORE_VERSION_OLDER_COUNTS_AS_OUTDATED);

        Logger.d("isOutdated " + status + " current = " + currentVersion + " playStore " + playVersion);
        return status == AppStatus.OUTDATED;
    }

    /**
     * Checks if appstore version newer than current app version (outdated)
     *
     * @return An enum with {@link AppStatus#UP_TO_DATE}, {@link AppStatus#OUTDATED} or
     * {@link AppStatus#ERROR}
     */
    private static AppStatus isVersionNewer(String appStoreVersion,
                                            String currentAppVersion, boolean older_counts_as_outdated) {
        final AppStatus status;
        // Emptiness is checked before trimming, so a version made only of spaces passes this test
        // and goes on to the comparison.
        if (appStoreVersion != null && currentAppVersion != null && !appStoreVersion.isEmpty()
                && !currentAppVersion.isEmpty()) {
            // Versions that are equal after trimming, such as " 1.4" and "1.4", mean UP_TO_DATE;
            // the Utils comparison below gets the untrimmed strings.
            if (appStoreVersion.trim().equals(currentAppVersion.trim())) {
                status = AppStatus.UP_TO_DATE;
            } else {
                // Arguments go in the order current, then store; with the flag false, OUTDATED
                // depends only on this call returning true.
                if (Utils.isVersionNewer(currentAppVersion, appStoreVersion)
                        || older_counts_as_outdated) {
                    status = AppStatus.OUTDATED;
                } else {
                    // A store version that differs but is not reported newer is classed as ERROR,
                    // not UP_TO_DATE.
                    status = AppStatus.ERROR;
                }
            }
        } else {
            status = AppStatus.ERROR;
        }

        return status;
    }

    /**
     * Requests the app's playstore site and parses the HTML to check the newest app version. The
     * request times out after a certain threshold and in case of an error, a response with
     * {@link AppStatus#ERROR} and an empty version is returned.
     *
     * @param packageName              The App's package name.
     * @param currentAndroidAppVersion The App's current version Name.
     * @return A response with the status and the store version
     */
    private static OutdatedResponse requestVersion(final String packageName,
                                                   final String currentAndroidAppVersion) {
        OutdatedResponse response;

        final String versionString;
        // Requests the page without the English suffix.
        final String url = getAppUrl(packageName, false);
        final AppStatus status;
        Logger.d("url " + url);

        try {
            // Blocking network call. Jsoup's first() returns null when the selector matches
            // nothing, and the NullPointerException that ownText then throws is caught below, like
            // HTTP, timeout and parse errors.
            versionString = Jsoup
                    .connect(url)
                    .timeout(TIMEOUT_MS)
                    .userAgent(
                            "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .get().select(HTML_VERSION_TAG).first().ownText();
            // The scraped text is compared against the version the request carries, not against a
            // fresh read from the package manager.
            status = isVersionNewer(versionString, currentAndroidAppVersion, APP_STORE_VERSION_OLDER_COUNTS_AS_OUTDATED);

            response = new OutdatedResponse(status, versionString);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure still produces a non-null response, with ERROR and an empty version, so
            // updateLiveVersion then clears the stored version.
            response = new OutdatedResponse(AppStatus.ERROR, "");
        }
        return response;
    }

    /**
     * Check the playstore website for version number and compare with current version
     */
    public static void checkUpdatedVersion(String packageName, String currentVersion) {
        // The request holds the package name and version until the task calls its execute.
        OutdatedRequest request = new OutdatedRequest(packageName, currentVersion);
        new GenericTask<>(new AsyncCallback<OutdatedResponse>() {
            @Override
            public void onFinish(OutdatedResponse resp) {
                // A null response is dropped without posting; requestVersion itself never returns
                // null.
                if (resp == null) {
                    return;
                }
                Logger.d("checkOutdatedApp " + resp.getStatus());
                // Every non-null result is posted, ERROR included.
                GlobalEventBus.get().post(new UpdateAvailableEvent(resp));
            }
        }).execute(new AsyncRequest[]{request});
    }

    /**
     * Opens the store page of the given package, using the Amazon store on Amazon builds.
     */
    public static void goToAppStore(Activity context, String packageName) {
        String intentUri;
        String fallbackUri;
        // Amazon builds try the amzn scheme first. If starting it throws, for example
        // ActivityNotFoundException when nothing handles the scheme, they retry with the web URL;
        // an exception from that second start is not caught.
        if (ReleaseConfig.isAmazon()) {
            intentUri = "amzn://apps/android?p=";
            fallbackUri = "http://www.amazon.com/gp/mas/dl/android?p=";
            try {
                context.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(intentUri + packageName)), RequestCode.REQUEST_CODE_RATE_APP.getCode());
                return;
            } catch (Exception e) {
                intentUri = fallbackUri;
                // no Amazon AppStore ?
            }
            context.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(intentUri + packageName)), RequestCode.REQUEST_CODE_RATE_APP.getCode());
        } else {
            // Other builds use the market scheme only, with no fallback, so a missing handler
            // throws to the caller.
            context.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)), RequestCode.REQUEST_CODE_RATE_APP.getCode());
        }
    }

    /**
     * Uses the current package as packageName
     */
    public static void goToAppStore(Activity context) {
        // Opens the store page of this app itself.
        goToAppStore(context, context.getPackageName());
    }

    /**
     * Carries the arguments from checkUpdatedVersion to requestVersion; execute keeps no other
     * state and returns a new OutdatedResponse on each call.
     */
    static class OutdatedRequest implements AsyncRequest<OutdatedResponse> {

        String packageName;
        String thisVersion;

        public OutdatedRequest(String packageName, String thisVersion) {
            this.packageName = packageName;
            this.thisVersion = thisVersion;
        }

        @Override
        public OutdatedResponse execute() {
            return requestVersion(packageName, thisVersion);
        }
    }
}
