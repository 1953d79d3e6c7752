package com.evratia.analytics.logging.message;

import com.evratia.analytics.logging.ClientVersion;
import com.evratia.analytics.logging.SchemaVersion;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Every message needs to have the following fields set:
 *
 * * app
 * * user_id
 * * view_network
 * * app_locale
 *
 * Developers should include the option to add an extra map of values.
 *
 * Every message should have the following auto-generated values:
 *
 * * __event_id
 * * __log_client
 * * __schema_ver
 */
public abstract class Message {
    /**
     * Name
     */
    public final static String APP = "app";

    /**
     * Unique ID
     */
    public final static String USER_ID = "user_id";

    /**
     * Authority that signs user_id
     */
    public final static String ID_AUTHORITY = "id_authority";

    /**
     * VIEW_NETWORK
     */
    public final static String VIEW_NETWORK = "view_network";

    /**
     * APP_LOCALE
     */
    public final static String APP_LOCALE = "app_locale";

    /**
     * TS is unix timestamp in seconds.
     * TAG is category ("page_view","payment",...).
     */
    public final static String TS = "ts";
    public final static String TAG = "tag";

    /**
     * Extra fields not part of core schema.
     */
    public static final String EXTRA = "extra";

    /**
     * Mandatory fields added by client.
     */
    public static final String __EVENT_ID = "__event_id";
    public static final String __LOG_CLIENT = "__log_client";
    public static final String __SCHEMA_VER = "__schema_ver";

    /**
     * An instance field, so subclass constants with the same name hide it within those classes.
     */
    protected String MISSING_REQUIRED = "Missing required field: %s";

    private final String app;
    private final String userId;
    private final String idAuthority;
    private final String viewNetwork;
    private final String appLocale;
    private final long ts;
    private final Map<String, String> extra;

    /**
     * Base message builder.
     *
     * @param <T> Concrete builder type returned by the setters
     */
    public static class Builder<T extends Builder> {
        private String app;
        private String userId;
        private String idAuthority;
        private String viewNetwork;
        private String appLocale;
        private Map<String, String> extra;

        public Builder() {
            // Must be created before the calls below, which write into it.
            extra = new HashMap<String, String>();
            // A new random id per builder, so every message built from one builder shares the same
            // event id.
            addExtraField(__EVENT_ID, UUID.randomUUID().toString());
            addExtraField(__LOG_CLIENT, "java-" + ClientVersion.VERSION);
            addExtraField(__SCHEMA_VER, SchemaVersion.VERSION);
        }

        public T app(String app) {
            this.app = app;
            return (T) this;
        }

        public T userId(String userId) {
            this.userId = userId;
            return (T) this;
        }

        public T idAuthority(String idAuthority) {
            this.idAuthority = idAuthority;
            return (T) this;
        }

        public T viewNetwork(String viewNetwork) {
            this.viewNetwork = viewNetwork;
            return (T) this;
        }

        public T appLocale(String appLocale) {
            this.appLocale = appLocale;
            return (T) this;
        }

        public T extra(Map<String, String> extra) {
            // Fails fast on a null map
            extra.size();
            this.extra.putAll(extra);
            return (T) this;
        }

        public T addExtraField(String key, String value) {
            // Writes into the builder's own map, which also holds the entries copied by extra().
            extra.put(key, value);
            return (T) this;
        }
    }

    protected Message(Builder builder) {
        this.app = builder.app;
        this.userId = builder.userId;
        this.idAuthority = builder.idAuthority;
        this.viewNetwork = builder.viewNetwork;
        this.appLocale = builder.appLocale;
        // The builder's map is shared, not copied; later builder changes show up in the message.
        this.extra = builder.extra;
        // Whole seconds since the Unix epoch; e.g. 1500000000999 ms becomes 1500000000. Set at
        // build time, not at send time.
        this.ts = System.currentTimeMillis() / 1000;
    }

    /**
     * Validate that all required values are set. Throw {@link MessageException} if can not proceed.
     *
     * @throws MessageException if a required field is missing
     */
    public void validate() throws MessageException {
        //Validate implicit fields
        if (app == null) {
            throw new MessageException(String.format(MISSING_REQUIRED, APP));
        }
        if (userId == null) {
            throw new MessageException(String.format(MISSING_REQUIRED, USER_ID));
        }
        if (viewNetwork == null) {
            throw new MessageException(String.format(MISSING_REQUIRED, VIEW_NETWORK));
        }
        if (appLocale == null) {
            throw new MessageException(String.format(MISSING_REQUIRED, APP_LOCALE));
        }
    }

    public String getApp() {
        return app;
    }

    public String getUserId() {
        return userId;
    }

    public String getIdAuthority() {
        return idAuthority;
    }

    public String getViewNetwork() {
        return viewNetwork;
    }

    public String getAppLocale() {
        return appLocale;
    }

    public Map<String, String> getExtra() {
        // A read-only view; the underlying map can still change through the builder.
        return Collections.unmodifiableMap(extra);
    }

    public long getTimestamp() {
        return ts;
    }

    /**
     * The message tag
     *
     * @return Tag
     */
    public abstract String getTag();
}
