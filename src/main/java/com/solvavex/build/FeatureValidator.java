package com.solvavex.build;

import android.content.Context;

/**
 * Check of one {@link FeatureProperty} against the state of the application
 */
public abstract class FeatureValidator {

    /**
     * Must match the cast in validate, e.g. Long for a validator that casts value to Long.
     */
    private final Class<?> propertyClass;

    public FeatureValidator(Class<?> propertyClass) {
        this.propertyClass = propertyClass;
    }

    /**
     * @return class the property value is read as from json
     */
    public Class<?> getPropertyClass() {
        return propertyClass;
    }

    /**
     * @param value property value of the feature, never null
     * @return true passes
     */
    public abstract boolean validate(Context ctx, Object value);
}
