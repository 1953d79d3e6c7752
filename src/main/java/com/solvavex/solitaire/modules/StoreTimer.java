/*
 * Simulates a countdown for the store. A game counter kept in preferences triggers, every so many
 * games and only with the simulation feature enabled, a 30-second timer started after a random
 * delay. onGameStarted updates the counter and schedules the start on a Handler. The timer posts a
 * TimerEvent with the remaining milliseconds every 500 ms and a final 0. onGameEnded and onDestroy
 * cancel any pending start and stop the timer. startFromStore runs the same countdown at once
 * without simulation.
 */
package com.solvavex.solitaire.modules;

import android.content.Context;
import android.os.Handler;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.events.TimerEvent;
import com.solvavex.solitaire.helpers.persistence.SharedPreferencesHelper;
import com.solvavex.solitaire.utils.GlobalEventBus;
import com.solvavex.solitaire.utils.PausableTimer;

import java.util.Random;

import net.zenvevik.android.utils.Logger;

public class StoreTimer extends SharedPreferencesHelper {
    private static final String PREF_GAMES = "games";
    private static final String PREF_LAST_PAUSE = "last_pause";

    /**
     * With MIN_GAMES_BETWEEN_PAUSES these set the trigger point at a stored count of 30 and the
     * range of starting offsets.
     */
    public static final int MAX_GAMES_PLAYED_INTERVAL = 15;
    public static final int MIN_GAMES_BETWEEN_PAUSES = 15;
    public static final int MIN_START_TIME = 35000;
    public static final int MAX_START_TIME = 160000;
    public static final long DEFAULT_WAIT_TIME = 30000;
    public static final float MIN_RAND_EARLY_END = 0.5f;
    public static final int MIN_EARLY_END_MS = 7000;
    public static final int MIN_GAMES_PLAYED_INTERVAL = 5;

    private static final String FILE_NAME = "store_timer";

    PausableTimer timer;
    /**
     * Milliseconds left at the last tick; isRunning treats any value above 0 as running, and
     * finish resets it to 0.
     */
    long remaining = 0;
    private boolean simulated;

    public boolean shouldStart() {
        return shouldStart;
    }

    boolean shouldStart;

    public long getRemaining() {
        return remaining;
    }

    public StoreTimer(Context context) {
        super(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onGameEnded();
    }

    /**
     * The no-argument constructor binds the Handler to the looper of the thread that created this
     * object, so delayed starts run there.
     */
    Handler mHandler = new Handler() {
    };

    Runnable onStartTimer = new Runnable() {
        @Override
        public void run() {
            // Rechecked after the delay, so a game that ended or a timer that is already running
            // prevents a second start.
            if (shouldStart() && !isRunning()) {
                start();
            }
        }
    };


    public void start() {
        // Cancels any earlier timer first so at most one countdown posts events.
        stopTimer();
        timer = new PausableTimer(DEFAULT_WAIT_TIME, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling first and then calling onFinish by hand ends a simulated countdown
                // early with the same final event.
                if (isSimulated() && shouldFinishEarly(millisUntilFinished)) {
                    cancel();
                    onFinish();
                    return;
                }
                remaining = millisUntilFinished;
                GlobalEventBus.get().post(new TimerEvent(StoreTimer.this, millisUntilFinished));
            }

            @Override
            public void onFinish() {
                finish();
            }
        };
        timer.start();
    }

    public boolean isSimulated() {
        return simulated;
    }

    /**
     * Below 7000 ms each tick has about a one-in-two chance of ending the run, since Math.random()
     * must exceed 0.5.
     */
    private boolean shouldFinishEarly(long millisUntilFinished) {
        if (millisUntilFinished < MIN_EARLY_END_MS) {
            double d = Math.random();
            Logger.d("chance to finish early " + d);
            return d > MIN_RAND_EARLY_END;
        }
        return false;
    }

    public void stop() {
        Logger.d("stop");
        stopTimer();
        // Always posts a zero event, even when no timer was running.
        finish();
    }

    private void finish() {
        Logger.d("finish " + remaining);
        remaining = 0;
        GlobalEventBus.get().post(new TimerEvent(this, remaining));
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    private void setShouldStart(boolean shouldStart) {
        this.shouldStart = shouldStart;
    }

    @Override
    public String getFile() {
        return FILE_NAME;
    }

    @Override
    public boolean isGlobal() {
        return true;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    public void onGameStarted() {
        boolean canStart = incGames();
        Logger.d("canStart " + canStart + " games " + getGames());
        setShouldStart(canStart && Config.enabled(FeatureDef.FT_STORE_AI_PAUSE_SIMULATION));

        if (!shouldStart()) return;

        setSimulated(true);

        // The delay falls between 35000 and just under 160000 ms. For example, a random value of
        // 0.2 gives 25000 + 35000 = 60000 ms.
        int delay = (int) (Math.random() * (MAX_START_TIME - MIN_START_TIME)) + MIN_START_TIME;
        Logger.d("will start in " + delay);

        mHandler.postDelayed(onStartTimer, delay);
    }

    public void onGameEnded() {
        Logger.d(" " + remaining);
        setShouldStart(false);
        mHandler.removeCallbacks(onStartTimer);
        stop();
    }

    private int getNextPause() {
        // Evaluates to 30 minus (nextInt(10) + 15), so the result is 6 to 15. For example, nextInt
        // returning 3 gives 30 - 18 = 12.
        return MAX_GAMES_PLAYED_INTERVAL + MIN_GAMES_BETWEEN_PAUSES - (new Random().nextInt(MAX_GAMES_PLAYED_INTERVAL - MIN_GAMES_PLAYED_INTERVAL) + MIN_GAMES_BETWEEN_PAUSES);
    }

    // Counts games up to the threshold; once reached, the counter restarts from a random offset.
    private boolean incGames() {
        // The default of -1 is treated like a first run and replaced by a random offset. From a
        // start of 12 the count climbs to 30 on the 18th increment, and the next call returns true
        // and draws a new offset.
        int games = getGames();
        int next = getNextPause();

        if (games < MAX_GAMES_PLAYED_INTERVAL + MIN_GAMES_BETWEEN_PAUSES) {
            if (games > 0) next = games + 1;
            setGames(next);
            return false;
        }

        setGames(next);
        return true;
    }

    private int getGames() {
        return getSharedPrefs().getInt(PREF_GAMES, -1);
    }

    private int lastPause() {
        return getSharedPrefs().getInt(PREF_LAST_PAUSE, 0);
    }

    private void setLastPause(int last) {
        getSharedPrefs().edit().putInt(PREF_LAST_PAUSE, last).apply();
    }

    private void setGames(int games) {
        Logger.d("Next pause in " + (MIN_GAMES_BETWEEN_PAUSES - games) + " games");
        getSharedPrefs().edit().putInt(PREF_GAMES, games).apply();
    }

    public boolean isRunning() {
        return getRemaining() > 0;
    }

    public void setSimulated(boolean simulated) {
        this.simulated = simulated;
    }

    public void startFromStore() {
        // Unlike the game-driven path, this starts immediately and is not simulated, so it never
        // ends early.
        setShouldStart(true);
        setSimulated(false);
        start();
    }
}
