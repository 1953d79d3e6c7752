/*
 * Runs the given Runnable once on an AsyncTask background thread, with no result and no completion
 * callback.
 */
package com.solvavex.async;

import android.os.AsyncTask;

public class SimpleTask extends AsyncTask<Void, Void, Void> {

    Runnable runnable;

    public SimpleTask(Runnable _runnable) {
        runnable = _runnable;
    }

    @Override
    protected Void doInBackground(Void... params) {

        if (null != runnable) {
            runnable.run();
        }
        return null;
    }
}
