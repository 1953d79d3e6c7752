package com.solvavex.solitaire.ui;

import android.view.ViewGroup;

import com.solvavex.solitaire.ads.inter.IAdProvider;
import com.solvavex.solitaire.sales.cdn.SaleInfo;

/**
 * A screen slot that MainActivity.setupAdContainer fills with either a sale or a banner ad.
 */
public interface BannerContainer {

    void showBannerContainer(boolean show);

    boolean bannerActiveOnce();

    boolean hasOpenedSale();

    void setHasOpenedSale(boolean has);

    void onShowAds();

    void onSaleAvailable(SaleInfo saleInfo);

    /**
     * The ViewGroup that the sale or the ad view goes into.
     */
    ViewGroup getContainer();

    IAdProvider.AdUnitType getAdUnit();
}
