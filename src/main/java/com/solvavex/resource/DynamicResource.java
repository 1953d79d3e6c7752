/*
 * Pairs a resource name with a ResourceUtils.ResourceType so that Mutator can look up the integer
 * identifier at runtime.
 */
package com.solvavex.resource;

import android.content.Context;

/**
 * Dynamic resource reference accessed by its type and name (ie. drawable/myDrawable).
 */
public class DynamicResource {

    private String name;
    private ResourceUtils.ResourceType resourceType;

    private DynamicResource(String name, ResourceUtils.ResourceType resourceType) {
        this.name = name;
        this.resourceType = resourceType;
    }

    public int getResourceIdentifier(Context context) {
        // Returns 0 when the type was not recognised or the name is null; Mutator treats 0 as
        // failure.
        if (resourceType != null && name != null) {
            return ResourceUtils.getResource(context,name,resourceType.name());
        } else {
            return 0;
        }
    }

    /**
     * Get resource references.
     */
    public static DynamicResource get(String name, String resourceType) {
        ResourceUtils.ResourceType type = null;
        try {
            // valueOf is case-sensitive and throws IllegalArgumentException for unknown names such
            // as "Drawable", which leaves the type null.
            type = ResourceUtils.ResourceType.valueOf(resourceType);
            return new DynamicResource(name,type);
        } catch (IllegalArgumentException ex) {
            return new DynamicResource(name,null);
        }
    }
}
