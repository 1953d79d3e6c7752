/*
 * Runs the app's server-bound jobs end to end: each test starts MainActivity through start(), lets
 * the main looper run until the wanted requests show up in a StandInServer's request log, then
 * checks those requests and what the app stored. setUp clears the shared server's log and saves
 * the process-wide billing client and PurchaseHistory instance, and tearDown puts them back after
 * destroying the activity. Tests that need their own responses write files under the temporary
 * folder and call serveFolder, which swaps the shared server for one on the same port; tearDown
 * then stops that server and restarts the shared one. The index, count, request, analytics and
 * field helpers all read whichever server `server` currently points to.
 */
package com.solvavex.solitaire.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.parse.ParseUser;
import com.solvavex.build.Config;
import com.solvavex.build.Feature;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.TargetConfig;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.StandIns;
import com.solvavex.solitaire.TestLooper;
import com.solvavex.solitaire.churning_offers.PurchaseHistory;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.helpers.GooglePlayStoreHelper;
import com.solvavex.solitaire.magic.googleiabutils.BillingClientLifeCycle;
import com.solvavex.solitaire.models.GameResult;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.modules.PurchaseValidator;
import com.solvavex.solitaire.sales.cdn.SaleInfo;
import com.solvavex.solitaire.social.parse.ParseHandler;
import com.solvavex.solitaire.ui.modals.LeaderboardFragment;
import com.solvavex.solitaire.ui.modals.MagicStoreFragment;
import com.solvavex.solitaire.ui.modals.SalesFragment;
import com.solvavex.solitaire.utils.TimeUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

