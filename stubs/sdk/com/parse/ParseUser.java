/*
 * Stand-in for the Parse SDK: the user. With automatic users enabled (after Parse.initialize)
 * the current user is an anonymous user, kept for the process; its username is null until its
 * first save, which gives it a random one (stand-in value).
 */
package com.parse;

public class ParseUser extends ParseObject {

    static final String CLASS_NAME = "_User";

    private static boolean automaticUser;
    private static ParseUser currentUser;

    public ParseUser() {
        super(CLASS_NAME);
    }

    public static void enableAutomaticUser() {
        automaticUser = true;
    }

    public static ParseUser getCurrentUser() {
        if (!Parse.initialized) {
            return null;
        }
        if (currentUser == null && automaticUser) {
            currentUser = new ParseUser();
        }
        return currentUser;
    }

    public String getUsername() {
        return getString("username");
    }

    @Override
    void onFirstSave() {
        if (getUsername() == null) {
            put("username", randomString(25));
        }
    }
}
