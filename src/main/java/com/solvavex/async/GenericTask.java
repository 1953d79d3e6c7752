/*
 * Runs the first request's execute off the main thread and passes its result, or null, to the
 * callback on the main thread.
 */
package com.solvavex.async;

import android.os.AsyncTask;

/**
 * Generic implementation of ASyncTask
 * 
 * @param <R> result type of the request
 */
public class GenericTask<R> extends AsyncTask<AsyncRequest<R>, Void, R> {

	AsyncCallback<R> asyncCallback;

	public GenericTask(AsyncCallback<R> callback) {
		asyncCallback = callback;
	}

	@Override
	protected R doInBackground(AsyncRequest<R>... params) {
		// With no request, or a null one, the callback still receives null.
		if (params.length == 0)
			return null;

		R result = null;
		// execute params
		AsyncRequest<R> request = params[0];
		if (request != null)
			result = request.execute();

		return result;
	}

	@Override
	protected void onPostExecute(R result) {
		if (asyncCallback != null)
			asyncCallback.onFinish(result);
	}

}
