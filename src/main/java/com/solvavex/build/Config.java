package com.solvavex.build;

import android.content.Context;

import com.solvavex.android.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zenvevik.android.utils.Logger;

/**
 * class Configuration keeps set of properties represented as a simple
 * map
 */
public class Config {

    /**
     * Compile-time constant, so code guarded by it is dropped from builds when false.
     */
    public static final boolean DEBUG = false;

    /** features keyed by name */
    public static final Map<String, Feature> sfMap;
    static {
        // Defaults are registered once at class load; later onConfig calls override or extend them
        // in this same map.
        sfMap = new HashMap<>();

        // add default settings
        addFeature(new Feature(FeatureDef.FT_OFFER_UPSELL, true));
        addFeature(new Feature(FeatureDef.FT_OFFER_ZERO_M, true));

        // The 16 is stored as minInstallVersion, so available() for this feature needs an install
        // version of at least 16.
        addFeature(new Feature(FeatureDef.FT_ADWORDS_TRACKING, 16, true));
        addFeature(new Feature(FeatureDef.FT_FB_OG_STORY, false));
        addFeature(new Feature(FeatureDef.FT_PARSE, false));
        addFeature(new Feature(FeatureDef.FT_PARSE_SEND_ON_TW, false));
        addFeature(new Feature(FeatureDef.FT_STATISTICS, false));
        addFeature(new Feature(FeatureDef.FT_LEADERBOARD, false));
        addFeature(new Feature(FeatureDef.FT_LEADERBOAR_API, false));
        addFeature(new Feature(FeatureDef.FT_LEADERBOARD_WEEK_PRE_RESET_NOTIFICATIONS, false));
        addFeature(new Feature(FeatureDef.FT_LEADERBOARD_WEEK_RESET_NOTIFICATION, false));
        addFeature(new Feature(FeatureDef.FT_LEADERBOARD_REWARD, false));
        addFeature(new Feature(FeatureDef.FT_LEADERBOARD_LOCAL_WINS, false));
        addFeature(new Feature(FeatureDef.FT_FREE_MAGIC_DISPERSED, true));
        addFeature(new Feature(FeatureDef.FT_SALE_CHECK_RESOURCE, true));
        addFeature(new Feature(FeatureDef.FT_SALE_CLEAN_UP, true));
        addFeature(new Feature(FeatureDef.FT_UI_TABLET, true));
        addFeature(new Feature(FeatureDef.FT_ORIENTATION_CHANGE, false));

        addFeature(new Feature(FeatureDef.FT_CARDS_PACK_TABLET, false));
        addFeature(new Feature(FeatureDef.FT_STORE_PAUSE, true));
        addFeature(new Feature(FeatureDef.FT_STORE_AI_PAUSE_SIMULATION, false));
        addFeature(new Feature(FeatureDef.FT_APPSEE, false));
        addFeature(new Feature(FeatureDef.FT_UPDATE_BLOCK, true));
        addFeature(new Feature(FeatureDef.FT_AI_PLAY_TIME_BOOST, true));
        addFeature(new Feature(FeatureDef.FT_GAME_RUNNING_IN_BACKGROUND, true));
        addFeature(new Feature(FeatureDef.FT_NAGGING_STORE_CHECK, false));
        addFeature(new Feature(FeatureDef.FT_NAGGING_CDN_CONTROL, false));
        addFeature(new Feature(FeatureDef.FT_NAGGING_DISPLAY_ENDGAME, false));
        addFeature(new Feature(FeatureDef.FT_CDN_CONTROL, true));
        addFeature(new Feature(FeatureDef.FT_SOUNDS, false));
        addFeature(new Feature(FeatureDef.FT_RY_ANALYTICS, true));
        addFeature(new Feature(FeatureDef.FT_KOCHAVA, true));
        addFeature(new Feature(FeatureDef.FT_NEWRELIC, false));
        addFeature(new Feature(FeatureDef.FT_CDN_AVATAR_ONTHEFLY, false));
        addFeature(new Feature(FeatureDef.FT_IRON_SOURCE, true));

        addFeature(new Feature(FeatureDef.FT_THEME_MANAGER, false));
        addFeature(new Feature(FeatureDef.FT_THEME_HALLOWEEN, false));
        addFeature(new Feature(FeatureDef.FT_XPROMO_S3A_COHORT_SELECT_DAU, false));
        addFeature(new Feature(FeatureDef.FT_GROWMOBILE, false));
        addFeature(new Feature(FeatureDef.FT_STATS_LOCAL, false));
        addFeature(new Feature(FeatureDef.FT_STATS_SEND_TOURNEY_WIN, false));
        addFeature(new Feature(FeatureDef.FT_STATS_SEND_WIN, false));
        addFeature(new Feature(FeatureDef.FT_STATS_SEND_ANY, false));
        addFeature(new Feature(FeatureDef.FT_STATS_SEND_RESULTS_ONLY_ON_TOURNEY_END, false));
        addFeature(new Feature(FeatureDef.FT_STATS_SEND_EMPTY_ON_FB_LOGIN, false));
        addFeature(new Feature(FeatureDef.FT_ANIM_TOURNEY_TREE, false));
        addFeature(new Feature(FeatureDef.FT_GUI_TOURNEY_TREE_FLAG, false));

        addFeature(new Feature(FeatureDef.FT_ANIM_FOUNDATION_SLOW, false));
        addFeature(new Feature(FeatureDef.FT_CDN_AVATAR_EXCLUSIVE, false));
        addFeature(new Feature(FeatureDef.FT_FEEDBACK_FLOW, true));
        addFeature(new Feature(FeatureDef.FT_AI_INITIAL_ESTIMATION, true));
        addFeature(new Feature(FeatureDef.FT_TEST_SELECTION, false));
        addFeature(new Feature(FeatureDef.FT_COOLDOWN_ON_PROCESS_KILL, false));
        addFeature(new Feature(FeatureDef.FT_ID_USE_GOOGLE_ADVERTISING, true));
        addFeature(new Feature(FeatureDef.FT_GCM, false));

        addFeature(new Feature(FeatureDef.FT_INVITE_FRIENDS, false));
        addFeature(new Feature(FeatureDef.FT_NAVIGATION_INVITE_ON_WIN, false));
        addFeature(new Feature(FeatureDef.FT_NAVIGATION_INVITE_ON_LOSE, false));
        addFeature(new Feature(FeatureDef.FT_INVITE_FRIENDS_REWARD, false));
        addFeature(new Feature(FeatureDef.FT_SYNC_COUNTRY_ID, false));
        addFeature(new Feature(FeatureDef.FT_XPROMO_S1_ALWAYS, true));
        addFeature(new Feature(FeatureDef.FT_ADS_BANNER, false));

        addFeature(new Feature(FeatureDef.FT_QA_SETTINGS, false));
        addFeature(new Feature(FeatureDef.FT_DEBUG_TOOLS, false));
    }

