// Stand-in for Amazon IAP's product price (the app reads getCurrency() and getValue() only; the
// real SDK's price type may differ): the stand-in PurchasingService lists each SKU at one price.
package com.amazon.device.iap.model;

import java.math.BigDecimal;
import java.util.Currency;

public final class Price {
    private final Currency currency;
    private final BigDecimal value;

    public Price(Currency currency, BigDecimal value) {
        this.currency = currency;
        this.value = value;
    }

    public Currency getCurrency() {
        return currency;
    }

    public BigDecimal getValue() {
        return value;
    }
}
