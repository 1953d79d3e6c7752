/*
 * Keeps a list of per-day view counters keyed by a day number, each split into wifi and non-wifi
 * counts, which NaggingCDN saves as JSON. onView finds or appends the day's entry. When it appends
 * a new day, it reports the previous day's counts if that entry is the day right before. Sessions
 * are the number of day entries.
 */
package com.solvavex.solitaire.behaviour.update;

import android.text.TextUtils;

import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;

import java.util.ArrayList;
import java.util.List;

class Stats {
    /**
     * Null on a fresh object or when saved JSON lacks it. Readers treat null as empty, and onView
     * creates the list.
     */
    List<ViewStats> viewStatsList;

    /**
     * Returns today's count from the first entry whose day matches, or 0 when none does.
     */
    public int getViews(long days, boolean wifi) {

        if (viewStatsList == null) {
            return 0;
        }

        for (ViewStats viewStats : viewStatsList) {
            if (viewStats.days == days) {
                return wifi ? viewStats.viewsWifiToday : viewStats.viewsNoWifiToday;
            }
        }
        return 0;
    }

    /**
     * Sums the totals across all entries. For example, two wifi views on day 3 and one non-wifi
     * view on day 4 give getViews(true)=2, getViews(false)=1 and getSessions()=2.
     */
    public int getViews(boolean wifi) {
        if (viewStatsList == null) {
            return 0;
        }
        int total = 0;
        for (ViewStats viewStats : viewStatsList) {
            total += wifi ? viewStats.viewsWifiTotal : viewStats.viewsNoWifiTotal;
        }
        return total;
    }

    public void onView(int days, boolean wifi, String releaseVersion) {
        if (viewStatsList == null) {
            viewStatsList = new ArrayList<>();
        }

        boolean found = false;
        // The loop does not stop at the first match, so duplicate entries for the same day would
        // each be incremented.
        for (ViewStats viewStats : viewStatsList) {
            if (viewStats.days == days) {
                found = true;
                viewStats.onView(wifi);
            }
        }
        if (!found) {
            ViewStats viewStats = new ViewStats();
            viewStats.days = days;
            viewStats.onView(wifi);

            // Entries are appended in call order, so the last one is the most recently created
            // day. If the last is day 4 and a view arrives on day 5, day 4's counts are sent; if
            // it arrives on day 6, nothing is sent.
            if (viewStatsList.size() > 0 && !TextUtils.isEmpty(releaseVersion)) {
                // send yesterdays stats
                ViewStats previousView = viewStatsList.get(viewStatsList.size() - 1);

                if (previousView.days == days - 1) {
                    GoogleAnalyticsHandler.trackUpdateViewsWifi(releaseVersion, previousView.viewsWifiToday);
                    GoogleAnalyticsHandler.trackUpdateViewsNonWifi(releaseVersion, previousView.viewsNoWifiToday);
                }
            }

            viewStatsList.add(viewStats);
        }
    }

    public int getSessions() {
        return viewStatsList == null ? 0 : viewStatsList.size();
    }

    /**
     * onView increments today's and the total counter together.
     */
    class ViewStats {
        int days;
        int viewsWifiToday;
        int viewsNoWifiToday;

        int viewsWifiTotal;
        int viewsNoWifiTotal;

        public void onView(boolean wifi) {
            if (wifi) {
                viewsWifiToday++;
                viewsWifiTotal++;
            }
            else {
                viewsNoWifiToday++;
                viewsNoWifiTotal++;
            }

        }
    }
}
