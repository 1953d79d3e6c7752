package com.solvavex.resource;

import android.content.Context;

/**
 * Access to resources by type and name.
 */
public class ResourceUtils {

    public enum ResourceType { drawable, color, dimen, id, string, layout }

    /**
     * Get identifier of resource.
     */
    public static int getResource(Context context, String rcName, String rcType) {
        // Looks up within the app's own package; returns 0 when no resource matches the name and
        // type.
        return context.getResources().getIdentifier(rcName, rcType, context.getPackageName());
    }

    /**
     * Get name of resource.
     */
    public static String getResourceName(Context context, int resId) {
        // Throws Resources.NotFoundException for an unknown id.
        return context.getResources().getResourceName(resId);
    }

    /**
     * Get resource id for drawable.
     */
    public static int getDrawable(Context context, String rcName) {
        return getResource(context,rcName,ResourceType.drawable.name());
    }

    /**
     *  Get resource id for view.
     */
    public static int getId(Context context, String rcName) {
        return getResource(context,rcName,ResourceType.id.name());
    }
}
