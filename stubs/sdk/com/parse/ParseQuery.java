/*
 * Stand-in for the Parse SDK: a query over the in-memory table of one class. findInBackground
 * answers (posted on the main looper) copies of the saved objects whose fields equal every value
 * given with whereEqualTo.
 */
package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseQuery<T extends ParseObject> {

    private final String className;
    private final Map<String, Object> equalTo = new HashMap<>();

    private ParseQuery(String className) {
        this.className = className;
    }

    public static <T extends ParseObject> ParseQuery<T> getQuery(String className) {
        return new ParseQuery<>(className);
    }

    public ParseQuery<T> whereEqualTo(String key, Object value) {
        equalTo.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public void findInBackground(final FindCallback<T> callback) {
        // All matches are answered, while the real SDK returns at most 100 when no limit is set.
        new Handler(Looper.getMainLooper()).post(() -> {
            List<T> found = new ArrayList<>();
            Map<String, ParseObject> table = ParseObject.tables.get(className);
            if (table != null) {
                for (ParseObject stored : table.values()) {
                    if (stored.matches(equalTo)) {
                        ParseObject copy = newObject(className);
                        copy.copyFrom(stored);
                        found.add((T) copy);
                    }
                }
            }
            callback.done(found, null);
        });
    }

    static ParseObject newObject(String className) {
        return ParseUser.CLASS_NAME.equals(className) ? new ParseUser() : new ParseObject(className);
    }
}
