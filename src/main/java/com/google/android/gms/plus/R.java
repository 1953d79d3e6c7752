package com.google.android.gms.plus;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int ic_plusone_medium_off_client = 0x7f08022f;
        public static final int ic_plusone_small_off_client = 0x7f080230;
        public static final int ic_plusone_standard_off_client = 0x7f080231;
        public static final int ic_plusone_tall_off_client = 0x7f080232;

        private drawable() {}
    }
}
