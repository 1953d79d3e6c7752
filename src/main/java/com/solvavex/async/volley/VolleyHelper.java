package com.solvavex.async.volley;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;

import net.zenvevik.android.utils.Logger;

/**
 * Class to help use volley request from on place (single instance)
 *
 */
public class VolleyHelper {
    /** singleton */
    private static VolleyHelper mInstance;
    /** request queue */
    RequestQueue mRequestQueue;
    /** http stack */
    HttpStack stack;

    private VolleyHelper(Context context) {
        // The disk cache is capped at 1024 * 1024 = 1,048,576 bytes in the app cache directory.
        DiskBasedCache cache = new DiskBasedCache(context.getCacheDir(), /*1 MB*/1024 * 1024);
        BasicNetwork network = new BasicNetwork(new HurlStack());
        mRequestQueue = new RequestQueue(cache, network);
        // The queue is started here, so requests added through queue() are dispatched without a
        // separate start call.
        mRequestQueue.start();
    }

    public void stop() {
        // After stop() the singleton is still returned by get(), but its queue no longer
        // dispatches until restarted.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }

    public RequestQueue queue() {
        return mRequestQueue;
    }

    public static VolleyHelper get(Context context) {
        // Lazy, unsynchronized creation; the context passed on first call is the one whose cache
        // directory is used for the life of the process.
        if (mInstance == null)
            mInstance = new VolleyHelper(context);

        return mInstance;
    }

    /**
     * Get string from given url
     * 
     * @param context
     * @param url
     * @param full - true will fully expire the cached entry
     * @param response
     * @param errorListener
     */
    public static void getString(Context context, String url, boolean full, Response.Listener<String> response,
            Response.ErrorListener errorListener) {
        Logger.d("url " + url + " fullExpire " + full);

        // force reload
        Cache cache = VolleyHelper.get(context).queue().getCache();
        // Invalidation happens before the request is queued, so Volley refetches instead of
        // serving the cached entry as fresh.
        cache.invalidate(url, full);

        // cache cleanup and do request
        StringRequest req = new StringRequest(Request.Method.GET, url, response, errorListener);

        VolleyHelper.get(context).queue().add(req);
    }

    public static void invalidate(Context context, String url) {
        final Cache cache = VolleyHelper.get(context).queue().getCache();
        cache.invalidate(url, true);
    }

    /**
     * Get response as string. Cache should have value for this key
     * 
     * @param context
     * @param key
     * @return cached value or empty string
     */
    public static String getCached(Context context, String key) {
        final Cache cache = VolleyHelper.get(context).queue().getCache();
        Cache.Entry entry = cache.get(key);
        // A missing entry yields an empty string, not null, so callers cannot tell a miss from an
        // empty cached body.
        String result = "";
        if (entry != null) {
            // Decoded with the platform default charset, matching getBytes() in cache().
            result = new String(entry.data);
        }
        Logger.d("key " + key + " len: [" + result + "]");
        return result;
    }

    public static void cache(Context context, String key, String result) {
        final Cache cache = VolleyHelper.get(context).queue().getCache();
        // The entry carries no ttl or softTtl, so Volley's expiry checks treat it as already
        // expired on network lookups, yet get() still returns its data.
        Cache.Entry entry = new Cache.Entry();
        entry.data = result.getBytes();
        cache.put(key, entry);
        Logger.d("cached for key " + key + " value " + result);

    }
}
