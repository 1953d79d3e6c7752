/*
 * Owns ironSource SDK setup and the banner lifecycle for AdManager. startIronSourceInitTask
 * fetches the advertiser ID off the main thread, then registers the rewarded-video and
 * interstitial listeners and initialises the SDK for interstitial, rewarded video and banner
 * units. isInitialized gates banner requests. Listener events return to the app through
 * MainActivity.getAdProvider: rewarded outcomes reach onVideoFinished, and banner load and click
 * reach setAdType with onAdView or onAdTapped. Shared state is the saved activity, the play and
 * request flags, the retry budget and the current banner layout.
 */
package com.solvavex.solitaire.ads;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.ui.MainActivity;

import net.zenvevik.android.utils.Logger;

public class IronSourceHelper {
    private final String TAG = IronSourceHelper.class.getSimpleName();
    private static final String IRONSOURCE_APP_KEY = "YOUR_IRONSOURCE_APP_KEY";
    /**
     * Saved by startIronSourceInitTask and read by the rewarded listener, which casts it to
     * MainActivity; null until init starts.
     */
    private Activity act;
    private boolean isInitialized = false;
    /**
     * True from open, click or reward until close or show failure.
     */
    private boolean rewardVideoPlay = false;
    private IronSourceBannerLayout mIronSourceBannerLayout;
    /**
     * True while a banner load is outstanding; it blocks new createAndloadBanner calls and makes
     * canShowbanner return false.
     */
    private boolean requestingBanner = false;
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Remaining automatic retries after banner load failures, refilled to MAX_RETRY_COUNT once
     * used up.
     */
    int retryCount =  MAX_RETRY_COUNT;

    public IronSourceHelper() {
    }

    public void startIronSourceInitTask(Activity act, final String userId) {
        this.act = act;
        // doInBackground runs off the main thread for the advertiser ID lookup, and onPostExecute
        // runs the init on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return IronSource.getAdvertiserId(act);
            }

