package com.solvavex.resource.mutator;

import android.content.Context;
import android.view.View;

import com.solvavex.resource.DynamicResource;
import com.solvavex.resource.ResourceUtils;

import net.zenvevik.android.utils.Logger;

/**
 * Access to view attributes and modification given a view id and resource link (name, type).
 */
public abstract class Mutator {

    private String viewId;
    DynamicResource res;

    public Mutator(String viewId,DynamicResource res) {
        this.viewId = viewId;
        this.res = res;
    }

    /**
     * Mutate the attribute of a child of this view. Apply to rootView.findViewById(viewId).attrType = value.
     */
    public boolean apply(View rootView) {
        // The view id name is resolved against the resources of the rootView's context.
        if (rootView == null) return false;

        Context context = rootView.getContext();
        int targetId = ResourceUtils.getId(context, viewId);

        // check target id
        if (targetId == 0) {
            Logger.d("target id not found for name " + viewId);
            return false;
        }

        // check target view
        View view = rootView.findViewById(targetId);
        // The id exists in resources but the view is not in this hierarchy, such as a view on
        // another screen.
        if (view == null) {
            Logger.d("target view not found for name " + viewId);
            return false;
        }

        // check injection id
        int resourceId = this.res.getResourceIdentifier(context);
        // An unresolved resource is skipped without a log, unlike the view lookups above.
        if (resourceId == 0) return false;

        applyResource(view, resourceId);

        return true;
    }


    /**
     * Called only with a found view and a nonzero resource id.
     */
    protected abstract void applyResource(View view, int resId);
}
