package net.zenvevik.android.net.webrequest;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import net.zenvevik.android.net.webrequest.WebRequest.Response.Status;
import net.zenvevik.android.utils.DevelopmentUtils;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.utils.ManifestUtils;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * WebRequest is a class that lets you connect to any web server via http/https.
 * <p/>
 * Examples:
 * <p/>
 * You can make asynchronous call which will give you the response back asynchronously using {@link net.zenvevik.android.net.webrequest.WebRequest.WebRequestListener}
 * <code>
 * WebRequest request = new WebRequest(context, "http://example.com/");
 * request.makeRequestAsync(new WebRequest.WebRequestListener() {
 *
 * @Override public void onRequestSuccessful(Response response) {
 * // response has been received
 * }
 * @Override public void onError(Response.Status status, Response response) {
 * // an error has occurred
 * }
 * });
 * </code>
 * <p/>
 * Or synchronously
 * <code>
 * // important: must be called from a worker thread
 * WebRequest request = new WebRequest(context, "http://example.com/");
 * Response response = request.makeRequest();
 * if (response.getStatus() == Response.Status.OK) {
 * // yay
 * }
 * </code>
 * <p/>
 * You can set arbitrary options to request (parameters, headers, data, ...) using setters.
 */
public class WebRequest {
	public final static String UTF8 = "UTF-8";
	/**
	 * Durations in milliseconds; CACHE_ONE_DAY = 86,400,000, which still fits in an int.
	 */
	public final static int CACHE_ONE_MINUTE = 60 * 1000;
	public final static int CACHE_ONE_HOUR = 60 * CACHE_ONE_MINUTE;
	public final static int CACHE_ONE_DAY = 24 * CACHE_ONE_HOUR;

