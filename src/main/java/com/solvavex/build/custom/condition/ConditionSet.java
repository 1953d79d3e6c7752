/*
 * Combines conditions with logical AND. validate passes the same context and resource to each
 * added condition in insertion order and stops at the first one that fails.
 */
package com.solvavex.build.custom.condition;

import com.solvavex.build.custom.NavigationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Set of Condition clauses to be validated.
 */
public class ConditionSet extends Condition {

    List<Condition> conditionList = new ArrayList<>();

    @Override
    public boolean validate(NavigationContext navigationContext, Object resource) {
        for (Condition condition : conditionList) {
            if (!condition.validate(navigationContext, resource)) {
                return false;
            }
        }
        // An empty set validates true.
        return true;
    }

    public ConditionSet addCondition(Condition condition) {
        conditionList.add(condition);
        return this;
    }
}
