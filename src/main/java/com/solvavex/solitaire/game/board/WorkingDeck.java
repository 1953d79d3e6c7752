/*
 * Keeps a solitaire stock as two containers, a face-down pile and a face-up pile, and moves cards
 * between them through board actions. turnCard moves the top cards from the face-down pile to the
 * face-up pile. When the face-down pile is empty, turnCard calls reset, which returns every
 * face-up card to the face-down pile, reverses it, counts a pass and posts DeckResetEvent. The
 * deck listens on both containers' buses, setting each card's visibility as it arrives and posting
 * DeckEmptyEvent once both piles are empty. transitionCards is shared state that keeps isEmpty
 * false while a move is under way.
 */
package com.solvavex.solitaire.game.board;

import com.solvavex.solitaire.game.BasicContainer;
import com.solvavex.solitaire.game.PlayerAction;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.events.CardAddedEvent;
import com.solvavex.solitaire.game.events.ContainerEmptyEvent;
import com.solvavex.solitaire.game.events.DeckEmptyEvent;
import com.solvavex.solitaire.game.events.DeckResetEvent;
import com.solvavex.solitaire.utils.GlobalEventBus;
import com.squareup.otto.Subscribe;

import net.zenvevik.android.utils.Logger;

public class WorkingDeck
{
    private BasicContainer faceUpContainer;
    private BasicContainer faceDownContainer;
    private SolitaireBoard gameBoard;

    /**
     * Number of completed resets; the cloning constructor copies it and each DeckResetEvent
     * carries it.
     */
    private int passes;

    /**
     * Non-zero only while reset or turnCard is moving cards, so isEmpty cannot report an empty
     * deck between cards leaving one pile and reaching the other.
     */
    private int transitionCards = 0;

    /**
     * Builds an independent copy: cards are cloned rather than shared, so later changes to this
     * deck's cards leave the source deck untouched, while the pass count is carried over.
     */
    public WorkingDeck(WorkingDeck cloneDeck, SolitaireBoard gameBoard)
    {
        faceUpContainer = new BasicContainer(CardSet.withClonedCards(cloneDeck.getFaceUpContainer().getAllCards()));
        faceDownContainer = new BasicContainer(CardSet.withClonedCards(cloneDeck.getFaceDownContainer().getAllCards()));
        // Registering on both buses lets onCardAdded and onContainerEmpty react to events from
        // this deck's own containers.
        faceDownContainer.getEventBus().register(this);
        faceUpContainer.getEventBus().register(this);
        this.gameBoard = gameBoard;
        passes = cloneDeck.getPasses();
    }

    public WorkingDeck(CardSet cards, SolitaireBoard gameBoard)
    {
        faceUpContainer = new BasicContainer();
        faceDownContainer = new BasicContainer();
        // Cards are added before this deck registers on the bus, and Otto delivers synchronously,
        // so onCardAdded does not change the visibility of these initial cards.
        faceDownContainer.addCards(cards);
        faceDownContainer.getEventBus().register(this);
        faceUpContainer.getEventBus().register(this);
        this.gameBoard = gameBoard;
        passes = 0;
    }

    //================================
    // GETTER/SETTER
    //================================

    public BasicContainer getFaceUpContainer()
    {
        return faceUpContainer;
    }

    public BasicContainer getFaceDownContainer()
    {
        return faceDownContainer;
    }


    //================================
    // BUS CALLBACK
    //================================
    @Subscribe
    public void onCardAdded(final CardAddedEvent cardAddedEvent)
    {
        // The sender tells which pile the card entered: face-down arrivals are hidden, face-up
        // arrivals shown, and events from any other sender are ignored.
        if (cardAddedEvent.sender == faceDownContainer)
        {
            cardAddedEvent.card.setVisible(false);
        }
        else if (cardAddedEvent.sender == faceUpContainer)
        {
            cardAddedEvent.card.setVisible(true);
        }
    }

    @Subscribe
    public void onContainerEmpty(final ContainerEmptyEvent containerEmptyEvent)
    {
        // Only the face-up pile running out can end the deck, and isEmpty also requires an empty
        // face-down pile and no move in progress.
        if (containerEmptyEvent.sender == faceUpContainer && isEmpty())
        {
            GlobalEventBus.get().post(new DeckEmptyEvent(this));
        }
    }

    //================================
    // UTILS
    //================================
    public int getPasses()
    {
        return passes;
    }

    /**
     * Does nothing and returns false when the face-up pile is empty; otherwise moves the whole
     * pile back and returns true.
     */
    public boolean reset()
    {
        if (faceUpContainer.getAllCards().isEmpty())
        {
            return false;
        }

        // Counts the cards in flight so isEmpty stays false while the face-up pile is already
        // empty and the face-down pile has not yet received them.
        transitionCards = faceUpContainer.getAllCards().size();

        CardSet cards = faceUpContainer.takeAll();
        PlayerAction resetDeckAction = new PlayerAction();
        resetDeckAction.setOriginContainer(faceUpContainer);
        resetDeckAction.setCards(cards);
        resetDeckAction.setTargetContainer(faceDownContainer);

        // The move goes through the board's action handling rather than adding cards to the
        // container directly.
        gameBoard.performAction(resetDeckAction);

        // Reverses the face-down list after the cards arrive, so the returned pile is turned over
        // as a whole.
        faceDownContainer.getAllCards().reverse();
        faceDownContainer.invalidateContainer();
        // The pass count rises only on a reset that actually moved cards.
        passes++;

        transitionCards = 0;

        GlobalEventBus.get().post(new DeckResetEvent(this, passes));

        return true;
    }

    /**
     * With an empty face-down pile this calls reset and returns false, whatever reset did;
     * otherwise it returns true, even when no card came back from the pile.
     */
    public boolean turnCard(boolean animated)
    {
        if (faceDownContainer.getAllCards().isEmpty())
        {
            reset();
            return false;
        }

        transitionCards = 1;

        // Asks for the top three cards; if none are returned, no action is built.
        CardSet turnCard = faceDownContainer.takeTopCards(3);

        if(!turnCard.isEmpty())
        {
            PlayerAction turnDeckAction = new PlayerAction();
            turnDeckAction.setOriginContainer(faceDownContainer);
            turnDeckAction.setCards(turnCard);
            turnDeckAction.setReverseOnUndo(true);
            turnDeckAction.setTargetContainer(faceUpContainer);

            if (animated)
            {
                // The face-up pile stays locked until the animation's completion callback unlocks
                // it.
                faceUpContainer.setLocked(true);
                Logger.d("Adding action "+turnDeckAction);
                gameBoard.performActionAnimated(turnDeckAction, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        faceUpContainer.setLocked(false);
                    }
                });
            }
            else
            {
                gameBoard.performAction(turnDeckAction);
            }
        }

        transitionCards = 0;

        return true;
    }

    /**
     * Wraps whatever peekTopCard returns in a one-card set, without checking for an empty pile.
     */
    public CardSet getTopVisibleCard()
    {
        return CardSet.withCard(faceUpContainer.peekTopCard());
    }

    /**
     * True only when both piles are empty and no move is in progress.
     */
    public boolean isEmpty()
    {
        return faceDownContainer.getAllCards().isEmpty() && faceUpContainer.getAllCards().isEmpty() && transitionCards == 0;
    }
}
