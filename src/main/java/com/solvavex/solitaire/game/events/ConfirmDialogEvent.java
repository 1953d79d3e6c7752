package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;

/**
 * Tells listeners which follow-up to run after a confirm dialog. The action is fixed at
 * construction.
 */
public class ConfirmDialogEvent extends BaseEvent
{
    private Action action;

    public Action getAction()
    {
        return action;
    }

    public ConfirmDialogEvent(Object sender, Action action)
    {
        super(sender);
        this.action = action;
    }

    public enum Action
    {
        /**
         * Do nothing
         **/
        none,
        /**
         * Show store dialog
         **/
        store,
        /**
         * Start timer
         **/
        start_timer,
        /**
         * Show score dialog
         **/
        show_score,
        /**
         * Forfeit the game
         **/
        forfeit,
        /**
         * Remove Ads
         **/
        no_ads_store,
        /**
         * Logout FB
         **/
        fb_disconnect,
        /**
         * Show magic store
         **/
        show_magic_store,
        /**
         * Play Tournament
         **/
        play_tournament,
        /**
         * Store update
         **/
        play_store_update,
        /**
         * Cancel update request
         **/
        cancel_update
    }
}
