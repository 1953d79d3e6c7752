/*
 * Stand-in for Google Sign-In: the sign-in client. The sign-in intent opens StandInSignInActivity,
 * which shows nothing and answers at once; silentSignIn succeeds only with an account a test
 * signed in, else fails with ApiException(4, sign-in required); signOut clears the account.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, StandInSignInActivity.class);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.account != null) {
            return Tasks.forResult(GoogleSignIn.account);
        }
        return Tasks.forException(new ApiException(GoogleSignIn.SIGN_IN_REQUIRED));
    }

    public Task<Void> signOut() {
        GoogleSignIn.account = null;
        return Tasks.forResult(null);
    }
}
