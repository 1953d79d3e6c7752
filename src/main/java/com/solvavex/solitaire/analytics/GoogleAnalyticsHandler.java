/*
 * Turns game, store, ad, tutorial, tournament and app events into analytics hits made of a
 * category, action and label string, an optional integer value and, for some events, a map of
 * extras. Most public track methods build those strings from enum names, round numbers and counts,
 * then call one of the private send overloads. Each overload fills in the missing arguments, so
 * the chain ends in the seven-argument send, which passes the hit to
 * TwiggyHelper.TrackGameActionEvent. The only shared state is the static application reference set
 * by init and cleared by onTerminate. trackMagicBought reads it and sends nothing while it is
 * null.
 */
package com.solvavex.solitaire.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.amazon.device.iap.model.Receipt;
import com.android.billingclient.api.Purchase;
import com.solvavex.build.GuiConfig;
import com.solvavex.solitaire.ads.inter.IAdProvider;
import com.solvavex.solitaire.behaviour.navigation.NavigationDef;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.tourney.avatar.handler.IAvatar;
import com.solvavex.solitaire.ui.SolitaireApplication;
import com.solvavex.solitaire.ui.gameboard.GameFragment;
import com.solvavex.solitaire.ui.views.BaseView;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.utils.PlatformUtils;

public class GoogleAnalyticsHandler implements EventDefinitions {

    public static final String PROPERTY_ID_OFFICIAL = "UA-00000000-1";
    public static final String PROPERTY_ID_DEBUG = "UA-00000000-2";
    private static final String PROPERTY_ID = PROPERTY_ID_OFFICIAL;
    /**
     * Read only through getApplication. It stays null before init and again after onTerminate, and
     * during those times trackMagicBought reports nothing.
     */
    private static SolitaireApplication mApp;

    public static void onTerminate() {
        setApplication(null);
    }

    public static void init(SolitaireApplication application) {
        setApplication(application);
    }

    public static void setApplication(SolitaireApplication application) {
        mApp = application;
    }

    public static SolitaireApplication getApplication() {
        return mApp;
    }

    /**
     * Maps round 1, 2 or 3 to "round_1", "round_2" or "round_3" and returns null for any other
     * number, including 0 and negatives. Callers treat null as outside a round: they drop the
     * event, or, in trackMagicStore, fall back to the cooldown category.
     */
    public static String getRound(int round) {
        if (round == 1) {
            return "round_1";
        }

        if (round == 2) {
            return "round_2";
        }

        if (round == 3) {
            return "round_3";
        }

        return null;
    }

    public static String getLoseAiLabel(boolean finished) {
        return finished ? "lose_ai_finished" : "lose_ai_not_finished";
    }