    /**
     * Get access to structure that keeps feature map
     *
     * @return feature name set
     */
    public static Set<String> getKeys() {
        // The live key set of the map is returned; removing from it removes the feature.
        return sfMap.keySet();
    }

    /**
     * Add feature to configuration list
     *
     * @param f
     */
    public static void addFeature(Feature f) {
        // Keyed by feature name, so a feature with the same name replaces the earlier one and its
        // properties.
        sfMap.put(f.getName(), f);
    }

    /**
     * Enable feature
     *
     * @param name is a feature to enable
     */
    public static void set(String name, boolean enable) {
        // Unknown names are ignored, so remote flags cannot create new features, only toggle
        // registered ones.
        if (sfMap.containsKey(name)) {
            Logger.d("set feature " + name + " " + enable);
            sfMap.get(name).setEnable(enable);
        }
    }

    /**
     * Returns true if feature is logically enabled
     *
     * @param name
     * @return
     */
    public static boolean enabled(String name) {
        // An unregistered name counts as disabled.
        if (sfMap.containsKey(name)) {
            return sfMap.get(name).isEnabled();
        }

        return false;
    }

    /**
     * {@link #enabled(String)} using {@link FeatureDef}
     * 
     * @param f - feature
     * @return
     */
    public static boolean enabled(FeatureDef f) {
        return enabled(f.get());
    }

