package com.solvavex.build.custom.dimension;

/**
 * Integer dimension whose value falls back to the registered dimension, then to the IntegerKey
 * default.
 */
public class IntegerDimension extends Dimension {

    /**
     * Boxed so null can mean no value assigned.
     */
    Integer value;

    public IntegerDimension(DimensionDef.IntegerKey key) {
        super(key);
    }

    protected IntegerDimension(String id, DimensionDef.IntegerKey key, int value) {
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
    public int get() {
        if (this.hasValue())
            return this.getValue();
        Dimension dimension = this.getDimension(); // see if the registered dimension has a value
        // The instanceof check also rejects null and a registered dimension of another type, which
        // then falls back to the default.
        if (dimension instanceof IntegerDimension) {
            IntegerDimension dim = (IntegerDimension)dimension;
            if (dim != null && dim.hasValue()) {
                return dim.getValue();
            }
        }
        return this.getDefaultValue();
    }


    protected int getValue() {
        return this.value;
    }

    protected int getDefaultValue() {
        // The key must be an IntegerKey here; the public constructor guarantees it.
        return ((DimensionDef.IntegerKey)this.key).get();
    }

    @Override
    protected boolean hasValue() {
        return this.value != null;
    }

}
