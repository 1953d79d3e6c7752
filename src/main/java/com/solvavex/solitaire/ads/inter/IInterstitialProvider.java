/*
 * Base for providers that show an interstitial for a placement from a context; onBackPressed
 * returns false unless a subclass overrides it.
 */
package com.solvavex.solitaire.ads.inter;

import android.content.Context;

public abstract class IInterstitialProvider extends IAdProvider {
    public abstract void showInterstitial(Context ctx, AdUnitType placement);

    @Override
    public String getProviderType() {
        return "interstitial";
    }

    public boolean onBackPressed()  {
        return false;
    }
}
