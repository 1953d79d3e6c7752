package com.solvavex.solitaire.modules;

/**
 * Part of the app whose life cycle {@link ModuleManager} drives
 */
public interface IModule {
    void onCreate();

    void onResume();

    void onPause();

    void onDestroy();

    /**
     * A global module outlives the screen that created it unless it is forced to stop.
     */
    default boolean isGlobal() {
        // Default: not global, so the module stops with its screen.
        return false;
    }
}