    public static void trackScreenView(String name) {
        try {
            if (TextUtils.isEmpty(name)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The category's enum name becomes the category string, so passing a null category throws
     * NullPointerException before anything is sent.
     */
    public static void track(Category category, String action, String label, Integer value) {
        send(category.name(), action, label, value);
    }

    /**
     * These overloads only add defaults down the chain: a null screen name, then null extras, then
     * sendToTwiggy true.
     */
    private static void send(String category, String action, String label, Integer value) {
        send(category, action, label, value, null);
    }

    private static void send(String category, String action, String label, Integer value, String screenName) {
        send(category, action, label, value, screenName, null);
    }

    private static void send(String category, String action, String label, Integer value, String screenName,
                             Map<String, String> extras) {
        send(category, action, label, value, screenName, extras, true);
    }

    /**
     * With sendToTwiggy false nothing is forwarded. A failure inside TwiggyHelper is printed and
     * swallowed, so a tracking error never reaches game code.
     */
    private static void send(String category, String action, String label, Integer value, String screenName,
                             Map<String, String> extras, boolean sendToTwiggy) {

        if (sendToTwiggy) {
            try {
                // Of the arguments, only category, action, label, value and extras are handed on
                // here.
                TwiggyHelper.TrackGameActionEvent(category, action, label, value, extras);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Events sent through this short form always carry the value 0, never null.
     */
    private static void send(String category, String action, String label) {
        send(category, action, label, 0);
    }

    /**
     * Sends a null label and a value of 0.
     */
    private static void send(String category, String action) {
        send(category, action, null, 0);
    }

    public static void doTrackPurchaseValidation(String productId, boolean success) {
        // The product id is the label, and the outcome is the value: 1 for success, 0 for failure.
        send("purchase", "validation", productId, success ? 1 : 0);
    }

    public static void doTrackEccomerce(MagicStoreItem item, Receipt receipt, String currency) {

    }

    public static void doTrackEccomerce(MagicStoreItem item, Purchase purchase, String currency) {

    }


    public static void setFacebookStatus(FacebookStatus status) {
        // The dimension index is the enum ordinal plus one, so the first CustomDimensions constant
        // gets index 1. Reordering that enum changes the index every setter uses.
        setCustomVariable(CustomDimensions.facebook.ordinal() + 1, status.name());
    }

    public static void setPayingStatus(PayingStatus status) {
        setCustomVariable(CustomDimensions.payingStatus.ordinal() + 1, status.name());
    }

    public static void setUserValidation(UserValidation status) {
        setCustomVariable(CustomDimensions.userValidation.ordinal() + 1, status.name());
    }

    public static void setUserLevel(int level) {
        setCustomVariable(CustomDimensions.userLevel.ordinal() + 1, String.valueOf(level));
    }

    private static void setCustomVariable(int index, String value) {
    }

    private static void trackEvent(Map<String, String> hit) {
    }


    /**
     * MAGIC
     */
    public static void trackMagicInClaim(int round, int quantity) {
        // Any round other than 1 to 3 keeps the free_cooldown label. For example, round 0 is
        // reported as free_cooldown and round 2 as free_round_2.
        LabelMagicIn magicIn = LabelMagicIn.free_cooldown;
        if (round == 3) {
            magicIn = LabelMagicIn.free_round_3;
        } else if (round == 2) {
            magicIn = LabelMagicIn.free_round_2;
        } else if (round == 1) {
            magicIn = LabelMagicIn.free_round_1;
        }
        trackMagicInFree(magicIn, quantity);
    }

    public static void trackMagicInPurchase(int quantity) {
        GoogleAnalyticsHandler.send(Category.magic.name(), "in", LabelMagicIn.purchase.name(), quantity);
    }

    public static void trackMagicInFree(LabelMagicIn in, int quantity) {
        GoogleAnalyticsHandler.send(Category.magic.name(), "in", in.name(), quantity);
    }

    public static void trackMagicOut(Category category, LabelMagicOut out, int quantity) {
        GoogleAnalyticsHandler.send(category.name(), "out", out.name(), quantity);
    }

    /**
     * The position is 1-based: position 1 picks LabelMagicOut.values()[0]. A position below 1 or
     * above the number of constants is dropped without sending anything.
     */
    public static void trackMagicOut(Category category, int positionInOptionsArray, int quantity) {
        if (positionInOptionsArray < 1) {
            return;
        }

        if (positionInOptionsArray > LabelMagicOut.values().length) {
            return;
        }

        trackMagicOut(category, LabelMagicOut.values()[positionInOptionsArray - 1], quantity);
    }

    /**
     * Round 2 with index 5 is sent with category round_2, action magic_used and label ai_5. A
     * round outside 1 to 3 sends nothing.
     */
    public static void trackMagicUsed(int round, int index, int value) {
        String roundLabel = getRound(round);

        if (roundLabel == null) {
            return;
        }

        send(roundLabel, "magic_used", getAiLabel(index), value);
    }

    public static void trackAiStuck(int round, int index, int value) {
        String roundLabel = getRound(round);

        if (roundLabel == null) {
            return;
        }

        send(roundLabel, "ai_stuck", getAiLabel(index), value);
    }

    public static void trackAiEstimateStart() {
        send(CategoryAiEstimate.ai_estimate.name(), "start");
    }

    public static void trackAiEstimate(int round, int aiIndex, int shuffleFrom, boolean success, int shuffleIndex) {
        // A failure always uses the ai_estimate_fail category, whatever the round. A success in
        // round 2 uses "ai_estimate_2". The action embeds shuffleFrom, so 3 gives "shuffle_3".
        String category = CategoryAiEstimate.ai_estimate_fail.name();
        if (success) {
            category = String.format(Locale.US, "%s_%s", CategoryAiEstimate.ai_estimate.name(), String.valueOf(round));
        }
        send(category, String.format(Locale.US, "shuffle_%s", String.valueOf(shuffleFrom)), getAiLabel(aiIndex),
                shuffleIndex);
    }

    /**
     * For example, oldShuffle 4 and newAi 7 give action ai_old_4 and label ai_7, with aiIncrement
     * as the value.
     */
    public static void trackAiEstimateSuccess(int newAi, int oldShuffle, int aiIncrement) {
        send(CategoryAiEstimate.ai_estimate_success.name(), String.format(Locale.US, "ai_old_%s", String
                        .valueOf(oldShuffle)), getAiLabel(newAi),
                aiIncrement);
    }

    public static void trackEndTournament(boolean win, int totalWins, int totalLosses) {

        // The action is "win_tournament" or "lose_tournament". The label and value are null, and
        // the totals travel only in the extras as strings.
        String action = (win ? "win" : "lose").concat("_tournament");

        Map<String, String> extras = new Hashtable<String, String>();
        extras.put("source", "menu");
        extras.put("total_wins", totalWins + "");
        extras.put("total_losses", totalLosses + "");

        GoogleAnalyticsHandler.send(Category.tournament.name(), action, null, null, null, extras);
    }

    public static void trackEndGameAi(int round, GameResultEvent.GameStatus status, boolean finished, int labelAi, int
            seconds, int wins, int losses) {

        // The round is only checked here: the category is always tournament, and the round reaches
        // the hit only as the "step" extra, such as "round2". Abandoned games are not reported.
        if (getRound(round) == null) {
            return;
        }

        if (status == GameResultEvent.GameStatus.ABBANDON) {
            return;
        }

        // WON and WON4K both count as a win. Any other status that gets past the abandon check,
        // such as LOST or FORFEIT, counts as a loss.
        String label = (status == GameResultEvent.GameStatus.WON || status == GameResultEvent.GameStatus.WON4K ?
                LabelGame.win.name() : LabelGame.lose.name());

        String aiLabel = getAiLabel(labelAi);
        String action = label.concat("_game");

        String playerEndedGame = status.name();
        // Reads a static flag on GameFragment. When it is set, the reason becomes "forfeit"
        // instead of the status name. This method does not reset the flag.
        if (GameFragment.playerPushedEndGameButton) {
            playerEndedGame = "forfeit";
        }

        Map<String, String> extras = new Hashtable<>();
        extras.put("step", "round" + round);
        extras.put("source", "menu");
        extras.put("ai_finished", finished ? "true" : "false");
        extras.put("reason", playerEndedGame);
        String diff = "";
        // session time formatted as h:mm:ss
        int totSecs = seconds;
        int hours = totSecs / 3600;
        int minutes = (totSecs % 3600) / 60;
        int secs = totSecs % 60;
        // Builds h:mm:ss. For example, 3725 seconds gives hours 1, minutes 2 and secs 5, which is
        // "1:02:05". Hours are never zero-padded.
        diff += hours + (minutes <= 9 ? ":0" : ":") + minutes + (secs <= 9 ? ":0" : ":") + secs;

        extras.put("game_session_time", "" + diff);
        // A negative count leaves its key out of the extras entirely.
        if (wins >= 0) {
            extras.put("total_wins", "" + wins);
        }
        if (losses >= 0) {
            extras.put("total_losses", "" + losses);
        }

        // The value is the raw number of seconds. The formatted time is sent only in the extras.
        GoogleAnalyticsHandler.send(Category.tournament.name(), action, aiLabel, seconds, null, extras);
    }


    public static void trackGame(GameResultEvent game) {
        trackGame(game, false);
    }

    public static void trackGame(GameResultEvent game, boolean isTxDraw) {
        if (game == null) {
            return;
        }

        GameResultEvent.GameStatus status = game.getGameStatus();
        String roundLabel = getRound(game.getRound());

        if (roundLabel == null) {
            return;
        }

        // getTime is in milliseconds and is truncated to whole seconds, so 65999 ms becomes 65.
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(game.getTime());

        String action = ActionGame.end_game.name();

        // Draw takes precedence over first tourney game. The status checks below then override
        // both, so a forfeit in a draw game is still sent as forfeit.
        if (isTxDraw) {
            action = ActionGame.draw.name();
        } else if (game.isFirstTourney()) {
            action = ActionGame.first_tourney_game.name();
        }

        if (status == GameResultEvent.GameStatus.ABBANDON) {
            action = ActionGame.abandon.name();
        } else if (status == GameResultEvent.GameStatus.FORFEIT) {
            action = ActionGame.forfeit.name();
        }

        // Only WON, WON4K and LOST get a label. ABBANDON, FORFEIT and any other status are sent
        // with a null label.
        String label = null;
        switch (status) {
            case WON:
                label = "win";
                break;
            case WON4K:
                label = "win_4k";
                break;
            case LOST:
                label = "lose";
                break;
            case ABBANDON:
                label = null;
                break;
            case FORFEIT:
                break;
            default:
                break;
        }

        send(roundLabel, action, label, seconds);
    }

    public static void trackBaseClick(Category category, ActionButton action, View v) {
        trackBaseClick(category, action, v, 0);
    }

    public static void trackBaseClick(Category category, ActionButton action, View v, int value) {
        // A view that is not a BaseView is only logged, and no event is sent.
        if (!(v instanceof BaseView)) {
            Logger.e("attempting to track a view that does not implement Base !");
        } else {
            String analyticsCategory = category.name();
            String analyticsAction = action.name();

            // Only the buy action embeds the value: a value of 3 gives action "buy_3". Other
            // actions keep their plain enum name.
            if (action == ActionButton.buy) {
                analyticsAction = String.format(Locale.US, "%s_%s", action.name(), String.valueOf(value));
            }

            // The label records the button's colour as GuiConfig sees it: orange, or default_color
            // otherwise.
            boolean orange = GuiConfig.hasOrangeBackground(v);
            ButtonColor color = orange ? ButtonColor.orange : ButtonColor.default_color;
            String analyticsLabel = color.name();
            Logger.d("cat " + analyticsCategory + " act " + analyticsAction + " orange " + orange + " v " + value);
            send(analyticsCategory, analyticsAction, analyticsLabel, value);
        }
    }

    public static String getAiLabel(int index) {
        // Index 5 gives "ai_5". Negative numbers are kept as they are, so -1 gives "ai_-1".
        return "ai_".concat(String.valueOf(index));
    }

    public static void trackMagicBought(String productId, MagicStoreItem item, boolean trackEscomerce, boolean
            isPaying) {
        // The application is used only as a gate: before init or after onTerminate, the purchase
        // is not reported.
        SolitaireApplication app = GoogleAnalyticsHandler.getApplication();
        if (app == null) {
            return;
        }

        // trackEscomerce chooses the bought action over buy. The label records whether the user is
        // a payer, the item quantity is the value, and productId goes in the screen-name position.
        GoogleAnalyticsHandler.send(Category.magic.name(), (trackEscomerce ? ActionBuy.bought : ActionBuy.buy)
                .name(), isPaying ? "user_payer" : "user_nonpayer", item
                .getQuantity(), productId);
    }

    public static void trackAppStart(Context context) {
        PlatformUtils.PlatformInfo platformInfo = PlatformUtils.getPlatformInfo(context);
        // The Android version string is used as both the action and the label.
        send(Category.app_start.name(), platformInfo.getAndroidVersion(), platformInfo.getAndroidVersion());
    }


    public static void trackFriendsInvite(ActionInvite inviteType, LabelFriends result,
                                          int withPeople) {
        send(Category.friends.name(), inviteType.name(), result.name(), withPeople);
    }

    public static void trackVersionUpdate(LabelNagging color) {
        send(Category.version.name(), EventDefinitions.Action.update.name(), color.name());
    }

    public static void trackGame(ActionGame game, int round) {
        String roundLabel = getRound(round);
        if (roundLabel != null) {
            send(roundLabel, game.name(), null);
        }
    }

    public static void trackGameOrientation(LabelOrientation orientation, int round) {
        // The round only decides whether the event is sent. The category is always game, and the
        // round label is not included.
        String roundLabel = getRound(round);
        if (roundLabel != null) {
            send(Category.game.name(), ActionGame.start_orientation.name(), orientation.name());
        }
    }

    public static void trackTournament(ActionTournament action, LabelTournament label) {
        send(Category.tournament.name(), action.name(), label.name());
    }

    /**
     * An out-of-range round does not drop the event. It is reported under the cooldown category by
     * the overload below.
     */
    public static void trackMagicStore(int round, ActionStore action, LabelStore label, int cooldownRemaining) {
        String roundLabel = getRound(round);
        if (roundLabel != null) {
            send(roundLabel, action.name(), label.name(), cooldownRemaining);
        } else {
            trackMagicStore(
                    action,
                    label, cooldownRemaining);
        }
    }

    public static void trackMagicStore(ActionStore action, LabelStore label, int cooldownRemaining) {
        send(Category.cooldown.name(), action.name(), label.name(), cooldownRemaining);
    }

    public static void trackMagicStore(ActionBuy action, String productId) {
        send(Category.store.name(), action.name(), productId);
    }

    public static void trackNotification(ActionNotification action, LabelNotification label) {
        send(Category.notification.name(), action.name(), label.name());
    }

    public static void trackFacebook(ActionFacebook action, LabelFacebook label, int cooldownRemaining) {
        // A null label is allowed and is sent as a null label string.
        send(Category.facebook.name(), action.name(), label != null ? label.name() : null, cooldownRemaining);
    }

    public static void trackTutorial(ActionTutorial action, int label, int duration, boolean finished) {
        // page_1 is the fallback when the index is not below the LabelTutorial count. The bounds
        // check uses only LabelTutorial's length, so LabelTutorialFinish needs at least as many
        // constants. A negative index throws ArrayIndexOutOfBoundsException.
        Enum lbl = LabelTutorial.page_1;

        if (label < LabelTutorial.values().length) {
            lbl = finished ? LabelTutorialFinish.values()[label] : LabelTutorial.values()[label];
        }

        send(Category.tutorial.name(), action.name(), lbl.name(), duration);
    }

    public static void trackAd(ActionAd action, String ad, String adType) {

        Map<String, String> extras = new Hashtable<String, String>();
        // Hashtable rejects null values, so a null adType or ad throws NullPointerException here.
        // The ad string is both the label and the provider extra.
        extras.put("adtype", adType);
        extras.put("provider", ad);
        send(Category.ad.name(), action.name(), ad, 0, null, extras);
    }

    public static void trackOrientation(ActionOrientation action, boolean isPortrait) {

        LabelOrientation label = isPortrait ? LabelOrientation.portrait : LabelOrientation.landscape;

        send(Category.orientation.name(), action.name(), label.name());
    }

    public static void trackShareEndGame(int round, ActionShare action, LabelShare label) {
        String roundLabel = getRound(round);
        // Share events from a round outside 1 to 3 are dropped.
        if (roundLabel != null) {
            trackShare(roundLabel, action, label);
        }
    }

    public static void trackShareCooldown(ActionShare action, LabelShare label) {
        trackShare(Category.cooldown.name(), action, label);
    }

    private static void trackShare(String category, ActionShare action, LabelShare label) {
        send(category, action.name(), label.name());
    }

    public static void trackParse(ActionSync action, int value) {
        // Parse and API sync events share the label games and differ only in category.
        send(Category.parse.name(), action.name(), LabelSync.games.name(), value);
    }

    public static void trackApiCall(ActionSync action, int value) {
        send(Category.api.name(), action.name(), LabelSync.games.name(), value);
    }

    public static void trackAppUpdateTotalViewsWifi(String action, int endViews) {
        // The four update methods differ only in their label. The caller supplies the action
        // string.
        LabelUpdate label = LabelUpdate.views_total_wifi;
        send(Category.update.name(), action, label.name(), endViews);
    }

    public static void trackAppUpdateTotalViewsNonWifi(String action, int endViews) {
        LabelUpdate label = LabelUpdate.views_total_non_wifi;
        send(Category.update.name(), action, label.name(), endViews);
    }

    public static void trackUpdateViewsWifi(String action, int endViews) {
        LabelUpdate label = LabelUpdate.views_day_wifi;
        send(Category.update.name(), action, label.name(), endViews);
    }

    public static void trackUpdateViewsNonWifi(String action, int endViews) {
        LabelUpdate label = LabelUpdate.views_day_non_wifi;
        send(Category.update.name(), action, label.name(), endViews);
    }

    public static void trackAppUpdateSessions(String action, int endViews) {
    }

    public static void trackFeedback(ActionFeedback what, LabelFeedback status) {
        send(Category.email.name(), what.name(), status == null ? null : status.name());
    }

    public static void trackRate(ActionFeedback what, LabelFeedback status) {
        send(Category.rate.name(), what.name(), status == null ? null : status.name());
    }

    public static void trackDebugDB(int from, int to) {
        // Concatenation uses each constant's toString, which for an enum without an override is
        // its name. For example, from 3 to 4 gives "upgrade_from_3_to_4".
        String action = ActionDebug.upgrade.name() + ActionDebug._from_ + String.valueOf(from) + ActionDebug._to_ +
                String
                        .valueOf(to);
        trackDebug(action, LabelDebug.opponents_db.name());
    }

    public static void trackDebug(String action, String event) {
        send(Category.debug.name(), action, event);
    }

    public static void trackXPromo(ActionXPromo action, IAdProvider.AdUnitType type) {
        LabelXPromo value = LabelXPromo.round_1;
        // The cooldown check comes first, so a cooldown type is labelled cooldown even if it is
        // also a round type. Unmatched types keep the round_1 default.
        if (type.inCooldown()) {
            value = LabelXPromo.cooldown;
        } else if (type == IAdProvider.AdUnitType.InGameRound1) {
            value = LabelXPromo.round_1;
        } else if (type == IAdProvider.AdUnitType.InGameRound2) {
            value = LabelXPromo.round_2;
        } else if (type == IAdProvider.AdUnitType.InGameRound3) {
            value = LabelXPromo.round_3;
        }
        Map<String, String> extras = new Hashtable<String, String>();
        extras.put("provider", "xpromo");
        // Passes false for sendToTwiggy, so send skips the forwarding step for this event.
        send(EventDefinitions.Category.ad.name(), action.name(), value.name(), 0, null, extras, false);
    }

    public static void trackXPromo(ActionXPromo action, String label) {
        send(EventDefinitions.Category.xpromo.name(), action.name(), label);
    }

    public static void trackXPromoCohort() {
        send(EventDefinitions.Category.xpromo.name(), ActionXPromo.cohort_select.name());
    }

    public static void trackAvatarReset() {
        send(EventDefinitions.Category.avatar.name(), ActionAvatar.reset.name());
    }

    public static void trackAvatarDownload(IAvatar.Density density, int num, boolean success) {
        // High density maps to package_500 and every other density to package_250. With num 12,
        // the label is "package_500_12". The value is 1 or 0 for success.
        LabelAvatar dpiLabel = density == IAvatar.Density.high ? LabelAvatar.package_500 : LabelAvatar.package_250;
        String label = String.format(Locale.US, "%s_%d", dpiLabel.name(), num);
        int value = success ? 1 : 0;
        send(Category.avatar.name(), ActionAvatar.download.name(), label, value);
    }

    public static void trackLeaderboard(NavigationDef.LeaderboardFlow flow, FacebookStatus loginStatus) {
        // The flow's enum name becomes the action, and the Facebook login status becomes the
        // label.
        send(Category.leaderboard.name(), flow.name(), loginStatus.name());
    }
}
