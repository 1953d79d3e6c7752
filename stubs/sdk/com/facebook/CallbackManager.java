/*
 * Stand-in for the Facebook SDK (core): the callback manager. No Facebook activity is ever
 * started, so it handles no activity result (answers false).
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
