/*
 * Schema version string that message builders add under __schema_ver.
 */
package com.evratia.analytics.logging;

public class SchemaVersion {
    public static final String VERSION = "2.3.0";
}
