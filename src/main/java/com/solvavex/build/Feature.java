package com.solvavex.build;

import android.content.Context;

import com.google.gson.internal.Primitives;
import com.solvavex.solitaire.analytics.AnalyticsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Feature {

    // release feature only when all valiated are passed
    protected String feature;
    protected boolean enable;

    // full map of all properties
    private Map<String, Object> propertyMap = new HashMap<>();

    public Feature(String name, boolean enable) {
        this.feature = name;
        this.enable = enable;
    }

    /**
     * Make new feature, always use itialize method to access new instance of
     * feature from json file due clean validation during object initialization
     *
     * @param source
     * @return new feature or null if source is missing or invalid
     */
    public static Feature make(JSONObject source) {
        if (source == null) {
            return null;
        }

        // both 'enable' and 'feature' are required
        if (!source.has("enable") || !source.has("feature")) {
            // Missing either key gives null rather than a partly built feature.
            return null;
        }

        try {
            Feature f = new Feature(source.getString("feature"), source.getBoolean("enable"));
            // if default values are provided from source then set them
            // if value not set from json object default takes place
            for (FeatureProperty p : FeatureProperty.values()) {
                // Only properties present in the JSON are set; absent ones stay unset in the map.
                if (source.has(p.name())) {
                    // update default value based on class representation
                    if (Long.class.equals(p.getValidator().getPropertyClass())) {
                        f.set(p, source.getLong(p.name()));
                    } else if (Integer.class
                            .equals(p.getValidator().getPropertyClass())) {
                        f.set(p, source.getInt(p.name()));
                    } else if (String.class.equals(p.getValidator().getPropertyClass())) {
                        f.set(p, source.getString(p.name()));
                    } else if (Double.class.equals(p.getValidator().getPropertyClass())) {
                        f.set(p, source.getDouble(p.name()));
                    } else if (Boolean.class.equals(p.getValidator().getPropertyClass())) {
                        f.set(p, source.getBoolean(p.name()));
                    } else {
                        // Any other declared class keeps the raw JSON value as returned by get().
                        f.set(p, source.get(p.name()));
                    }
                }
            }
            return f;
        } catch (JSONException e) {
            // A malformed value is reported and the feature discarded, returning null.
            AnalyticsHelper.logCrashlyticsException(e);
        }
        return null;
    }

    public Feature(FeatureDef def, boolean enable) {
        this(def.get(), enable);
    }

    public Feature(String name, int minInstallVersion, boolean enable) {
        this.feature = name;
        // The property is stored as Integer, which isAvailable later reads with Integer.class.
        this.set(FeatureProperty.minInstallVersion.name(), minInstallVersion);
        this.enable = enable;
    }

    public Feature(FeatureDef def, int minInstallVersion, boolean enable) {
        this(def.get(), minInstallVersion, enable);
    }

    protected String getName() {
        return feature;
    }

    protected void setName(String f) {
        feature = f;
    }

    public boolean isEnabled() {
        return enable;
    }

    public boolean validate(Context context) {
        // Enable is checked first, so validators never run for a disabled feature.
        return isEnabled() && validateProperties(context);
    }

    /**
     * Do manual validation based on passing property that should be against
     * {@linkplain FeatureValidator}
     */
    private boolean validateProperties(Context context) {

        try {
            // iterate over all properties and validate respectively
            for (FeatureProperty property : FeatureProperty.values()) {
                // Every property is checked, stopping at the first failure; an exception from any
                // validator also counts as failure.
                if (!property.validate(context, this)) {
                    return false;
                }
            }
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
            return false;
        }
        return true;
    }

    /**
     * Inspect paying status and compare with current state of application
     * 
     * @param context
     * @return true passes
     */
    private boolean validatePayingStatus(Context context) {
        return FeatureProperty.payingStatus.validate(context, this);
    }

    /**
     * Inspect if min version of app is reached to have feature enabled
     * 
     * @param context
     * @return
     */
    private boolean validateMinVersion(Context context) {
        return FeatureProperty.minVersion.validate(context, this);
    }

    /**
     * Inspect if not over some version of client
     * 
     * @param context
     * @return
     */
    private boolean validateMaxVersion(Context context) {
        return FeatureProperty.maxVersion.validate(context, this);
    }

    private boolean validateTimeFrame() {
        return FeatureProperty.start.validate(null, this)
                && FeatureProperty.end.validate(null, this);
    }

    private boolean validateTimeSpent(Context context) {
        return FeatureProperty.minTimeSpent.validate(context, this)
                && FeatureProperty.maxTimeSpent.validate(context, this);
    }

    protected void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Check install version independent from context object
     *
     * @param installVersion
     * @return
     */
    public boolean isAvailable(int installVersion) {
        Integer minInstallVersion = get(FeatureProperty.minInstallVersion, Integer.class);
        return isEnabled()
                && (minInstallVersion == null || installVersion >= minInstallVersion);
    }

    /**
     * Get property value for key with desired type
     *
     * @param key
     * @return
     */
    public <T> T get(String key, Class<T> clz) {
        Object property = propertyMap.get(key);
        // Primitives.wrap lets int.class be passed; a stored value of another type throws
        // ClassCastException, and a missing key returns null.
        return Primitives.wrap(clz).cast(property);
    }

    /**
     * Get property value for given key with explicit Class that is to be casted
     *
     * @param key
     * @param clz
     * @return
     */
    public <T> T get(FeatureProperty key, Class<T> clz) {
        return Primitives.wrap(clz).cast(propertyMap.get(key.name()));
    }

    public Feature set(String key, Object value) {
        // Values are stored without type checks; type errors surface only when read with get().
        propertyMap.put(key, value);
        return this;
    }

    public Feature set(FeatureProperty key, Object value) {
        propertyMap.put(key.name(), value);
        return this;
    }

    @Override
    public String toString() {
        // Format is name:enable , {properties}, used in the replacement log lines.
        return this.feature + ":" + this.enable + " , " + propertyMap.toString();
    }
}
