/*
 * Feeds ConfigHandler.applyConfiguration a JSON flag document and checks how each flag's
 * properties affect Config.enabled, called with and without a Context. Config holds static state
 * that outlives a test, so setUp saves the six named features and tearDown adds them back. apply
 * wraps its entries as {"features":{"flags":[...]}}, and flag writes one entry with enable true
 * plus the given properties.
 */
package com.solvavex.solitaire.modules;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solvavex.build.Config;
import com.solvavex.build.Feature;
import com.solvavex.solitaire.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigHandlerTest {
    /**
     * Every feature a test changes must be listed here, or its changed state carries into later
     * tests in the same process.
     */
    private static final String[] NAMES = {"parseStatistics", "parseLeaderboard2", "halloweenTheme",
            "growMobile", "sounds_v2", "statsLocal_v2"};
    private final List<Feature> saved = new ArrayList<>();
    private Context context;
    private long now;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // start and end properties are written in these UTC seconds, so the offsets below are
        // seconds: 60 is a minute, 3600 an hour.
        now = TimeUtil.getUTCSeconds();
        for (String name : NAMES) {
            saved.add(Config.getFeature(name));
        }
    }

    @After
    public void tearDown() {
        for (Feature feature : saved) {
            Config.addFeature(feature);
        }
    }

    private void apply(String... flags) {
        // A new ConfigHandler is made for each call, so only the flags passed to this call are
        // applied.
        new ConfigHandler(context).applyConfiguration(
                "{\"features\":{\"flags\":[" + String.join(",", flags) + "]}}");
    }

    private static String flag(String name, String properties) {
        return "{\"feature\":\"" + name + "\",\"enable\":true," + properties + "}";
    }

    @Test
    public void cdnFlagTurnsFeatureOnWhenEveryPropertyHolds() {
        // the app is 02.03.92.00, a non-payer; both version bounds are inclusive
        apply(flag("parseStatistics", "\"minVersion\":\"02.03.92.00\",\"maxVersion\":\"02.03.92.00\","
                + "\"start\":" + (now - 60) + ",\"end\":" + (now + 3600) + ",\"payingStatus\":\"non_payer\""));

        // Without a context only the enable field counts. With it, both inclusive version bounds,
        // the minute-old start, the end an hour ahead and the non-payer status all hold, so the
        // feature is on.
        assertTrue(Config.enabled("parseStatistics"));
        assertTrue(Config.enabled("parseStatistics", context));
    }

    @Test
    public void propertyOutsideItsWindowRefusesTheEnabledFeature() {
        // Each feature breaks exactly one property: the minimum is above the app version, the
        // maximum is below it, the start is an hour ahead, the end passed a minute ago, and payer
        // does not match non-payer.
        String[] refused = {"parseLeaderboard2", "halloweenTheme", "growMobile", "sounds_v2", "statsLocal_v2"};
        apply(flag(refused[0], "\"minVersion\":\"02.03.93.00\""),
                flag(refused[1], "\"maxVersion\":\"02.03.91.00\""),
                flag(refused[2], "\"start\":" + (now + 3600)),
                flag(refused[3], "\"end\":" + (now - 60)),
                flag(refused[4], "\"payingStatus\":\"payer\""));

        // The context-free check ignores the properties and stays true. The context check applies
        // them and refuses each feature, and the feature name labels whichever assertion fails.
        for (String name : refused) {
            assertTrue(name, Config.enabled(name));
            assertFalse(name, Config.enabled(name, context));
        }
    }
}
