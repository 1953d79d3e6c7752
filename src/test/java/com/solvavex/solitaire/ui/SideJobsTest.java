/*
 * Drives MainActivity under Robolectric through its side screens: a simulated pause of the
 * opponent, Play Games sign-in, Hall of Fame and statistics, inviting friends, and ads after a
 * lost tourney. setUp stores the state of a returning player: the last launched version and the
 * terms are recorded, the tourney is lost with 5 wins, and the wait has begun. Each test calls
 * launch, which builds, sets up and idles the activity, and tearDown takes it down if it was
 * launched. Tests that change global Config features or SDK test hooks restore them in finally, so
 * a failing assertion does not leak the change into later tests.
 */
package com.solvavex.solitaire.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.solvavex.solitaire.ui.Screens.click;
import static com.solvavex.solitaire.ui.Screens.idle;
import static com.solvavex.solitaire.ui.Screens.modal;
import static com.solvavex.solitaire.ui.Screens.text;
import static com.solvavex.solitaire.ui.Screens.view;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.StandInSignInActivity;
import com.ironsource.mediationsdk.IronSource;
import com.solvavex.android.util.IDManager;
import com.solvavex.build.Config;
import com.solvavex.build.Feature;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.TargetConfig;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.StandIns;
import com.solvavex.solitaire.TestLooper;
import com.solvavex.solitaire.game.ShuffleIdHelper;
import com.solvavex.solitaire.game.ai.AiPlayer;
import com.solvavex.solitaire.game.helpers.GameConfigHelper;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.magic.googleiabutils.BillingClientLifeCycle;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.tourney.TourneyHelper;
import com.solvavex.solitaire.ui.gameboard.GameFragment;
import com.solvavex.solitaire.ui.modals.CooldownOptionsFragment;
import com.solvavex.solitaire.ui.modals.FreeMagicFragment;
import com.solvavex.solitaire.ui.modals.FriendListFragment;
import com.solvavex.solitaire.ui.modals.GamePausedDialog;
import com.solvavex.solitaire.ui.modals.HofFragment;
import com.solvavex.solitaire.ui.modals.SettingsFragment;
import com.solvavex.solitaire.ui.modals.StatsFragment;
import com.solvavex.solitaire.ui.modals.TourneyRoundFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

/**
 * Jobs of MainActivity's side screens: the paused opponent, Play Games sign-in, Hall of Fame and
 * statistics, inviting friends and ads.
 */
