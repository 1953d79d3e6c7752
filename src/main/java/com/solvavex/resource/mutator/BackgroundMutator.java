/*
 * Sets a found view's background from a drawable or color resource id. Mutator.apply calls
 * applyResource only after finding the view and a nonzero resource id.
 */
package com.solvavex.resource.mutator;

import android.view.View;

import com.solvavex.resource.DynamicResource;

/**
 * Inject color or drawable into view background.
 */
public class BackgroundMutator extends Mutator {

    public BackgroundMutator(String viewId, DynamicResource res) {
        super(viewId, res);
    }

    @Override
    protected void applyResource(View view, int resourceId) {
        view.setBackgroundResource(resourceId);
    }
}
