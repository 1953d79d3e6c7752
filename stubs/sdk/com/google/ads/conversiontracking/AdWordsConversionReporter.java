// Stand-in for the AdWords conversion reporter (com.google.ads.conversiontracking): pings no
// server. It keeps each report in memory, readable by a test, and logs it with
// android.util.Log.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class AdWordsConversionReporter {

    /** One kept report. */
    public static final class Report {
        public final String conversionId;
        public final String label;
        public final String value;
        public final boolean repeatable;

        Report(String conversionId, String label, String value, boolean repeatable) {
            this.conversionId = conversionId;
            this.label = label;
            this.value = value;
            this.repeatable = repeatable;
        }
    }

    private static final List<Report> reports = new ArrayList<>();

    private AdWordsConversionReporter() {
    }

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
                                              boolean repeatable) {
        synchronized (AdWordsConversionReporter.class) {
            reports.add(new Report(conversionId, label, value, repeatable));
        }
        Log.i("AdWordsConv(stand-in)", "report " + conversionId + " " + label + " " + value + " repeatable=" + repeatable);
    }

    /** For tests: every report so far, oldest first. */
    public static synchronized List<Report> getReportsForTest() {
        return new ArrayList<>(reports);
    }
}
