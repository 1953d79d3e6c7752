/*
 * Persists a user's previous AI level and a short series of AI level estimates in that user's
 * SharedPreferences. The estimates are stored as a comma-separated string of AI_ESTIMATES slots,
 * where 0 marks an empty slot. onAiEstimate fills the first empty slot and writes the series back.
 * It then returns the average once every slot is filled, or the newest estimate until then. Saved
 * levels are clamped on write and read back as AiLevel.DEFAULT when absent.
 */
package com.solvavex.solitaire.game.ai;

import android.content.SharedPreferences;

import com.solvavex.solitaire.models.User;

import java.util.StringTokenizer;

public class AiLevelSequence {

    //to store previous aiLevel result estimates
    public static final String PREF_AI_ESTIMATE = "ai_estimates";

    //how many estimates are stored
    public static final int AI_ESTIMATES = 3;

    public static final String PREF_USER_LEVEL = "level_old";

    private User user;

    public AiLevelSequence(User user) {
        this.user = user;
    }

    private SharedPreferences getSharedPrefs() {
        return user.getSharedPrefs();
    }

    public void saveLevel(int level) {
        getSharedPrefs().edit().putInt(PREF_USER_LEVEL, AiLevel.checkLevel(level)).apply();
    }

    public int savedLevel() {
        return getSharedPrefs().getInt(PREF_USER_LEVEL, AiLevel.DEFAULT);
    }

    public boolean hasSavedLevel() {
        return getSharedPrefs().contains(PREF_USER_LEVEL);
    }

    /**
     * Expects at least AI_ESTIMATES values and writes them as, for example, 20,26,0, with a
     * trailing comma that StringTokenizer skips on reading.
     */
    public void saveEstimates(int[] estimates) {
        SharedPreferences prefs = getSharedPrefs();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < AI_ESTIMATES; i++) {
            sb.append(estimates[i]);
            sb.append(",");
        }

        prefs.edit().putString(PREF_AI_ESTIMATE, sb.toString()).apply();
    }

    /**
     * A missing preference yields an all-zero array, and a shorter string leaves the remaining
     * slots at 0. A non-numeric token throws NumberFormatException.
     */
    public int[] getEstimates() {
        String estimateStr = getSharedPrefs().getString(PREF_AI_ESTIMATE, "");
        int[] estimates = new int[AI_ESTIMATES];
        StringTokenizer tokenizer = new StringTokenizer(estimateStr, ",");
        for (int i = 0; i < AI_ESTIMATES; i++) {
            if (tokenizer.hasMoreTokens()) {
                estimates[i] = Integer.parseInt(tokenizer.nextToken());
            }
        }

        return estimates;
    }

    //process the result, save it, check if finished and return estimated level if so
    public int onAiEstimate(int estimate) {
        // With [20, 0, 0] stored, an estimate of 26 gives [20, 26, 0] and returns 26. A following
        // 30 fills the series and returns (20 + 26 + 30) / 3 = 25. Once the series is full,
        // further estimates find no empty slot and are not stored. An estimate of 0 cannot be told
        // apart from an empty slot.
        int[] pastEstimates = getEstimates();
        for (int i = 0; i < AI_ESTIMATES; i++) {
            if (pastEstimates[i] == 0) {
                pastEstimates[i] = estimate;
                break;
            }
        }

        saveEstimates(pastEstimates);

        if (isFinished(pastEstimates)) {
            return getAverageEstimate(pastEstimates);
        }

        return getLastEstimate(pastEstimates);

    }

    public int getLastEstimate() {
        return getLastEstimate(null);
    }

    private int getLastEstimate(int[] pastEstimates) {
        if (pastEstimates == null) pastEstimates = getEstimates();
        for (int i = pastEstimates.length - 1; i >= 0; i--) {
            if (pastEstimates[i] != 0) return pastEstimates[i];
        }
        return AiLevel.DEFAULT;
    }

    private int getMinEstimate() {
        return getMinEstimate(null);
    }

    private int getAverageEstimate() {
        return getAverageEstimate(null);
    }

    /**
     * Always divides by the full slot count, so a partial series [20, 26, 0] averages 46 / 3 = 15.
     * A zero total returns DEFAULT.
     */
    private int getAverageEstimate(int[] pastEstimates) {
        if (pastEstimates == null) pastEstimates = getEstimates();
        int total = 0;
        for (int estimate : pastEstimates) {
            total += estimate;
        }

        if (total == 0) return AiLevel.DEFAULT;
        return total / pastEstimates.length;
    }

    /**
     * 100 doubles as the not-found value, so a series holding only zeros and 100s yields DEFAULT.
     */
    private int getMinEstimate(int[] pastEstimates) {
        if (pastEstimates == null) pastEstimates = getEstimates();
        int min = 100;
        for (int estimate : pastEstimates) {
            if (estimate != 0 && estimate < min) min = estimate;
        }

        if (min == 100) min = AiLevel.DEFAULT;
        return min;
    }

    public boolean isFinished() {
        return isFinished(null);
    }

    private boolean isFinished(int[] pastEstimates) {
        if (pastEstimates == null) pastEstimates = getEstimates();
        for (int estimate : pastEstimates) {
            if (estimate == 0) return false;
        }

        return true;

    }

    /**
     * Index of the first empty slot, or the last index, 2, once the series is full.
     */
    public int getCurrentEstimateIndex() {
        int[] pastEstimates = getEstimates();
        for (int i = 0; i < pastEstimates.length; i++) {
            if (pastEstimates[i] == 0) return i;
        }
        return pastEstimates.length - 1;
    }
}
