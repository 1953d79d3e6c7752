/*
 * Holds one suit's build from ace upward, with the suit fixed by the index given to the
 * constructor. canAddCards accepts only a single card of that suit. That card must be an ace on an
 * empty foundation, or otherwise a card whose value isNext of the current top. addCards enforces
 * this unless called for drag and drop, and throws on a breach. Cards leave only one at a time
 * from the top, and saveState copies the cards into another foundation for a board snapshot.
 */
package com.solvavex.solitaire.game.board;

import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.game.CardContainer;
import com.solvavex.solitaire.game.Game;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.enums.CardValue;
import com.solvavex.solitaire.game.enums.Suit;
import com.solvavex.solitaire.utils.GameException;

public class Foundation extends CardContainer {
  private int foundationIndex;
  private CardSet cardSet;
  private Suit suit;

  public Foundation(int foundationIndex) {
    this.foundationIndex = foundationIndex;
    this.cardSet = new CardSet();
    // Index 0 to 3 picks hearts, spades, diamonds or clubs; any other index leaves suit null.
    switch (foundationIndex) {
      case 0:
        suit = Suit.HEARTS;
        break;
      case 1:
        suit = Suit.SPADES;
        break;
      case 2:
        suit = Suit.DIAMONDS;
        break;
      case 3:
        suit = Suit.CLUBS;
        break;
    }
    locked = true;
  }

  public void saveState(Foundation foundation) {
    // The target gets its cards from CardSet.withClonedCards, each re-pointed at the target as its
    // container.
    foundation.cardSet = CardSet.withClonedCards(cardSet);
    for (Card card : foundation.cardSet) {
      card.setCardContainer(foundation);
    }
  }

  public int getFoundationIndex() {
    return foundationIndex;
  }

  public Suit getSuit() {
    return suit;
  }

  public boolean isEmpty() {
    return cardSet.isEmpty();
  }

  @Override
  public Card peekTopCard() {
    return cardSet.getLast();
  }

  @Override
  public CardSet getAllCards() {
    return cardSet;
  }

  @Override
  public boolean canAddCards(CardSet cardSet) {
    if (!cardSet.hasSingleCard()) {
      return false;
    }
    Card card = cardSet.single();
    if (card == null) {
      AnalyticsHelper.logCrashlyticsException(new GameException("Cardset contains null reference"));
      return false;
    }
    if (card.getSuit() != suit) {
      return false;
    }

    if ((this.cardSet.isEmpty())) {
      return card .getValue() == CardValue.ACE;
    } else {
      Card last = this.cardSet.getLast();
      // The argument order is the reverse of CardPile's check: the incoming card's value is asked
      // whether it isNext of the top card's value.
      return card .getValue().isNext(last.getValue());
    }
  }

  @Override
  public void addCards(final CardSet cardSet) {
    addCards(cardSet, false);
  }

  @Override
  public void addCards(final CardSet cardSet, boolean dragAndDrop) {
    if (!dragAndDrop && !canAddCards(cardSet)) {
      // Unlike CardPile, a rule breach here throws, carrying Game.shuffle and the current contents
      // in the exception.
      throw new GameException("Invalid cards " + String.valueOf(Game.shuffle), cardSet, "added to foundation", toString());
    }

    Card card = cardSet.single();
    card.setCardContainer(this);
    this.cardSet.add(card);
    broadcastCardAdded(card);
  }

  @Override
  public Card takeTopCard() {
    Card c = cardSet.removeLast();
    broadcastCardRemoved(c);
    return c;
  }

  @Override
  public CardSet takeCards(CardSet cardSet) {
    // Only the top card can leave; the match is by reference, and any other set gets null rather
    // than an empty set.
    if (cardSet.getFirst() == peekTopCard()) {
      return CardSet.withCard(takeTopCard());
    } else {
      return null;
    }
  }

  public boolean isComplete() {
    // Counts as complete once a king is on top, which canAddCards only allows after the whole
    // ace-to-king run.
    return !cardSet.isEmpty() && cardSet.getLast().getValue() == CardValue.KING;
  }

  @Override
  public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("Foundation ").append(suit).append(foundationIndex).append(": ");
    for (Card c : cardSet) {
      b.append(c.toString()).append(" ");
    }
    return b.toString();
  }

  // Foundations stay locked; the lock state is never changed.
  @Override
  public void setLocked(boolean locked) {

  }

}
