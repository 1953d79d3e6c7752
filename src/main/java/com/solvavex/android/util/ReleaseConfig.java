/*
 * Fixes the app store and build target at class load from string constants and answers queries
 * about them. getPlatform turns the store into a platform label and returns android for any store
 * other than the two it checks.
 */
package com.solvavex.android.util;

public class ReleaseConfig {

    public enum Target {
        s1,
        s3
    }

    public enum AppStore {
        GooglePlay,
        Amazon
    }

    /**
     * valueOf throws during class initialization if the string matches no constant. Matching is
     * case-sensitive, so googleplay would fail.
     */
    private static final AppStore APP_STORE = AppStore.valueOf( "GooglePlay" );
    private static final Target buildTarget = Target.valueOf( "s3" );

    public static String getAppStore() {
        return APP_STORE.toString();
    }

    public static boolean isAmazon() {
        return APP_STORE == ReleaseConfig.AppStore.Amazon;
    }

    public static boolean isPlay() {
        return APP_STORE == ReleaseConfig.AppStore.GooglePlay;
    }

    public static boolean isS3() {
        return buildTarget == Target.s3;
    }

    public static boolean isS1() {
        return buildTarget == Target.s1;
    }

    public static Target getTarget() {
        return buildTarget;
    }

    public static String getPlatform() {
        if ( isAmazon() ) {
            return "amazon";
        } else if ( isPlay() ) {
            return "googlePlay";
        } else {
            return "android";
        }
    }

}
