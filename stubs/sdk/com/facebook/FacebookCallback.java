/*
 * Stand-in for the Facebook SDK (core): result callback of a login. The stand-in LoginManager
 * answers onCancel, or onSuccess when a test has set a current access token.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
