/*
 * Builds Games in which both boards are dealt from one shuffle number. The tests check the deal
 * layout and how the opponent board ends once the game is resumed and plays on its own. The test
 * registers itself on GlobalEventBus while the opponent plays and keeps the first
 * GameStateChangedEvent sent by the opponent board. tearDown pauses and ends the game after each
 * test.
 */
package com.solvavex.solitaire.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvavex.solitaire.game.board.CardPile;
import com.solvavex.solitaire.game.board.Foundation;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.enums.CardValue;
import com.solvavex.solitaire.game.events.GameStateChangedEvent;
import com.solvavex.solitaire.models.GameResult;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.utils.GlobalEventBus;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private Game game;
    private GameStateChangedEvent opponentState;

    @Subscribe
    public void onGameStateChanged(GameStateChangedEvent event) {
        // Only the first opponent event is kept, so a later state change cannot overwrite the
        // result the tests assert on; events from the player board are ignored.
        if (event.sender == game.getOpponentBoard() && opponentState == null) {
            opponentState = event;
        }
    }

    /**
     * The shuffle number alone fixes the deal, so tests can rely on known outcomes: shuffle 1 ends
     * in an opponent win and shuffle 46 in a stuck board.
     */
    private Game newGame(int shuffle) {
        Player opponent = new Player("AI", null);
        opponent.setLevel(17);
        Game g = new Game();
        g.init(new Player("Me", null), opponent, shuffle);
        return g;
    }

    @After
    public void tearDown() {
        game.pause();
        game.endGame();
    }

    @Test
    public void sameShuffleDealsSameLayoutToBothBoards() {
        game = newGame(4);
        SolitaireBoard player = game.getPlayerBoard();
        SolitaireBoard opponent = game.getOpponentBoard();

        assertEquals(player.toString(), opponent.toString());
        assertEquals(player.getWorkingDeck().getFaceDownContainer().getAllCards(),
                opponent.getWorkingDeck().getFaceDownContainer().getAllCards());
        // Pile p: p face-down cards under one face-up card; the other 24 cards make the stock.
        for (CardPile pile : player.getPiles()) {
            assertEquals(pile.getPileIndex(), pile.getFaceDownCards().size());
            assertEquals(1, pile.getFaceUpCards().size());
            assertTrue(pile.peekTopCard().isVisible());
        }
        // The seven piles hold 0+1+…+6 = 21 face-down cards plus 7 face-up cards, 28 in all, which
        // leaves 52 − 28 = 24 cards for the stock.
        assertEquals(24, player.getWorkingDeck().getFaceDownContainer().getAllCards().size());

        // A different shuffle must give a different layout; this extra game is ended here because
        // tearDown only ends the game held in the field.
        Game other = newGame(5);
        String otherLayout = other.getPlayerBoard().toString();
        other.endGame();
        assertNotEquals(player.toString(), otherLayout);
    }

    private void playAi() {
        GlobalEventBus.get().register(this);
        game.resume();
        // Each round advances the paused main looper by 10 s of looper time, for at most 120
        // rounds (20 minutes), and stops as soon as the first opponent state has arrived.
        for (int i = 0; i < 120 && opponentState == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        // Unregistering stops later events from reaching this test instance.
        GlobalEventBus.get().unregister(this);
    }

    @Test
    public void aiWinsSeededDealWithFourKingsAndWinBonus() {
        game = newGame(1);
        playAi();

        assertEquals(GameStateChangedEvent.GameState.STATE_WIN, opponentState.state);
        SolitaireBoard board = game.getOpponentBoard();
        assertTrue(board.checkWin());
        for (Foundation foundation : board.getFoundations()) {
            assertEquals(13, foundation.getAllCards().size());
            assertEquals(CardValue.KING, foundation.peekTopCard().getValue());
        }
        // 52 cards up, each first against the player's empty foundations, plus the win bonus.
        GameResult result = board.getBoardScore();
        // Points, first bonus and win bonus add up to the total: 52 + 52 + 50 = 154.
        assertEquals(52, result.getPoints());
        assertEquals(52, result.getFirstBonus());
        assertEquals(50, result.getWinBonus());
        assertEquals(154, result.getTotalPoints());
        assertEquals(0, game.getPlayerBoard().getBoardTotalPoints());
    }

    @Test
    public void aiReportsStuckWhenNoMoveIsLeft() {
        game = newGame(46);
        playAi();

        assertEquals(GameStateChangedEvent.GameState.STATE_STUCK, opponentState.state);
        assertFalse(game.getOpponentBoard().checkWin());
    }
}
