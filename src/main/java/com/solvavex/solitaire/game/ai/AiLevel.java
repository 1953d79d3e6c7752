/*
 * Maps an AI difficulty level, kept between 1 and 100, to per-action delays in milliseconds, and
 * computes how the level shifts between rounds and after an estimate. Each timing getter looks the
 * level up in a per-action table of seconds, scales it by that action's multiplier and converts it
 * to milliseconds. Levels past a table's end reuse its last entry, shrunk by one percent per extra
 * level. The static helpers work on plain ints and pass every result through checkLevel, while
 * setLevel clamps the instance's own level.
 */
package com.solvavex.solitaire.game.ai;

import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.IntegerDimension;

import net.zenvevik.android.utils.Logger;

public class AiLevel {

    /**
     * Deltas returned by update: one level up after a win, two levels down after a loss.
     */
    private static final int LEVEL_CHANGE_WIN = 1;
    private static final int LEVEL_CHANGE_LOSE = -2;

    public static final int MIN_LEVEL = 1;
    public static final int MAX_LEVEL = 100;
    public static final int DEFAULT = 17;

    private static final int LEVEL_CHANGE_WIN_ESTIMATE = -10;
    private static final int LEVEL_CHANGE_LOSE_ESTIMATE = -6;

    public static final int MAX_LEVEL_ESTIMATE = 50;

    /**
     * Per-round offsets that firstRound, secondRound and thirdRound pick at index 0, 1 and 2. The
     * fixed variant is used when estimate is true, so its third round drops three levels instead
     * of climbing twelve.
     */
    private static final int[] LEVEL_MODIFIER = new int[]{-3, 2, 12};
    private static final int[] LEVEL_MODIFIER_FIXED = new int[]{-3, 2, -3};

    /**
     * Fraction of the gap that estimated closes when the four-king level is above the current one.
     */
    private static final float MODIFIER_ESTIMATE = 0.5f;
    /**
     * Per-action scale applied to the table seconds before conversion to milliseconds. At level 26
     * a pile move is 1.0 s * 1.0 = 1000 ms and a foundation move is 1.0 s * 0.5 = 500 ms.
     */
    private static final float FLIP_MULTIPLIER = 0.7f;
    private static final float PILE_MOVE_MULTIPLIER = 1.0f;
    private static final float FOUNDATION_MOVE_MULTIPLIER = 0.5f;
    private static final float CHECK_CARD_MULTIPLIER = 0.1f;

    //starting flip time in seconds at different levels
    private static final float flipTimings_50[] = {
            0,
            2.0f,
            2.0f,
            1.9f,
            1.9f, //5
            1.8f,
            1.8f,
            1.8f,
            1.7f,
            1.7f, //10
            1.7f,
            1.6f,
            1.6f,
            1.6f,
            1.5f, //15
            1.5f,
            1.5f,
            1.4f,
            1.4f,
            1.4f, //20
            1.3f,
            1.3f,
            1.3f,
            1.2f,
            1.1f, //25
            1.0f,
            0.9f,
            1.0f,
            0.9f,
            0.9f, //30
            0.8f,
            0.8f,
            0.8f,
            0.8f,
            0.7f, //35
            0.7f,
            0.7f,
            0.7f,
            0.6f,
            0.6f, //40
            0.6f,
            0.6f,
            0.6f,
            0.6f,
            0.5f, //45
            0.5f,
            0.4f,
            0.4f,
            0.4f,
            0.3f, //50
            0.3f
    };

    //starting pile move timing in seconds at different levels
    private static final float pileMoveTimings_50[] = {
            0,
            2.0f,
            2.0f,
            1.9f,
            1.9f, //5
            1.8f,
            1.8f,
            1.8f,
            1.7f,
            1.7f, //10
            1.7f,
            1.6f,
            1.6f,
            1.6f,
            1.5f, //15
            1.5f,
            1.5f,
            1.4f,
            1.4f,
            1.4f, //20
            1.3f,
            1.3f,
            1.2f,
            1.2f,
            1.1f, //25
            1.0f,
            1.0f,
            1.0f,
            0.9f,
            0.9f, //30
            0.8f,
            0.8f,
            0.7f,
            0.7f,
            0.7f, //35
            0.7f,
            0.6f,
            0.6f,
            0.6f,
            0.6f, //40
            0.6f,
            0.5f,
            0.5f,
            0.5f,
            0.5f, //45
            0.4f,
            0.4f,
            0.4f,
            0.3f,
            0.3f, //50
            0.3f
    };

    //starting foundation move timing in seconds at different levels
    private static final float foundationMoveTimings_50[] = {
            0,
            2.0f,
            2.0f,
            1.9f,
            1.9f, //5
            1.8f,
            1.8f,
            1.8f,
            1.7f,
            1.7f, //10
            1.7f,
            1.6f,
            1.6f,
            1.6f,
            1.5f, //15
            1.5f,
            1.5f,
            1.4f,
            1.4f,
            1.4f, //20
            1.3f,
            1.3f,
            1.2f,
            1.2f,
            1.1f, //25
            1.0f,
            1.0f,
            1.0f,
            0.9f,
            0.9f, //30
            0.8f,
            0.8f,
            0.8f,
            0.7f,
            0.7f, //35
            0.6f,
            0.6f,
            0.6f,
            0.6f,
            0.5f, //40
            0.5f,
            0.5f,
            0.4f,
            0.4f,
            0.4f, //45
            0.4f,
            0.4f,
            0.3f,
            0.3f,
            0.3f, //50
            0.3f
    };

