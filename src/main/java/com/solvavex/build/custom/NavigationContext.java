package com.solvavex.build.custom;

/**
 * Where the user is in the app (screen or modal) when a condition is checked
 */
public class NavigationContext {
}
