/*
 * Selects by time of day: for each timestamp, the absolute distance in seconds from now is reduced
 * modulo one day and compared directly against deltaMilis, and the first match selects. For
 * example, a timestamp at 10:00 and a current time of 10:05 on any later day leave 300, which is
 * selected when deltaMilis exceeds 300. A null or empty array never selects.
 */
package com.solvavex.solitaire.targeting;

import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.IntegerDimension;

import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.Logger;

//selects when the current time of day lies within the interval after the time of day of one of the given timestamps
public class TimeSelector implements ISelection{

    public static final IntegerDimension SELECTION_INTERVAL = new IntegerDimension(DimensionDef.IntegerKey.selectionIntervalSeconds);

    long[] selectionTimeStampsSeconds;
    long deltaMilis;

    public TimeSelector(long[] selectionTimeStampsSeconds) {
        // Without an explicit interval, the value comes from the selectionIntervalSeconds
        // dimension.
        deltaMilis = SELECTION_INTERVAL.get();
        this.selectionTimeStampsSeconds = selectionTimeStampsSeconds;
    }

    public TimeSelector(long[] selectionTimeStampsSeconds, long deltaMilis) {
        SELECTION_INTERVAL.get();
        this.selectionTimeStampsSeconds = selectionTimeStampsSeconds;
        this.deltaMilis = deltaMilis;
    }

    @Override
    public boolean select() {
        long currentTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        if (selectionTimeStampsSeconds == null) {
            Logger.d("not selected: no time stamps provided ");
            return false;
        }

        for (long timestamp: selectionTimeStampsSeconds) {
            long dif = Math.abs(currentTime - timestamp);

            if (dif % TimeUnit.DAYS.toSeconds(1) < (deltaMilis)) {
                Logger.d("selected on "+timestamp);
                return true;
            }
            else {
                Logger.d("not selected: "+dif % TimeUnit.DAYS.toSeconds(1) + " seconds difference ");
            }

        }
        return false;
    }
}
