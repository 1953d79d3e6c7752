/*
 * Decides whether cross-promotion ads for one target app may show, and loads them. Each query
 * first resolves a Stage from config features, checked in the order permanent, payer, non-payer,
 * then a daily-rolled non-payer cohort. The result is cached in currentStage until
 * showInterstitial, loadBannerAd or a refused canShowBanner clears it, so a canShowBanner check
 * followed by loadBannerAd sees the same stage. Banner frequency per stage and placement comes
 * from two counters kept in the "xpromo" preferences file, and cohort banners hand over to the
 * default manager when a timer finishes. Tapping an ad launches the target app or opens its store
 * page.
 */
package com.solvavex.solitaire.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.solvavex.android.util.Utils;
import com.solvavex.build.Config;
import com.solvavex.build.Feature;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.TargetConfig;
import com.solvavex.solitaire.ads.inter.IAdManager;
import com.solvavex.solitaire.ads.inter.IAdProvider;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.helpers.GooglePlayStoreHelper;
import com.solvavex.solitaire.helpers.persistence.Counter;
import com.solvavex.solitaire.helpers.persistence.SharedPreferencesHelper;
import com.solvavex.solitaire.targeting.ISelection;
import com.solvavex.solitaire.targeting.RandomSelector;
import com.solvavex.solitaire.targeting.TimeSelector;
import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.solitaire.ui.RequestCode;
import com.solvavex.solitaire.ui.XPromoInterstitialActivity;

import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.Logger;

public class XPromoAdManager extends IAdProvider implements IAdManager {
    public static final ISelection TIME_SELECTOR;
    public static final ISelection RANDOM_SELECTOR;

    /**
     * Passed to RANDOM_SELECTOR; TIME_SELECTOR is used instead when the cohort daily-active-user
     * selection feature is enabled.
     */
    public static final float USER_SELECT_CHANCE = 0.033333335F;
    /**
     * Keys in the xpromo preferences: whether the cohort roll picked this user, and when the roll
     * last ran, in milliseconds.
     */
    public static final String USER_SELECTED = "user_selected";
    public static final String USER_SELECTED_TIME_STAMP = "user_selected_ts";

    static {
        TIME_SELECTOR = new TimeSelector(new long[] {1414701000L});
        RANDOM_SELECTOR = new RandomSelector(USER_SELECT_CHANCE);
    }

    /**
     * getStage tries these in the order PermanentXpromo, Payer, NonPayer, NonPayerCohort, and
     * falls back to Invalid, which blocks every banner and interstitial.
     */
    enum Stage {
        NonPayerCohort,
        NonPayer,
        Payer,
        PermanentXpromo,
        Invalid
    };

    private BannerProviderXPromo bannerProvider;
    private String targetPackageName;
    private Counter gameBannerCounter;
    private Counter cooldownBannerCounter;
    private SharedPreferencesHelper preferencesHelper;
    /**
     * Cached stage; null means getStage must recompute it, which for the cohort check may roll and
     * write preferences.
     */
    public Stage currentStage;
    /**
     * Receives the banner request when a cohort timer finishes; may stay null, in which case
     * nothing is loaded then.
     */
    IAdManager defaultManager;

    /**
     * Static, so it needs no manager instance; if the target is installed it starts the target's
     * launch intent, otherwise it opens the store listing for that package.
     */
    public static void onAdTap(Activity activity, String targetPackageName) {
        if (!Utils.isPackageInstalled(activity, targetPackageName)) {
            GooglePlayStoreHelper.goToAppStore(activity, targetPackageName);
        } else {
            activity.startActivity(Utils.getLaunchIntent(activity, targetPackageName));
        }
    }

    public XPromoAdManager(Context ctx, String targetAppPackage) {
        TargetConfig.XPROMO.get();

        targetPackageName = targetAppPackage;


        // The anonymous subclass pins every read and write of this manager to the "xpromo" file.
        preferencesHelper = new SharedPreferencesHelper(ctx) {
            public static final String FILE_NAME = "xpromo";

            @Override
            public String getFile() {
                return FILE_NAME;
            }
        };
        // Separate counters for in-game and won-cooldown banners, both stored in the xpromo
        // preferences and both given the value 5.
        gameBannerCounter = new Counter(preferencesHelper, "gameBanner", 5);
        cooldownBannerCounter = new Counter(preferencesHelper, "cooldownBanner", 5);

        bannerProvider = new BannerProviderXPromo(targetPackageName);

        // The flag keyed by the package name makes the install event fire once: the first
        // construction that finds the target installed sets it, and later ones skip tracking.
        if (!preferencesHelper.getSharedPrefs().getBoolean(targetPackageName, false) && targetInstalled(ctx)) {
            preferencesHelper.getSharedPrefs().edit().putBoolean(targetPackageName, true).apply();

            // analytics
            GoogleAnalyticsHandler.trackXPromo(EventDefinitions.ActionXPromo.install, targetPackageName);
        }
    }

