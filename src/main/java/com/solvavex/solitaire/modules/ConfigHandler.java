/*
 * Keeps a remotely fetched JSON configuration in a shared-preferences cache and feeds its feature
 * flags into the build-wide Config. The constructor parses any cached text with Gson so a Config
 * object exists before any network call. refreshControlObject fetches the file through
 * VolleyHelper and hands text that differs from the cache to onRemoteData. onRemoteData saves the
 * text and a timestamp, then replaces the object and calls applyConfiguration. A one-day cooldown
 * is restarted after every response or error, and whether it has expired is passed to each fetch.
 */
package com.solvavex.solitaire.modules;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solvavex.android.util.ReleaseConfig;
import com.solvavex.async.volley.VolleyHelper;
import com.solvavex.build.Feature;
import com.solvavex.build.TargetConfig;
import com.solvavex.build.UrlConfig;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.cdn.pojo.Config;
import com.solvavex.solitaire.helpers.persistence.CooldownHelper;
import com.solvavex.solitaire.helpers.persistence.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigHandler extends SharedPreferencesHelper {
    private static final String PREF_CONTROL_TIME = "control_time";

    /**
     * The request URL is BASE_URL, then "google/" or "amazon/", then this suffix, so Play builds
     * and other builds read different files.
     */
    private static final String SUFFIX_JSON = TargetConfig.UPDATE_JSON.get();
    private static final String PLATFORM_AMAZON = "amazon/";
    private static final String PLATFORM_GOOGLEPLAY = "google/";
    private static final String BASE_URL = UrlConfig.CDN_CONFIG.get();

    private static final String PREF_CONTROL = "control";
    /**
     * Serves as both the preferences file returned by getFile and the file the cooldown helper is
     * given.
     */
    private static final String FILE_NAME = "control";
    /**
     * Never null once the constructor returns; it is replaced only after remote text parses
     * successfully.
     */
    private Config configObject;
    private String localData;

    private CooldownHelper jsonCooldown = new CooldownHelper(FILE_NAME, "json_cooldown");

    public ConfigHandler(Context context) {
        super(context);
        // An empty string here means nothing has been cached yet, so parsing is skipped.
        localData = getLocalData();
        if (!TextUtils.isEmpty(localData)) {
            configObject = get(localData);
            if (configObject != null) {
                // Restores the time of the last successful save, or 0 if no timestamp was ever
                // stored.
                configObject.setLocalTime(getTimeStamp());
            }
        }

        // Falls back to an empty Config when there is no cache or it fails to parse, so callers
        // never receive null.
        if (configObject == null) {
            configObject = new Config();
        }
    }

    private String getUrl() {
        return BASE_URL + getPlatform() + SUFFIX_JSON;
    }

    private String getPlatform() {
        return ReleaseConfig.isPlay() ? PLATFORM_GOOGLEPLAY : PLATFORM_AMAZON;
    }

    public void refreshControlObject() {
        Logger.d("refreshing control obj " + getUrl());
        VolleyHelper.getString(
                getContext(), getUrl(),
                jsonCooldown.isExpired(getContext()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isDestroyed())
                            return;

                        // Compares the raw text with the stored string rather than the field, so
                        // unchanged text is neither parsed nor saved and keeps its old timestamp.
                        if (response.compareTo(getLocalData()) != 0) {
                            Logger.d("received new data " + response);
                            onRemoteData(response);
                        } else {
                            Logger.d("data has not changed");
                        }
                        // The cooldown restarts even when the data is unchanged.
                        jsonCooldown.start(getContext(), CooldownHelper.COOLDOWN_DAY);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // With no context left, the error is dropped and the cooldown is not
                        // restarted.
                        if (getContext() == null) return;
                        Logger.d(error.toString());
                        jsonCooldown.start(getContext(), CooldownHelper.COOLDOWN_DAY);
                    }
                });
    }

    public Config getConfigObject() {
        return configObject;
    }

    private void saveLocalData(String resp) {
        localData = resp;
        getSharedPrefs().edit().putString(PREF_CONTROL, resp).apply();
    }

    private void saveTimeStamp(long timeStamp) {
        getSharedPrefs().edit().putLong(PREF_CONTROL_TIME, timeStamp).apply();
    }

    private String getLocalData() {
        return getSharedPrefs().getString(PREF_CONTROL, "");
    }

    private long getTimeStamp() {
        return getSharedPrefs().getLong(PREF_CONTROL_TIME, 0);
    }

    /**
     * Parses before saving, so text that Gson cannot read leaves the cache, the timestamp and the
     * current object untouched.
     */
    private void onRemoteData(String resp) {
        if (resp == null) return;

        Config config = get(resp);
        if (config == null) {
            Logger.d("Couldn't obtain control object from data");
            return;
        }

        long current = System.currentTimeMillis();
        saveLocalData(resp);
        saveTimeStamp(current);

        configObject = config;
        configObject.setLocalTime(current);

        // Applies the just-received text directly rather than rereading it from preferences.
        applyConfiguration(resp);
    }

    public void applyConfiguration() {
        applyConfiguration(getLocalData());
    }

    /**
     * Flags from the given JSON are applied first and the update block's config second. An empty
     * string skips the flags but still applies the update config.
     */
    public void applyConfiguration(String local) {
        Logger.d("configObj " + getConfigObject());
        if (getConfigObject() == null) {
            return;
        }

        if (!TextUtils.isEmpty(local)) {
            com.solvavex.build.Config.onConfig(getFeatures(local));
        }
        if (getConfigObject().hasUpdateConfig()) {
            com.solvavex.build.Config.onConfig(getConfigObject().getUpdate().getConfig());
        }
    }

    private List<Feature> getFeatures(String local) {
        List<Feature> features = new ArrayList<>();
        try {
            // org.json throws JSONException when "features" or "flags" is missing. The catch below
            // then returns whatever was collected before the failure, often an empty list.
            JSONObject jsonObject = new JSONObject(local).getJSONObject("features");
            if (jsonObject == null) return features;

            JSONArray array = jsonObject.getJSONArray("flags");
            if (array == null) return features;

            for (int i = 0; i < array.length(); i++) {
                // Entries for which Feature.make returns null are skipped rather than ending the
                // loop.
                Feature feature = Feature.make(array.getJSONObject(i));
                if (feature != null) {
                    features.add(feature);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AnalyticsHelper.logCrashlyticsException(e);
        }
        return features;
    }

    /**
     * Any exception Gson throws is reported and turned into a null result, which every caller
     * checks.
     */
    private Config get(String data) {
        Config config;
        try {
            Gson gson = new GsonBuilder().create();
            config = gson.fromJson(data, Config.class);
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
            config = null;
        }
        return config;
    }

    @Override
    public String getFile() {
        return FILE_NAME;
    }

    @Override
    public boolean isGlobal() {
        return true;
    }
}