    //starting checkCard timing in seconds at different levels
    private static final float checkCardTimings_50[] = {
            0,
            2.0f,
            2.0f,
            1.9f,
            1.9f, //5
            1.8f,
            1.8f,
            1.8f,
            1.7f,
            1.7f, //10
            1.7f,
            1.6f,
            1.6f,
            1.6f,
            1.5f, //15
            1.5f,
            1.5f,
            1.4f,
            1.4f,
            1.4f, //20
            1.4f,
            1.4f,
            1.4f,
            1.3f,
            1.2f, //25
            1.0f,
            0.9f,
            0.8f,
            0.8f,
            0.7f, //30
            0.6f,
            0.5f,
            0.5f,
            0.5f,
            0.4f, //35
            0.4f,
            0.4f,
            0.3f,
            0.3f,
            0.3f, //40
            0.2f,
            0.2f,
            0.2f,
            0.2f,
            0.2f, //45
            0.2f,
            0.2f,
            0.2f,
            0.2f,
            0.2f, //50
            0.2f
    };

    public static final IntegerDimension MODIFIER_FINAL_ESTIMATE = new IntegerDimension
            (DimensionDef.IntegerKey.startingLevelAlteration);

    public static final IntegerDimension FIXED_FINAL_ESTIMATE = new IntegerDimension
            (DimensionDef.IntegerKey.useDefaultValue);

    /**
     * Used directly as an index into the timing tables. The constructor stores it as given,
     * whereas setLevel clamps it.
     */
    private int level;

    public AiLevel(int mLevel) {
        this.level = mLevel;
    }

    /**
     * For level 17 the first round gives 14 either way, while the third round gives 29 normally
     * and 14 when estimate is true.
     */
    public static int firstRound(int currentLevel, boolean estimate) {
        return roundLevel(currentLevel, estimate ? LEVEL_MODIFIER_FIXED : LEVEL_MODIFIER, 0);
    }

    public static int secondRound(int currentLevel, boolean estimate) {
        return roundLevel(currentLevel, estimate ? LEVEL_MODIFIER_FIXED : LEVEL_MODIFIER, 1);
    }

    public static int thirdRound(int currentLevel, boolean estimate) {
        return roundLevel(currentLevel, estimate ? LEVEL_MODIFIER_FIXED : LEVEL_MODIFIER, 2);
    }

    private static int roundLevel(int currentLevel, int[] levelModifier, int index) {
        return checkLevel(currentLevel + levelModifier[index]);
    }

    /**
     * Clamps into MIN_LEVEL..MAX_LEVEL, so 0 becomes 1 and 130 becomes 100.
     */
    public static int checkLevel(int level) {
        return Math.max(
                Math.min(level, AiLevel.MAX_LEVEL),
                MIN_LEVEL
        );
    }

    /**
     * The int cast truncates toward zero, so a float product just under a whole number of
     * milliseconds drops to the lower value.
     */
    public int getFlipTime() {
        return (int) (getTiming(level, flipTimings_50) * FLIP_MULTIPLIER * 1000f);
    }

    public int getFoundationMoveTime() {
        return (int) (getTiming(level, foundationMoveTimings_50) * FOUNDATION_MOVE_MULTIPLIER * 1000f);
    }

    public int getPileMoveTime() {
        return (int) (getTiming(level, pileMoveTimings_50) * PILE_MOVE_MULTIPLIER * 1000f);
    }

    public int getCheckCardTime() {
        return (int) (getTiming(level, checkCardTimings_50) * CHECK_CARD_MULTIPLIER * 1000f);
    }

    /**
     * Each table holds 51 entries, so levels 1 to 50 read their own entry. For level 100 the
     * factor is 1 - (100 - 51) / 100 = 0.51, which turns the last pile entry of 0.3 s into about
     * 0.153 s.
     */
    private float getTiming(int level, float[] timings) {
        if (level < timings.length) return timings[level];

        //beyond the table, scale the last timing down by one percent per level
        float reduced = 1 - (float) (level - timings.length) / 100;
        return timings[timings.length - 1] * reduced;
    }

    /**
     * Returns this so the call can be chained into a timing getter.
     */
    public AiLevel setLevel(int newLevel) {
        this.level = checkLevel(newLevel);
        return this;
    }

    public int level() {
        return level;
    }

    /**
     * Moves halfway toward a higher four-king level, truncating the half, and otherwise jumps
     * straight to it. With current 17 and 30 this gives 17 + (int)(13 * 0.5) = 23; with current 17
     * and 10 it gives 10.
     */
    public static int estimated(int currentLevel, int fourKingAiLevel) {
        if (fourKingAiLevel > currentLevel) {
            return checkLevel(currentLevel + (int) (
                    Math.abs(fourKingAiLevel - currentLevel) * MODIFIER_ESTIMATE)
            );
        }

        return checkLevel(fourKingAiLevel);
    }

    /**
     * Debug dump of the raw table seconds for levels 1 to 100, without multipliers. It leaves this
     * instance at MAX_LEVEL afterwards.
     */
    public void listAllTables() {
        for (int i = MIN_LEVEL; i <= MAX_LEVEL; i++) {
            setLevel(i);
            Logger.d(i + " flipTime " + getTiming(level, flipTimings_50)
                    + " found " + getTiming(level, foundationMoveTimings_50)
                    + " pile " + getTiming(level, pileMoveTimings_50)
                    + " card " + getTiming(level, checkCardTimings_50));
        }
    }

    /**
     * Returns a level delta, not a level; the caller adds it, and nothing here clamps the sum.
     */
    public static int update(final boolean won) {
        return won ? LEVEL_CHANGE_WIN : LEVEL_CHANGE_LOSE;
    }

    /**
     * The same 100 ms at every level, unlike the table-driven times.
     */
    public int getBaseDelay() {
        return 100;
    }

}
