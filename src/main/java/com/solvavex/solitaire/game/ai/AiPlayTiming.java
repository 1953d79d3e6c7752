/*
 * Tallies how many of each timed AI action a simulated game performed and converts those tallies
 * into elapsed milliseconds. It uses the per-action durations of its AiLevel. Each addTime call
 * bumps one counter, and a foundation move also records the running total at that moment.
 * getTotalTime multiplies every count by the current duration for its action, so changing the
 * level reprices the same counts.
 */
package com.solvavex.solitaire.game.ai;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AiPlayTiming {

    public enum TimedAction {
        FLIP, PILE, FOUNDATION, CARDCHECK, BASE
    }

    private AiLevel aiLevel;

    /**
     * Counts indexed by TimedAction ordinal, so reordering the enum changes which slot each action
     * uses.
     */
    private int[] timeTable = new int[TimedAction.values().length];

    private List<Float> foundationTimings = new ArrayList<>();

    public AiLevel getAiLevel() {
        return aiLevel;
    }

    public int[] getTimeTable() {
        return timeTable;
    }

    protected AiPlayTiming setTimeTable(int[] timeTable) {
        this.timeTable = timeTable;
        return this;
    }

    public AiPlayTiming(int level) {
        reset();
        aiLevel = new AiLevel(level);
    }

    /**
     * Zeroes only the counts; recorded foundation timings are kept.
     */
    public void reset() {
        for (int i = 0; i < timeTable.length; i++) {
            timeTable[i] = 0;
        }
    }

    /**
     * Returns the duration in milliseconds of one action of that kind, not its count. The
     * foundation total is taken after the increment, so it includes this move.
     */
    public int addTime(AiPlayTiming.TimedAction action) {
        timeTable[action.ordinal()]++;
        if (action == AiPlayTiming.TimedAction.FOUNDATION) {
            addFoundationTime(getTotalTime());
        }

        return getTime(action);
    }

    protected AiPlayTiming addFoundationTime(float time) {
        foundationTimings.add(time);
        return this;
    }

    protected List<Float> getFoundationTimings() {
        return foundationTimings;
    }

    public float getTotalTime() {
        return getTotalTime(timeTable);
    }

    /**
     * Takes counts from the given array but durations from the current level. At level 26, two
     * pile moves and one foundation move total 2 * 1000 + 500 = 2500 ms.
     */
    protected float getTotalTime(int[] timeTable) {
        return timeTable[TimedAction.FLIP.ordinal()] * getTime(TimedAction.FLIP)
                + timeTable[TimedAction.PILE.ordinal()] * getTime(TimedAction.PILE)
                + timeTable[TimedAction.FOUNDATION.ordinal()] * getTime(TimedAction.FOUNDATION)
                + timeTable[TimedAction.CARDCHECK.ordinal()] * getTime(TimedAction.CARDCHECK)
                + timeTable[TimedAction.BASE.ordinal()] * getTime(TimedAction.BASE);
    }

    public int getTime(TimedAction action) {
        switch (action) {
            case FLIP:
                return aiLevel.getFlipTime();
            case PILE:
                return aiLevel.getPileMoveTime();
            case FOUNDATION:
                return aiLevel.getFoundationMoveTime();
            case CARDCHECK:
                return aiLevel.getCheckCardTime();
            case BASE:
                return aiLevel.getBaseDelay();
            default:
                return 0;
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "flip: %d ",
                timeTable[TimedAction.FLIP.ordinal()])
                + String.format(Locale.US, " pile: %d ",
                timeTable[TimedAction.PILE.ordinal()])
                + String.format(Locale.US, " found: %d ",
                timeTable[TimedAction.FOUNDATION.ordinal()])
                + String.format(Locale.US, " card: %d ",
                timeTable[TimedAction.CARDCHECK.ordinal()])
                + String.format(Locale.US, " base: %d ",
                timeTable[TimedAction.BASE.ordinal()])
                + String.format(Locale.US, " time: %.2f ",
                getTotalTime() / 1000);
    }

}
