/*
 * Wraps a PausableTimer that, once created by initTimer, posts a TimerEvent on the global bus
 * every 500 ms and a final event with 0.
 */
package com.solvavex.solitaire.modules;

import com.solvavex.solitaire.events.TimerEvent;
import com.solvavex.solitaire.utils.GlobalEventBus;
import com.solvavex.solitaire.utils.PausableTimer;

public class EndGameTimer implements IModule {
    PausableTimer mTimer;
    private String message;

    public void setTimer(PausableTimer timer) {
        mTimer = timer;
    }

    public PausableTimer getTimer() {
        return mTimer;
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

    @Override
    public void onDestroy() {
        // Cancels any running countdown so no further events are posted after destruction.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Only builds and stores the timer; a caller must start it through getTimer().
     */
    public void initTimer(long millis) {
        setTimer (new PausableTimer(millis, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                GlobalEventBus.get().post(new TimerEvent(EndGameTimer.this, millisUntilFinished));
            }

            @Override
            public void onFinish() {
                GlobalEventBus.get().post(new TimerEvent(EndGameTimer.this, 0));
            }
        });
    }

    @Override
    public boolean isGlobal() {
        return true;
    }
}
