/*
 * Keeps one Typeface per asset path in a static map, so each font asset is loaded once per process
 * and every later call gets the same instance.
 */
package com.solvavex.solitaire.ui;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads each font asset once and hands out the same Typeface afterwards.
 */
public class Typefaces {
    private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

    public static Typeface get(Context c, String assetPath) {
        // Locking the map makes the lookup and insert one step, so two threads asking for a new
        // path still share one Typeface.
        synchronized (cache) {
            Typeface typeface = cache.get(assetPath);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(c.getAssets(), assetPath);
                cache.put(assetPath, typeface);
            }
            return typeface;
        }
    }
}
