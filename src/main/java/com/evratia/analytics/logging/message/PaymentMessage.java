/*
 * Logs a payment made in external currency as a message tagged payment. On top of the base fields
 * it requires type, method, gross and net revenue, partner and location, while the transaction id
 * and the award map stay optional. The builder starts with an empty award map that addAwardField
 * fills, or that award replaces outright. The private constructor copies builder values into final
 * fields, so build is the only way to make one.
 */
package com.evratia.analytics.logging.message;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs information about payments made in external currency by users.
 *
 */
public class PaymentMessage extends Message {
    public static final String TYPE = "type";
    public static final String METHOD = "method";
    public static final String GROSS_REV = "gross_rev";
    public static final String NET_REV = "net_rev";
    public static final String LOCATION = "location";
    public static final String PARTNER = "partner";
    public static final String TXID = "tx_id";
    public static final String AWARD = "award";

    private static final String TAG_PAYMENT = "payment";

    private final String type;
    private final String method;
    private final Float grossRev;
    private final Float netRev;
    private final String location;
    private final String partner;
    private final String txId;
    private final Map<String, Object> award;

    public static class Builder extends Message.Builder<PaymentMessage.Builder> {

        private String type;
        private String method;
        private Float grossRev;
        private Float netRev;
        private String location;
        private String partner;
        private String txId;
        private Map<String, Object> award;

        /**
         * Starts empty so addAwardField can be called without first calling award.
         */
        public Builder() {
            award = new HashMap<String, Object>();
        }

        public PaymentMessage.Builder type(String type) {
            this.type = type;
            return this;
        }

        public PaymentMessage.Builder method(String method) {
            this.method = method;
            return this;
        }

        /**
         * Takes a primitive, so a null revenue cannot be passed; only never calling this leaves
         * the field null.
         */
        public PaymentMessage.Builder grossRev(float grossRev) {
            this.grossRev = grossRev;
            return this;
        }

        public PaymentMessage.Builder netRev(float netRev) {
            this.netRev = netRev;
            return this;
        }

        public PaymentMessage.Builder location(String location) {
            this.location = location;
            return this;
        }

        public PaymentMessage.Builder partner(String partner) {
            this.partner = partner;
            return this;
        }

        public PaymentMessage.Builder txId(String txId) {
            this.txId = txId;
            return this;
        }

        /**
         * Stores the given map itself rather than a copy, so later addAwardField calls write into
         * the caller's map.
         */
        public PaymentMessage.Builder award(Map<String, Object> award) {
            this.award = award;
            return this;
        }

        public PaymentMessage.Builder addAwardField(String key, Object value) {
            this.award.put(key, value);
            return this;
        }

        public PaymentMessage build() { return new PaymentMessage(this); }
    }

    private PaymentMessage(PaymentMessage.Builder builder) {
        super(builder);
        // The award map is passed on by reference, so the message and its builder hold the same
        // map.
        this.award = builder.award;
        this.grossRev = builder.grossRev;
        this.location = builder.location;
        this.method = builder.method;
        this.netRev = builder.netRev;
        this.partner = builder.partner;
        this.txId = builder.txId;
        this.type = builder.type;
    }

    @Override
    public void validate() throws MessageException {
        // Order sets the reported error: base fields first, then type, method, gross, net, partner
        // and location, and only the first missing one is named.
        super.validate();

        //Validate explicit fields
        if (type == null) {
            throw new MessageException(String.format(MISSING_REQUIRED, TYPE));
        }
        if (method == null) {
            throw new MessageException(String.format(MISSING_REQUIRED, METHOD));
        }
        // Boxed so that "never set" can be told apart from zero; 0.0 is accepted as a value.
        if (grossRev == null) {
            throw new MessageException(String.format(MISSING_REQUIRED, GROSS_REV));
        }
        if (netRev == null) {
            throw new MessageException(String.format(MISSING_REQUIRED, NET_REV));
        }
        if (partner == null) {
            throw new MessageException(String.format(MISSING_REQUIRED, PARTNER));
        }
        if (location == null) {
            throw new MessageException(String.format(MISSING_REQUIRED, LOCATION));
        }
    }

    public String getType() {
        return type;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Unboxes the stored Float; if grossRev was never set it is null and unboxing throws
     * NullPointerException, so read it after validate succeeds.
     */
    public float getGrossRevenue() {
        return grossRev;
    }

    public float getNetRevenue() {
        return netRev;
    }

    public String getLocation() {
        return location;
    }

    public String getTransactionId() {
        return txId;
    }

    public String getPartner() {
        return partner;
    }

    /**
     * Returns the live map, so changes made through it show up in the message.
     */
    public Map<String, Object> getAward() {
        return award;
    }

    /**
     * Writes into the same map the builder filled, so it changes the message after build.
     */
    @Deprecated
    public void addAwardField(String key, Object value) {
        this.award.put(key, value);
    }

    @Override
    public String getTag() {
        return TAG_PAYMENT;
    }
}
