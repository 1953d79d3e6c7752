package com.solvavex.resource;

import android.view.View;

import com.solvavex.build.custom.AttributeParams;
import com.solvavex.build.custom.ConditionalParams;
import com.solvavex.build.custom.NavigationContext;
import com.solvavex.resource.mutator.BackgroundMutator;
import com.solvavex.resource.mutator.Mutator;

import java.util.List;

import net.zenvevik.android.utils.Logger;

/**
 * Conditional resource assignment.
 */
public class Injector {

    /** supported attribute types **/
    public enum AttributeType { background }

    /**
     * Apply the list of attribution injections in this activity. Each one is applied only if its condition validates.
     */
    public static void applyAll(List<ConditionalParams> paramsList, NavigationContext navigationContext, View rootView) {

        // Entries are applied in list order, so a later entry targeting the same view overrides an
        // earlier one.
        for (ConditionalParams conditionalParams : paramsList) {

            // Conditions get a null resource here, so they can only rely on the navigation
            // context.
            if (conditionalParams.getCondition().validate(navigationContext,null)) {
                AttributeParams attrParams = conditionalParams.getParams();
                Injector.apply(rootView,attrParams.getViewId(),attrParams.getResourceName(),attrParams.getResourceType(),attrParams.getAttributeType());
            }
        }
    }

    /**
     * Apply Mutator to view.
     *
     * @param rootView screen context (we search the targetId in this view)
     * @param viewId   view id (view name) in rootView
     * @param resName  resource name
     * @param resType  type of resource, a ResourceUtils.ResourceType name
     * @param attrType attribute type (background)
     */
    public static boolean apply(View rootView, String viewId, String resName, String resType, String attrType) {
        AttributeType attributeType = null;
        try {
            // An unknown name is logged and rejected; a null attrType throws NullPointerException,
            // which is not caught.
            attributeType = AttributeType.valueOf(attrType);
        } catch (IllegalArgumentException ex) {
            Logger.d("invalid attribute type " + attrType);
            return false;
        }

        // An invalid resource type is not rejected here; it surfaces as a zero identifier when the
        // mutator runs.
        Mutator mutator = getMutator(attributeType, viewId, DynamicResource.get(resName,resType));
        if (mutator != null) {
            return mutator.apply(rootView);
        }
        Logger.d("Mutator for " + attributeType + " not supported ");
        return false;
    }

    /**
     * Return implementation of view Mutator.
     */
    public static Mutator getMutator(AttributeType attributeType, final String viewId, DynamicResource res) {
        // Returns null for attribute types without a mutator; apply() logs and returns false in
        // that case.
        switch (attributeType) {
            case background:
                return new BackgroundMutator(viewId,res);
            default:
                break;
        }
        return null;
    }
}
