/*
 * Stand-in for Google Sign-In: sign-in options; only the games default exists and the stand-in
 * client ignores it.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }
}
