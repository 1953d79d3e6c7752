/*
 * Base for video providers: subclasses set a fill rate, report whether a video can show and show
 * it, and the stored callback receives availability, start and finish events.
 */
package com.solvavex.solitaire.ads.inter;

public abstract class IVideoProvider extends IAdProvider {
    public abstract IVideoProvider setFillRate(final float fillRate);
    public abstract String showVideo();
    public abstract boolean canShowVideo();

    protected float fill;
    public float getFill() {
        return fill;
    }

    /**
     * Only one callback is held; registering again replaces the previous one.
     */
    protected VideoAdCallback callback;

    public void registerCallback(VideoAdCallback videoCallback) {
        callback = videoCallback;
    }

    public interface VideoAdCallback {
        void onVideoAvailable();
        void onVideoStarted();
        void onVideoFinished(final boolean rewarded, final String identifier);
    }

    @Override
    public String getProviderType() {
        return "video";
    }
}
