package com.solvavex.build;

/**
 * Server addresses. use {@link #get()} to get string representation; the system property
 * "urlconfig.NAME" replaces the default, so a run can point each address at another machine.
 */
public enum UrlConfig {

    GAME_API("http://api.example/"),
    UPLOAD_PREFS("http://api.example/prefs/upload"),
    CDN_CONFIG("https://cdn.example/control/"),
    SALES_CDN("https://cdn.example/sales/android/"),
    PLAY_STORE_PAGE("https://play.google.com/store/apps/details?id="),
    // host:port of the SNTP time source
    TIME_SERVER("time.example:123");

    private String def;

    UrlConfig(String def) {
        this.def = def;
    }

    public String get() {
        // Read on every call, so a property set later applies to the next call; e.g.
        // "urlconfig.GAME_API" replaces GAME_API.
        return System.getProperty("urlconfig." + name(), def);
    }
}
