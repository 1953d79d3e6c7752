/*
 * Shows an in-house cross-promotion banner for one target package and records its display, tap and
 * close events with analytics, tagged by ad unit. loadBannerAd builds a fresh banner view, puts it
 * in place of the container's contents, and optionally starts a countdown that fires the base
 * class timer callback. A tap passes the package to XPromoAdManager and then runs the base tap
 * hook.
 */
package com.solvavex.solitaire.ads;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ads.inter.IAdProvider;
import com.solvavex.solitaire.ads.inter.IBannerProvider;
import com.solvavex.solitaire.ads.views.XPromoBannerView;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;

import java.util.concurrent.TimeUnit;

public class BannerProviderXPromo  extends IBannerProvider {
    private String packageName = null;
    /**
     * Unit from the latest loadBannerAd, used to tag close and click events; before any load it is
     * InCooldownLost.
     */
    IAdProvider.AdUnitType adUnit = IAdProvider.AdUnitType.InCooldownLost;

    BannerProviderXPromo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public void loadBannerAd(ViewGroup groupBanner, IAdProvider.AdUnitType unit) {
        adUnit = unit;
        // A new view is built on each call, so reloading never reuses an earlier banner.
        final XPromoBannerView banner = new XPromoBannerView(groupBanner.getContext());
        banner.setLayoutResId(R.layout.xpromo_s3_banner);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the view's context to Activity, so the container must belong to an
                // Activity context or this throws ClassCastException.
                XPromoAdManager.onAdTap((Activity)v.getContext(), getPackageName());
                onAdTapped();
            }
        });

        // The duration is in seconds, so 5 becomes 5000 ms with ticks ignored; zero or less skips
        // the timer. The callback is looked up at finish, so one set after loading still fires.
        if(getTimerDuration() > 0) {
            new CountDownTimer(TimeUnit.SECONDS.toMillis(getTimerDuration()), 1000) {
                public void onTick(long millisUntilFinished) { }
                public void onFinish() {
                    if(getTimerCallback() != null) {
                        getTimerCallback().onFinish();
                    }
                }
            }.start();
        }

        // Clears the container first so this banner is its only child.
        groupBanner.removeAllViews();
        groupBanner.addView(banner);
        GoogleAnalyticsHandler.trackXPromo(EventDefinitions.ActionXPromo.display, unit);
        onAdView();
    }




    @Override
    public void onAdClosed() {
        super.onAdClosed();
        GoogleAnalyticsHandler.trackXPromo(
                EventDefinitions.ActionXPromo.close,
                adUnit);
    }

    @Override
    public void onAdTapped() {
        // The base hook runs before the click is tracked.
        super.onAdTapped();
        GoogleAnalyticsHandler.trackXPromo(
                EventDefinitions.ActionXPromo.click,
                adUnit);
    }


    @Override
    public String getProviderName() {
        return "xPromo";
    }

    @Override
    public String getAdType() {
        return "banner";
    }
}
