/*
 * Shows an update prompt whose update button opens the app store and whose close path depends on
 * the launch type set through setType. For GameEnd, the close button is hidden and a visible
 * countdown closes the screen on its own. For every other type, the user closes it by hand. The
 * countdown is rebuilt at full length on each resume and cancelled on pause and detach, so it
 * never outlives the visible screen. Both button clicks log a "nagging" analytics event after
 * acting.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.ui.BaseFragment;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class NaggingFragment extends AnalyticsFragment{

    public static final long COUNT_DOWN_INTERVAL = 1000l;
    public static final long COUNT_DOWN_INTERVAL_REDUCED = 1000 - 50l;
    public static final long WAIT_TIME_MS = 5000l;
    private CountDownTimer countDownTimer;
    TextView txtCountdown;
    /**
     * Defaults to AppStart, so a fragment shown without setType has no countdown and its close
     * path returns to the init screen.
     */
    protected BaseFragment.LaunchType mType = BaseFragment.LaunchType.AppStart;

    /**
     * Returns this so the call can be chained right after construction.
     */
    public NaggingFragment setType(BaseFragment.LaunchType type) {
        mType = type;
        return this;
    }

    /**
     * Only GameEnd enables the countdown; pause, resume and the view setup below all branch on
     * this.
     */
    public boolean isCounterEnabled() {
        return mType == BaseFragment.LaunchType.GameEnd;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_nagging_dialog;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtCountdown = findViewById(R.id.txtCountdown, TextView.class);
        getView().findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
                // The boolean passed to the params helper is false for close and true for update,
                // so both buttons share one event name.
                AnalyticsHelper.logEvent("nagging", AnalyticsHelper.getNaggingScreenActionParams(false, mType.toString()));
            }
        });
        getView().findViewById(R.id.btnUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpdate();
                AnalyticsHelper.logEvent("nagging", AnalyticsHelper.getNaggingScreenActionParams(true, mType.toString()));
            }
        });

        // The countdown and the close button are mutually exclusive. With GameEnd, the only ways
        // out are update or waiting for the timer.
        getView().findViewById(R.id.txtCountdown).setVisibility(isCounterEnabled() ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.btnClose).setVisibility(isCounterEnabled() ? View.GONE : View.VISIBLE);
    }

    public void onDetach() {
        super.onDetach();
        // Cancelling here stops a pending onFinish from running onClose after the fragment has
        // left its activity.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isCounterEnabled()) {
            // The timer is cancelled rather than paused, and onResume starts a new one, so the
            // countdown restarts from the beginning after each resume.
            if (countDownTimer != null) countDownTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isCounterEnabled()) setupCountdown();
    }

    private void setupCountdown() {
        // 5000 + 1000 gives a 6000 ms timer. The label shows 6 right away, then ticks every second
        // show truncated seconds, and onFinish writes 0.
        long countdownMS = WAIT_TIME_MS + 1000;
        txtCountdown = getView().findViewById(R.id.txtCountdown);
        setCountdownText(countdownMS);
        countDownTimer = new CountDownTimer(countdownMS, COUNT_DOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                setCountdownText(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                txtCountdown.setText("0");
                // The timer's end runs the same routing as the close button, but it logs no
                // analytics event.
                NaggingFragment.this.onClose();
            }
        }.start();
    }

    /**
     * Takes milliseconds; toSeconds truncates, so 5999 ms shows as 5.
     */
    private void setCountdownText(long millisUntilFinished) {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        txtCountdown.setText(String.format(Locale.US, "%d", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
    }

    public void onUpdate() {
        getNavManager().showAppStore();
    }

    public void onClose() {
        // Routing by type: AppStart opens the init screen and GameEnd moves to the next tourney
        // round. Any other type than these three does nothing.
        if (mType == BaseFragment.LaunchType.AppStart) getNavManager().showInitScreen(true);
        else if (mType == BaseFragment.LaunchType.GameEnd) getNavManager().nextTourneyRound();
        else if (mType == BaseFragment.LaunchType.TournamentEnd) {
            // The tourney wait is started only when no tourney is available, and the cooldown
            // screen is shown in either case.
            if (!getNavManager().getTourneyHelper().isTourneyAvailable()) {
                getNavManager().getTourneyHelper().startTourneyWait();
            }
            getNavManager().showCooldown();
        }
    }

    public boolean onBackPressed() {
        // Returns true only for GameEnd and never calls onClose. Back therefore does no navigation
        // here, for any type.
        return mType == BaseFragment.LaunchType.GameEnd;
    }

    @Override
    public String getScreenName() {
        return "Nagging";
    }
}
