/*
 * Drives the main activity under Robolectric through the first game of a tourney round, then
 * checks the board both in its model and in its views. Setup saves AI estimates, moves to the next
 * tourney index, turns the magnet off, closes the tutorial and presses play on the round screen.
 * Each test acts through synthesized touches or view clicks, moves the main looper's clock on with
 * idle, and compares board.toString(), container contents and the label texts. Fragments are
 * looked up by container id on each use, so they stay valid after recreate. Tips consumed in setup
 * are marked unconsumed again once the activity is destroyed.
 */
package com.solvavex.solitaire.ui.gameboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.StandIns;
import com.solvavex.solitaire.TestLooper;
import com.solvavex.solitaire.game.CardContainer;
import com.solvavex.solitaire.game.ShuffleIdHelper;
import com.solvavex.solitaire.game.board.CardPile;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.cards.Deck;
import com.solvavex.solitaire.game.enums.CardValue;
import com.solvavex.solitaire.game.events.GameStateChangedEvent;
import com.solvavex.solitaire.game.helpers.GameConfigHelper;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.solitaire.ui.modals.EndgameFragment;
import com.solvavex.solitaire.ui.modals.FreeMagicFragment;
import com.solvavex.solitaire.ui.modals.SharingFragment;
import com.solvavex.solitaire.ui.modals.TourneyRoundFragment;
import com.solvavex.solitaire.ui.modals.TutorialFragment;
import com.solvavex.solitaire.utils.GlobalEventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GameFragmentTest {

    /**
     * Each id is passed to consumeClick in setup, and only the ids for which it returns true are
     * reset in tearDown.
     */
    private static final int[] TIP_IDS = {R.id.anyCardViewReservedId, R.id.deckFaceDownReservedId, R.id.btnHint,
        R.id.btnUndo, R.id.btnMagic, R.id.btnOpenMenu, R.id.btnExit};

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Tips that were already consumed before the test are not recorded here, so tearDown leaves
     * them consumed.
     */
    private final List<Integer> tipsConsumed = new ArrayList<>();
    /**
     * Read once play has started; configurationChangeKeepsTheBoard reads it again from the
     * recreated game fragment.
     */
    private SolitaireBoard board;

    /**
     * A player past the AI estimation tourney, with the magnet off, gets the second fixed
     * tourney's deals (188, 4, 124); first run: the tutorial is closed, then play on the round
     * screen. The first-time tips are taken out of the way and put back afterwards.
     * Round 1 deals, top cards face up: 9♠ | 4♦ K♥ | .. J♠ | .. 8♦ | .. A♦ .. 3♣ | .. 10♣ A♣ | .. Q♣.
     */
    @Before
    public void playFirstRound() throws Exception {
        StandIns.start();
        Context context = RuntimeEnvironment.getApplication();
        new User(context).getAiSequence().saveEstimates(new int[]{17, 17, 17});
        new ShuffleIdHelper(context).incIndexTourney();
        GameConfigHelper.setMagnetActive(context, false);
        // setup() runs the activity through create, start and resume, so its fragment manager and
        // helpers can be used right away.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        for (int id : TIP_IDS) {
            // A false result records nothing, so tearDown undoes only what this setup changed.
            if (activity.getmFtueHelper().consumeClick(id)) {
                tipsConsumed.add(id);
            }
        }
        // Runs the main looper until the tutorial modal is in place; clicking earlier would find
        // no view to click.
        TestLooper.idleUntil(() -> modal() instanceof TutorialFragment);
        modal().getView().findViewById(R.id.btnClose).performClick();
        TestLooper.idleUntil(() -> modal() instanceof TourneyRoundFragment);
        modal().getView().findViewById(R.id.btnPlay).performClick();
        // 300 ms of looper time lets the deal and the fragment transactions finish before the
        // board is read.
        idle(300);
        board = game().getGame().getPlayerBoard();
    }

    @After
    public void tearDown() {
        // The activity is destroyed first and the tips are reset afterwards, on the helper of the
        // latest activity, which is the new one after a recreate.
        controller.pause().stop().destroy();
        for (int id : tipsConsumed) {
            activity.getmFtueHelper().getEntity(id).setConsumed(false);
        }
    }

    @Test
    public void dealsTheTourneyShuffleToBothBoards() {
        // Rebuilds the same order from the tourney's current shuffle, so the expected deal comes
        // from the deck itself and not from fixed card lists.
        Deck deck = new Deck();
        deck.shuffle(activity.getCurrentTourney().getCurrentShuffle());
        int dealt = 0;
        int faceUp = 0;
        for (CardPile pile : board.getPiles()) {
            // Pile i takes i + 1 cards from the front of the deck: 1 + 2 + … + 7 = 28 cards in
            // total, so the remaining 24 form the stock.
            int size = pile.getPileIndex() + 1;
            assertEquals(deck.subList(dealt, dealt + size), pile.getAllCards());
            dealt += size;
            // faceUpShown also asserts that every card view sits in its pile's view; one face-up
            // card per pile makes 7.
            faceUp += faceUpShown(pile);
        }
        assertEquals(28, dealt);
        assertEquals(7, faceUp);
        assertEquals(deck.subList(28, 52), stock().getAllCards());
        assertEquals(0, faceUpShown(stock()));
        // The boards are compared as strings, so the opponent must hold the same deal in the same
        // places.
        assertEquals(board.toString(), game().getGame().getOpponentBoard().toString());
        // A player without a name keeps the header's own.
        assertEquals(activity.getString(R.string.label_player), text(R.id.txtPlayerName));
    }

    @Test
    public void tapsAndDragsMoveCardsByTheRules() {
        // Pile 5's top is A♣; a tap sends it to the fourth foundation, index 3.
        Card ace = board.getPiles().get(5).peekTopCard();
        tap(ace);
        assertEquals(CardSet.withCard(ace), board.getFoundations().get(3).getAllCards());
        // The card view itself is moved into the foundation's view, not only the model card.
        assertEquals(board.getFoundations().get(3).getView(), ace.getCardView().getParent());
        // A point and the bonus for the first card up.
        assertEquals("2", text(R.id.txtPlayerScore));

        // 3♣ fits nowhere; 8♦ fits on 9♠ only.
        String before = board.toString();
        // Pile 4's top is 3♣; with no fitting target the tap changes nothing.
        tap(board.getPiles().get(4).peekTopCard());
        assertEquals(before, board.toString());

        Card eight = board.getPiles().get(3).peekTopCard();
        // 8♦ dropped on pile 2's J♠ is refused and the board is unchanged; dropped on pile 0's 9♠
        // it is accepted.
        drag(eight, board.getPiles().get(2).getView());
        assertEquals(before, board.toString());
        drag(eight, board.getPiles().get(0).getView());
        assertEquals(board.getPiles().get(0), eight.getCardContainer());
        // Taking pile 3's only face-up card turns up the card beneath it.
        assertTrue(board.getPiles().get(3).peekTopCard().isVisible());
    }

    @Test
    public void stockDrawsThreeAndRecyclesInOrder() {
        // A new CardSet holds the order from before drawing, for the comparison after the stock is
        // recycled.
        CardSet order = new CardSet(stock().getAllCards());
        View stockView = stock().getView();
        stockView.performClick();
        idle(300);
        assertEquals("[8♠, J♥, K♠]", waste().getAllCards().toString());
        assertEquals(3, faceUpShown(waste()));
        // The 24 stock cards drawn three at a time need 8 clicks, the first plus these 7, which
        // leaves the stock empty and all 24 face up in the waste.
        for (int i = 1; i < 8; i++) {
            stockView.performClick();
            idle(300);
        }
        assertEquals(0, stock().getAllCards().size());
        assertEquals(24, faceUpShown(waste()));

        // A click on the empty stock puts the waste back in its first order, empties the waste and
        // counts one pass.
        stockView.performClick();
        idle(300);
        assertEquals(order, stock().getAllCards());
        assertEquals(0, waste().getAllCards().size());
        assertEquals(1, board.getWorkingDeck().getPasses());
    }

    @Test
    public void undoTakesBackTheLastMove() {
        String before = board.toString();
        View undo = game().getView().findViewById(R.id.btnUndo);
        // Undo starts out disabled because there is no move to take back.
        assertFalse(undo.isEnabled());
        // Pile 3's top is 8♦; a tap moves it onto 9♠.
        tap(board.getPiles().get(3).peekTopCard());
        assertTrue(undo.isEnabled());
        undo.performClick();
        idle(300);
        assertEquals(before, board.toString());
        assertFalse(undo.isEnabled());
        // Undo also takes back the score, down to 0.
        assertEquals("0", text(R.id.txtPlayerScore));
    }

    @Test
    public void hintShowsTheMoveOnTheBoard() {
        // With A♣ already up, the hint's move is 8♦ onto 9♠, and the views of both cards are
        // lifted into the overlay.
        tap(board.getPiles().get(5).peekTopCard());
        Card eight = board.getPiles().get(3).peekTopCard();
        Card nine = board.getPiles().get(0).peekTopCard();
        game().getView().findViewById(R.id.btnHint).performClick();
        ViewGroup overlay = game().getView().findViewById(R.id.overlay);
        assertEquals(overlay, ((View) eight.getCardView().getParent()).getParent());
        assertEquals(overlay, ((View) nine.getCardView().getParent()).getParent());

        // After pulsing the cards go back.
        idle(5000);
        // The hint moves views only; the model card never leaves pile 3, and both views return to
        // their piles.
        assertEquals(board.getPiles().get(3), eight.getCardContainer());
        assertEquals(board.getPiles().get(3).getView(), eight.getCardView().getParent());
        assertEquals(board.getPiles().get(0).getView(), nine.getCardView().getParent());
    }

    @Test
    public void magicSpendsOneAndBringsTheLowestHiddenCardUp() {
        // Starts at 5; one click spends one, which shows in the label and in the magic helper.
        assertEquals("5", text(R.id.txtMagicCount));
        game().getView().findViewById(R.id.btnMagic).performClick();
        idle(300);
        assertEquals("4", text(R.id.txtMagicCount));
        assertEquals(4, activity.getMagicHelper().getAvailableMagic());
        // The lowest hidden card, the piles' before the stock's aces.
        assertEquals("A♦", waste().peekTopCard().toString());
        assertTrue(waste().peekTopCard().isVisible());
        // Pile 4 had 4 hidden cards, A♦ among them; once it is brought to the waste, 3 remain.
        assertEquals(3, board.getPiles().get(4).getFaceDownCards().size());
    }

    @Test
    public void exitAsksThenForfeitsTheTourney() {
        // The menu is opened first, then its exit button is clicked.
        game().getView().findViewById(R.id.btnOpenMenu).performClick();
        game().getView().findViewById(R.id.btnExit).performClick();
        idle(300);
        // The dialog and its texts outlast a configuration change.
        controller.recreate();
        // recreate builds a new activity instance, so the field is reassigned and all later
        // lookups go through the new one.
        activity = controller.get();
        idle(300);
        assertEquals(activity.getString(R.string.forfeit_title),
            ((TextView) dialog().getView().findViewById(R.id.txtTitle)).getText().toString());
        dialog().getView().findViewById(R.id.btnCancel).performClick();
        idle(300);
        // Cancel closes the dialog and counts no tourney as lost.
        assertNull(dialog());
        assertEquals(0, GameConfigHelper.GetTotalTournamentLost(activity));

        game().getView().findViewById(R.id.btnExit).performClick();
        idle(300);
        dialog().getView().findViewById(R.id.btnConfirm).performClick();
        idle(300);
        assertEquals(1, GameConfigHelper.GetTotalTournamentLost(activity));
        // A confirmed forfeit counts one loss, removes the game fragment and shows the free magic
        // modal.
        assertNull(game());
        assertTrue(modal() instanceof FreeMagicFragment);
    }

    @Test
    public void winningTheRoundShowsAWinAndTheNextRoundFollows() {
        // Plays up to 300 moves chosen by nextPlay and turns the stock whenever it returns null;
        // the cap ends a game that cannot be won, and the assertion below then fails.
        for (int plays = 0; plays < 300 && !board.checkWin(); plays++) {
            Card card = nextPlay(board);
            if (card == null) {
                stock().getView().performClick();
                idle(300);
            } else {
                tap(card);
            }
        }
        assertTrue(board.checkWin());
        // Polled with runClockUntil because the endgame modal and its win header appear only after
        // time passes on the looper.
        runClockUntil(() -> modal() instanceof EndgameFragment
            && modal().getView().findViewById(R.id.headerWin).getVisibility() == View.VISIBLE);
        assertEquals(1, activity.getTourneyHelper().getGamesWins());
        // The sharing modal follows the endgame one; closing it brings up the round screen for
        // round 2.
        runClockUntil(() -> modal() instanceof SharingFragment);
        modal().getView().findViewById(R.id.btnClose).performClick();
        idle(300);
        assertTrue(modal() instanceof TourneyRoundFragment);
        assertEquals(2, activity.getCurrentTourney().getCurrentRound());
    }

    @Test
    public void stuckOpponentLeavesTwoMinutesThenTheRoundEnds() {
        // The player has no points, so the opponent is not behind.
        GlobalEventBus.get().post(new GameStateChangedEvent(game().getGame().getOpponentBoard(),
            GameStateChangedEvent.GameState.STATE_STUCK));
        // One second later the opponent's countdown label is visible.
        idle(1000);
        assertEquals(View.VISIBLE, game().getView().findViewById(R.id.txtTimer).getVisibility());
        // A configuration change goes on with the time that was left.
        idle(59000);
        controller.recreate();
        activity = controller.get();
        idle(59000);
        // 59 s before and 59 s after the recreate make 118 s, short of two minutes, so no endgame
        // yet.
        assertFalse(modal() instanceof EndgameFragment);
        idle(2000);
        // 2 s more reach 120 s and the round ends with the endgame modal.
        assertTrue(modal() instanceof EndgameFragment);
    }

    @Test
    public void configurationChangeKeepsTheBoard() {
        // A♣ goes up, giving a foundation card and a score of 2 to keep across the recreate.
        tap(board.getPiles().get(5).peekTopCard());
        String piles = board.toString();
        CardSet stock = new CardSet(stock().getAllCards());
        controller.recreate();
        activity = controller.get();
        idle(300);
        // The board is read again from the new game fragment, so the checks below look at the
        // restored state.
        board = game().getGame().getPlayerBoard();
        assertEquals(piles, board.toString());
        assertEquals(stock, stock().getAllCards());
        assertEquals(1, board.getFoundations().get(3).getAllCards().size());
        for (CardPile pile : board.getPiles()) {
            // Each pile still shows exactly one face-up card in its own view, including pile 5,
            // whose new top was turned up.
            assertEquals(1, faceUpShown(pile));
        }
        assertEquals("2", text(R.id.txtPlayerScore));
    }

    /**
     * A simple player: a top card that goes up, else a pile's face-up run that fits another pile
     * and uncovers a card or empties its pile, else the waste's top card onto a pile; null to
     * turn the stock.
     */
    private static Card nextPlay(SolitaireBoard board) {
        // Top cards of piles with a face-up card, plus the waste's top, are the candidates for a
        // foundation.
        List<Card> tops = new ArrayList<>();
        for (CardPile pile : board.getPiles()) {
            if (!pile.getFaceUpCards().isEmpty()) {
                tops.add(pile.peekTopCard());
            }
        }
        // Null when the waste is empty, which the checks below allow for.
        Card waste = board.getWorkingDeck().getFaceUpContainer().peekTopCard();
        if (waste != null) {
            tops.add(waste);
        }
        // Going up is tried first, in pile order, with the waste card last.
        for (Card card : tops) {
            if (board.findFittingFoundation(CardSet.withCard(card)) != null) {
                return card;
            }
        }
        for (CardPile pile : board.getPiles()) {
            CardSet run = pile.getFaceUpCards();
            // A king run with nothing face down under it would only move from one empty pile to
            // another, so it is skipped; every other run moves only when some pile fits it.
            if (!run.isEmpty() && (!pile.getFaceDownCards().isEmpty() || run.getFirst().getValue() != CardValue.KING)
                    && board.findFittingPile(run) != null) {
                // The run's first card is returned, and tapping it is expected to carry the cards
                // above it along.
                return run.getFirst();
            }
        }
        // Only when nothing else moves does the waste card go onto a pile; null tells the caller
        // to turn the stock.
        return waste != null && board.findFittingPile(CardSet.withCard(waste)) != null ? waste : null;
    }

    /**
     * findFragmentById gives null when the container holds no fragment, which the assertNull
     * checks rely on.
     */
    private Fragment modal() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.modalContainer);
    }

    private Fragment dialog() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.dialogContainer);
    }

    /**
     * The cast is null-safe, so game() returns null once the game fragment is gone.
     */
    private GameFragment game() {
        return (GameFragment) activity.getSupportFragmentManager().findFragmentById(R.id.gameContainer);
    }

    private CardContainer stock() {
        return board.getWorkingDeck().getFaceDownContainer();
    }

    private CardContainer waste() {
        return board.getWorkingDeck().getFaceUpContainer();
    }

    private String text(int id) {
        return ((TextView) game().getView().findViewById(id)).getText().toString();
    }

    /**
     * Checks that every card of the container is shown in its pile; returns how many face up.
     */
    private static int faceUpShown(CardContainer container) {
        int faceUp = 0;
        for (Card card : container.getAllCards()) {
            // Every card view must be a direct child of its container's view, whichever side is
            // showing.
            assertEquals(container.getView(), card.getCardView().getParent());
            faceUp += card.getCardView().isFaceDown() ? 0 : 1;
        }
        return faceUp;
    }

    private void tap(Card card) {
        // Down and up at the same point, with the same downTime and no time in between, make a
        // tap.
        int[] at = topOf(card.getCardView());
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, at);
        touch(down, MotionEvent.ACTION_UP, at);
        idle(300);
    }

    /**
     * Held past the tap timeout, then moved onto the target and let go there.
     */
    private void drag(Card card, View target) {
        int[] from = topOf(card.getCardView());
        int[] to = topOf(target);
        long down = SystemClock.uptimeMillis();
        // Down, move and up share one downTime, so they form one gesture; the single MOVE jumps
        // straight to the target.
        touch(down, MotionEvent.ACTION_DOWN, from);
        idle(200);
        touch(down, MotionEvent.ACTION_MOVE, to);
        touch(down, MotionEvent.ACTION_UP, to);
        idle(300);
    }

    private void touch(long downTime, int action, int[] at) {
        // The event time is the clock now and the meta state is 0; events go through the activity,
        // so the views' own touch handling decides the outcome.
        activity.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at[0], at[1], 0));
    }

    /**
     * A point in the strip of a card that the cards above it leave showing.
     */
    private static int[] topOf(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The horizontal middle, 3 px below the top edge: a view at (100, 200) with a width of 60
        // gives (130, 203).
        return new int[]{at[0] + view.getWidth() / 2, at[1] + 3};
    }

    /**
     * Lets the clock run, up to a minute, until the condition holds.
     */
    private static void runClockUntil(BooleanSupplier condition) {
        // 600 steps of 100 ms give the one-minute limit; the assertion after the loop fails if the
        // condition never held.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            idle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle(long millis) {
        // idleFor moves the main looper's clock on and runs every task that falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
