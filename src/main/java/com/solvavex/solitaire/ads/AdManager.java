/*
 * Wraps the ironSource mediation SDK behind the app's ad-provider and rewarded-video interfaces.
 * The constructor creates an IronSourceHelper, starts the asynchronous SDK init when the feature
 * flag is on, and then runs the base onCreate hook. Banner loading goes through the helper, while
 * interstitial and rewarded-video calls go straight to the static IronSource API. adType records
 * the last kind of ad shown or loaded. The helper's SDK listeners call back into this class
 * through MainActivity.getAdProvider, reaching onVideoFinished, setAdType and the base view and
 * tap hooks.
 */
package com.solvavex.solitaire.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.IronSource;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.ads.inter.IAdManager;
import com.solvavex.solitaire.ads.inter.IAdProvider;
import com.solvavex.solitaire.ads.inter.IVideoAdManager;
import com.solvavex.solitaire.ads.inter.IVideoProvider;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.ui.MainActivity;

public class AdManager extends IAdProvider implements IVideoAdManager {
    /**
     * Set by registerVideoCallback and null until then, so each forwarding method checks it for
     * null before calling it.
     */
    IVideoProvider.VideoAdCallback videoAdCallback;

    // ironSource ad
    Activity act;
    IronSourceHelper ironSourceHelper;

    /**
     * Last ad kind shown or loaded; getAdType returns the enum constant's name, for example
     * "banner".
     */
    AdManager.AdType adType = AdManager.AdType.none;
    /**
     * Becomes true only when the feature flag starts init, and nothing in this class resets it.
     */
    Boolean AdSDKInitinProgress= false;

    public AdManager(Activity act) {
        this.act = act;

        ironSourceHelper = new IronSourceHelper();
        // With the feature off, the SDK is never initialised, so the helper's banner requests
        // return at once without scheduling retries.
        if (Config.enabled(FeatureDef.FT_IRON_SOURCE)) {
            String myUserId = new User(act).getUserId();
            // Init finishes asynchronously, so isSDKReady reports false for calls made before it
            // completes.
            ironSourceHelper.startIronSourceInitTask(act, myUserId);
            AdSDKInitinProgress = true;
        }

        onCreate(act);
    }

    @Override
    public void loadBannerAd(ViewGroup container, IAdProvider.AdUnitType unitType) {
        // A null container is ignored and adType keeps its previous value.
        if(container != null) {
            ironSourceHelper.createAndloadBanner(container, act);
            // Set as soon as the request is handed to the helper, even if the helper returns
            // early; the helper's onAdLoaded sets it again.
            adType = AdManager.AdType.banner;
        }
    }

    @Override
    public boolean canShowBanner(MainActivity act, IAdProvider.AdUnitType unit) {
        return canShowBanner();
    }


    @Override
    public IAdManager.Priority getAdPriority() {
        return IAdManager.Priority.AD;
    }

    /**
     * The force flag has no effect here; every call asks the SDK to load.
     */
    public void requestInterstitial(boolean force) {
        IronSource.loadInterstitial();
    }

    public void showInterstitial() {
        // When no interstitial is ready, this starts a load instead of showing one, so the caller
        // must call again later to show it.
        if(!IronSource.isInterstitialReady()) {
            requestInterstitial(true);
        } else {
            IronSource.showInterstitial();
            adType = AdType.interstitial;
            onAdView();
        }
    }

    public void onInterstitialFinished(boolean reported, boolean clickthrough) {
    }

    /**
     * Only reports whether the SDK already has a rewarded video; it never starts a load, and force
     * is not read.
     */
    public boolean requestVideoAd(boolean force) {
        if(IronSource.isRewardedVideoAvailable()) {
            return true;
        }

        return false;
    }

    @Override
    public void showVideoAd(int rewardPts) {
        // With no video available, nothing is shown and no callback or base hook fires.
        if(requestVideoAd(false)) {
            IronSource.showRewardedVideo();
            adType = AdType.video;
            // The start callback fires right after the show request, before the SDK reports the ad
            // as opened.
            onVideoStarted();
            onAdView();
        }
    }

    public boolean canShowBanner() {
        return ironSourceHelper.canShowbanner();
    }

    @Override
    public void registerVideoCallback(IVideoProvider.VideoAdCallback callback) {
        this.videoAdCallback = callback;
    }

    @Override
    public IVideoProvider getAvailableVideoProvider() {
        return null;
    }

    public void onVideoRequestFinished(boolean reported) {
        if(videoAdCallback != null) {
            videoAdCallback.onVideoAvailable();
        }
    }

    /**
     * The helper calls this with reported true from onAdRewarded and false from onAdShowFailed;
     * reported then selects onAdFinished or onAdClosed on the base class.
     */
    public void onVideoFinished(boolean reported, boolean clickthrough) {
        if(videoAdCallback != null)
            videoAdCallback.onVideoFinished(reported, getProviderName());
        adType =  AdType.video;
        if(reported) onAdFinished();
        else onAdClosed();
    }

    public void onVideoStarted() {
        if(videoAdCallback != null)
            videoAdCallback.onVideoStarted();
    }

    @Override
    public boolean isVideoAvailable() {
        return requestVideoAd(false);
    }

    /**
     * Reads the same helper flag as isVideoPlaying, which stays true from open, click or reward
     * until close or show failure.
     */
    public boolean isRequestingVideo() {
        return ironSourceHelper.isRewardedVideoPlay();
    }

    public boolean isSDKReady() {
        return ironSourceHelper.canPerformAdRequest();
    }

    public boolean onBackPressed() {
        return false;
    }

    public boolean isVideoPlaying() {
        return ironSourceHelper.isRewardedVideoPlay();
    }

    public boolean isSDKInitinProgress() {
        return AdSDKInitinProgress;
    }

    @Override
    public String getProviderName() {
        return "ironSource";
    }

    @Override
    public String getProviderType() {
        return "";
    }

    @Override
    public String getAdType() {
        return adType.toString();
    }

    public void setAdType(AdType ad) {
        adType = ad;
    }

    /**
     * Only the helper's banner layout is destroyed; the activity argument is not used.
     */
    @Override
    public void onDestroy(Activity activity) {
        ironSourceHelper.onDestroy();
    }

    public enum AdType {
        none,
        banner,
        interstitial,
        video
    }
}
