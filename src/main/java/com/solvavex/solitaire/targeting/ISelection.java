/*
 * Single-method interface: select performs a selection and reports a boolean outcome.
 */
package com.solvavex.solitaire.targeting;

public interface ISelection {
    boolean select();
}
