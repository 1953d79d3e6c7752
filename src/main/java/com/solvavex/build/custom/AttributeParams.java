/*
 * Holds the four strings that describe one attribute injection: the target view, the resource name
 * and type, and the attribute to set. Instances are built from a key/value map keyed by the K_
 * constants, or from explicit arguments through chained setters that return this.
 * Injector.applyAll reads the getters and passes the values to Injector.apply.
 */
package com.solvavex.build.custom;

import com.solvavex.resource.Injector;
import com.solvavex.resource.ResourceUtils;

import java.util.Map;

/**
 * Parameters for attribute injection.
 */
public class AttributeParams {

    /**
     * These are the map keys read by get(Map); a key missing from the map leaves its field null.
     */
    public static final String K_VIEW_ID          = "viewId";
    public static final String K_RESOURCE_NAME    = "resourceName";
    public static final String K_RESOURCE_TYPE    = "resourceType";
    public static final String K_ATTRIBUTE_TYPE   = "attributeType";

    String viewId;          // id of the view in activity
    String resourceName;    // name of the resource
    /**
     * Injector passes this to DynamicResource.get, which matches it against the
     * ResourceUtils.ResourceType names.
     */
    String resourceType;    // resource type, e.g. drawable or color
    String attributeType;   // background

    public AttributeParams setViewId(String viewId) {
        this.viewId = viewId;
        return this;
    }

    public AttributeParams setResourceName(String resourceName) {
        this.resourceName = resourceName;
        return this;
    }

    public AttributeParams setResourceType(String resourceType) {
        this.resourceType = resourceType;
        return this;
    }

    public AttributeParams setAttributeType(String attributeType) {
        this.attributeType = attributeType;
        return this;
    }

    public String getViewId() {
        return this.viewId;
    }

    public String getResourceName() {
        return this.resourceName;
    }

    public String getResourceType() {
        return this.resourceType;
    }

    public String getAttributeType() {
        return this.attributeType;
    }

    /**
     * Generate AttributeParams from raw parameters.
     */
    public static AttributeParams get(Map<String,String> keyValues) {
        AttributeParams params = new AttributeParams();
        // A field is copied only when its key is present. A map holding only viewId and
        // resourceName yields null resourceType and attributeType. A key mapped to null also sets
        // its field to null.
        if (keyValues.containsKey(K_ATTRIBUTE_TYPE)) {
            params.setAttributeType(keyValues.get(K_ATTRIBUTE_TYPE));
        }
        if (keyValues.containsKey(K_RESOURCE_NAME)) {
            params.setResourceName(keyValues.get(K_RESOURCE_NAME));
        }
        if (keyValues.containsKey(K_RESOURCE_TYPE)) {
            params.setResourceType(keyValues.get(K_RESOURCE_TYPE));
        }
        if (keyValues.containsKey(K_VIEW_ID)) {
            params.setViewId(keyValues.get(K_VIEW_ID));
        }
        return params;
    }

    /**
     * Get AttributeParams for given parameters.
     */
    public static AttributeParams get(String viewName, String rcName, ResourceUtils.ResourceType resourceType, Injector.AttributeType attributeType) {
        // Enum names are stored as strings, so ResourceType.drawable and AttributeType.background
        // become "drawable" and "background". A null enum argument throws NullPointerException
        // from name().
        return new AttributeParams().setViewId(viewName).setResourceName(rcName).setResourceType(resourceType.name()).setAttributeType(attributeType.name());
    }

    /**
     * Get AttributeParams for given parameters.
     */
    public static AttributeParams get(String viewName, String rcName, String resourceType, String attributeType) {
        return new AttributeParams().setViewId(viewName).setResourceName(rcName).setResourceType(resourceType).setAttributeType(attributeType);
    }
}
