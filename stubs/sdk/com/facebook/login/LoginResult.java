/*
 * Stand-in for the Facebook SDK (login): the result of a successful login, given by the stand-in
 * LoginManager only when a test has set a current access token.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
