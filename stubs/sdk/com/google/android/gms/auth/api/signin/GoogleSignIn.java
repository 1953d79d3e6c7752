/*
 * Stand-in for Google Sign-In. The app starts signed out: getLastSignedInAccount is null until a
 * test calls signInForTest (signOutForTest, or the client's signOut, signs out again).
 * getSignedInAccountFromIntent answers the account for the result of StandInSignInActivity when it
 * answered RESULT_OK (data present) and a user is signed in, else fails with
 * ApiException(12501, sign-in cancelled).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    static final int SIGN_IN_REQUIRED = 4;
    static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount account;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // Reads nothing from data; the real one takes the account from its extras.
        if (data != null && account != null) {
            return Tasks.forResult(account);
        }
        return Tasks.forException(new ApiException(SIGN_IN_CANCELLED));
    }

    /**
     * Test hook: signs this account in.
     */
    public static void signInForTest(GoogleSignInAccount signedIn) {
        account = signedIn;
    }

    /**
     * Test hook: signs out.
     */
    public static void signOutForTest() {
        account = null;
    }
}
