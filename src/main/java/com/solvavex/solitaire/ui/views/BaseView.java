package com.solvavex.solitaire.ui.views;

/**
 * A view that remembers the resource id of its background.
 */
public interface BaseView {
    /**
     * The background resource id as the implementation has recorded it.
     */
    int getBackgroundId();
}