/**
 * The jobs that reach a server, started from MainActivity the way the program starts them, against
 * the stand-in servers. A test that needs other files than stubs/server/files serves its own
 * folder on the app's fixed address while it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * A fresh root per test; write() lays files out under it with the same relative paths the app
     * asks for, so serveFolder can answer those requests from here.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server StandIns.start() returns; its log is cleared in both setUp and tearDown so one
     * test's requests never show up in another's.
     */
    private StandInServer shared;
    /**
     * The server whose log the helpers read: shared by default, or own after serveFolder.
     */
    private StandInServer server;
    /**
     * Non-null only once serveFolder has run, which is how tearDown knows the shared server was
     * stopped and must be started again.
     */
    private StandInServer own;
    private ActivityController<MainActivity> controller;
    private BillingClientLifeCycle billing;
    /**
     * Kept because start() sets billing.billingClient to null on every start, and tearDown puts
     * this value back.
     */
    private BillingClient savedClient;
    private PurchaseHistory savedHistory;

    @Before
    public void setUp() throws IOException {
        shared = StandIns.start();
        shared.clearRequests();
        // Until serveFolder runs, requests land on the shared server, so the log helpers read its
        // log.
        server = shared;
        // Process-wide singletons that earlier tests' activities set up.
        billing = BillingClientLifeCycle.getInstance(app, TargetConfig.IAB_LICENSE.get());
        savedClient = billing.billingClient;
        savedHistory = ReflectionHelpers.getStaticField(PurchaseHistory.class, "_instance");
        // The static instance is cleared so this test does not read what earlier tests stored in
        // it; tearDown puts back the instance saved on the line above.
        ReflectionHelpers.setStaticField(PurchaseHistory.class, "_instance", null);
    }

    @After
    public void tearDown() throws IOException {
        // The activity is destroyed before the singletons are restored, so it cannot touch them
        // after they have been put back.
        stop();
        billing.billingClient = savedClient;
        ReflectionHelpers.setStaticField(PurchaseHistory.class, "_instance", savedHistory);
        shared.clearRequests();
        // own holds the fixed port that shared gave up in serveFolder, so it has to stop before
        // shared can bind that port again.
        if (own != null) {
            own.stop();
            assertTrue(shared.start());
        }
    }

    @Test
    public void updateCheckReadsStoreVersionThenFetchesSalesAndControl() throws Exception {
        // The test then expects isOutdated to judge the version on this page newer than the
        // installed app.
        write("store/details.html", "<div itemprop=\"softwareVersion\">99.00.00.00</div>");
        serveFolder();
        MainActivity activity = start();

        // Waits for both follow-up fetches; only then can their positions in the log be compared
        // with the store request.
        TestLooper.idleUntil(() -> index("/sales/android/sales.json") >= 0 && index("/control/google/update.json") >= 0);
        assertTrue(index("/store/apps/details") < index("/sales/android/sales.json"));
        assertTrue(index("/store/apps/details") < index("/control/google/update.json"));
        // The store page is requested with the package name as its id query.
        assertEquals("id=" + app.getPackageName(), request("/store/apps/details").query);
        assertTrue(GooglePlayStoreHelper.isOutdated(activity));
    }

    @Test
    public void controlFileFlagsAreStoredAppliedAgainAtNextStartAndStartParseAndOpenLeaderboard() throws Exception {
        // Saved because the control file turns these flags on for the whole process; the finally
        // block puts them back.
        Feature saved = Config.getFeature(FeatureDef.FT_LEADERBOARD);
        Feature savedParse = Config.getFeature(FeatureDef.FT_PARSE);
        String control = "{\"update\":{\"releaseVersion\":\"02.03.92.00\",\"utcLive\":0,\"ctrl\":[],\"changelog\":[]},"
                + "\"features\":{\"flags\":[{\"feature\":\"" + FeatureDef.FT_LEADERBOARD.get() + "\",\"enable\":true},"
                + "{\"feature\":\"" + FeatureDef.FT_PARSE.get() + "\",\"enable\":true}]}}";
        write("control/google/update.json", control);
        serveFolder();
        try {
            start();
            // Returns once the downloaded flags have been applied in memory.
            TestLooper.idleUntil(() -> Config.enabled(FeatureDef.FT_LEADERBOARD));
            // The raw control text is stored unchanged under key "control" in the "control"
            // preferences file.
            assertEquals(control, app.getSharedPreferences("control", Context.MODE_PRIVATE).getString("control", null));

            // Resetting the in-memory flags after stopping means anything enabled from here on can
            // only come from the stored copy.
            stop();
            Config.addFeature(saved);
            Config.addFeature(savedParse);
            // The next process start applies the stored flags before it asks whether Parse is on.
            assertNull(ParseUser.getCurrentUser());
            // A second onCreate stands for a new process start, which is when the stored flags
            // should be applied and Parse started.
            app.onCreate();
            assertNotNull(ParseUser.getCurrentUser());
            MainActivity activity = start();
            assertTrue(Config.enabled(FeatureDef.FT_LEADERBOARD));

            // A won tourney's sharing screen leads on to the leaderboard, which asks Parse.
            activity.showSharing(true, 3);
            // Runs the posted work so the sharing screen is showing before back is pressed.
            shadowOf(Looper.getMainLooper()).idle();
            activity.onBackPressed();
            // Waits until the leaderboard modal has a view and its message reads
            // leaderboard_not_available.
            TestLooper.idleUntil(() -> activity.modalFragment instanceof LeaderboardFragment
                    && activity.modalFragment.getView() != null
                    && app.getString(R.string.leaderboard_not_available).equals(
                    ((TextView) activity.modalFragment.getView().findViewById(R.id.txtMessage)).getText().toString()));
        } finally {
            Config.addFeature(saved);
            Config.addFeature(savedParse);
            // Undoes the Parse start made by onCreate so it does not carry over into later tests.
            ParseHandler.getInstance().onDestroy();
        }
    }

    @Test
    public void scheduledSaleIsUnpackedAndOfferedAtNextStartAndFetchedAgainOnWrongMd5() throws Exception {
        // Two HTML entries; the test later waits for both to appear as unpacked files.
        byte[] zip = zip("offer.modal.html", "offer.button.html");
        String sku = app.getResources().getStringArray(R.array.store_item_sku)[3];
        // Times in the list are in seconds. The window starts an hour back and ends a day ahead:
        // with now = 1000 it runs from -2600 to 87400, so the sale is live.
        long now = System.currentTimeMillis() / 1000;
        // The %s slot takes the md5, so the same list can be written once with the true digest and
        // later with one that does not match.
        String sale = "[{\"id\":61,\"start\":" + (now - 3600) + ",\"end\":" + (now + 86400) + ",\"sku\":\"" + sku
                + "\",\"file\":\"t6sale.zip\",\"md5\":\"%s\"}]";
        write("sales/android/sales.json", String.format(sale, md5(zip)));
        write("sales/android/t6sale.zip", zip);
        serveFolder();
        // The test expects the package to be unpacked into a folder named after the zip file
        // without its extension.
        File unpacked = new File(app.getFilesDir(), "sales/t6sale");

        start();
        TestLooper.idleUntil(() -> new File(unpacked, "offer.modal.html").exists() && new File(unpacked, "offer.button.html").exists());
        stop();
        // The list now carries a digest that differs from the stored package's, so the next start
        // should fetch the zip again.
        write("sales/android/sales.json", String.format(sale, "00000000000000000000000000000000"));

        // At the next start the stored sale is offered once the store's items have arrived.
        MainActivity activity = start();
        // The sale is only looked up once store items are present, as the comment above says.
        TestLooper.idleUntil(() -> activity.getMagicHelper().hasStoreItems());
        SaleInfo offer = activity.getSalesHelper().getAvailableSale(false);
        assertEquals(Long.valueOf(61), offer.getId());
        assertTrue(activity.showSale(SalesFragment.DisplayType.AppStart, offer));
        // Lets the sale modal attach so its WebView exists.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = activity.modalFragment.getView().findViewById(R.id.webview);
        // The offer page is loaded from the unpacked copy on disk via a file URL, not from the
        // server.
        assertEquals("file://" + new File(unpacked, "offer.modal.html").getAbsolutePath(), shadowOf(page).getLastLoadedUrl());
        // The stored package no longer matches the list's md5, so it is downloaded again.
        TestLooper.idleUntil(() -> count("/sales/android/t6sale.zip") == 2);
    }

    @Test
    public void pendingPurchaseIsSentAgainOnResumeAndRefused() throws Exception {
        // The product id matches the one in the purchase JSON below, and the price fields are what
        // the resend is expected to report.
        MagicStoreItem item = new MagicStoreItem("15_magic_regularuser_normalday");
        item.setQuantity(15);
        item.setCurrency("USD");
        item.setPriceValue(2.99);
        item.setPriceDisplay("$2.99");
        Purchase purchase = new Purchase("{\"productId\":\"15_magic_regularuser_normalday\",\"purchaseToken\":\"t6\"}", "t6-signature");
        PurchaseHistory.getInstance(app).storePurchase(app, purchase, item, 20, false);
        // Marks validation as not done, so the next start has a stored purchase left to send.
        PurchaseValidator.setValidationStatus(app, false);

        MainActivity activity = start();
        // The refusal toast shows up only after the app has sent the purchase and read the
        // server's answer.
        TestLooper.idleUntil(() -> "Previous transaction failed".equals(ShadowToast.getTextOfLatestToast()));
        StandInServer.Request sent = request("/api/api-googleplaypurchase");
        assertEquals("USD", field(sent, "currency"));
        assertEquals("2.99", field(sent, "price"));
        // The purchase JSON is sent unchanged, together with its signature.
        assertEquals(purchase.getOriginalJson(), field(sent, "data"));
        assertEquals("t6-signature", field(sent, "signature"));
        assertEquals(5, activity.getMagicHelper().getAvailableMagic());
        assertFalse(PurchaseHistory.getInstance(app).getLastPurchase().validated);
    }

    @Test
    public void facebookLoginSyncsWithGameApiAndStoresUserId() throws Exception {
        // With a current token already set, the dialog can go straight to the graph lookup and the
        // sync.
        AccessToken.setCurrentAccessToken(new AccessToken("t6-token", "t6-fb", Collections.singleton("public_profile")));
        // A canned reply for "/me", so the profile id matches the token's user id.
        GraphRequest.setReplyForTest("/me", new JSONObject("{\"id\":\"t6-fb\",\"name\":\"T6\"}"));
        try {
            MainActivity activity = start();
            activity.showFacebookConnectDialog();
            // The user id appears once the sync answer has been stored, so the request has been
            // logged by then.
            TestLooper.idleUntil(() -> new User(app).getUserId() != null);
            StandInServer.Request sync = request("/api/api-sync");
            assertEquals("t6-fb", field(sync, "facebook_id"));
            assertEquals("t6-token", field(sync, "access_token"));
            assertEquals("t6-fb", new User(app).getFacebookId());
        } finally {
            // Static login state is cleared so later tests start logged out.
            AccessToken.setCurrentAccessToken(null);
            GraphRequest.setReplyForTest("/me", null);
        }
    }

    @Test
    public void roundResultsReachResultsEndpoint() throws Exception {
        // Set before start so the result upload carries this Facebook id.
        new User(app).setFacebookId("t6-results");
        MainActivity activity = start();
        activity.startNewTourney();
        List<Player> players = activity.getCurrentTourney().getCurrentUserMatch().getPlayers();
        // The player's total of 30 is above the opponent's 12, and the upload is expected to
        // report a win.
        GameResultEvent result = new GameResultEvent(activity).setRound(1)
                .setPlayerResult(score(players.get(0), 30, 20, 10))
                .setOpponentResult(score(players.get(1), 12, 12, 0))
                .setTime(95000);
        activity.showResults(result);

        // The scores count up (50 ms a point), then the 3 s countdown ends with the upload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestLooper.idleUntil(() -> index("/api/api-result") >= 0);
        StandInServer.Request sent = request("/api/api-result");
        assertEquals("t6-results", field(sent, "facebook_id"));
        assertEquals("1", field(sent, "is_win"));
        // The upload sends the total (30), not the 20 points or the 10 bonus.
        assertEquals("30", field(sent, "points_total"));
        // setTime(95000) is in milliseconds, and the upload sends whole seconds: 95000 / 1000 =
        // 95.
        assertEquals("95", field(sent, "duration"));
        assertEquals("1", field(sent, "tournament_stage"));
    }

    @Test
    public void preferencesAreUploadedAtStart() throws Exception {
        // The default shared preferences file is named after the package with "_preferences".
        // commit() writes it at once, so the value is in place when the upload runs.
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit().putString("t6", "on").commit();
        start();
        TestLooper.idleUntil(() -> index("/prefs/upload") >= 0);
        StandInServer.Request upload = request("/prefs/upload");
        // No Facebook id is set, so fbID goes out as 0. The query is the failure message, so a
        // mismatch shows what was sent.
        assertTrue(upload.query, upload.query.contains("&fbID=0&") && upload.query.contains("&client_identifier=android&"));
        // The data field is JSON holding the same id and every stored preference.
        JSONObject data = new JSONObject(field(upload, "data"));
        assertEquals("0", data.getString("fb_id"));
        assertEquals("on", data.getJSONObject("prefs_data").getString("t6"));
    }

    @Test
    public void startIsLoggedToAnalyticsAsInstallThenVisit() throws Exception {
        start();
        TestLooper.idleUntil(() -> analytics("install") != null);
        assertEquals("solitaire_tourney", field(analytics("install"), "app"));
        stop();
        // Clearing the log means any install event found after the second start would have to come
        // from that start.
        shared.clearRequests();

        start();
        TestLooper.idleUntil(() -> analytics("visit") != null);
        assertEquals("solitaire_tourney", field(analytics("visit"), "app"));
        // A second start logs a visit and no further install.
        assertNull(analytics("install"));
    }

    @Test
    public void freeMagicIsOfferedOnceNtpTimeIsKnownAndNotBefore() throws Exception {
        // Both the static flag and the system property are saved so the finally block can restore
        // them for other tests.
        boolean wasUpdated = TimeUtil.getNtpTimeUpdated();
        String timeServer = System.getProperty("urlconfig.TIME_SERVER");
        // Forces the app to act as if it has never learned the network time.
        ReflectionHelpers.setStaticField(TimeUtil.class, "ntpTimeUpdated", false);
        // No time source answers at first.
        System.setProperty("urlconfig.TIME_SERVER", "127.0.0.1:1");
        try {
            MainActivity activity = start();
            TestLooper.idleUntil(() -> activity.getMagicHelper().hasStoreItems());
            activity.showMagicStore(false);
            // Waits for rows to be built, so the check below looks at real buttons and not an
            // empty list.
            TestLooper.idleUntil(() -> activity.modalFragment instanceof MagicStoreFragment && rows(activity) > 0);
            assertFalse(offersFreeMagic(activity));

            System.setProperty("urlconfig.TIME_SERVER", timeServer);
            // Pause and resume bring the app to ask for the time again, now from the restored
            // address.
            controller.pause().resume();
            TestLooper.idleUntil(TimeUtil::getNtpTimeUpdated);
            // The store is reopened so its rows are rebuilt now that the time is known.
            activity.showMagicStore(false);
            TestLooper.idleUntil(() -> offersFreeMagic(activity));
        } finally {
            System.setProperty("urlconfig.TIME_SERVER", timeServer);
            ReflectionHelpers.setStaticField(TimeUtil.class, "ntpTimeUpdated", wasUpdated);
        }
    }

    private MainActivity start() {
        // Each start is a new process: the update check runs and billing connects once per process.
        ((SolitaireApplication) app).setAppStarted(false);
        billing.billingClient = null;
        // setup() takes the activity through create, start and resume, so the start-up jobs are
        // posted before this returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * Does nothing when no activity is running, so tearDown can call it after a test has already
     * stopped one.
     */
    private void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** Serves this test's folder on the app's fixed address in place of the shared files. */
    private void serveFolder() throws IOException {
        // The shared server must let go of the fixed port before own can bind it.
        shared.stop();
        own = new StandInServer(StandInServer.DEFAULT_PORT, folder.getRoot());
        assertTrue(own.start());
        server = own;
    }

    private void write(String path, String text) throws IOException {
        write(path, text.getBytes(StandardCharsets.UTF_8));
    }

    private void write(String path, byte[] data) throws IOException {
        File file = new File(folder.getRoot(), path);
        // Creates nested folders such as sales/android that the file sits under.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    /**
     * Built in memory; each entry's body is a small HTML page naming that entry, so the two files
     * differ.
     */
    private static byte[] zip(String... names) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(("<html><body>" + name + "</body></html>").getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Lower-case hex with two digits per byte, so the 16-byte digest gives 32 characters; a byte
     * 0x0a becomes "0a".
     */
    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static GameResult score(Player player, int total, int points, int firstBonus) {
        GameResult result = new GameResult(player);
        result.setTotalPoints(total);
        result.setPoints(points);
        result.setFirstBonus(firstBonus);
        return result;
    }

    /**
     * Counts the rows in the store modal's item list; the caller must make sure that modal's view
     * exists.
     */
    private static int rows(MainActivity activity) {
        return ((ViewGroup) activity.modalFragment.getView().findViewById(R.id.itemContainer)).getChildCount();
    }

    private boolean offersFreeMagic(MainActivity activity) {
        ViewGroup items = activity.modalFragment.getView().findViewById(R.id.itemContainer);
        for (int i = 0; i < items.getChildCount(); i++) {
            Button button = items.getChildAt(i).findViewById(R.id.btnBuyMagic);
            // contentEquals compares the label text with whatever CharSequence the button returns.
            if (app.getString(R.string.btn_claim_free).contentEquals(button.getText())) {
                return true;
            }
        }
        return false;
    }

    /** Position of the first request to the path in the server's log, -1 when none. */
    private int index(String path) {
        // Scans the log in order, so later repeats of the same path do not change the result.
        List<StandInServer.Request> requests = server.getRequests();
        for (int i = 0; i < requests.size(); i++) {
            if (requests.get(i).path.equals(path)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts every request to the path, so a package downloaded twice counts 2.
     */
    private int count(String path) {
        return (int) server.getRequests().stream().filter(r -> r.path.equals(path)).count();
    }

    /**
     * Analytics events all share one path and differ only in their "tag" field; returns the first
     * match, or null.
     */
    private StandInServer.Request analytics(String tag) {
        return server.getRequests().stream().filter(r -> r.path.equals("/analytics") && tag.equals(field(r, "tag")))
                .findFirst().orElse(null);
    }

    private StandInServer.Request request(String path) {
        // With no matching request, index gives -1 and get(-1) throws IndexOutOfBoundsException,
        // failing the test at this point.
        return server.getRequests().get(index(path));
    }

    /**
     * Reads a form-encoded body: names and values are URL-decoded, and the first pair with the
     * name wins. The split limit of 2 keeps any '=' inside the value, so "a=1&b=x%3Dy" gives "x=y"
     * for b. Returns null when the name is absent.
     */
    private static String field(StandInServer.Request request, String name) {
        for (String pair : request.body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (URLDecoder.decode(kv[0], StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
