package com.solvavex.build.custom.dimension;

import java.util.HashMap;

/**
 * Experiment dimension used for various testing purposes. Subclasses define getters that
 * delegate to either getValue() or getDefaultValue().
 */
public abstract class Dimension {

    /** registered dimensions by key **/
    public static final HashMap<Enum,Dimension> dimensionMap = new HashMap<>();

    /**
     * Lookup key into dimensionMap; also decides the default value in subclasses.
     */
    Enum key;
    String id;

    protected Dimension(Enum key) {
        this.key = key;
    }

    protected Dimension(String id, Enum key) {
        this.id = id;
        this.key = key;
    }

    protected Dimension getDimension() {
        // Returns null when nothing is registered for this key, which callers must handle.
        return dimensionMap.get(this.key);
    }

    protected Enum getKey() {
        return this.key;
    }

    protected abstract boolean hasValue();

    public String name() {
        return this.key.name();
    }

}
