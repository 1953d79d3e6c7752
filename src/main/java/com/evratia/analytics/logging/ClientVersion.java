/*
 * Client version string; message builders send it prefixed with java-.
 */
package com.evratia.analytics.logging;

public class ClientVersion {
    public static final String VERSION = "6.4.0";
}
