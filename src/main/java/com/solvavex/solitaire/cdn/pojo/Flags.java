package com.solvavex.solitaire.cdn.pojo;

import com.solvavex.build.Feature;

/**
 * Feature flags of the cdn control file ("features": {"flags": [...]})
 */
public class Flags {
	/**
	 * The field name must stay "flags" to match the json key.
	 */
	Feature[] flags;
}
