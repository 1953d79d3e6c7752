/*
 * Declares the enum keys for experiment dimensions. Each StringKey and IntegerKey constant carries
 * a default that get() returns. StringDimension and IntegerDimension fall back to that default
 * when neither they nor the dimension registered for the key hold a value.
 */
package com.solvavex.build.custom.dimension;

/**
 * Dimension keys and their default values.
 */

public interface DimensionDef {

    public enum DimensionId {
        none, ai, ai_level, stats_segment, feature_id
    }

    public enum StringKey {

        statsSegment("default"),

        text_en(""),

        text_fr(""),

        text_de(""),

        text_es(""),

        text_it("");

        private String defaultValue;

        StringKey(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        public String get() {
            return this.defaultValue;
        }
    }

    public enum IntegerKey {

        startingLevelAlteration(0),

        useDefaultValue(0),

        selectionTestAlgorithm(0),  // selection algorithm

        /**
         * 3 * 60 gives a default of 180 seconds.
         */
        selectionIntervalSeconds(3 * 60),  // selection interval in seconds

        minPackValueDolphinCents(850),


        // animation

        animDurationMsPlayerWinTranslate(700),

        animDurationMsPlayerWinScale(400),
        ;

        private int defaultValue;

        IntegerKey(int defaultValue) {
            this.defaultValue = defaultValue;
        }

        public int get() {
            return this.defaultValue;
        }
    }
}
