/*
 * Exercises SolitaireBoard's rules on a game dealt from shuffle 4, and also on piles and
 * foundations built directly. The tap helper plays a move the way a player's tap does. It takes
 * the run from the tapped card to the top of its container and asks the board for the first
 * container that accepts it. It then plays the move through performActionAnimated with null as the
 * last argument. Each test gets a new game from setUp, and tearDown ends it.
 */
package com.solvavex.solitaire.game.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.solvavex.solitaire.game.BasicContainer;
import com.solvavex.solitaire.game.CardContainer;
import com.solvavex.solitaire.game.Game;
import com.solvavex.solitaire.game.PlayerAction;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.enums.CardValue;
import com.solvavex.solitaire.game.enums.Suit;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.utils.GameException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Shuffle 4 deals the pile tops A♦ 7♦ 9♥ K♠ 2♥ 3♠ 9♣ to both boards.
 */
@RunWith(RobolectricTestRunner.class)
public class SolitaireBoardTest {
    private Game game;
    private SolitaireBoard board;

    @Before
    public void setUp() {
        game = new Game();
        game.init(new Player("Me", null), new Player("AI", null), 4);
        board = game.getPlayerBoard();
    }

    @After
    public void tearDown() {
        game.endGame();
    }

    private Card top(SolitaireBoard b, int pile) {
        return b.getPiles().get(pile).peekTopCard();
    }

    /** As GameFragment.onCardTapped: the run from the card up goes to the first fitting container. */
    private CardContainer tap(SolitaireBoard b, Card card) {
        CardSet all = card.getCardContainer().getAllCards();
        // For a card at index i of n cards in its container, the run is cards i to n−1, so tapping
        // the top card moves only that card.
        CardSet run = new CardSet(all.subList(all.indexOf(card), all.size()));
        CardContainer target = b.findFittingContainer(run);
        // When findFittingContainer returns null, no container accepts the run and nothing is
        // played.
        if (target != null) {
            PlayerAction action = new PlayerAction(card.getCardContainer(), run);
            action.setTakeCards(true);
            action.setTargetContainer(target);
            b.performActionAnimated(action, null);
        }
        return target;
    }

    private static CardSet cards(Suit suit, CardValue value) {
        return CardSet.withCard(new Card(suit, value));
    }

    @Test
    public void pilesAndFoundationsFollowTheRules() {
        // In CardPile(index, faceDown, faceUp), 2♣ lies face down under 8♥ face up. A pile takes a
        // card one rank lower in the other colour. So 7♠ fits, while 7♦ (same colour), 6♠ (two
        // ranks lower) and 9♣ (higher) do not.
        CardPile pile = new CardPile(0, cards(Suit.CLUBS, CardValue.TWO), cards(Suit.HEARTS, CardValue.EIGHT));
        assertTrue(pile.canAddCards(cards(Suit.SPADES, CardValue.SEVEN)));
        assertFalse(pile.canAddCards(cards(Suit.DIAMONDS, CardValue.SEVEN)));
        assertFalse(pile.canAddCards(cards(Suit.SPADES, CardValue.SIX)));
        assertFalse(pile.canAddCards(cards(Suit.CLUBS, CardValue.NINE)));

        // An empty pile takes only a king.
        CardPile empty = new CardPile(1);
        assertTrue(empty.canAddCards(cards(Suit.HEARTS, CardValue.KING)));
        assertFalse(empty.canAddCards(cards(Suit.HEARTS, CardValue.QUEEN)));
        // A pile with a face-down card and no face-up card is not empty, so it refuses even a
        // king.
        CardPile unturned = new CardPile(2, cards(Suit.CLUBS, CardValue.THREE), new CardSet());
        assertFalse(unturned.canAddCards(cards(Suit.SPADES, CardValue.KING)));

        // A foundation takes an ace first and then the next rank of the same suit, one card at a
        // time. 3♥ on A♥ skips a rank. The two-card set is refused even though its first card, 2♥,
        // fits.
        Foundation hearts = new Foundation(0);
        assertFalse(hearts.canAddCards(cards(Suit.HEARTS, CardValue.TWO)));
        assertFalse(hearts.canAddCards(cards(Suit.DIAMONDS, CardValue.ACE)));
        hearts.addCards(cards(Suit.HEARTS, CardValue.ACE));
        assertTrue(hearts.canAddCards(cards(Suit.HEARTS, CardValue.TWO)));
        assertFalse(hearts.canAddCards(cards(Suit.HEARTS, CardValue.THREE)));
        assertFalse(hearts.canAddCards(CardSet.withCards(cards(Suit.HEARTS, CardValue.TWO), cards(Suit.SPADES, CardValue.ACE))));
        // Adding a card that canAddCards refuses throws GameException and leaves the foundation
        // unchanged, still holding one card.
        assertThrows(GameException.class, () -> hearts.addCards(cards(Suit.HEARTS, CardValue.THREE)));
        assertEquals(1, hearts.getAllCards().size());
    }

