package com.solvavex.solitaire.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurrencyConverterTest {

    @Test
    public void convertsToUsdByThePerUsdRate() {
        assertEquals(13.195, CurrencyConverter.convertToUSD("EUR", 10), 0.001);
        assertEquals(10, CurrencyConverter.convertToUSD("USD", 10), 0);
        // not a currency code, and a real code the table has no rate for
        assertEquals(-1, CurrencyConverter.convertToUSD("EURO", 10), 0);
        assertEquals(-1, CurrencyConverter.convertToUSD("XTS", 10), 0);
    }
}
