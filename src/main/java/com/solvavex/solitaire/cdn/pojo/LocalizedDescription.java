/*
 * Pairs a locale prefix with a text. The text matches any requested locale that starts with the
 * prefix; for example, "en" matches "en_US".
 */
package com.solvavex.solitaire.cdn.pojo;

public class LocalizedDescription {
	public String locale;
	public String description;

	public String getMatchingDescription(String locale) {
		if (this.locale == null || description == null) {
			return null;
		}

		if (!locale.startsWith(this.locale)) {
			return null;
		}

		return description;
	}
}