@RunWith(RobolectricTestRunner.class)
public class SideJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Stays null until launch runs, so tearDown skips tests that never built the activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * A later run in the wait after a lost tourney, past the first-time games and the terms, as
     * the earlier run stored it.
     */
    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // Clears billingClient on the shared BillingClientLifeCycle instance, so the activity
        // launches with none set.
        BillingClientLifeCycle.getInstance(RuntimeEnvironment.getApplication(), TargetConfig.IAB_LICENSE.get()).billingClient = null;
        StatsHelper.setLastLaunchedVersion(context);
        StatsHelper.setTermsShownToPlayer(context);
        TourneyHelper tourney = new TourneyHelper(context);
        tourney.setGamesWins(5);
        tourney.setCooldownSkip(false);
        tourney.setTourneyWon(false);
        // Runs after the wins and flags are stored, so the wait begins from a lost tourney with 5
        // wins and no cooldown skip.
        tourney.startTourneyWait();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Pause, stop and destroy walk the activity out in lifecycle order, so its teardown
            // callbacks run before the next test.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void simulatedStorePausePausesTheOpponentUnderTheDialogUntilTheTimerEnds() {
        // Config is global, so the prior feature is saved here and put back in finally, even when
        // an assertion fails.
        Feature saved = Config.getFeature(FeatureDef.FT_STORE_AI_PAUSE_SIMULATION);
        Config.addFeature(new Feature(FeatureDef.FT_STORE_AI_PAUSE_SIMULATION, true));
        // 30 games since the last pause: this game gets one, 35 to 160 s after its start. The
        // second fixed tourney's first deal (188) keeps its opponent playing for minutes.
        context.getSharedPreferences("store_timer", Context.MODE_PRIVATE).edit().putInt("games", 30).commit();
        new User(context).getAiSequence().saveEstimates(new int[]{17, 17, 17});
        new ShuffleIdHelper(context).incIndexTourney();
        try {
            launch();
            main.startNewTourney();
            click(main, R.id.btnPlay);
            GameFragment game = (GameFragment) main.getSupportFragmentManager().findFragmentById(R.id.gameContainer);
            AiPlayer ai = ReflectionHelpers.getField(game.getGame(), "aiPlayer");
            // Advances one second at a time for at most 161 steps and stops once the dialog shows;
            // 161 s covers a pause that starts as late as 160 s.
            for (int s = 0; s < 161 && !(modal(main) instanceof GamePausedDialog); s++) {
                idle(1000);
            }
            assertTrue(modal(main) instanceof GamePausedDialog);
            assertFalse(ai.isPlaying());
            // The timer text is only checked for its paused suffix, so the count before it may be
            // any value.
            assertTrue(text(main, R.id.txtTimer).endsWith(context.getString(R.string.game_paused_for_suffix)));

            // Another 31 s of idling must close the dialog, clear the paused state and set the
            // opponent playing again.
            idle(31000);
            assertNull(modal(main));
            assertFalse(main.isGamePaused());
            assertTrue(ai.isPlaying());
        } finally {
            Config.addFeature(saved);
        }
    }

    @Test
    public void playGamesRowSignsInThenOpensAchievementsAndVersionAndUserIdShow() throws Exception {
        launch();
        main.showSettings();
        assertTrue(modal(main) instanceof SettingsFragment);
        // Reads versionName from the package manager, so the expected text follows whatever build
        // runs the test.
        String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        assertEquals("Build Version: " + version, text(main, R.id.textVersion));
        assertEquals("User ID: " + IDManager.getTelephonyDeviceId(context), text(main, R.id.textUserId));

        click(main, R.id.btnPlayGamesContainer);
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(StandInSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // The account is registered before the sign-in screen is built, and finally signs out so
        // later tests start signed out.
        GoogleSignIn.signInForTest(new GoogleSignInAccount());
        try {
            ActivityController<StandInSignInActivity> screen = Robolectric.buildActivity(StandInSignInActivity.class, signIn.intent).setup();
            // Hands the sign-in screen's result code and intent back to main as the result of the
            // original request, as if that screen had returned.
            shadowOf(main).receiveResult(signIn.intent, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
            screen.destroy();
            assertTrue(main.isSignedIn());

            click(main, R.id.btnPlayGamesContainer);
            ShadowActivity.IntentForResult achievements = shadowOf(main).getNextStartedActivityForResult();
            // Once signed in, the same row starts a second activity for result with a different
            // request code, which is what marks it as the achievements request and not a repeat
            // sign-in.
            assertNotEquals(signIn.requestCode, achievements.requestCode);
            assertEquals(StandInSignInActivity.class.getName(), achievements.intent.getComponent().getClassName());
        } finally {
            GoogleSignIn.signOutForTest();
        }
    }

    @Test
    public void hallOfFameAndStatisticsShowAndCloseToSettingsAndCooldown() throws Exception {
        Feature leaderboard = Config.getFeature(FeatureDef.FT_LEADERBOARD);
        Feature statistics = Config.getFeature(FeatureDef.FT_STATISTICS);
        Config.addFeature(new Feature(FeatureDef.FT_LEADERBOARD, true));
        Config.addFeature(new Feature(FeatureDef.FT_STATISTICS, true));
        try {
            launch();
            main.showModalFragment(new HofFragment());
            click(main, R.id.btnClose);
            // Closing Hall of Fame returns to the settings modal.
            assertTrue(modal(main) instanceof SettingsFragment);

            // Parse has no statistics to give and none were kept.
            main.showStatistics();
            // The statistics fetch finishes asynchronously, so this waits for both the modal and
            // its not-available message.
            TestLooper.idleUntil(() -> modal(main) instanceof StatsFragment
                    && context.getString(R.string.stats_not_available).equals(text(main, R.id.txtMessage)));
            assertEquals(View.GONE, view(main, R.id.listView).getVisibility());
            click(main, R.id.btnClose);
            // Closing statistics leads to the cooldown options because setUp left the player
            // waiting after a lost tourney.
            assertTrue(modal(main) instanceof CooldownOptionsFragment);
        } finally {
            Config.addFeature(leaderboard);
            Config.addFeature(statistics);
        }
    }

    @Test
    public void inviteListsFriendsSelectsAllAndInvitesOnToTheNextTourney() throws Exception {
        new User(context).setFacebookId("1001");
        // The token's user id matches the stored Facebook id 1001 and grants user_friends.
        AccessToken.setCurrentAccessToken(new AccessToken("t7-token", "1001", Collections.singleton("user_friends")));
        // 21 friends make two pages of 20 and 1
        JSONArray data = new JSONArray();
        for (int i = 0; i < 21; i++) {
            data.put(new JSONObject().put("uid", "" + (2001 + i)).put("name", "Friend " + i)
                    .put("pic_square", "http://127.0.0.1:18080/none.png"));
        }
        // Every /fql request is answered with the 21 friends until finally clears the reply.
        GraphRequest.setReplyForTest("/fql", new JSONObject().put("data", data));
        try {
            launch();
            main.showInviteFriends();
            idle();
            ListView friends = main.findViewById(R.id.list);
            // The visible list's adapter holds only the first page of 20.
            assertEquals(20, friends.getAdapter().getCount());
            assertEquals(View.GONE, view(main, R.id.txtStatus).getVisibility());
            View invite = view(main, R.id.btnInvite);
            assertTrue(invite.isEnabled());

            CompoundButton selectAll = (CompoundButton) view(main, R.id.btnSelectAll);
            selectAll.performClick();
            idle();
            // The first click turns the invite button off and the second turns it back on, so the
            // button follows the select-all toggle.
            assertFalse(invite.isEnabled());
            selectAll.performClick();
            idle();
            assertTrue(invite.isEnabled());
            // select-all selects the page on show only; the hidden second page stays unselected
            List<Fragment> pages = modal(main).getChildFragmentManager().getFragments();
            assertEquals(2, pages.size());
            for (Fragment page : pages) {
                // The page whose menu is visible has all 20 friends selected; the hidden page has
                // 0.
                assertEquals(page.isMenuVisible() ? 20 : 0, ((FriendListFragment) page).getSelectedUids().size());
            }

            invite.performClick();
            idle();
            // Inviting moves on to the next tourney, which is expected to count one tournament
            // won.
            assertEquals(1, GameConfigHelper.GetTotalTournamentWon(main));
        } finally {
            AccessToken.setCurrentAccessToken(null);
            GraphRequest.setReplyForTest("/fql", null);
        }
    }

    @Test
    public void lostTourneyShowsTheInterstitialAndARewardedVideoSkipsTheCooldown() throws Exception {
        // Both ad units are made available before launch, so they are ready once the ad provider
        // starts.
        IronSource.makeAdAvailableForTest(IronSource.AD_UNIT.INTERSTITIAL);
        IronSource.makeAdAvailableForTest(IronSource.AD_UNIT.REWARDED_VIDEO);
        try {
            launch();
            // Waits for the ad SDK before starting a tourney, so the loss below can show the
            // interstitial.
            TestLooper.idleUntil(() -> main.getAdProvider() != null && main.getAdProvider().isSDKReady());
            main.startNewTourney();
            idle();
            // onEndGame(false) reports a loss, which is expected to show the interstitial and
            // raise the lost count to 1.
            main.onEndGame(false);
            idle();
            assertEquals("interstitial", main.getAdProvider().getAdType());
            assertEquals(1, GameConfigHelper.GetTotalTournamentLost(main));

            // The daily free magic is offered first when it is due.
            if (modal(main) instanceof FreeMagicFragment) {
                // Back dismisses the free magic offer so the cooldown options underneath come up.
                main.onBackPressed();
            }
            assertTrue(modal(main) instanceof CooldownOptionsFragment);
            click(main, R.id.playVideo);
            // Tapping playVideo switches the provider to the rewarded video, after which the start
            // button shows and opens the next round.
            assertEquals("video", main.getAdProvider().getAdType());
            assertEquals(View.VISIBLE, view(main, R.id.btnStartTourneyVideo).getVisibility());
            click(main, R.id.btnStartTourneyVideo);
            assertTrue(modal(main) instanceof TourneyRoundFragment);
        } finally {
            // The stand-in keeps ads until shown: use up what is left.
            IronSource.showInterstitial();
            // The interstitial is shown unconditionally, but the rewarded video may already have
            // been used during the test, so it is shown only if one is left.
            if (IronSource.isRewardedVideoAvailable()) {
                IronSource.showRewardedVideo();
            }
            idle();
        }
    }

    private void launch() {
        // setup drives the activity through create, start and resume to a visible state, and idle
        // then runs the work those callbacks queued.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
    }

}


