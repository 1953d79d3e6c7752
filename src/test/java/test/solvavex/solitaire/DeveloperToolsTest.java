/*
 * Runs two developer tools against the app under Robolectric. A BasicTestBot sends random touches
 * to a running game from its own thread. TestZip's helpers fill the internal sales folder from
 * asset zips. The bot test checks that the board changed and still holds 52 distinct cards across
 * stock, waste, piles and foundations. The zip test checks which files end up in the sales folder
 * and that the pass zip is a byte copy of its asset.
 */
package test.solvavex.solitaire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.solvavex.android.util.FileUtil;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.StandIns;
import com.solvavex.solitaire.game.board.CardPile;
import com.solvavex.solitaire.game.board.Foundation;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.solitaire.ui.gameboard.GameFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeveloperToolsTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void botPlaysRandomTouchesOverARunningGameAndLeavesTheDeckWhole() throws Exception {
        StandIns.start();
        // Both marks are set before the activity is built, so setup already finds them.
        StatsHelper.setLastLaunchedVersion(context);
        StatsHelper.setTermsShownToPlayer(context);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        try {
            main.startNewTourney();
            // idle(0) runs the tasks already due without moving the clock on, so the round modal
            // is in place.
            idle(0);
            Fragment round = main.getSupportFragmentManager().findFragmentById(R.id.modalContainer);
            round.getView().findViewById(R.id.btnPlay).performClick();
            idle(300);
            SolitaireBoard board = ((GameFragment) main.getSupportFragmentManager().findFragmentById(R.id.gameContainer))
                    .getGame().getPlayerBoard();
            String before = board.toString();

            // The bot gets the model board and the game container view, where its touches land.
            BasicTestBot bot = new BasicTestBot(board, main.findViewById(R.id.gameContainer));
            bot.start();
            try {
                // The bot's thread posts a touch every 50 ms; the looper's clock keeps pace.
                for (int i = 0; i < 200 && board.toString().equals(before); i++) {
                    Thread.sleep(BasicTestBot.DELAY_CLICK_MS);
                    idle(BasicTestBot.DELAY_CLICK_MS);
                }
            } finally {
                // Set in finally, so the bot's thread stops even when the loop throws.
                bot.running = false;
            }
            // Waiting two delays lets a touch already in flight be posted before the final idle
            // runs it.
            Thread.sleep(2 * BasicTestBot.DELAY_CLICK_MS);
            idle(1000);
            assertNotEquals(before, board.toString());

            List<Card> cards = new ArrayList<>(board.getWorkingDeck().getFaceDownContainer().getAllCards());
            cards.addAll(board.getWorkingDeck().getFaceUpContainer().getAllCards());
            for (CardPile pile : board.getPiles()) {
                cards.addAll(pile.getAllCards());
            }
            for (Foundation foundation : board.getFoundations()) {
                cards.addAll(foundation.getAllCards());
            }
            // 52 cards in all, and 52 distinct names, so no card was lost or duplicated by the
            // moves.
            assertEquals(52, cards.size());
            assertEquals(52, cards.stream().map(Card::toString).distinct().count());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void assetZipIsUnpackedIntoTheSalesFolderAndThePassZipCopiedThereAlone() throws Exception {
        File sales = FileUtil.getInternalDirSales(context);
        // Unpacks the asset zip into the folder returned by getInternalDirSales.
        TestZip.testAssetZip(context);
        assertTrue(new File(sales, "offer.modal.html").isFile());
        assertTrue(new File(sales, "offer.button.html").isFile());

        TestZip.testAssetZipPass(context);
        // After the pass step the folder lists only the pass zip, so the files unpacked before it
        // are gone.
        assertArrayEquals(new String[]{"1403308800_pass.zip"}, sales.list());
        try (InputStream asset = context.getAssets().open("test_html_sales/1403308800_pass.zip")) {
            // The copy must match the asset byte for byte.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(sales, "1403308800_pass.zip").toPath()));
        }
    }

    /**
     * Moves the main looper's clock on and runs the tasks due within that time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
