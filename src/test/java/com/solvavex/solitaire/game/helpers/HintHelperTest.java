/*
 * Checks that HintHelper finds a pile move on shuffle 1 and that the hint's card set still names
 * the moved card after the move is played. The move is played the way a tap plays it: a
 * PlayerAction from the source pile, set to take its cards, with the hint's target pile as the
 * target container.
 */
package com.solvavex.solitaire.game.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.solvavex.solitaire.game.Game;
import com.solvavex.solitaire.game.Hint;
import com.solvavex.solitaire.game.PlayerAction;
import com.solvavex.solitaire.game.board.CardPile;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.models.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HintHelperTest {
    private Game game;

    @After
    public void tearDown() {
        game.endGame();
    }

    @Test
    public void hintNamesTheMoveAndItsCardsSurviveTheMove() {
        // Shuffle 1 deals the pile tops 6♥ 9♠ 8♠ 8♦ 2♠ 7♣ 4♠: no card goes up, 6♥ fits on 7♣.
        game = new Game();
        game.init(new Player("Me", null), new Player("AI", null), 1);
        SolitaireBoard board = game.getPlayerBoard();
        CardPile source = board.getPiles().get(0);
        Card sixHearts = source.peekTopCard();

        Hint hint = new HintHelper(game).getHint();
        assertEquals(Hint.HintType.MOVE, hint.getType());
        assertEquals(CardSet.withCard(sixHearts), hint.getCards());
        // The target is pile 5, the position of 7♣ among the dealt tops, and the source is pile 0.
        assertSame(board.getPiles().get(5), hint.getTargetPile());

        // Played as a tap plays it; the hint's cards must not follow the source pile's list.
        PlayerAction action = new PlayerAction(source, hint.getCards());
        action.setTakeCards(true);
        action.setTargetContainer(hint.getTargetPile());
        board.performActionAnimated(action, null);

        // After the move the hinted card is the top of the target pile, and its getCardContainer
        // reports that pile, while the hint's set still holds exactly that one card.
        assertSame(sixHearts, hint.getTargetPile().peekTopCard());
        assertEquals(CardSet.withCard(sixHearts), hint.getCards());
        assertSame(hint.getTargetPile(), hint.getCards().getFirst().getCardContainer());
    }
}
