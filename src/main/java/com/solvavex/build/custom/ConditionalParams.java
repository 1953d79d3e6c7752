package com.solvavex.build.custom;

import com.solvavex.build.custom.condition.Condition;

/**
 * Parameter wrapper holding a Condition to be used for an AttributeParams.
 */
public class ConditionalParams {

    Condition condition; /** evaluator **/
    AttributeParams params; /** attribute params **/

    public ConditionalParams(AttributeParams params, Condition condition) {
        this.params = params;
        this.condition = condition;
    }

    public ConditionalParams(AttributeParams params) {
        this.params = params;
    }

    public AttributeParams getParams() {
        return this.params;
    }

    public Condition getCondition() {
        // A missing condition is reported as NO_CONDITION, so callers never see null from this
        // getter.
        return this.condition == null ? Condition.NO_CONDITION : this.condition;
    }
}