    public void onInterstitialResult(int result) {

    }

    public void setDefaultAdManager(IAdManager defaultManager) {
        this.defaultManager = defaultManager;
    }

    private SharedPreferencesHelper getPrefsHelper() {
        return preferencesHelper;
    }

    @Override
    public String getProviderName() {
        return "xPromo";
    }

    @Override
    public String getProviderType() {
        return "xPromo";
    }

    @Override
    public String getAdType() {
        return "banner";
    }

    private boolean isPermanentXpromo(Context activity) {
        Feature xpromos1Always = Config.getFeature(FeatureDef.FT_XPROMO_S1_ALWAYS);
        // Returns false when the feature is absent from config, as the other stage checks do.
        return xpromos1Always != null && xpromos1Always.validate(activity);
    }

    private boolean isNonPayerCohort(MainActivity activity) {
        Feature xpromos3aCohortFeature = Config.getFeature(FeatureDef.FT_XPROMO_S3A_COHORT);
        if (xpromos3aCohortFeature != null && xpromos3aCohortFeature.validate(activity)) {
            // A missing timestamp reads as 0, so on first run the elapsed time exceeds a day and a
            // roll happens.
            long lastSelectionTimestamp = preferencesHelper.getSharedPrefs().getLong(USER_SELECTED_TIME_STAMP, 0);
            long timePasedSinceLastEvaluation = System.currentTimeMillis() - lastSelectionTimestamp;

            // test for new selection only once a day
            if (timePasedSinceLastEvaluation < TimeUnit.DAYS.toMillis(1)) {
                // Within a day of the last roll the stored answer is repeated, so a user picked
                // today stays in the cohort for the rest of that day.
                boolean selected = preferencesHelper.getSharedPrefs().getBoolean(USER_SELECTED, false);
                Logger.d("selection was already done today: wasSelected" + selected);
                return selected;
            } else {
                // After a day, a user picked earlier gets false and is not rolled again while the
                // flag stays set, so membership lasts about one day after the pick.
                if (preferencesHelper.getSharedPrefs().getBoolean(USER_SELECTED, false)) {
                    Logger.d("already selected in a previous day..");
                    return false;
                }
            }


            // The selector is chosen at each roll, so toggling the feature changes the method from
            // the next roll on.
            ISelection selector = Config.enabled(FeatureDef.FT_XPROMO_S3A_COHORT_SELECT_DAU)
                    ? TIME_SELECTOR
                    : RANDOM_SELECTOR;
            if (selector.select()) {
                preferencesHelper.getSharedPrefs().edit()
                        .putLong(USER_SELECTED_TIME_STAMP, System.currentTimeMillis())
                        .putBoolean(USER_SELECTED, true)
                        .apply();

                GoogleAnalyticsHandler.trackXPromoCohort();
                return true;
            } else {
                // The timestamp is written on a miss too, so a user who is not picked waits a day
                // before the next roll.
                preferencesHelper.getSharedPrefs().edit()
                        .putLong(USER_SELECTED_TIME_STAMP, System.currentTimeMillis())
                        .apply();
                Logger.d("user not selected");
            }
        }

        return false;
    }

    private boolean isNonPayerStage(MainActivity activity) {
        Feature xpromos3aNonPayerFeature = Config.getFeature(FeatureDef.FT_XPROMO_S3A_NON_PAYERS);
        return xpromos3aNonPayerFeature != null && xpromos3aNonPayerFeature.validate(activity);
    }


    private boolean isPayerStage(MainActivity activity) {
        Feature xpromos3aPayerFeature = Config.getFeature(FeatureDef.FT_XPROMO_S3A_PAYERS);
        return xpromos3aPayerFeature != null && xpromos3aPayerFeature.validate(activity);
    }

    private Stage getStage(MainActivity activity) {

        // Returning the cached stage avoids rerunning isNonPayerCohort, which writes preferences
        // and may send a cohort event.
        if (currentStage != null) {
            return currentStage;
        }

        if (isPermanentXpromo(activity)) {
            // Returned without caching, so this feature is rechecked on every call and the cohort
            // roll is never reached for these users.
            return Stage.PermanentXpromo;
        }

        if (isPayerStage(activity)) {
            currentStage = Stage.Payer;
        } else if (isNonPayerStage(activity)) {
            currentStage = Stage.NonPayer;
        } else if (isNonPayerCohort(activity)) {
            currentStage = Stage.NonPayerCohort;
        } else {
            currentStage = Stage.Invalid;
        }

        // cache it until next clearStage is called

        Logger.d("stage " + currentStage);

        return currentStage;
    }

