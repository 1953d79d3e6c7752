package com.solvavex.build.custom;

import com.solvavex.build.custom.condition.Condition;

/**
 * Conditional injection clause evaluator based on the type of modal being presented.
 */
public class ModalTypeCondition extends Condition {

    @Override
    public boolean validate(NavigationContext navigationContext, Object resource) {
        // Always false, so any injection guarded by this condition is never applied.
        return false;
    }
}
