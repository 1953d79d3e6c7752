/*
 * Stand-in for the Google Sign-In and Play Games screens (sign-in, achievements); not part of the
 * SDK. It shows nothing and finishes at once: RESULT_OK (with an empty data intent) when a test
 * has signed a user in with GoogleSignIn.signInForTest, else RESULT_CANCELED.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StandInSignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            setResult(RESULT_OK, new Intent());
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