            @Override
            protected void onPostExecute(String advertiserId) {
                // Set IronSource User Id
                String myUserId = userId;
                // A non-empty advertiser ID replaces the app's user ID; a null or empty one keeps
                // userId.
                if (!TextUtils.isEmpty(advertiserId))
                    myUserId = advertiserId;
                initIronSource(act, IRONSOURCE_APP_KEY, myUserId);
            }
        }.execute();
    }

    private void initIronSource(Activity act, String appKey, String userId) {
        // Listeners and the client-side callback setting are registered before IronSource.init, so
        // they are in place for any event after init.
        setRewardedVideoListener();
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
        setInterstitialListener();

        IronSource.setUserId(userId);
        IronSource.init(act, appKey, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.BANNER);
        // Set as soon as the init call returns, not from an SDK completion event;
        // canPerformAdRequest depends only on this flag.
        isInitialized = true;
        Logger.d("Init Ironsource");
    }

    private void setRewardedVideoListener() {
        IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {
            @Override
            public void onAdAvailable(AdInfo adInfo) {
            }

            @Override
            public void onAdUnavailable() {
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                rewardVideoPlay = true;
            }

            @Override
            public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
                // A failed show reports an unreported finish, so AdManager runs onAdClosed rather
                // than onAdFinished.
                rewardVideoPlay = false;
                AdManager adProvider = ((MainActivity)act).getAdProvider();
                if(adProvider != null) {
                    adProvider.onVideoFinished(false, false);
                }
            }

            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {
                rewardVideoPlay = true;
            }

            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                // The reward can arrive while the ad is still on screen, so the flag stays true
                // until onAdClosed; AdManager gets reported true and runs onAdFinished.
                rewardVideoPlay = true;
                AdManager adProvider = ((MainActivity)act).getAdProvider();
                if(adProvider != null) {
                    adProvider.onVideoFinished(true, false);
                }
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                // Closing a rewarded video or an interstitial both lead to showRemoveAdsPopup.
                rewardVideoPlay = false;
                showRemoveAdsPopup();
            }
        });
    }

    private void setInterstitialListener() {
        IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
            @Override
            public void onAdReady(AdInfo adInfo) {

            }

            @Override
            public void onAdLoadFailed(IronSourceError ironSourceError) {

            }

            @Override
            public void onAdOpened(AdInfo adInfo) {

            }

            @Override
            public void onAdShowSucceeded(AdInfo adInfo) {

            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {

            }

            @Override
            public void onAdClicked(AdInfo adInfo) {

            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                showRemoveAdsPopup();
            }
        });
    }


    /**
     * loadBanner
     */
    public void createAndloadBanner(final ViewGroup mBannerParentLayout, Activity act) {
        // Before init, with the feature on, this reschedules itself every 3 seconds until init is
        // done, without using retryCount; with the feature off it simply returns.
        if (!canPerformAdRequest()) {
            if (Config.enabled(FeatureDef.FT_IRON_SOURCE)) {
                // Try again in 3 secs
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createAndloadBanner(mBannerParentLayout, act);
                    }
                }, 3000);
            }

            return;
        }

        // While a load is outstanding, further calls are dropped, not queued.
        if(requestingBanner) {
            return;
        }
        // Clears the old views and destroys the previous banner before creating a new one, so only
        // one ironSource layout is held at a time.
        mBannerParentLayout.removeAllViews();
        if(mIronSourceBannerLayout != null) {
            IronSource.destroyBanner(mIronSourceBannerLayout);
        }

        mIronSourceBannerLayout = IronSource.createBanner(act, ISBannerSize.BANNER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        if (mIronSourceBannerLayout != null) {
            mBannerParentLayout.addView(mIronSourceBannerLayout, 0, layoutParams);
            mIronSourceBannerLayout.setLevelPlayBannerListener(new LevelPlayBannerListener() {
                @Override
                public void onAdLoaded(AdInfo adInfo) {
                    // Clearing the flag lets the next refresh call through and makes canShowbanner
                    // true again.
                    requestingBanner = false;
                    Log.d(TAG, "onBannerAdLoaded");
                    mBannerParentLayout.setVisibility(View.VISIBLE);
                    AdManager adProvider = ((MainActivity)act).getAdProvider();
                    if(adProvider !=null) {
                        adProvider.setAdType(AdManager.AdType.banner);
                        adProvider.onAdView();
                    }
                }

                @Override
                public void onAdLoadFailed(IronSourceError error) {
                    requestingBanner = false;
                    Log.d(TAG, "onBannerAdLoadFailed " + error.getErrorMessage());
                    // With MAX_RETRY_COUNT 3, the first three failures each schedule a retry,
                    // leaving 2, 1 and then 0. The fourth failure refills the count to 3 without
                    // retrying. A successful load does not refill it.
                    if(retryCount > 0) {
                        retryCount -= 1;
                        // Try again in 3 secs
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                createAndloadBanner(mBannerParentLayout, act);
                            }
                        }, 3000);
                    } else {
                        retryCount = MAX_RETRY_COUNT;
                    }
                }

                @Override
                public void onAdClicked(AdInfo adInfo) {
                    Log.d(TAG, "onBannerAdClicked");
                    AdManager adProvider = ((MainActivity)act).getAdProvider();
                    if(adProvider !=null) {
                        adProvider.setAdType(AdManager.AdType.banner);
                        adProvider.onAdTapped();
                    }
                }

                @Override
                public void onAdLeftApplication(AdInfo adInfo) {
                }

                @Override
                public void onAdScreenPresented(AdInfo adInfo) {
                }

                @Override
                public void onAdScreenDismissed(AdInfo adInfo) {
                }
            });

            IronSource.loadBanner(mIronSourceBannerLayout);
            // Set only when a load was actually issued; a null layout from createBanner leaves it
            // false.
            requestingBanner = true;
        }
    }

    /* Helpers
     */
    public void showRemoveAdsPopup() {
    }

    public boolean canPerformAdRequest() {
        return isInitialized;
    }

    public boolean isRewardedVideoPlay() {
        return rewardVideoPlay;
    }

    /**
     * Destroys only the current banner; the init state and registered listeners are untouched.
     */
    public void onDestroy() {
        if(mIronSourceBannerLayout != null) {
            IronSource.destroyBanner(mIronSourceBannerLayout);
        }
    }

    /**
     * False only while a load is pending; true before any banner request and after a load success
     * or failure.
     */
    public boolean canShowbanner() {
        return !requestingBanner;
    }
}