    /**
     * Get access to direct activity validation
     *
     * @param name
     * @param context
     * @return
     */
    public static boolean enabled(String name, Context context) {
        // feature is active if
        // 1. it is logically enabled
        // 2. it is valid - during validation Activity details are also taken
        // into account
        if (sfMap.containsKey(name)) {
            // Unlike enabled(String), this also runs every property validator, so an enabled
            // feature can still report false.
            return sfMap.get(name).validate(context);
        }
        return false;
    }

    /**
     * {@link #enabled(String, Context)} using {@link FeatureDef}
     * 
     * @param f
     * @param context
     * @return
     */
    public static boolean enabled(FeatureDef f, Context context) {
        return enabled(f.get(), context);
    }

    /**
     * Validate feature based on install version runtime param
     *
     * @param name
     * @param installVersion
     * @return
     */
    public static boolean available(String name, int installVersion) {
        // check if feature is active
        if (sfMap.containsKey(name)) {
            return sfMap.get(name).isAvailable(installVersion);
        }
        return false;
    }

    /**
     * {@link #available(String, int)} using {@link FeatureDef}
     * 
     * @param f
     * @return
     */
    public static boolean available(FeatureDef f, int installVersion) {
        return available(f.get(), installVersion);
    }

    /**
     * Set configuration based on given input, any previously set values will be
     * updated with value from a given map
     *
     * @param newConfig - string objects
     */
    public static void onConfig(Map<String, Boolean> newConfig) {
        // A null value in the map throws NullPointerException when unboxed for set().
        for (Map.Entry<String, Boolean> s : newConfig.entrySet()) {
            set(s.getKey(), s.getValue());
        }
    }

    /**
     * Update configuration with Feature set but only if not null
     * 
     * @param features
     */
    public static void onConfig(List<Feature> features) {
        // Whole features are replaced, so defaults such as minInstallVersion are lost unless the
        // new feature carries them.
        for (Feature f : features) {
            if (null == f)
                continue;
            addFeature(f);
            Logger.d("replaced " + f.toString());
        }
    }

    public static void onConfig(Feature[] features) {
        for (Feature f : features) {
            if (null == f)
                continue;
            addFeature(f);
            Logger.d("replaced " + f.toString());
        }
    }

    public static boolean isUiTabletLarge(Context context) {
        boolean isLarge = false;

        if (Utils.isLandscape(context)) {
            // Landscape checks smallest height and portrait smallest width, both against 720.
            isLarge = Utils.isSmallestHeight(720, context);
        } else {
            isLarge = Utils.isSmallestWidth(720, context);
        }
        // The size check alone is not enough; the tablet UI flag must also be on.
        return isLarge && enabled(FeatureDef.FT_UI_TABLET);
    }

    public static boolean isUiTablet(Context context) {
        return Utils.isTablet(context) && enabled(FeatureDef.FT_UI_TABLET);
    }

    public static boolean isUiTabletOrientation(Context context) {
        // Gated by the orientation flag rather than the tablet UI flag.
        return Utils.isTablet(context) && enabled(FeatureDef.FT_ORIENTATION_CHANGE);
    }

    public static Feature getFeature(String featureName) {
        // Returns null for an unregistered name.
        return sfMap.get(featureName);
    }

    /**
     * {@link #getFeature(String)} using {@link FeatureDef}
     * 
     * @param f
     * @return
     */
    public static Feature getFeature(FeatureDef f) {
        return getFeature(f.get());
    }
}