	private static final String[] requiredPermissions = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};

	private Method method;
	private String postData;
	private HashMap<String, Object> params;
	private HashMap<String, Object> cookies;
	private HashMap<String, Object> headers;
	private Context context;
	private String requestUrl;
	private String userAgent;
	private WebRequestListener webRequestListener;
	/**
	 * Counts down during async sends and is shared with the handler, so one instance should run
	 * only one async request at a time.
	 */
	private int maxRetries = 0;
	/**
	 * Stays 0 outside debug mode, since setArtificialDelay ignores the value otherwise.
	 */
	private int artificialDelay = 0;
	private int connectionTimeout = 10000;
	private int readTimeout = 10000;

	private SSLSocketFactory sslSocketFactory;

	/**
	 * Constructor
	 *
	 * @param context    context
	 * @param requestUrl url to connect to
	 * @param params     HashMap of params to append to query
	 * @param method     one of Method.GET / Method.POST / Method.PUT / Method.DELETE
	 */
	public WebRequest(Context context, String requestUrl, HashMap<String, Object> params, Method method) {
		// The permission check runs only with a non-null context; a null context skips it.
		if (context != null && !ManifestUtils.hasPermissions(context, requiredPermissions))
			throw new IllegalStateException("Application must define INTERNET and ACCESS_NETWORK_STATE permissions");

		this.context = context;
		this.requestUrl = requestUrl;
		this.params = params;
		this.method = method;

	}

	/**
	 * Constructor
	 *
	 * @param context context
	 */
	public WebRequest(Context context) {
		this(context, null, null, Method.GET);
	}

	/**
	 * Constructor
	 *
	 * @param context    context
	 * @param requestUrl url to connect to
	 */
	public WebRequest(Context context, String requestUrl) {
		this(context, requestUrl, null, Method.GET);
	}

	/**
	 * Constructor
	 *
	 * @param context    context
	 * @param requestUrl url to connect to
	 * @param method     one of Method.GET / Method.POST / Method.PUT / Method.DELETE
	 */
	public WebRequest(Context context, String requestUrl, Method method) {
		this(context, requestUrl, null, method);
	}

	/**
	 * Sets a listener that will be notified about the result.
	 *
	 * @param webRequestListener listener
	 * @return self
	 */
	public WebRequest setWebRequestListener(WebRequestListener webRequestListener) {
		this.webRequestListener = webRequestListener;
		return this;
	}

	/**
	 * Artificially delays the connection
	 *
	 * @param artificialDelay delay in ms
	 * @return self
	 */
	public WebRequest setArtificialDelay(int artificialDelay) {
		// The delay is only kept in debug builds, so release requests are never slowed.
		if (DevelopmentUtils.isInDebugMode())
			this.artificialDelay = artificialDelay;
		return this;
	}

	/**
	 * Sets the maximum time in milliseconds to wait while connecting. connectTimeout'd connection attempt will throw java.net.SocketTimeoutException. A timeout of zero is interpreted as an infinite timeout.
	 *
	 * @param connectTimeout connection connectTimeout
	 * @return self
	 */
	public WebRequest setConnectionTimeout(int connectTimeout) {
		this.connectionTimeout = connectTimeout;
		return this;
	}

	/**
	 * Sets the read timeout. This time is specified in milliseconds. readTimeout'd read operation will throw java.net.SocketTimeoutException. A timeout of zero is interpreted as an infinite timeout.
	 *
	 * @param readTimeout connection connectTimeout
	 * @return self
	 */
	public WebRequest setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
		return this;
	}

	/**
	 * Sets how many times should the web request be retried in case of an error
	 *
	 * @param maxRetries max number of retries
	 * @return self
	 */
	public WebRequest setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
		return this;
	}

	/**
	 * Sets the web request URL
	 *
	 * @param requestUrl request URL
	 * @return self
	 */
	public WebRequest setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
		return this;
	}


	/**
	 * Sets request method
	 *
	 * @param method method (GET, POST, ...)
	 * @return self
	 */
	public WebRequest setMethod(Method method) {
		this.method = method;
		return this;
	}

	/**
	 * Sets User-Agent, default user agent will be system's default user agent
	 *
	 * @param userAgent user agent
	 * @return self
	 */
	public WebRequest setUserAgent(String userAgent) {
		this.userAgent = userAgent;
		return this;
	}

	/**
	 * Sets HashMap of data to send via POST/PUT/... request.
	 * <p/>
	 * For more info see {@link #setPostData(String)}.
	 *
	 * @param params data
	 * @return self
	 */
	public WebRequest setParams(HashMap<String, Object> params) {
		this.params = params;
		return this;
	}

	/**
	 * Adds a parameter to params
	 *
	 * @param key   key
	 * @param value value
	 * @return self
	 */
	public WebRequest addParam(String key, Object value) {
		// Made lazily so callers may add params without calling setParams first.
		if (params == null) params = new HashMap<>();
		params.put(key, value);
		return this;
	}

	/**
	 * Sets cookies to be sent to the server
	 *
	 * @param cookies cookies
	 * @return self
	 */
	public WebRequest setCookies(HashMap<String, Object> cookies) {
		this.cookies = cookies;
		return this;
	}

	/**
	 * Adds a cookie to cookies
	 *
	 * @param key   key
	 * @param value value
	 * @return self
	 */
	public WebRequest addCookie(String key, Object value) {
		if (cookies == null) cookies = new HashMap<>();
		cookies.put(key, value);
		return this;
	}

	/**
	 * Sets headers to be sent to the server
	 *
	 * @param headers headers
	 * @return self
	 */
	public WebRequest setHeaders(HashMap<String, Object> headers) {
		this.headers = headers;
		return this;
	}

	/**
	 * Adds a header to headers
	 *
	 * @param key   key
	 * @param value value
	 * @return self
	 */
	public WebRequest addHeader(String key, Object value) {
		if (headers == null) headers = new HashMap<>();
		headers.put(key, value);
		return this;
	}

	/**
	 * Sets POST/PUT/... data to send. If {@link #setMethod(Method)} is set to method other than POST or PUT method, this method will be ignored.
	 * <p/>
	 * If both postData and params are set, params will be ignored.
	 *
	 * @param data post data
	 * @return self
	 */
	public WebRequest setPostData(String data) {
		this.postData = data;
		return this;
	}

	/**
	 * Sets the SSLSocketFactory to be used when this HttpsURLConnection makes connections
	 *
	 * @param sslSocketFactory SSLSocketFactory to be used
	 * @return self
	 */
	public WebRequest setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
		this.sslSocketFactory = sslSocketFactory;
		return this;
	}


	/**
	 * Makes an asynchronous request. Connection will be made on a background worker thread.
	 *
	 * @param webRequestListener listener
	 */
	public void makeRequestAsync(WebRequestListener webRequestListener) {
		setWebRequestListener(webRequestListener);
		makeRequestAsync();
	}

	/**
	 * Makes an asynchronous request. Connection will be made on a background worker thread.
	 *
	 * @see net.zenvevik.android.net.webrequest.WebRequest#setWebRequestListener(WebRequest.WebRequestListener)
	 */
	public void makeRequestAsync() {
		// The handler binds to the looper of the calling thread, so makeRequestAsync must be
		// called from a thread that has a looper for callbacks to be delivered.
		final Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				Response response = (Response) message.obj;
				if (webRequestListener != null) {
					// Retries are finished by the time a message is sent, so maxRetries is at most
					// 0 here and the retry branch does not return false.
					if (response.status == Response.Status.OK)
						webRequestListener.onRequestSuccessful(response);
					else if (maxRetries > 0)
						return false;
					else
						webRequestListener.onError(response.status, response);
				}

				return true;
			}

		});

		Thread thread = new Thread(new Runnable() {
			public void run() {

				boolean gotRequest = false;

				// maxRetries = 2 gives up to three attempts in total; the default 0 gives one
				// attempt.
				while (!gotRequest) {
					Logger.d("WebRequest tries left:", maxRetries);
					Message message = handler.obtainMessage();

					message.obj = makeRequest();

                    /* Return successful request */
					if (((Response) message.obj).status == Response.Status.OK)
						maxRetries = 0;

                    /* Return after last Retry */
					if (maxRetries <= 0) {
						// Only the final result is posted; failed earlier attempts are discarded
						// without telling the listener.
						handler.sendMessage(message);
						gotRequest = true;
					} else
						maxRetries--;
				}
			}
		});

		thread.start();


	}


	/**
	 * Makes a synchronous request. Must be called from a background thread (otherwise network error will be triggered)
	 *
	 * @return Response object containing status and data
	 */
	public Response makeRequest() {
		String finalUrl = getFinalRequestUrl();
		Logger.i(finalUrl);

		// instantiate response object
		Response response = new Response();

		// create url and check if it's valid
		URL url;
		try {
			url = new URL(finalUrl);
		} catch (MalformedURLException e) {
			Logger.e(e);
			return response.setStatus(Status.INVALID_URL, e.getMessage());
		}

		// InterruptedException is swallowed, so an interrupt only shortens the delay and leaves
		// the interrupt flag cleared.
		if (artificialDelay != 0)
			try {
				Thread.sleep(artificialDelay);
			} catch (InterruptedException e) {
			}

		HttpURLConnection urlConnection = null;

		try {

			urlConnection = (HttpURLConnection) url.openConnection();
			// The custom factory applies only to https URLs; plain http ignores it.
			if (urlConnection instanceof HttpsURLConnection && sslSocketFactory != null)
				((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslSocketFactory);

			// Properties must be set before the connection is opened by writing or reading below.
			setRequestProperties(urlConnection);

			urlConnection.setReadTimeout(readTimeout);
			urlConnection.setConnectTimeout(connectionTimeout);
			urlConnection.setRequestMethod(method.toString());
			urlConnection.setDoInput(true);

            /* Write post data */
			if (method == Method.POST || method == Method.PUT)
				writePostData(urlConnection);

            /* Get the response code and see if it is a 2xx code */
			response.responseCode = urlConnection.getResponseCode();
            /* Set response status */
			if (response.isResponseCodeSuccessful()) {
				response.status = Status.OK;
				response.content = readStream(urlConnection.getInputStream());

			} else {
				response.status = Status.HTTP_ERROR;
				// getErrorStream may be null, in which case content stays null.
				response.content = readStream(urlConnection.getErrorStream());
			}

		} catch (SocketTimeoutException e) {
			Logger.e(e);
			return response.setStatus(Status.TIMEOUT, e.getMessage());
		} catch (IOException e) {
			Logger.e(e);
			return response.setStatus(Status.CONNECTION_ERROR, e.getMessage());
		} finally {
			// Runs on every path, including the early returns from the catch blocks.
			if (urlConnection != null) urlConnection.disconnect();
		}

		return response;
	}

	/**
	 * Buils postdata if it isn't specified with {@link #setPostData(String)}
	 *
	 * @return post data
	 */
	private String getPostData() {
		// Raw post data wins; params are used only when no raw data was set.
		if (postData != null)
			return postData;
		else
			return buildQuery(params);
	}

	/**
	 * Gets request URL with parameters appended if method is GET or DELETE
	 *
	 * @return request URL
	 */
	private String getFinalRequestUrl() {
		String finalUrl = requestUrl;

		// Params are appended with "&" if the URL already has a query string, otherwise with "?".
		if ((method == Method.GET || method == Method.DELETE) && params != null && params.size() > 0)
			finalUrl += (finalUrl.contains("?") ? "&" : "?") + buildQuery(params);

		return finalUrl;
	}

	/**
	 * Sets request properties
	 *
	 * @param urlConnection connection
	 */
	private void setRequestProperties(URLConnection urlConnection) {

		/* Set user agent */
		if (userAgent != null)
			urlConnection.setRequestProperty("User-Agent", userAgent);

		/* Set cookies */
		if (cookies != null)
			urlConnection.setRequestProperty("Cookie", buildCookieString(cookies));

		/* Set headers */
		if (headers != null)
			for (String key : headers.keySet())
				urlConnection.setRequestProperty(key, String.valueOf(headers.get(key)));
	}

	/**
	 * Writes data to connection's output stream
	 *
	 * @param urlConnection connection
	 * @throws IOException if one occurs during writing
	 */
	private void writePostData(URLConnection urlConnection) throws IOException {
		// Must be enabled before getOutputStream, or the connection refuses to give a body stream.
		urlConnection.setDoOutput(true);
		OutputStream os = urlConnection.getOutputStream();

		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
		writer.write(getPostData());
		// Closing flushes the buffered text; without it the body could be sent incomplete.
		writer.close();
	}

	/**
	 * Returns a query string built from HashMap
	 *
	 * @param params HashMap to convert to query String
	 * @return query string
	 */
	private String buildQuery(HashMap<String, Object> params) {
		// Null params give an empty string, so a POST with no data sends an empty body.
		if (params == null) return "";
		boolean first = true;
		StringBuilder sb = new StringBuilder();
		for (Object pO : params.keySet()) {
			if (first)
				first = false;
			else
				sb.append("&");

			String p = String.valueOf(pO);

			try {
				sb.append(URLEncoder.encode(p, UTF8));
				sb.append("=");
				// A null value is encoded as the text "null". Lookup uses the string form of the
				// key, which matches because keys are Strings.
				sb.append(URLEncoder.encode(String.valueOf(params.get(p)), UTF8));
			} catch (UnsupportedEncodingException e) {
				// On failure only the "&" for this entry has been written; UTF-8 is always
				// supported, so this should not happen.
				Logger.e(e);
			}
		}

		return sb.toString();
	}

	/**
	 * Builds a cookie string from cookie HashMap
	 *
	 * @param cookies HashMap of cookies
	 * @return a cooke string
	 */
	private String buildCookieString(HashMap<String, Object> cookies) {
		if (cookies == null) return "";
		StringBuilder sb = new StringBuilder();

		for (Object cookO : cookies.keySet()) {
			String cook = String.valueOf(cookO);
			try {
				sb.append(URLEncoder.encode(cook, UTF8));
				sb.append("=");
				sb.append(URLEncoder.encode(String.valueOf(cookies.get(cook)), UTF8));
				// Each pair ends with "; ", so the string keeps a trailing separator, e.g. "a=1;
				// b=2; ".
				sb.append("; ");
			} catch (UnsupportedEncodingException e) {
				Logger.e(e);
			}
		}

		return sb.toString();
	}

	/**
	 * Reads InputStream into a single string, joining its lines without line breaks
	 *
	 * @param in input stream to read
	 * @return content read, or null if the stream is null
	 * @throws IOException if reading fails
	 */
	private String readStream(InputStream in) throws IOException {
		if (in == null) return null;
		// Decodes with the platform default charset, not with any charset from the response.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder total = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			total.append(line);
		}

		reader.close();
		return total.toString();
	}

	/**
	 * Web Request listener, to be notified when request has been received
	 */
	public interface WebRequestListener {
		/**
		 * Called when response has been received successfully
		 *
		 * @param response response
		 */
		void onRequestSuccessful(Response response);

		/**
		 * Called on some unhandled error
		 *
		 * @param status   error status
		 * @param response Response object (can contain some error information, like HTTP status code if there was a HTTP error)
		 */
		void onError(Status status, Response response);
	}


	/**
	 * Defines request method (GET, POST, PUT, DELETE, ...)
	 */
	public enum Method {
		/**
		 * toString returns the exact HTTP verb passed to setRequestMethod.
		 */
		GET("GET"), POST("POST"), PUT("PUT"), DELETE("DELETE");
		private String value;

		Method(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	/**
	 * Response object containing content and status of the request
	 */
	public static class Response {
		Status status;
		String content;
		/**
		 * Stays 0 when no HTTP response was read, e.g. for INVALID_URL, TIMEOUT or
		 * CONNECTION_ERROR.
		 */
		int responseCode = 0;
		/**
		 * Never set within this class, so it stays false here.
		 */
		boolean fromCache;

		/**
		 * On failures the content holds the exception message, not a response body.
		 */
		Response setStatus(Status status, String content) {
			this.status = status;
			this.content = content;
			return this;
		}

		public boolean isFromCache() {
			return fromCache;
		}

		public int getResponseCode() {
			return responseCode;
		}

		public Status getStatus() {
			return status;
		}

		public String getContent() {
			return content;
		}

		/**
		 * Gets decoded JSON object or array
		 *
		 * @return JSONObject, JSONArray or null on error
		 */
		public Object getJSON() {
			try {
				// Returns null on bad JSON or null content.
				if (content == null) return null;
				return new JSONTokener(content).nextValue();
			} catch (JSONException e) {
				Logger.e(e);
				return null;
			}
		}

		/**
		 * Returns true if HTTP status code is in range 200 - 299
		 *
		 * @return true if HTTP status code is in range 200 - 299
		 */
		public boolean isResponseCodeSuccessful() {
			return responseCode >= 200 && responseCode < 300;
		}

		/**
		 * Response status
		 */
		public enum Status {
			/**
			 * Status ok
			 */
			OK,

			/**
			 * Invalid URL provided
			 */
			INVALID_URL,

			/**
			 * Some other connection error
			 */
			CONNECTION_ERROR,

			/**
			 * Connection timeout error
			 */
			TIMEOUT,

			/**
			 * Error with response code (404, 500, ...)
			 */
			HTTP_ERROR
		}
	}
}
