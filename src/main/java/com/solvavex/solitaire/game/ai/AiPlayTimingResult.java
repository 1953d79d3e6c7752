/*
 * Extends the action tally with a copy of the count table at each foundation move, then estimates
 * which AI level best matches a measured time. The search sets the shared AiLevel to every level
 * from 1 to 100 in turn. For each level it reprices either the full tally or one snapshot and
 * keeps the level with the smallest absolute difference. The level is therefore left at MAX_LEVEL
 * afterwards.
 */
package com.solvavex.solitaire.game.ai;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AiPlayTimingResult extends AiPlayTiming{

    List<int[]> foundationTables = new ArrayList<>();


    public AiPlayTimingResult(int level) {
        super(level);
    }

    @Override
    protected AiPlayTiming addFoundationTime(float time) {
        // Copies the table because the live one keeps changing; without the copy every snapshot
        // would show the final counts.
        foundationTables.add(Arrays.copyOf(getTimeTable(), getTimeTable().length));
        return super.addFoundationTime(time);
    }

    protected AiPlayTimingResult setAiLevel(int level) {
        getAiLevel().setLevel(level);
        return this;
    }

    protected List<int[]> getFoundationTables(){
        return foundationTables;
    }

    /**
     * An index from 1 to 51 compares referenceTiming against the snapshot taken after that many
     * foundation moves. 52 compares fourKingTiming against the whole tally, and values below 1 or
     * above 52 return DEFAULT. Timings are compared against the milliseconds that getTotalTime
     * produces.
     */
    public int getEstimatedAiLevel(float fourKingTiming, int singleTimingIndex, float referenceTiming) {
        // 52 = full deck moved to the foundations
        if (singleTimingIndex < 52){
            return findClosestFoundationTiming(referenceTiming, singleTimingIndex);
        } else if (singleTimingIndex == 52) {
            return findClosest4KLevel(fourKingTiming);
        }

        return AiLevel.DEFAULT;
    }

    private int findClosest4KLevel(float fourKingTiming) {
        int resultLevel = AiLevel.MIN_LEVEL;
        float lowestDiff = Float.MAX_VALUE;
        for (int level = AiLevel.MIN_LEVEL; level <= AiLevel.MAX_LEVEL; level++) {
            float diff = Math.abs(setAiLevel(level).getTotalTime() - fourKingTiming);
            // The strict comparison keeps the lowest level when two levels tie.
            if (diff < lowestDiff) {
                lowestDiff = diff;
                resultLevel = level;
            }

        }
        return resultLevel;
    }

    private int findClosestFoundationTiming(float foundationTiming, int singleTimingIndex) {
        singleTimingIndex--;

        if (singleTimingIndex < 0 || singleTimingIndex >= getFoundationTables().size()) {
            return AiLevel.DEFAULT;
        }

        int resultLevel = AiLevel.MIN_LEVEL;
        float lowestDiff = Float.MAX_VALUE;
        for (int level = AiLevel.MIN_LEVEL; level <= AiLevel.MAX_LEVEL; level++) {
            float diff = Math.abs(setAiLevel(level).getTotalTime(getFoundationTables().get(singleTimingIndex))
                    - foundationTiming);
            if (diff < lowestDiff) {
                lowestDiff = diff;
                resultLevel = level;
            }

        }
        return resultLevel;
    }
}
