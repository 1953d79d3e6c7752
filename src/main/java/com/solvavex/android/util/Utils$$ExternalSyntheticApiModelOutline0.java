/*
 * Declares an empty final class in this package, with no members.
 */
package com.solvavex.android.util;

public final /* synthetic */ class Utils$$ExternalSyntheticApiModelOutline0 {
}
