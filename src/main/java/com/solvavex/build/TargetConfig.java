package com.solvavex.build;

/**
 * Per-target constants. use {@link #get()} to get string representation
 */
public enum TargetConfig {

    UPDATE_JSON("update.json"),
    XPROMO("com.solvavex.xpromo.example"),
    IAB_LICENSE("YOUR_IAB_LICENSE_KEY"),
    RY_ANALYTICS("solitaire tourney"),
    FLURRY("YOUR_FLURRY_API_KEY");

    private String value;

    TargetConfig(String value) {
        this.value = value;
    }

    /**
     * Fixed at build time; unlike UrlConfig, no system property can replace it.
     */
    public String get() {
        return value;
    }
}
