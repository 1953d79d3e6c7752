/*
 * Shows how long play is paused while a store timer runs, and offers a button into the magic
 * store. On creation it reads the remaining time from the navigation manager's store timer, then
 * follows TimerEvent posts on the global event bus, refreshing the countdown text until the time
 * reaches zero, when the modal is hidden. The bus registration and the handler both last from
 * onActivityCreated to onDetach.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.solvavex.android.util.Utils;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.events.TimerEvent;
import com.solvavex.solitaire.modules.StoreTimer;
import com.solvavex.solitaire.utils.GlobalEventBus;
import com.squareup.otto.Subscribe;

import net.zenvevik.android.utils.Logger;

public class GamePausedDialog extends AnalyticsFragment {

    private long millisUntilFinished;

    private TextView txtGamePaused;
    TextView txtCountdown;
    View btnGetMagic;
    Handler mHandler;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtCountdown = findViewById(R.id.txtTimer, TextView.class);
        txtGamePaused = findViewById(R.id.txtGamePausedFor, TextView.class);

        btnGetMagic  = findViewById(R.id.btnGetMagic);
        btnGetMagic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGetMagic();
                try
                {
                    // The remaining time is sent in whole seconds, for example 65432 ms gives 65;
                    // an analytics failure is logged instead of stopping the click.
                    GoogleAnalyticsHandler.trackBaseClick(getCategory(), EventDefinitions.ActionButton.store,  v, (int) (millisUntilFinished  / 1000));
                } catch (Exception e){
                    AnalyticsHelper.logCrashlyticsException(e);
                }
            }
        });

        Logger.d("remaining " + millisUntilFinished);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GlobalEventBus.get().register(this);

        // The handler is bound to the thread that runs onActivityCreated, and later timer events
        // post their text updates through it.
        mHandler = new Handler()
        {
        };

        // Replaces any value given through setMillis with the timer's own remaining time.
        millisUntilFinished = getNavManager().getStoreTimer().getRemaining();

        updateCounter();

        Logger.d("remaining " + millisUntilFinished);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        GlobalEventBus.get().unregister(this);
        // With the handler cleared, later timer events skip the text update.
        mHandler = null;
    }

    public GamePausedDialog setMillis(long millis) {
        millisUntilFinished = millis;
        return this;
    }

    @Subscribe
    public void onTimerEvent(final TimerEvent event) {
        if (!(event.sender instanceof StoreTimer))
            return;

        // Events arriving after the fragment has left its activity are dropped, since the views
        // and resources need an attached fragment.
        if (!isAdded())
            return;

        millisUntilFinished = event.getRemaining();
        Logger.d("onTimerEvent " + millisUntilFinished);
        // At zero the dialog closes at once instead of showing a last update.
        if (millisUntilFinished == 0) {
            close();
            return;
        }

        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateCounter();
                }
            });
        }
    }



    @Override
    protected void close() {
        Logger.d("close");
        getNavManager().hideModalFragment();
    }

    private void updateCounter() {
        if (!isAdded())
            return;
        long timeSecond = Utils.toSeconds(millisUntilFinished);
        txtGamePaused.setText(getString(R.string.game_paused_for, ""));
        txtCountdown.setText(String.format("%s %s", Utils.numberOfSeconds(getActivity(), timeSecond), getString(R.string.game_paused_for_suffix)));
    }

    private void onGetMagic() {
        getNavManager().showMagicStore(false);
    }

    @Override
    public String getScreenName() {
        return "Opponent Pause Dialog";
    }

    @Override
    protected EventDefinitions.Category getCategory() {
        return EventDefinitions.Category.pause_simulation;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.box_game_paused;
    }
}