    @Test
    public void tapMovesToFittingContainerOrIsRefused() {
        // With the tops A♦ 7♦ 9♥ K♠ 2♥ 3♠ 9♣, 9♥ has no black ten to go on and K♠ has no empty
        // pile, so both taps return null and change nothing.
        Card nineHearts = top(board, 2);
        assertNull(tap(board, nineHearts));
        Card kingSpades = top(board, 3);
        assertNull(tap(board, kingSpades));

        Card aceDiamonds = top(board, 0);
        assertEquals(CardValue.ACE, aceDiamonds.getValue());
        // Foundation 0 refused A♦ above, so each foundation is tied to one suit by its index, and
        // diamonds go to index 2.
        assertSame(board.getFoundations().get(2), tap(board, aceDiamonds));
        assertSame(aceDiamonds, board.getFoundations().get(2).peekTopCard());
        // Pile 0 was dealt no face-down cards, so moving its only card leaves it empty.
        assertTrue(board.getPiles().get(0).isEmpty());

        // Only the king may take the empty pile.
        assertNull(tap(board, nineHearts));
        assertSame(board.getPiles().get(0), tap(board, kingSpades));
        assertSame(kingSpades, top(board, 0));
        // 2♥ goes onto 3♠.
        assertSame(board.getPiles().get(5), tap(board, top(board, 4)));
        assertEquals(Suit.HEARTS, top(board, 5).getSuit());
    }

    @Test
    public void stockDrawsThreeAndRecyclesInOrder() {
        WorkingDeck deck = board.getWorkingDeck();
        BasicContainer stock = deck.getFaceDownContainer();
        CardSet before = new CardSet(stock.getAllCards());

        // One turnCard(true) moves three cards from the stock to the face-up container, so the
        // 24-card stock drops to 21.
        assertTrue(deck.turnCard(true));
        assertEquals(21, stock.getAllCards().size());
        assertEquals(3, deck.getFaceUpContainer().getAllCards().size());
        // The third card from the top of the stock shows.
        assertSame(before.get(21), deck.getFaceUpContainer().peekTopCard());
        assertTrue(deck.getFaceUpContainer().peekTopCard().isVisible());

        // Seven more draws of three use up the remaining 21 cards, eight draws in all for 24
        // cards.
        for (int i = 0; i < 7; i++) {
            deck.turnCard(true);
        }
        assertTrue(stock.getAllCards().isEmpty());
        // On an empty stock, turnCard returns false and turns the face-up cards back into the
        // stock face down, in their first order, counting one pass.
        assertFalse(deck.turnCard(true));
        assertEquals(before, stock.getAllCards());
        assertTrue(deck.getFaceUpContainer().getAllCards().isEmpty());
        assertFalse(stock.peekTopCard().isVisible());
        assertEquals(1, deck.getPasses());
    }

    @Test
    public void undoRestoresTheTurnedCards() {
        // Pile 4 holds 2♥ on top of four face-down cards. Moving the 2♥ onto 3♠ turns the last
        // face-down card up, leaving three face down.
        CardPile from = board.getPiles().get(4);
        Card two = from.peekTopCard();
        Card hidden = from.getFaceDownCards().getLast();
        tap(board, two);
        assertSame(hidden, from.peekTopCard());
        assertTrue(hidden.isVisible());
        assertEquals(3, from.getFaceDownCards().size());

        // Undo puts the 2♥ back on pile 4 and turns the revealed card face down again beneath it.
        // 3♠ is left on top of pile 5.
        board.performUndoAnimated(null);
        assertSame(two, from.peekTopCard());
        assertSame(hidden, from.getFaceDownCards().getLast());
        assertFalse(hidden.isVisible());
        assertEquals(CardValue.THREE, top(board, 5).getValue());

        BasicContainer stock = board.getWorkingDeck().getFaceDownContainer();
        CardSet before = new CardSet(stock.getAllCards());
        // A stock draw is an undoable step too. Undoing it restores the stock list exactly and
        // empties the face-up container. After both undos there is nothing left to undo.
        board.getWorkingDeck().turnCard(true);
        board.performUndoAnimated(null);
        assertEquals(before, stock.getAllCards());
        assertFalse(stock.peekTopCard().isVisible());
        assertTrue(board.getWorkingDeck().getFaceUpContainer().getAllCards().isEmpty());
        assertFalse(board.canUndo());
    }

    @Test
    public void foundationMoveScoresFirstBonusOnlyWhenAhead() {
        // The opponent moves first: its A♦ going up scores 1 point plus a first bonus of 1, for a
        // total of 2, because the player's diamond foundation is behind.
        SolitaireBoard opponent = game.getOpponentBoard();
        tap(opponent, top(opponent, 0));
        assertEquals(2, opponent.getBoardTotalPoints());
        assertEquals(1, opponent.getBoardScore().getFirstBonus());

        // Level with the opponent's diamonds: no first bonus.
        tap(board, top(board, 0));
        assertEquals(1, board.getBoardTotalPoints());
        assertEquals(0, board.getBoardScore().getFirstBonus());
        // A pile move scores nothing.
        tap(board, top(board, 4));
        assertEquals(1, board.getBoardTotalPoints());
        assertEquals(0, board.getBoardScore().getWinBonus());
    }
}