    public boolean canShowInterstitial(MainActivity activity) {
        // Leaves the cached stage in place; showInterstitial is what clears it.
        return getStage(activity) != Stage.Invalid;
    }

    public void showInterstitial(MainActivity activity, IAdProvider.AdUnitType placement) {
        // Passes the current screen orientation and the target package to the interstitial
        // activity; its result returns under the xpromo request code.
        activity.startActivityForResult(
                XPromoInterstitialActivity.get(activity, activity.getRequestedOrientation(), targetPackageName),
                RequestCode.REQUEST_CODE_XPROMO_INTERSTITIAL.getCode());
        // Clearing here makes the next query resolve the stage afresh.
        clearStage();
    }



    @Override
    public boolean canShowBanner(MainActivity activity, IAdProvider.AdUnitType placement) {
        Stage stage = getStage(activity);
        boolean targetInstalled = Utils.isPackageInstalled(activity, targetPackageName);
        // Starts true, so PermanentXpromo, which has no case, and any placement that no case
        // restricts are allowed.
        boolean willShow = true;

        switch (stage) {
            case Invalid:
                willShow = false;
                break;
            case Payer:
                // payers get no banner in cooldown after a lost game
                if (placement.equals(IAdProvider.AdUnitType.InCooldownLost)) {
                    // This early return skips the clearStage at the end, so the cached Payer stage
                    // is kept.
                    return false;
                }
                // else fall through
            case NonPayer:
                // Payers reach here too: rounds 1 and 2 are refused, round 3 and won cooldown are
                // gated by their counters when the target is installed, and anything else stays
                // true. Example: NonPayer at InCooldownLost with the target absent gives true.
                if (
                        placement.equals(IAdProvider.AdUnitType.InGameRound1) ||
                                placement.equals(IAdProvider.AdUnitType.InGameRound2)) {
                    Logger.d("stage " + stage + " only available in final round");
                    willShow = false;
                    break;
                } else if (placement.equals(IAdProvider.AdUnitType.InGameRound3)) {
                    if (targetInstalled) {
                        // every 5 games
                        willShow = gameBannerCounter.inc(activity);
                    }
                } else if (placement.equals(IAdProvider.AdUnitType.InCooldownWon)) {
                    if (targetInstalled) {
                        // every 5 games
                        willShow = cooldownBannerCounter.inc(activity);
                    }
                }
                break;
            case NonPayerCohort:
                // Cohort users get no banner in either cooldown; in any round the game counter
                // decides when the target is installed, and the banner shows when it is not.
                if (placement.inCooldown()) {
                    Logger.d("stage " + stage + " banners disabled in cooldown");
                    willShow = false;
                    break;
                }

                if (targetInstalled) {
                    // every 5 games
                    willShow = gameBannerCounter.inc(activity);
                    Logger.d("Target is installed, willShow " + willShow + " " + gameBannerCounter.getCount(activity));
                }

                break;
        }

        // A refused banner drops the cached stage so the next check re-evaluates; an accepted one
        // keeps it for loadBannerAd.
        if (!willShow) {
            clearStage();
        }

        return willShow;
    }

    @Override
    public Priority getAdPriority() {
        return Priority.XPROMO;
    }

    @Override
    public void loadBannerAd(final ViewGroup container, final AdUnitType placement) {
        // A null container returns before the stage is resolved or cleared.
        if (container == null) {
            return;
        }
        // The container's context must be a MainActivity, or this cast throws ClassCastException.
        if (getStage((MainActivity) container.getContext()) == Stage.NonPayerCohort) {
            // For cohort users the banner provider gets a 30-second timer whose callback asks the
            // default manager, if set, to load a banner into the same container and placement.
            bannerProvider.setTimer(30, new TimerCallback() {
                @Override
                public void onFinish() {
                    Logger.d("banner timer finished, displaying from default provider");
                    if (defaultManager != null) {
                        defaultManager.loadBannerAd(container, placement);
                    }

                }
            });
        }
        bannerProvider.loadBannerAd(container, placement);
        // The stage cached by canShowBanner is used for this banner and then dropped.
        clearStage();
    }

    private void clearStage() {
        currentStage = null;
    }

    private boolean targetInstalled(Context ctx) {
        return Utils.isPackageInstalled(ctx, targetPackageName);
    }

}
