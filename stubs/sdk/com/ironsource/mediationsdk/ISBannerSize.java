// Stand-in for ironSource's ISBannerSize: the banner size passed to the stand-in
// IronSource.createBanner, whose banner never shows an ad unless a test makes one available.
package com.ironsource.mediationsdk;

public final class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize();

    private ISBannerSize() {
    }
}
