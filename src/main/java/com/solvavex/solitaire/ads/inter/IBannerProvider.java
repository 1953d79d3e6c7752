/*
 * Base for banner providers, which fill a given container for a placement and report the type
 * "banner".
 */
package com.solvavex.solitaire.ads.inter;

import android.view.ViewGroup;

public abstract class IBannerProvider extends IAdProvider {
    public abstract void loadBannerAd(ViewGroup container, AdUnitType placement);

    @Override
    public String getProviderType() {
        return "banner";
    }
}
