/*
 * Pages through the string array of tutorial texts with a next button that becomes play on the
 * last page, and reports how far the reader got on leaving. get() stores the first-run flag in the
 * arguments and getParams reads it back. onViewCreated loads the pages, starts the clock and shows
 * the first page. finish is reached from next on the last page, from close and from back; it logs
 * to both analytics trackers and then chooses the next screen by the flag.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;

import java.util.Locale;

/**
 * Pages through the tutorial texts. On the first run it leads on to the first tourney; opened as
 * help from the game it returns to the game.
 */
public class TutorialFragment extends AnalyticsFragment {

    private static final String ARG_FIRST_RUN = "first_run";

    private boolean firstRun;
    private String[] pages;
    private int page = 0;
    private long startTime;

    /**
     * The flag goes into the arguments so that getParams can read it back when the fragment is
     * created again.
     */
    public static TutorialFragment get(boolean firstRun) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_FIRST_RUN, firstRun);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getParams(Bundle params) {
        super.getParams(params);
        // A missing key keeps the current value, false by default.
        firstRun = params.getBoolean(ARG_FIRST_RUN, firstRun);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pages = getResources().getStringArray(R.array.tutorial_pages);
        // Duration is counted from view creation; finish subtracts this start.
        startTime = System.currentTimeMillis();

        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With five pages, next advances up to index 4 and the following press finishes.
                if (page < pages.length - 1) {
                    page++;
                    showPage();
                } else {
                    // The only call reporting the tutorial as read to the end.
                    finish(true);
                }
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(false);
            }
        });
        showPage();
    }

    private void showPage() {
        findViewById(R.id.txtTutorial, TextView.class).setText(pages[page]);
        findViewById(R.id.txtPageCounter, TextView.class).setText(String.format(Locale.US, "%d/%d", page + 1, pages.length));
        // The label becomes play on the last page, where the next press finishes.
        findViewById(R.id.btnNext, Button.class).setText(page < pages.length - 1 ? R.string.btn_next : R.string.btn_play);
    }

    /**
     * Reports the page the tutorial was left on and whether it was read to the end, then moves on.
     */
    private void finish(boolean finished) {
        // Whole seconds go to the first tracker, so 4999 ms is sent as 4; the second receives
        // milliseconds.
        long duration = System.currentTimeMillis() - startTime;
        // page is the zero-based index of the page left on.
        GoogleAnalyticsHandler.trackTutorial(firstRun ? EventDefinitions.ActionTutorial.ftue : EventDefinitions.ActionTutorial.help,
                page, (int) (duration / 1000), finished);
        AnalyticsHelper.logEvent(AnalyticsHelper.EV_TUTORIAL, AnalyticsHelper.getTutorialParamsOnPageClosed(!firstRun, pages.length, duration));

        // The first run has set the cooldown skip, so the cooldown screen starts a tourney at once.
        if (firstRun)
            getNavManager().showCooldown();
        else
            getNavManager().hideModalFragment();
    }

    @Override
    public boolean onBackPressed() {
        // Back counts as leaving early, the same as the close button.
        finish(false);
        return true;
    }

    @Override
    public String getScreenName() {
        return "Tutorial";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tutorial;
    }
}
