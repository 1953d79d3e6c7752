/*
 * Base of checks run against a navigation context and a resource; NO_CONDITION passes for any
 * input.
 */
package com.solvavex.build.custom.condition;

import com.solvavex.build.custom.NavigationContext;

public abstract class Condition {

    public static final Condition NO_CONDITION = new Condition() {
        @Override
        public boolean validate(NavigationContext ctx, Object resource) {
            return true;
        }
    };

    public abstract boolean validate(NavigationContext ctx, Object resource);
}
