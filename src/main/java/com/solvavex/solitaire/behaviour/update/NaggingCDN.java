/*
 * Decides update reminders from a config object reached through the activity's control handler,
 * and keeps per-day view counts saved as JSON in shared preferences. The constructor loads the
 * saved Stats. onScreenView adds a view and saves it. getNaggingStage passes the day's view count
 * into Update.getStage. checkUpdateWasPerformed reports the collected counts and clears them once
 * the version check passes.
 */
package com.solvavex.solitaire.behaviour.update;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solvavex.android.util.Utils;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.cdn.pojo.Config;
import com.solvavex.solitaire.cdn.pojo.Update;
import com.solvavex.solitaire.modules.ConfigHandler;
import com.solvavex.solitaire.ui.MainActivity;

import net.zenvevik.android.utils.ConnectivityUtils;
import net.zenvevik.android.utils.Logger;

public class NaggingCDN extends Nagging {

    protected static final String PREF_STATS = "stats";

    /**
     * Loaded once in the constructor, changed and saved by onScreenView, and replaced by
     * clearStats.
     */
    protected Stats mStats;

    protected NaggingCDN(MainActivity activity) {
        super(activity);
        mStats = getSavedStats();
    }

    /**
     * Returns null when the activity is gone, there is no handler or config, or the config reports
     * no update, so callers treat null as nothing to do.
     */
    private Config getControlObject() {
        MainActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        Config configObject = activity.getControlHandler() != null ? activity.getControlHandler().getConfigObject() : null;
        if (configObject != null && configObject.hasUpdate()) {
            return configObject;
        }
        return null;
    }

    @Override
    public boolean canShowNagging(BaseFlow flow) {
        // The flow check runs first, so a disabled GameEnd flow returns before the activity or
        // config are touched.
        if (hasRestriction(flow)) {
            Logger.d(" base restriction, don't show");
            return false;
        }

        // Like getControlObject, this checks the weak reference to the activity for null.
        MainActivity activity = getActivity();
        if (activity == null) {
            Logger.d(" no activity, don't show");
            return false;
        }
        ConfigHandler controlHandler = activity.getControlHandler();

        if (controlHandler == null) {
            Logger.d(" no control handler, don't show");
            return false;
        }
        if (!controlHandler.getConfigObject().hasUpdate()) {
            Logger.d(" no update, don't show");
            return false;
        }

        // NO_UPDATE comes back when the control object is missing, the app is up to date, or
        // Update.getStage yields it.
        if (getNaggingStage(flow) == UpdateStage.NO_UPDATE) {
            Logger.d(" Stage not defined, don't show");
            return false;
        }

        return true;
    }

    @Override
    public UpdateStage getNaggingStage(BaseFlow flow) {
        Config controlObject = getControlObject();

        if (controlObject == null) {
            return UpdateStage.NO_UPDATE;
        }

        Update update = controlObject.getUpdate();

        // Stops early when the update does not report a newer version than the installed one.
        if (!update.hasNewerVersion(Utils.getAppVersionName(getActivity()))) {
            Logger.d("App is up to date");
            return UpdateStage.NO_UPDATE;
        }

        final int elapsedDays = controlObject.getElapsedDays();
        // Always reads the wifi count for this elapsed-day key, whatever the current connection.
        // It is 0 when that day has no entry yet.
        final int views = getViews(elapsedDays, true);

        // The last argument is true for every flow except GameEnd.
        UpdateStage stage = update.getStage(Utils.getAppVersionName(getActivity()), elapsedDays, views, ConnectivityUtils.hasWifiConnection(getActivity()), flow != BaseFlow.GameEnd);

        Logger.d("stage " + stage);
        return stage;
    }

    private int getViews(long days, boolean wifi) {
        return mStats.getViews(days, wifi);
    }

    private Stats getSavedStats() {
        // An empty default means nothing has been saved yet. A parse failure is logged and also
        // yields fresh Stats, so bad data resets the counts instead of throwing.
        String json = getSharedPrefs().getString(PREF_STATS, "");
        if (TextUtils.isEmpty(json)) {
            return new Stats();
        }
        try {
            Gson gson = new GsonBuilder().create();

            return gson.fromJson(json, Stats.class);

        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
        return new Stats();
    }

    @Override
    public void onScreenView(boolean wifi) {

        Config controlObject = getControlObject();

        if (controlObject == null) {
            return;
        }
        final int elapsedDays = controlObject.getElapsedDays();

        // Day 0 and negative values are not recorded. For example, elapsedDays 3 increments the
        // day-3 entry and saves the whole object.
        if (elapsedDays > 0) {
            mStats.onView(elapsedDays, wifi, controlObject.getUpdate().getReleaseVersion());
            saveStats(mStats);
        }

    }

    private void saveStats(Stats stats) {

        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(stats);
        // apply writes asynchronously and does not report failure.
        getSharedPrefs().edit().putString(PREF_STATS, json).apply();

    }

    @Override
    public void checkUpdateWasPerformed() {

        super.checkUpdateWasPerformed();
        Config controlObject = getControlObject();

        if (controlObject == null) {
            return;
        }

        if (controlObject.hasUpdate()) {
            // Once this version check passes, the sessions and the total wifi and non-wifi views
            // are reported against the release version. Clearing afterwards makes the next update
            // count from zero.
            if (Utils.isNewerOrEqual(Utils.getAppVersionName(getContext()), controlObject.getUpdate().getReleaseVersion())) {
                GoogleAnalyticsHandler.trackAppUpdateSessions(controlObject.getUpdate().getReleaseVersion(), mStats.getSessions());
                GoogleAnalyticsHandler.trackAppUpdateTotalViewsWifi(controlObject.getUpdate().getReleaseVersion(), mStats.getViews(true));
                GoogleAnalyticsHandler.trackAppUpdateTotalViewsNonWifi(controlObject.getUpdate().getReleaseVersion(), mStats.getViews(false));

                clearStats();

            }
        }
    }

    private void clearStats() {
        // clear removes every key in this helper's preferences file, not only PREF_STATS, and the
        // in-memory counts are reset to match.
        getSharedPrefs().edit().clear().apply();
        mStats = new Stats();
    }
}
