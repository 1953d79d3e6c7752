/*
 * Contract for an ad source that decides if a banner may show at a placement, reports its
 * priority, and loads the banner into a container.
 */
package com.solvavex.solitaire.ads.inter;

import android.view.ViewGroup;

import com.solvavex.solitaire.ui.MainActivity;

public interface IAdManager {
    enum Priority {
        NO_PRIORITY,
        AD,
        SALE_NON_PAYER,
        XPROMO,
        SALE_SCHEDULED,
    }
    boolean canShowBanner(MainActivity activity, IAdProvider.AdUnitType placement);
    Priority getAdPriority();
    void loadBannerAd(ViewGroup container, IAdProvider.AdUnitType placement);
}
