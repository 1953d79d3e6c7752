/*
 * Parses a Config JSON with Gson and checks which ctrl entry Update.getMatch picks for a given
 * version string, or null when none fits.
 */
package com.solvavex.solitaire.cdn.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

public class UpdateTest {

    @Test
    public void getMatchPicksTheCtrlWhoseWindowHoldsTheVersion() {
        Update update = new Gson().fromJson("{\"update\":{\"releaseVersion\":\"02.05.00.00\",\"ctrl\":["
                + "{\"minVersion\":\"02.04.00.00\",\"daysStage1\":3},"
                + "{\"minVersion\":\"01.00.00.00\",\"maxVersion\":\"02.03.00.00\",\"daysStage1\":1},"
                + "{\"minVersion\":\"02.03.00.00\",\"maxVersion\":\"02.03.99.00\",\"daysStage1\":2}]}}",
                Config.class).getUpdate();

        assertEquals(2, (int) update.getMatch("02.03.92.00").daysStage1);
        assertEquals(3, (int) update.getMatch("03.00.00.00").daysStage1);
        assertNull(update.getMatch("00.09.00.00"));
    }
}
