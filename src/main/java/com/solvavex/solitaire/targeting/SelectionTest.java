/*
 * Makes a one-time targeting decision for the test number read from the selectionTestAlgorithm
 * dimension, where 0 disables it. The int stored under key select_test_<n> in the selectionTest
 * preferences file shows whether a choice was already made. The default 0 matches UNDEFINED, so a
 * missing key triggers a selection, and a saved YES or NO value blocks any later one. The choice
 * comes from the shared selectors on XPromoAdManager and is then stored and reported as an
 * analytics event, while any exception is only logged to crash reporting.
 */
package com.solvavex.solitaire.targeting;

import android.content.Context;

import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.solitaire.ads.XPromoAdManager;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.helpers.persistence.SharedPreferencesHelper;

import net.zenvevik.android.utils.Logger;

// Provides different targeting algorithms for selecting which user sees a certain test.
// Will only choose once per user for a given test.
public class SelectionTest {

    IntegerDimension SELECTION_ALGORITHM  = new IntegerDimension(DimensionDef.IntegerKey.selectionTestAlgorithm);
    SharedPreferencesHelper preferencesHelper;

    public SelectionTest(Context context) {
        preferencesHelper = new SharedPreferencesHelper(context) {
            @Override
            public String getFile() {
                return "selectionTest";
            }
        };
    }

    private String getTestName() {
        return "select_test_" + SELECTION_ALGORITHM.get();
    }

    public void testSelection() {
        try {
            if (SELECTION_ALGORITHM.get()==0) {
                Logger.d("no selection test");
                return;
            }

            //don't have selection saved yet: perform selection and save results
            if (preferencesHelper.getSharedPrefs().getInt(getTestName(), 0) == Selection.UNDEFINED.getValue()) {
                String str = "undefined";
                boolean selected = false;
                // The test number modulo NUM_SELECTION_TYPES picks the selector: test 3 gives 1,
                // the timestamp selector, and test 4 gives 0, the random selector.
                switch (SELECTION_ALGORITHM.get() % Selection.NUM_SELECTION_TYPES) {
                    case 0:
                        str = "random";
                        selected = XPromoAdManager.RANDOM_SELECTOR.select();
                        break;
                    case 1:
                        str = "timestamp";
                        selected = XPromoAdManager.TIME_SELECTOR.select();
                        break;
                }

                // Storing 1 or 2 rather than 0 is what marks the test as decided; the event value
                // is 1 for selected and 0 otherwise.
                preferencesHelper.getSharedPrefs().edit().putInt(getTestName(), (selected ? Selection.YES.getValue() : Selection.NO.getValue())).apply();
                GoogleAnalyticsHandler.track(EventDefinitions.Category.test, getTestName(), str, selected ? 1 : 0);
                Logger.d("algo = " + SELECTION_ALGORITHM.get() + " label " + str + " selected " + selected);
            } else {
                Logger.d("selection already performed for test " + SELECTION_ALGORITHM.get());
            }

        }
        catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
    }

    enum Selection {
        UNDEFINED(0),
        NO(1),
        YES(2);

        private int mValue;

        Selection(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public static int NUM_SELECTION_TYPES = 2;
    }

}
