/*
 * Stand-in for the Facebook SDK (core): the access token. There is no Facebook sign-in here, so
 * the current token is null (signed out) until a test sets one with setCurrentAccessToken.
 */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final Set<String> permissions;

    /**
     * Stand-in constructor for tests. The user id is not read by the app and is not kept.
     */
    public AccessToken(String token, String userId, Collection<String> permissions) {
        this.token = token;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Test hook (the SDK's own setter): signs a user in, or out with null.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        // Only stores it; the SDK also caches the token and notifies trackers.
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    /**
     * A stand-in token never expires.
     */
    public boolean isExpired() {
        return false;
    }
}
