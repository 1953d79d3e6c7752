/*
 * Adds video to the banner manager contract: finding an available provider, checking availability,
 * registering a callback and showing by type.
 */
package com.solvavex.solitaire.ads.inter;

public interface IVideoAdManager extends IAdManager {
    IVideoProvider getAvailableVideoProvider();
    boolean isVideoAvailable();
    void registerVideoCallback(IVideoProvider.VideoAdCallback videoCallback);
    void showVideoAd(int type);
}
