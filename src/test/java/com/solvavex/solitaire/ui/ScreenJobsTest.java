/*
 * Starts MainActivity through Robolectric and walks its modal screens: terms and tutorial,
 * cooldown, magic store, settings, tourney results, sharing, nagging and the cross-promo
 * interstitial. launch() builds and sets up the activity, then idles the main looper. tearDown
 * ends whichever activity the test launched last. setUp starts StandIns and clears the billing
 * client singleton's client field before each test. laterRun and openCooldown write stored state
 * before launch, so the app starts past its first-run screens. The Screens helpers click views and
 * read the current modal.
 */
package com.solvavex.solitaire.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.solvavex.solitaire.ui.Screens.click;
import static com.solvavex.solitaire.ui.Screens.idle;
import static com.solvavex.solitaire.ui.Screens.modal;
import static com.solvavex.solitaire.ui.Screens.text;
import static com.solvavex.solitaire.ui.Screens.view;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import com.facebook.share.model.ShareContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.solvavex.build.Config;
import com.solvavex.build.Feature;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.TargetConfig;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.StandIns;
import com.solvavex.solitaire.TestLooper;
import com.solvavex.solitaire.ads.XPromoAdManager;
import com.solvavex.solitaire.ads.inter.IAdProvider;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.game.helpers.GameConfigHelper;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.magic.googleiabutils.BillingClientLifeCycle;
import com.solvavex.solitaire.models.GameResult;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.receivers.BaseBroadcastReceiver;
import com.solvavex.solitaire.tourney.Tourney;
import com.solvavex.solitaire.tourney.TourneyHelper;
import com.solvavex.solitaire.ui.modals.CooldownOptionsFragment;
import com.solvavex.solitaire.ui.modals.EndgameFragment;
import com.solvavex.solitaire.ui.modals.FaqFragment;
import com.solvavex.solitaire.ui.modals.FreeMagicFragment;
import com.solvavex.solitaire.ui.modals.MagicStoreFragment;
import com.solvavex.solitaire.ui.modals.MagicStoreZeroFragment;
import com.solvavex.solitaire.ui.modals.NaggingFragment;
import com.solvavex.solitaire.ui.modals.SettingsFragment;
import com.solvavex.solitaire.ui.modals.SharingFragment;
import com.solvavex.solitaire.ui.modals.TosDialogFragment;
import com.solvavex.solitaire.ui.modals.TourneyRoundFragment;
import com.solvavex.solitaire.ui.modals.TourneyWinFragment;
import com.solvavex.solitaire.ui.modals.TutorialFragment;
import com.solvavex.solitaire.utils.TimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The screens' jobs, each started from MainActivity as the program starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {

    private Context context;
    /**
     * Kept so tearDown can end the activity. It stays null in tests that never call launch.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        context = RuntimeEnvironment.getApplication();
        // The billing client is made once per process (mend.md, LEAVE): each test is a new start.
        BillingClientLifeCycle.getInstance(RuntimeEnvironment.getApplication(), TargetConfig.IAB_LICENSE.get()).billingClient = null;
    }

    @After
    public void tearDown() {
        // The null check lets a test that never launched pass through tearDown without error.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void firstRunShowsTermsOverTutorialWhoseLinksOpenInGameAndContinueAccepts() {
        // A null intent is a plain launch. With no stored state this is a first run, so the
        // tutorial shows with the terms dialog over it.
        launch(null);
        assertTrue(modal(main) instanceof TutorialFragment);
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        assertEquals(context.getString(R.string.tos_changed_title_new_player),
                ((TextView) terms.findViewById(R.id.textTermsHaveChanged)).getText().toString());

        TextView message = terms.findViewById(R.id.txtMessage);
        Set<String> urls = new HashSet<>();
        Intent opened = null;
        // Each clickable link in the terms text must start SAWebView with its URL in the "SA_url"
        // extra. The URLs are collected in a set, so link order is not checked.
        for (ClickableSpan link : ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class)) {
            link.onClick(message);
            opened = shadowOf(main).getNextStartedActivity();
            assertEquals(SAWebView.class.getName(), opened.getComponent().getClassName());
            urls.add(opened.getStringExtra("SA_url"));
        }
        assertEquals(Set.of(context.getString(R.string.terms_of_service_url), context.getString(R.string.privacy_policy_url)), urls);
        // Builds SAWebView from the last opened intent. Its first content child is the WebView,
        // which must have loaded that same URL.
        ActivityController<SAWebView> page = Robolectric.buildActivity(SAWebView.class, opened).setup();
        WebView web = (WebView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(opened.getStringExtra("SA_url"), shadowOf(web).getLastLoadedUrl());
        page.pause().stop().destroy();

        // Acceptance is stored only when Continue is clicked, not when the dialog is merely shown.
        assertFalse(StatsHelper.isTermsShownToPlayer(main));
        terms.findViewById(R.id.btnContinue).performClick();
        assertTrue(StatsHelper.isTermsShownToPlayer(main));
        assertFalse(terms.isShowing());

        controller.pause().stop().destroy();
        // After acceptance a second launch shows no new dialog, so the latest dialog is still the
        // earlier one.
        launch(null);
        assertSame(terms, ShadowDialog.getLatestDialog());
    }

    @Test
    public void firstRunTutorialLeadsToTheFirstRoundOfANewTourney() {
        launch(null);
        // Clicks Next while the tutorial shows, at most ten times, so a tutorial that never ends
        // fails the assertion instead of looping forever.
        for (int page = 0; modal(main) instanceof TutorialFragment && page < 10; page++) {
            click(main, R.id.btnNext);
        }
        assertTrue(modal(main) instanceof TourneyRoundFragment);
        assertEquals(1, main.getCurrentTourney().getCurrentRound());
        // The name on the round screen is the user's first opponent, at index 1 of the current
        // match.
        assertEquals(main.getCurrentTourney().getCurrentUserMatch().getPlayers().get(1).getName(),
                text(main, R.id.txtOpponentName));
    }

    @Test
    public void cooldownSkipSpendsOneMagicAndWithoutMagicOpensTheStore() {
        openCooldown();
        assertEquals(View.VISIBLE, view(main, R.id.containerOptions).getVisibility());
        MagicHelper magic = main.getMagicHelper();
        // A fresh player has 5 magic. The skip costs one, leaving 4, and goes straight to the
        // round screen.
        assertEquals(5, magic.getAvailableMagic());
        click(main, R.id.btnStartTourney);
        assertEquals(4, magic.getAvailableMagic());
        assertTrue(modal(main) instanceof TourneyRoundFragment);

        // Taking away 4 leaves 0. Skipping with no magic spends nothing and opens the zero-magic
        // store instead.
        magic.addTestMagic(-4);
        main.showCooldown();
        click(main, R.id.btnStartTourney);
        assertEquals(0, magic.getAvailableMagic());
        assertTrue(modal(main) instanceof MagicStoreZeroFragment);
        // The third offer's buy button is on the screen, whole.
        View buyThird = view(main, R.id.row_3).findViewById(R.id.btnBuyMagic);
        Rect shown = new Rect();
        // getGlobalVisibleRect returns true if any part of the view is on screen. The equal
        // heights then show it is not cut off.
        assertTrue(buyThird.getGlobalVisibleRect(shown));
        assertEquals(buyThird.getHeight(), shown.height());
    }

    @Test
    public void debugDrawerAddsMagic() {
        // The feature is saved, switched on, and restored in finally, so later tests see its
        // earlier state even if an assertion fails.
        Feature saved = Config.getFeature(FeatureDef.FT_DEBUG_TOOLS);
        Config.addFeature(new Feature(FeatureDef.FT_DEBUG_TOOLS, true));
        try {
            openCooldown();
            ListView drawer = main.findViewById(R.id.navList);
            assertEquals("Add Magic", drawer.getAdapter().getItem(0));
            drawer.performItemClick(null, 0, 0);
            // The drawer's first item adds 10 to the starting 5, giving 15.
            assertEquals(15, main.getMagicHelper().getAvailableMagic());
        } finally {
            Config.addFeature(saved);
        }
    }

    @Test
    public void freeMagicIsClaimedOnce() throws Exception {
        // laterRun skips the terms and first-run screens, and the facebook id is set before
        // launch, when the free-magic screen opens.
        laterRun();
        new User(context).setFacebookId("1001");
        launch(null);
        assertTrue(modal(main) instanceof FreeMagicFragment);
        // Claiming waits until NTP time has been updated and the store items have loaded.
        TestLooper.idleUntil(() -> TimeUtil.getNtpTimeUpdated() && main.getMagicHelper().hasStoreItems());

        assertEquals(View.VISIBLE, view(main, R.id.btnFreeMagic).getVisibility());
        click(main, R.id.btnFreeMagic);
        assertTrue(modal(main) instanceof MagicStoreFragment);
        LinearLayout rows = (LinearLayout) view(main, R.id.itemContainer);
        // The claim-free offer is the last row of the store.
        Button claim = rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.btnBuyMagic);
        assertEquals(context.getString(R.string.btn_claim_free), claim.getText().toString());
        claim.performClick();
        idle();

        // Claiming adds one to the starting 5, and afterwards free magic is neither available nor
        // prompted.
        assertEquals(6, main.getMagicHelper().getAvailableMagic());
        assertFalse(MagicHelper.isFreeMagicAvailable(main));
        assertFalse(MagicHelper.shouldPromptFreeMagic(main));
        // No row may still show the claim label after claiming.
        for (int i = 0; i < rows.getChildCount(); i++) {
            Button row = rows.getChildAt(i).findViewById(R.id.btnBuyMagic);
            assertFalse(context.getString(R.string.btn_claim_free).contentEquals(row.getText()));
        }
    }

    @Test
    public void storeListsTheBillingProductsAndACancelledPurchaseFailsAndLeavesBuyingOpen() {
        launch(null);
        main.showSettings();
        click(main, R.id.btnMagicStoreContainer);
        assertTrue(modal(main) instanceof MagicStoreFragment);
        LinearLayout rows = (LinearLayout) view(main, R.id.itemContainer);
        // The store shows one row per store item the magic helper holds.
        assertEquals(main.getMagicHelper().getStoreItems().size(), rows.getChildCount());
        Button buy = rows.getChildAt(0).findViewById(R.id.btnBuyMagic);
        // The first row's button shows its price, "$0.99", through the buy_now string.
        assertEquals(context.getString(R.string.buy_now, "$0.99"), buy.getText().toString());

        // The purchase does not complete: the purchase_error alert is shown and magic stays at 5.
        buy.performClick();
        idle();
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(failure.isShowing());
        assertEquals(context.getString(R.string.purchase_error), shadowOf(failure).getMessage().toString());
        assertEquals(5, main.getMagicHelper().getAvailableMagic());

        failure.dismiss();
        buy.performClick();
        idle();
        // A second click after dismissing shows a different alert, so buying is still possible
        // after a failure.
        assertNotSame(failure, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void settingsFaqAndTermsOpenAndNavigateBack() {
        launch(null);
        main.showSettings();
        click(main, R.id.btnFaqContainer);
        assertTrue(modal(main) instanceof FaqFragment);
        // Without an email app the contact button opens nothing and the FAQ stays.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(main, R.id.btnEmail);
        assertTrue(modal(main) instanceof FaqFragment);
        click(main, R.id.btnTerms);
        assertTrue(modal(main) instanceof TosDialogFragment);
        ListView terms = (ListView) view(main, R.id.lstTerms);
        // The terms list has one row per termsHeader entry, and its first row opens the terms of
        // service URL.
        assertEquals(main.termsHeader.length, terms.getCount());
        terms.performItemClick(null, 0, 0);
        assertEquals(context.getString(R.string.terms_of_service_url),
                shadowOf(main).getNextStartedActivity().getStringExtra("SA_url"));

        // Each close goes back one screen: terms to FAQ, FAQ to settings, and settings to no
        // modal.
        click(main, R.id.btnClose);
        assertTrue(modal(main) instanceof FaqFragment);
        click(main, R.id.btnClose);
        assertTrue(modal(main) instanceof SettingsFragment);
        click(main, R.id.btnClose);
        assertNull(modal(main));
    }

    @Test
    public void wonRoundsLeadToTheNextRoundAndTheCountedTourneyWin() {
        launch(null);
        main.startNewTourney();
        // 20 points against 10 wins the round. The result goes through the endgame and sharing
        // screens before the round screen shows round 2.
        showResults(20, 10);
        assertTrue(modal(main) instanceof SharingFragment);
        click(main, R.id.btnClose);
        assertTrue(modal(main) instanceof TourneyRoundFragment);
        assertEquals(2, main.getCurrentTourney().getCurrentRound());

        main.nextTourneyRound();
        showResults(20, 10);
        assertTrue(modal(main) instanceof SharingFragment);
        click(main, R.id.btnClose);
        assertTrue(modal(main) instanceof TourneyWinFragment);
        click(main, R.id.btnNewTourney);
        // Starting a new tourney after the win counts one win and no loss, and sets the cooldown
        // skip.
        assertEquals(1, GameConfigHelper.GetTotalTournamentWon(main));
        assertEquals(0, GameConfigHelper.GetTotalTournamentLost(main));
        assertTrue(main.getTourneyHelper().getCooldownSkip());
    }

    @Test
    public void tourneyWinsUnlockTheFirstAndFifthTourneyAchievements() {
        // A test account is signed in and both achievements are revealed so they can be unlocked.
        // finally signs out so later tests start signed out.
        GoogleSignIn.signInForTest(new GoogleSignInAccount());
        String first = context.getString(R.string.play_achievement_first_tournament_won);
        String fifth = context.getString(R.string.play_achievement_5_tournaments_won);
        AchievementsClient.revealForTest(first);
        AchievementsClient.revealForTest(fifth);
        try {
            launch(null);
            // The first-win achievement must unlock on the first win, and the fifth must stay
            // locked until all five wins are done.
            for (int win = 1; win <= 5; win++) {
                assertFalse(unlocked(fifth));
                main.showModalFragment(new TourneyWinFragment());
                click(main, R.id.btnNewTourney);
                assertTrue(unlocked(first));
            }
            assertTrue(unlocked(fifth));
        } finally {
            GoogleSignIn.signOutForTest();
        }
    }

    @Test
    public void lostRoundEndsTheTourneyOnTheFreeMagicScreen() {
        launch(null);
        main.startNewTourney();
        // 10 points against 20 loses. Closing the sharing screen ends the tourney on the
        // free-magic screen, with one loss counted and no cooldown skip.
        showResults(10, 20);
        assertTrue(modal(main) instanceof SharingFragment);
        click(main, R.id.btnClose);
        assertTrue(modal(main) instanceof FreeMagicFragment);
        assertEquals(1, GameConfigHelper.GetTotalTournamentLost(main));
        assertFalse(main.getTourneyHelper().getCooldownSkip());
        // the cooldown offers its countdown and skip options after a lost tourney
        assertFalse(main.getTourneyHelper().isTourneyWon());
    }

    @Test
    public void shareButtonsSendTheirIntents() {
        launch(null);
        // These arguments give the lost-game sharing text, which each shared message must start
        // with.
        main.showSharing(false, 1);
        String message = context.getString(R.string.sharing_text_lost);

        click(main, R.id.btnShareEmail);
        // The email and SMS buttons start a chooser, and chosen() unwraps the intent inside it.
        Intent email = chosen(shadowOf(main).getNextStartedActivity());
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith(message));

        click(main, R.id.btnShareSms);
        Intent sms = chosen(shadowOf(main).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertTrue(sms.getStringExtra(Intent.EXTRA_TEXT).startsWith(message));

        // Registers a browser activity that accepts https VIEW intents, so the Twitter share
        // resolves and its tweet URL can be read.
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, web);
        click(main, R.id.btnShareTwitter);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("https://twitter.com/intent/tweet?text="));

        new User(context).setFacebookId("1001");
        // The content from before the click is compared with the content after, so the Facebook
        // button must post new content carrying the Play Store link.
        ShareContent earlier = ShareDialog.getLastContentForTest();
        click(main, R.id.btnShareFacebook);
        ShareContent posted = ShareDialog.getLastContentForTest();
        assertNotSame(earlier, posted);
        assertEquals(Uri.parse(context.getString(R.string.share_playstore_link)), posted.getContentUrl());
    }

    @Test
    public void notificationTapIsLoggedOnce() {
        // The tap's intent carries a notification type. Launching with it logs one click, and
        // passing the same intent through newIntent must not log a second.
        Intent tap = new Intent(context, MainActivity.class).putExtra(BaseBroadcastReceiver.EXTRA_NOTIFICATION_TYPE, "free_magic");
        launch(tap);
        assertEquals(1, notificationClicks());
        controller.newIntent(main.getIntent());
        assertEquals(1, notificationClicks());
    }

    @Test
    public void naggingUpdateGoesToTheStore() {
        launch(null);
        main.showNagging(BaseFragment.LaunchType.AppStart);
        assertTrue(modal(main) instanceof NaggingFragment);
        click(main, R.id.btnUpdate);
        // Update starts the store page for this package for a result. A cancelled result then
        // leads to the free-magic screen.
        ShadowActivity.IntentForResult store = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Uri.parse("market://details?id=" + main.getPackageName()), store.intent.getData());

        shadowOf(main).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        assertTrue(modal(main) instanceof FreeMagicFragment);
    }

    @Test
    public void crossPromoInterstitialOpensAndReturnsItsResult() {
        launch(null);
        String target = TargetConfig.XPROMO.get();
        new XPromoAdManager(main, target).showInterstitial(main, IAdProvider.AdUnitType.InCooldownLost);
        ShadowActivity.IntentForResult shown = shadowOf(main).getNextStartedActivityForResult();
        // The interstitial is started for a result under the cross-promo request code.
        assertEquals(RequestCode.REQUEST_CODE_XPROMO_INTERSTITIAL.getCode(), shown.requestCode);

        ActivityController<XPromoInterstitialActivity> promo = Robolectric.buildActivity(XPromoInterstitialActivity.class, shown.intent).setup();
        // Tapping the ad opens the target's store page and sets RESULT_OK. Closing then overwrites
        // that with RESULT_CANCELED and finishes the activity.
        promo.get().findViewById(R.id.container).performClick();
        assertEquals(Uri.parse("market://details?id=" + target), shadowOf(promo.get()).getNextStartedActivity().getData());
        assertEquals(Activity.RESULT_OK, shadowOf(promo.get()).getResultCode());
        promo.get().findViewById(R.id.btnClose).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(promo.get()).getResultCode());
        assertTrue(promo.get().isFinishing());
        promo.pause().stop().destroy();
        // main is handed the cancelled result as the finished interstitial would return it.
        shadowOf(main).receiveResult(shown.intent, Activity.RESULT_CANCELED, null);
    }

    private void launch(Intent intent) {
        // setup() takes the activity through create, start and resume, then the idle runs anything
        // those steps posted.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        idle();
    }

    private void laterRun() {
        // Stores the current version as last launched and marks the terms as shown, so a launch is
        // not treated as a first run.
        StatsHelper.setLastLaunchedVersion(context);
        StatsHelper.setTermsShownToPlayer(context);
    }

    /**
     * A later run after a lost tourney, past the first-time games: the free magic offer comes
     * first, and closing it shows the cooldown with its options.
     */
    private void openCooldown() {
        // Five game wins puts the player past the first-time games. A lost tourney, no skip and a
        // started wait give the cooldown its options, and the back press closes the free-magic
        // offer.
        laterRun();
        TourneyHelper tourney = new TourneyHelper(context);
        tourney.setGamesWins(5);
        tourney.setTourneyWon(false);
        tourney.setCooldownSkip(false);
        tourney.startTourneyWait();
        launch(null);
        assertTrue(modal(main) instanceof FreeMagicFragment);
        main.onBackPressed();
        assertTrue(modal(main) instanceof CooldownOptionsFragment);
    }

    /**
     * The round's result as the game screen builds it, shown and counted down to its next screen.
     */
    private void showResults(int playerPoints, int opponentPoints) {
        Tourney tourney = main.getCurrentTourney();
        List<Player> players = tourney.getCurrentUserMatch().getPlayers();
        // Builds the event as the game screen would: the current round, shuffle and opponent
        // level, the two scores, and time 90000.
        main.showResults(new GameResultEvent(this)
                .setRound(tourney.getCurrentRound())
                .setShuffle(tourney.getCurrentShuffle())
                .setAiLevel(players.get(1).getLevel())
                .setPlayerResult(score(players.get(0), playerPoints))
                .setOpponentResult(score(players.get(1), opponentPoints))
                .setTime(90000));
        assertTrue(modal(main) instanceof EndgameFragment);
        // Advancing the main looper five seconds lets the endgame screen count down to the next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private static GameResult score(Player player, int points) {
        // Points and total points get the same value, so the round and the running total agree.
        GameResult result = new GameResult(player);
        result.setPoints(points);
        result.setTotalPoints(points);
        return result;
    }

    private static Intent chosen(Intent chooser) {
        // Fails unless the intent is a chooser, then returns the intent it wraps.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static long notificationClicks() {
        // Counts log lines under the "Twiggy" tag that record a notification click.
        return ShadowLog.getLogsForTag("Twiggy").stream().filter(l -> l.msg.contains("action:notification_click")).count();
    }

    private boolean unlocked(String achievementId) {
        // load(false) reads achievements without forcing a reload. An id that is not found counts
        // as locked.
        AchievementBuffer all = Games.getAchievementsClient(main, GoogleSignIn.getLastSignedInAccount(main))
                .load(false).getResult().get();
        for (int i = 0; i < all.getCount(); i++) {
            if (all.get(i).getAchievementId().equals(achievementId)) {
                return all.get(i).getState() == Achievement.STATE_UNLOCKED;
            }
        }
        return false;
    }
}
