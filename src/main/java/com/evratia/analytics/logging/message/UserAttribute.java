/*
 * Represents one user attribute as a name/value pair, logged under the "attr" tag. The nested
 * Builder starts with the app locale set to "unknown", collects the name and value, and build()
 * copies them into the private constructor. validate() runs the base checks and then requires
 * attributeName and then attributeValue.
 */
package com.evratia.analytics.logging.message;

/**
 * <p>
 * A single key/value pair of user information.
 * </p>
 */
public class UserAttribute extends Message {
    /**
     * Unlike the tag constants of the sibling messages, this one is public.
     */
    public static final String TAG_ATTR = "attr";
    public static final String ATTRIBUTE_NAME = "attribute_name";
    public static final String ATTRIBUTE_VALUE = "attribute_value";

    private final String attributeName;
    private final String attributeValue;

    private UserAttribute(final Builder builder) {
        super(builder);
        attributeName = builder.attributeName;
        attributeValue = builder.attributeValue;
    }

    /**
     * Reports only the first missing field. A builder with neither name nor value set fails on
     * ATTRIBUTE_NAME.
     */
    @Override
    public void validate() throws MessageException {
        super.validate();

        if (attributeName == null) {
            throw new MessageException(String.format(MISSING_REQUIRED,
                    ATTRIBUTE_NAME));
        }

        if (attributeValue == null) {
            throw new MessageException(String.format(MISSING_REQUIRED,
                    ATTRIBUTE_VALUE));
        }
    }

    public String getAttributeName() {
        return attributeName;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    @Override
    public String getTag() {
        return TAG_ATTR;
    }

    public static class Builder extends Message.Builder<Builder> {
        private String attributeName;
        private String attributeValue;

        /**
         * Sets the app locale to "unknown" through the base builder before any caller setter runs,
         * so an attribute built without an explicit locale carries that value.
         */
        public Builder() {
            appLocale("unknown");
        }

        public Builder attributeName(final String val) {
            attributeName = val;
            return this;
        }

        public Builder attributeValue(final String val) {
            attributeValue = val;
            return this;
        }

        public UserAttribute build() {
            return new UserAttribute(this);
        }
    }
}
