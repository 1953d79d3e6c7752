/*
 * Stand-in for Google Sign-In: a signed-in account. The app reads nothing from it; only a test
 * makes one, to sign in with GoogleSignIn.signInForTest.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
