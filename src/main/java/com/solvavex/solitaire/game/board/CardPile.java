/*
 * Models one column of cards as two ordered sets, face-down cards below and face-up cards above,
 * with the last element of each set as its top. Cards entering through the constructor,
 * addFaceDown or addCards get this pile as their container. Additions through addFaceDown or
 * addCards, and removals through takeTopCard or takeCards, are broadcast through the inherited
 * CardContainer hooks. turnTop flips the top face-down card once no face-up card is left.
 * onActionPerformed reports that flip with a result code, so onUndoAction, given the same code,
 * can put the card back face down.
 */
package com.solvavex.solitaire.game.board;

import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.game.CardContainer;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.enums.CardValue;
import com.solvavex.solitaire.utils.GameException;

import java.util.Arrays;

public class CardPile extends CardContainer {
  /**
   * Returned by onActionPerformed when a card was flipped; onUndoAction only reverses a flip when
   * it gets this value back.
   */
  private static final int RESULT_CARD_TURNED = 1;

  private int pileIndex;
  private CardSet faceDownCards;
  private CardSet faceUpCards;

  public CardPile(int pileIndex, CardSet faceDownCards, CardSet faceUpCards) {
    this.pileIndex = pileIndex;
    this.faceDownCards = faceDownCards;
    for (Card c : faceDownCards) {
      c.setCardContainer(this);
    }
    this.faceUpCards = faceUpCards;
    for (Card c : faceUpCards) {
      c.setCardContainer(this);
    }
  }

  public CardPile(int pileIndex) {
    this.pileIndex = pileIndex;
    this.faceDownCards = new CardSet();
    this.faceUpCards = new CardSet();
  }

  public int getPileIndex() {
    return pileIndex;
  }

  public CardSet getFaceDownCards() {
    return faceDownCards;
  }

  public CardSet getFaceUpCards() {
    return faceUpCards;
  }

  public void addFaceDown(Card... cards) {
    for (Card c : cards) {
      c.setCardContainer(this);
      broadcastCardAdded(c);
    }
    faceDownCards.addAll(Arrays.asList(cards));
  }

  public boolean isEmpty() {
    return faceDownCards.isEmpty() && faceUpCards.isEmpty();
  }

  /**
   * Moves every face-down card onto the face-up set in order, without changing visibility or
   * broadcasting anything.
   */
  public void turnAll() {
    faceUpCards.addAll(faceDownCards);
    faceDownCards.clear();
  }

  public boolean turnTop() {
    // Flips only when no face-up card is left, so a pile with a visible top never turns; the last
    // face-down card is the top one and becomes the first face-up card.
    if (faceUpCards.isEmpty() && !faceDownCards.isEmpty()) {
      Card turned = faceDownCards.removeLast();
      turned.setVisible(true);
      faceUpCards.addFirst(turned);
      return true;
    } else {
      return false;
    }
  }

  @Override
  public CardSet getAllCards() {
    return CardSet.withCards(faceDownCards, faceUpCards);
  }

  @Override
  public Card peekTopCard() {
    // A pile whose cards are all face down has no top card here, so callers see null.
    if (faceUpCards.isEmpty()) {
      return null;
    } else {
      return faceUpCards.getLast();
    }
  }

  @Override
  public boolean canAddCards(CardSet card) {
    Card firstCard = card.getFirst();
    if (firstCard == null) {
      return false;
    }
    // An empty pile only takes a set starting with a king; otherwise the set's first card must
    // follow the top face-up card by CardValue.isNext and differ from it in suit color.
    if (isEmpty()) {
      return firstCard.getValue() == CardValue.KING;
    } else {
      // If the face-up set is empty while face-down cards remain, last is null and the set is
      // refused.
      Card last = faceUpCards.getLast();
      if (last != null
          && last.getValue().isNext(firstCard.getValue())
          && firstCard.getSuit().getColor() != last.getSuit().getColor()) {
        return true;
      } else {
        return false;
      }
    }
  }

  @Override
  public void addCards(CardSet card) {
    addCards(card, false);
  }

  @Override
  public void addCards(CardSet card, boolean dragAndDrop) {
    // Drag-and-drop callers skip the rule check; for other callers a failed check is only logged,
    // and the cards are added either way.
    if (!dragAndDrop && !canAddCards(card)) {
      AnalyticsHelper.logCrashlyticsException(
          new GameException("Invalid cards", card, "added to pile", toString()));
    }
    for (Card c : card) {
      c.setCardContainer(this);
      broadcastCardAdded(c);
    }
    faceUpCards.addAll(card);
  }

  @Override
  public Card takeTopCard() {
    Card c = faceUpCards.removeLast();
    broadcastCardRemoved(c);
    return c;
  }

  @Override
  public CardSet takeCards(CardSet cardSet) {
    // Takes everything from the set's first card to the top of the face-up cards, e.g. face-up
    // 9,8,7 with first card 8 gives 8,7; a card that is not face up yields an empty set.
    int cardIdx = faceUpCards.indexOf(cardSet.getFirst());
    if (cardIdx == -1) {
      return new CardSet();
    } else {
      CardSet removed = new CardSet();
      for (; cardIdx < faceUpCards.size(); cardIdx++) {
        Card c = faceUpCards.get(cardIdx);
        removed.add(c);
        broadcastCardRemoved(c);
      }
      faceUpCards.removeAll(removed);
      return removed;
    }
  }

  @Override
  public int onActionPerformed() {
    if (turnTop()) {
      return RESULT_CARD_TURNED;
    }
    return super.onActionPerformed();
  }

  @Override
  public void onUndoAction(int userValue) {
    if (userValue == RESULT_CARD_TURNED) {
      try {
        // turnTop put the flipped card at the front of the face-up set, so the front is taken back
        // and returned to the end of the face-down set; failures are logged, not thrown.
        Card needsHiding = faceUpCards.removeFirst();
        needsHiding.setVisible(false);
        faceDownCards.addLast(needsHiding);
      }catch (Exception ex){
        AnalyticsHelper.logCrashlyticsException(ex);
      }
    }
  }

  @Override
  public String toString() {
    StringBuilder b = new StringBuilder();
    for (Card c: faceDownCards) {
      b.append("d:").append(c.toString()).append(" ");
    }
    for (Card c: faceUpCards) {
      b.append("u:").append(c.toString()).append(" ");
    }
    return b.toString();
  }
}
