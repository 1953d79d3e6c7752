// Stand-in for ironSource LevelPlay (com.ironsource.mediationsdk.IronSource): there is no ad
// network here, so it has no ads: loads fail with "No ads to show", nothing is ready or
// available and a show fails. A test may make one ad of a unit available with
// makeAdAvailableForTest; it then loads and shows through the listeners. Every answer is posted
// to the main looper after the call returns.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * Every caller shares one static state: the set of units made available, an interstitial-ready
 * flag set only when a posted load answer runs, and the last listener set for each format, which
 * each posted answer reads when it runs, not when it was posted.
 */
public final class IronSource {

    public enum AD_UNIT {
        INTERSTITIAL, REWARDED_VIDEO, BANNER
    }

    private static final String TAG = "IronSource(stand-in)";
    // stand-in values
    private static final int NO_ADS_CODE = 509;
    private static final String NO_ADS_MESSAGE = "No ads to show";

    private static final Set<AD_UNIT> available = EnumSet.noneOf(AD_UNIT.class);
    private static boolean interstitialReady;
    private static LevelPlayRewardedVideoListener rewardedVideoListener;
    private static LevelPlayInterstitialListener interstitialListener;

    private IronSource() {
    }

    /**
     * Test hook: one ad of this unit becomes available. A rewarded video or interstitial is used
     * up by showing it; a banner stays available.
     */
    public static synchronized void makeAdAvailableForTest(AD_UNIT adUnit) {
        available.add(adUnit);
    }

    public static String getAdvertiserId(Context context) {
        return "";
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "setUserId " + userId);
    }

    /**
     * Unlike the real SDK, which starts up the given ad units, this only logs, and the rewarded
     * listener's onAdAvailable and onAdUnavailable are never called here.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        Log.i(TAG, "init " + appKey + " " + Arrays.toString(adUnits));
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    /**
     * The size is ignored here.
     */
    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroyed = true;
    }

    public static synchronized void loadBanner(final IronSourceBannerLayout banner) {
        final boolean filled = available.contains(AD_UNIT.BANNER);
        post(() -> {
            LevelPlayBannerListener listener = banner.listener;
            if (banner.destroyed || listener == null) {
                return;
            }
            if (filled) {
                listener.onAdLoaded(new AdInfo());
            } else {
                listener.onAdLoadFailed(new IronSourceError(NO_ADS_CODE, NO_ADS_MESSAGE));
            }
        });
    }

    public static synchronized void loadInterstitial() {
        final boolean filled = available.contains(AD_UNIT.INTERSTITIAL);
        post(() -> {
            synchronized (IronSource.class) {
                interstitialReady = filled;
            }
            if (interstitialListener == null) {
                return;
            }
            if (filled) {
                interstitialListener.onAdReady(new AdInfo());
            } else {
                interstitialListener.onAdLoadFailed(new IronSourceError(NO_ADS_CODE, NO_ADS_MESSAGE));
            }
        });
    }

    public static synchronized boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static synchronized void showInterstitial() {
        final boolean shown = interstitialReady;
        interstitialReady = false;
        available.remove(AD_UNIT.INTERSTITIAL);
        post(() -> {
            if (interstitialListener == null) {
                return;
            }
            if (shown) {
                AdInfo adInfo = new AdInfo();
                interstitialListener.onAdOpened(adInfo);
                interstitialListener.onAdShowSucceeded(adInfo);
                interstitialListener.onAdClosed(adInfo);
            } else {
                interstitialListener.onAdShowFailed(new IronSourceError(NO_ADS_CODE, NO_ADS_MESSAGE), null);
            }
        });
    }

    public static synchronized boolean isRewardedVideoAvailable() {
        return available.contains(AD_UNIT.REWARDED_VIDEO);
    }

    public static synchronized void showRewardedVideo() {
        final boolean shown = available.remove(AD_UNIT.REWARDED_VIDEO);
        post(() -> {
            if (rewardedVideoListener == null) {
                return;
            }
            if (shown) {
                AdInfo adInfo = new AdInfo();
                rewardedVideoListener.onAdOpened(adInfo);
                rewardedVideoListener.onAdRewarded(new Placement(), adInfo);
                rewardedVideoListener.onAdClosed(adInfo);
            } else {
                rewardedVideoListener.onAdShowFailed(new IronSourceError(NO_ADS_CODE, NO_ADS_MESSAGE), null);
            }
        });
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
