/*
 * Stand-in for the Parse SDK: an object, its fields in a map. Objects are kept in memory for the
 * process, one table per class: saveInBackground stores a copy (giving an objectId and createdAt
 * on the first save), fetchInBackground reloads the fields from the stored copy, or answers
 * ParseException(101) for an object never saved. Answers are posted on the main looper.
 */
package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Each class has one shared table in the static map, which ParseQuery reads; a save or a fetch
 * copies the whole field map, so a fetch discards unsaved local edits.
 */
public class ParseObject {

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    /** Class name to the stored copies, by objectId. */
    static final Map<String, Map<String, ParseObject>> tables = new HashMap<>();

    private final String className;
    private final Map<String, Object> fields = new HashMap<>();
    private String objectId;
    private Date createdAt;

    public ParseObject(String className) {
        this.className = className;
    }

    /**
     * A null value is stored here, whereas the Parse SDK throws IllegalArgumentException.
     */
    public void put(String key, Object value) {
        fields.put(key, value);
    }

    /**
     * The result is always an int here, so a long or double is truncated first (2.5 becomes 3),
     * whereas the Parse SDK adds 1 and keeps the number type.
     */
    public void increment(String key) {
        Object value = fields.get(key);
        fields.put(key, value instanceof Number ? ((Number) value).intValue() + 1 : 1);
    }

    public Object get(String key) {
        return fields.get(key);
    }

    public boolean has(String key) {
        return fields.containsKey(key);
    }

    public boolean containsKey(String key) {
        return fields.containsKey(key);
    }

    public String getString(String key) {
        Object value = fields.get(key);
        return value instanceof String ? (String) value : null;
    }

    public boolean getBoolean(String key) {
        Object value = fields.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public int getInt(String key) {
        Object value = fields.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public Date getDate(String key) {
        Object value = fields.get(key);
        return value instanceof Date ? (Date) value : null;
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void saveInBackground(final SaveCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (objectId == null) {
                objectId = randomString(10);
                createdAt = new Date();
                onFirstSave();
            }
            ParseObject copy = ParseQuery.newObject(className);
            copy.copyFrom(this);
            Map<String, ParseObject> table = tables.get(className);
            if (table == null) {
                table = new HashMap<>();
                tables.put(className, table);
            }
            table.put(objectId, copy);
            if (callback != null) {
                callback.done(null);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <T extends ParseObject> void fetchInBackground(final GetCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Map<String, ParseObject> table = tables.get(className);
            ParseObject stored = table != null && objectId != null ? table.get(objectId) : null;
            if (stored == null) {
                callback.done(null, new ParseException(ParseException.OBJECT_NOT_FOUND, "object not found"));
                return;
            }
            copyFrom(stored);
            callback.done((T) this, null);
        });
    }

    /**
     * Called once, before the first save is stored.
     */
    void onFirstSave() {
    }

    void copyFrom(ParseObject other) {
        fields.clear();
        fields.putAll(other.fields);
        objectId = other.objectId;
        createdAt = other.createdAt;
    }

    boolean matches(Map<String, Object> equalTo) {
        for (Map.Entry<String, Object> entry : equalTo.entrySet()) {
            Object value = fields.get(entry.getKey());
            if (value == null ? entry.getValue() != null : !value.equals(entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        }
        return sb.toString();
    }
}
