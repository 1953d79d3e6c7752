/*
 * Base class for ad providers: subclasses supply a provider name, provider type and ad type, and
 * the shared event methods send those names to analytics as view, tap, close and finish events. It
 * also defines the placement kinds, an optional timer delay and callback that one caller sets and
 * others read back, and an activity reference stored by onCreate.
 */
package com.solvavex.solitaire.ads.inter;

import android.app.Activity;

import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.ui.MainActivity;

import net.zenvevik.android.utils.Logger;

public abstract class IAdProvider {

    public abstract String getProviderName();
    public abstract String getProviderType();
    public abstract String getAdType();

    /**
     * Three in-game rounds and two cooldowns; inGame is defined as not inCooldown, so a new value
     * counts as in-game unless it is added to inCooldown.
     */
    public enum AdUnitType {
        InGameRound1,
        InGameRound2,
        InGameRound3, //final round
        InCooldownLost,
        InCooldownWon;

        public boolean inGame() {
            return !inCooldown();
        }

        public boolean inCooldown() {
            return this.equals(InCooldownLost) || this.equals(InCooldownWon);
        }

        public static AdUnitType getCooldown(final boolean won) {
            return won
                    ? InCooldownWon
                    : InCooldownLost;
        }
    }

    public interface TimerCallback {
        void onFinish();
    }

    /**
     * -1 means no timer has been set; setTimer stores the delay in seconds unchanged.
     */
    int timerDelay = -1;
    TimerCallback timerCallback;

    public void setTimer(int timerDelayInSecs, TimerCallback timerCallback) {
        timerDelay = timerDelayInSecs;
        this.timerCallback = timerCallback;
    }

    public int getTimerDuration() {
        return timerDelay;
    }

    public TimerCallback getTimerCallback() {
        return timerCallback;
    }

    public String getAdId(final AdUnitType type) {
        return "";
    }

    public MainActivity activity;

    public void onCreate(Activity activity) {
        // The cast throws ClassCastException unless the activity is a MainActivity.
        this.activity = (MainActivity)activity;
    }

    public void onResume(Activity activity) {
    }

    public void onPause() {
    }

    public void onStop(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onAdView() {
        Logger.d( " " + getProviderName() + " " + getProviderType());
        GoogleAnalyticsHandler.trackAd(EventDefinitions.ActionAd.view, getProviderName(), getAdType());
    }

    public void onAdTapped() {
        GoogleAnalyticsHandler.trackAd(EventDefinitions.ActionAd.tap, getProviderName(), getAdType());
    }

    public void onAdClosed() {
        GoogleAnalyticsHandler.trackAd(EventDefinitions.ActionAd.close, getProviderName(), getAdType());
    }

    public void onAdFinished() {
        GoogleAnalyticsHandler.trackAd(EventDefinitions.ActionAd.finish, getProviderName(), getAdType());
    }
}
