package com.solvavex.solitaire.ui;

import android.app.Application;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.modules.ConfigHandler;
import com.solvavex.solitaire.social.parse.ParseHandler;

/**
 * The application object; it also carries a per-process flag so the update check runs once per
 * process rather than once per activity start.
 */
public class SolitaireApplication extends Application {

    /**
     * Lives in memory only: a new process starts with false again.
     */
    private boolean appStarted = false;

    @Override
    public void onCreate() {
        super.onCreate();
        GoogleAnalyticsHandler.init(this);

        // The stored control flags are applied first, as GameActivity applies them, so that the
        // control file can turn Parse on at the start.
        if (Config.enabled(FeatureDef.FT_CDN_CONTROL))
            new ConfigHandler(this).applyConfiguration();

        // The handler always gets the context: the leaderboard and statistics, which the control
        // file may turn on later, build their requests with it. Parse itself is started only when
        // enabled: its onCreate subscribes a game-end handler that expects a started Parse.
        // initialize comes first, since onCreate reads prefs through the context it sets.
        ParseHandler parseHandler = ParseHandler.getInstance();
        parseHandler.setContext(this);
        if (parseHandler.isEnabled()) {
            parseHandler.initialize(this);
            parseHandler.onCreate(this);
        }
    }

    @Override
    public void onTerminate() {
        // Android doesn't call onTerminate on real devices, so this analytics shutdown can't be
        // relied on there.
        GoogleAnalyticsHandler.onTerminate();
        super.onTerminate();
    }

    public boolean isAppStarted() {
        return appStarted;
    }

    public void setAppStarted(boolean appStarted) {
        this.appStarted = appStarted;
    }
}
