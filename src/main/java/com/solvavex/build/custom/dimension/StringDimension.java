package com.solvavex.build.custom.dimension;

public class StringDimension extends Dimension {

    String value;

    /**
     * Any Enum is accepted, but getDefaultValue casts to StringKey, so a key of another type fails
     * with ClassCastException when no value is found.
     */
    public StringDimension(Enum key) {
        super(key);
    }

    protected StringDimension(String id, Enum key, String value) {
        super(id, key);
        this.value = value;
    }

    /**
     * Returns the value of this dimension, which is defined as follows:
     *
     *   1. if there is a value assigned to *this* dimension, then return it.
     *
     *   2. if there is a value assigned to the dimension registered for the same key, then return it.
     *
     *   3. otherwise, return the default value.
     *
     **/
    public String get() {
        if (this.hasValue())
            return this.getValue();
        Dimension dimension = this.getDimension(); // see if the registered dimension has a value
        // Null or a registered dimension of another type skips to the default value.
        if (dimension instanceof StringDimension) {
            StringDimension dim = (StringDimension)dimension;
            if (dim.hasValue()) {
                return dim.getValue();
            }
        }
        // For text keys the default is an empty string, not null.
        return this.getDefaultValue();
    }

    protected String getValue() {
        return this.value;
    }

    protected String getDefaultValue() {
        return ((DimensionDef.StringKey)this.key).get();
    }

    @Override
    protected boolean hasValue() {
        return this.value != null;
    }

}
