/*
 * Holds one changelog entry: a version and its per-locale texts. It returns the first text whose
 * locale is a prefix of the requested locale.
 */
package com.solvavex.solitaire.cdn.pojo;

import com.solvavex.solitaire.cdn.Versionable;

class Changelog extends Versionable {
	public String version;
	public LocalizedDescription[] changes;

	public String getMatchingDescription(String locale) {
		for (LocalizedDescription localizedDescription : changes) {
			if (localizedDescription == null) {
				continue;
			}

			// Null entries are skipped. The first match in array order wins, so earlier entries
			// take precedence.
			if (localizedDescription.getMatchingDescription(locale) != null) {
				return localizedDescription.getMatchingDescription(locale);
			}
		}

		return null;
	}

    @Override
    public String getMinVersion() {
        return version;
    }

    @Override
    public String getMaxVersion() {
        return "0.0.0.0";
    }
}
