/*
 * Logs a virtual currency event under the "virtual_currency" tag, with currency, amount and type,
 * plus an optional subtype and balance. The nested Builder holds all five values, and build()
 * hands them to the private constructor, which copies them field by field. validate() runs the
 * base checks and then requires currency, amount and type, in that order.
 */
package com.evratia.analytics.logging.message;

/**
 * <p>
 * General virtual currency information.
 * </p>
 */
public class VirtualCurrencyMessage extends Message {
    public static final String CURRENCY = "currency";
    public static final String AMOUNT = "amount";
    public static final String TYPE = "type";
    public static final String SUBTYPE = "subtype";
    public static final String BALANCE = "balance";

    private static final String TAG_VIRTUAL_CURRENCY = "virtual_currency";

    private final String currency;
    /**
     * Amount and balance are kept as strings. Nothing here parses them or checks that they are
     * numbers, so any text passes validation.
     */
    private final String amount;
    private final String type;
    private final String subtype;
    /**
     * Balance is optional, and validate does not check it, nor subtype.
     */
    private final String balance;

    private VirtualCurrencyMessage(final Builder builder) {
        super(builder);
        amount = builder.amount;
        balance = builder.balance;
        currency = builder.currency;
        subtype = builder.subtype;
        type = builder.type;
    }

    /**
     * Checks currency, then amount, then type, and throws on the first null. For example, a
     * builder with only currency set fails on AMOUNT, and the missing type is not reported.
     */
    @Override
    public void validate() throws MessageException {
        super.validate();

        if (currency == null) {
            throw new MessageException(String.format(MISSING_REQUIRED,
                    CURRENCY));
        }

        if (amount == null) {
            throw new MessageException(String.format(MISSING_REQUIRED, AMOUNT));
        }

        if (type == null) {
            throw new MessageException(String.format(MISSING_REQUIRED, TYPE));
        }
    }

    public String getCurrency() {
        return currency;
    }

    public String getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getBalance() {
        return balance;
    }

    @Override
    public String getTag() {
        return TAG_VIRTUAL_CURRENCY;
    }

    public static class Builder extends Message.Builder<Builder> {
        private String amount;
        private String balance;
        private String currency;
        private String subtype;
        private String type;

        public Builder amount(final String val) {
            amount = val;
            return this;
        }

        public Builder balance(final String val) {
            balance = val;
            return this;
        }

        public Builder currency(final String val) {
            currency = val;
            return this;
        }

        public Builder subtype(final String val) {
            subtype = val;
            return this;
        }

        public Builder type(final String val) {
            type = val;
            return this;
        }

        public VirtualCurrencyMessage build() {
            return new VirtualCurrencyMessage(this);
        }
    }
}
