/*
 * Orders and matches objects by optional minimum and maximum version strings. compareTo sorts by
 * the minimum first and breaks ties by the maximum. matches tests one version against both bounds.
 */
package com.solvavex.solitaire.cdn;

import com.solvavex.android.util.Utils;

public abstract class Versionable implements Comparable<Versionable> {

    public abstract String getMinVersion();

    public abstract String getMaxVersion();

    /**
     * A null min sorts after any non-null min. Identical strings return 0 before Utils is
     * consulted. For example, min null against min "1.0" gives 1.
     */
    public int compareByMinTo(Versionable o) {
        if (getMinVersion() == null && o.getMinVersion() == null) {
            return 0;
        }

        if (getMinVersion() == null) {
            return 1;
        }
        if (o.getMinVersion() == null) {
            return -1;
        }
        if (getMinVersion().compareTo(o.getMinVersion()) == 0) {
            return 0;
        }
        return Utils.isVersionNewer(getMinVersion(), o.getMinVersion()) ? 1 : -1;
    }

    /**
     * This is the opposite of the min rule: a null max sorts before any non-null max, so
     * open-ended upper bounds come first among equal minimums.
     */
    public int compareByMaxTo(Versionable o) {
        if (getMaxVersion() == null && o.getMaxVersion() == null) {
            return 0;
        }

        if (getMaxVersion() == null) {
            return -1;
        }
        if (o.getMaxVersion() == null) {
            return 1;
        }
        if (o.getMaxVersion().equals(getMaxVersion())) {
            return 0;
        }
        return Utils.isVersionNewer(getMaxVersion(), o.getMaxVersion()) ? 1 : -1;
    }

    @Override
    public int compareTo(Versionable o) {
        int compareByMinTo = compareByMinTo(o);
        // The result is 0 only when both the min and the max comparisons tie.
        return compareByMinTo == 0 ? compareByMaxTo(o) : compareByMinTo;
    }

    /**
     * A null bound is open. The version must be at or above the min bound and at or below the
     * max bound.
     */
    public boolean matches(String version) {
        boolean minOk = getMinVersion() == null || Utils.isNewerOrEqual(getMinVersion(),version);
        boolean maxOk = getMaxVersion() == null || Utils.isNewerOrEqual(version, getMaxVersion());

        return minOk && maxOk;
    }
}
