/*
 * Keeps the player's magic balance and the monetization state around it. That state covers a
 * free-magic claim with a 24-hour cooldown, paying-status flags that lapse a set time after the
 * last purchase, and timed sales triggered by win counters. The balance lives in encrypted
 * preferences whose key is found by scanning the default preferences file, while every other value
 * sits in a plain private preferences file. Time checks use the server time from TimeUtil and
 * either do nothing or return a fixed answer until its NTP sync has happened. Store listings come
 * from a StoreItemsHelper, and buying is left to subclasses through buyItem and PurchaseCallback.
 */
package com.solvavex.solitaire.magic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.amazon.device.iap.model.Receipt;
import com.android.billingclient.api.Purchase;
import com.solvavex.android.util.ReleaseConfig;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions.PayingStatus;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.analytics.TwiggyHelper;
import com.solvavex.solitaire.events.MagicAmountChangedEvent;
import com.solvavex.solitaire.events.MegaSaleEvent;
import com.solvavex.solitaire.events.UserDetailsChangedEvent;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.solitaire.utils.GlobalEventBus;
import com.solvavex.solitaire.utils.TimeUtil;
import com.securepreferences.SecurePreferences;
import com.tozny.crypto.android.AesCbcWithIntegrity;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zenvevik.android.utils.DeviceIDUtils;
import net.zenvevik.android.utils.Logger;

/**
 * Base for store-specific helpers: subclasses supply buyItem, while onActivityResult and refresh
 * are empty hooks here.
 */
public abstract class MagicHelper {

    // free magic
    private static final String FILE_PREFS_MAGIC = "magic_prefs";
    /**
     * Keys into the plain magic_prefs file, except PREF_MAGIC, whose current home is the encrypted
     * store and which is also looked up hashed in the default preferences file.
     */
    private static final String PREF_MAGIC = "magic";
    private static final String PREF_NEXT_FREE_MAGIC = "next_claim";
    private static final String PREF_CURRENT_ROUND_USED_MAGIC = "current_round_used_magic";


    /**
     * 86,400,000 ms, that is 24 hours between free-magic claims.
     */
    private static final int FREE_MAGIC_COOLDOWN = 86400000;
    protected boolean iabAvailable = false;
    /**
     * Held weakly so the helper does not keep a finished activity alive; getActivity returns null
     * once the reference is cleared, and most preference access goes through it.
     */
    protected WeakReference<Activity> act;
    /**
     * Cached on first use by getSecurePrefs so the key search runs once per helper.
     */
    private SharedPreferences securePrefs;
    /**
     * Extra SKUs appended by getSkuList; it stays null until init is called, and then nothing is
     * added.
     */
    private Set<String> scheduledSku;
    private static final String PREF_USED_MAGIC_INGAME = "used_magic_ingame";
    /**
     * Reason labels for addMagic, forwarded to analytics with each balance change.
     */
    public static final String ADD_MAGIC_PAYMENT = "payment";
    public static final String ADD_MAGIC_TEST = "test_add_magic";
    public static final String ADD_MAGIC_CLAIM_FREE_MAGIC = "claim_free_magic";
    public static final String ADD_MAGIC_TOURNAMENT_START = "tournament_start";
    public static final String ADD_MAGIC_SKIP_COOLDOWN = "skip_cooldown";
    public static final String ADD_MAGIC_CARD_FLIP = "card_flip";
    protected StoreItemsHelper storeItemsHelper;

    public MagicHelper(Activity act) {
        setActivity(act);
        storeItemsHelper = new StoreItemsHelper();
    }

    public StoreItemsHelper getStoreItemsHelper() {
        return storeItemsHelper;
    }

    public void setStoreItemsHelper(StoreItemsHelper storeItemsHelper) {
        this.storeItemsHelper = storeItemsHelper;
    }

    public MagicStoreItem getMagicItem(String sku) {
        return storeItemsHelper.getStoreItem(sku);
    }

    protected Activity getActivity() {
        return act.get();
    }

    protected void setActivity(Activity act) {
        this.act = new WeakReference<>(act);
    }

    public void onActivityResult(final int iRequestCode, final int iResultCode, final Intent dataIntent) {

    }

    /**
     * Handed to buyItem; the Purchase and flag it receives come from the subclass's purchase flow.
     */
    public abstract interface PurchaseCallback {
        void onComplete(Purchase purchase, boolean didQueryInventory);
    }

    /*
        Init
     */
    public void init(final Set<String> scheduledSku, final StoreItemsHelper storeItemsHelper) {
        // Replaces the helper made in the constructor before recording the SKUs, so later store
        // queries use the supplied one.
        this.storeItemsHelper = storeItemsHelper;
        init(scheduledSku);
    }

    public void init(final Set<String> scheduledSku) {
        this.scheduledSku = scheduledSku;
    }

    public void refresh() {

    }

    public boolean isIabAvailable() {
        Logger.d(" " + iabAvailable);
        return iabAvailable;
    }

    public List<String> getSkuList() {
        // Builds the list in a fixed order: regular SKUs, non-payer SKUs, scheduled SKUs if any,
        // then zero-magic offers and upsell offers; duplicates across arrays are kept.
        List<String> skuList = new ArrayList<>(Arrays.asList(getActivity().getResources().getStringArray(R.array.store_item_sku)));
        skuList.addAll(new ArrayList<>(Arrays.asList(getActivity().getResources().getStringArray(R.array.store_item_sku_nonpayer))));

        if (scheduledSku != null) {
            skuList.addAll(scheduledSku);
        }
        skuList.addAll(new ArrayList<String>(Arrays.asList(getActivity().getResources().getStringArray(R.array.store_item_sku_offer_zero_magic))));
        skuList.addAll(new ArrayList<String>(Arrays.asList(getActivity().getResources().getStringArray(R.array.store_item_sku_offer_upsell))));
        return skuList;
    }

    public abstract void buyItem(final MagicStoreItem item, final PurchaseCallback callback);

    public List<MagicStoreItem> getStoreItems() {
        // The sale flag and dolphin status choose which listings StoreItemsHelper returns, so a
        // lapsed buyer status, which isUserDolphin clears, changes the result.
        return storeItemsHelper.getStoreItems(isSaleActive(), isUserDolphin());
    }

    public List<MagicStoreItem> getZeroMagicStoreItems() {
        return storeItemsHelper.getZeroMagicStoreItems(isUserDolphin());
    }

    public List<MagicStoreItem> getUpsellStoreItems() {
        return storeItemsHelper.getUpsellItems(isUserDolphin());
    }


    public boolean hasStoreItems() {
        // False until iabAvailable is set, whatever the store items are.
        boolean hasStoreItems = isIabAvailable() && getStoreItems() != null && getStoreItems().size() != 0;
        Logger.d("hasStoreItems " + hasStoreItems);
        return hasStoreItems;
    }

    /*
    Free magic
     */

    private void broadcastMagicChanged() {
        // Listeners on the global bus get the helper itself and can read the new balance through
        // getAvailableMagic.
        GlobalEventBus.get().post((new MagicAmountChangedEvent(this)));
    }

    //region Secure shared prefs related

    private SharedPreferences getSharedPrefs() {
        // Plain private file holding everything except the magic balance.
        return getActivity().getSharedPreferences(FILE_PREFS_MAGIC, Context.MODE_PRIVATE);
    }

    private SharedPreferences getSecurePrefs() {
        // Lazily create the secure preferences
        if (securePrefs == null) {
            Boolean encryptionSet = false;


            // Get encryption key
            AesCbcWithIntegrity.SecretKeys cryptKey = getSharedPrefsKeys(getActivity());


            if (cryptKey != null) {
                securePrefs = new SecurePreferences(getActivity(), cryptKey, null);
                encryptionSet = true;
            }

            // No usable stored key, fall back to the device salt
            if (!encryptionSet) {
                securePrefs = new SecurePreferences(getActivity(), DeviceIDUtils.getDefaultSalt(getActivity()));
            }
        }


        return securePrefs;
    }

    /**
     * Look through the stored preferences for keys that can decrypt the stored magic value
     *
     *
     * @return the matching keys or null if none were found
     */
    private static AesCbcWithIntegrity.SecretKeys getSharedPrefsKeys(Context context) {
        SharedPreferences prefs_360 = context.getSharedPreferences(
                context.getPackageName() + "_preferences", Context.MODE_PRIVATE
        );
        // The encrypted balance is stored under the hashed key name, so it is looked up the way
        // SecurePreferences names it.
        String encodedText = prefs_360.getString(SecurePreferences.hashPrefKey(PREF_MAGIC), null);
        Map<String, ?> mapAll = prefs_360.getAll();
        for (Map.Entry<String, ?> entry : mapAll.entrySet()) {
            String value = entry.getValue().toString();
            // Only values with exactly one colon, such as "a:b", are tried as key strings;
            // everything else is skipped.
            if (value.split(":").length != 2) continue;
            try {
                AesCbcWithIntegrity.SecretKeys secKeys = AesCbcWithIntegrity.keys(value);
                String decodedText = checkDecryptionWorks(encodedText, secKeys);
                // A candidate is rejected only when a balance exists and fails to decrypt with it.
                // Example: with no stored balance, encodedText is null, checkDecryptionWorks
                // returns null, the condition is false, and the first key-shaped value is
                // returned.
                if (decodedText == null && encodedText != null) continue;
                return secKeys;
            } catch (GeneralSecurityException ignored) {

            }
        }
        // Null sends getSecurePrefs to the device-salt fallback.
        return null;
    }


    public static boolean isFreeMagicAvailable(Context context) {
        // Without a synced clock no claim is offered, matching claimFreeMagic, which refuses in
        // that case.
        if (context == null || !TimeUtil.getNtpTimeUpdated()) {
            return false;
        }
        Long nextClaim = context.getSharedPreferences(FILE_PREFS_MAGIC, Context.MODE_PRIVATE).getLong(PREF_NEXT_FREE_MAGIC, 0);
        // A stored 0, the default or what resetFreeMagic writes, means a claim is open; otherwise
        // server time must be past the next claim time.
        return nextClaim == 0 ? true : TimeUtil.getServerTime() > nextClaim;
    }

    public static boolean shouldPromptFreeMagic(Context context) {
        // Same check as isFreeMagicAvailable, except that a null context or an unsynced clock
        // answers true rather than false.
        if (context == null || !TimeUtil.getNtpTimeUpdated()) {
            return true;
        }
        Long nextClaim = context.getSharedPreferences(FILE_PREFS_MAGIC, Context.MODE_PRIVATE).getLong(PREF_NEXT_FREE_MAGIC, 0);
        return nextClaim == 0 ? true : TimeUtil.getServerTime() > nextClaim;
    }

    public void claimFreeMagic() {
        if (!TimeUtil.getNtpTimeUpdated()) {
            return;
        }
        final SharedPreferences.Editor editor = getSharedPrefs().edit();
        // Written before the magic is added; e.g. a claim at server time T opens the next one once
        // server time exceeds T + 86,400,000.
        editor.putLong(PREF_NEXT_FREE_MAGIC, TimeUtil.getServerTime() + FREE_MAGIC_COOLDOWN);
        editor.apply();

        AnalyticsHelper.logEvent("free_magic_claimed");

        // One magic per claim, with PREF_MAGIC passed as the place label.
        addMagic(1, ADD_MAGIC_CLAIM_FREE_MAGIC, PREF_MAGIC);
        if (getActivity() != null) {
            // Assumes the activity is a MainActivity.
            GoogleAnalyticsHandler.trackMagicInClaim(((MainActivity) getActivity()).getCurrentGameRound(), 1);
        }
    }

    public int getAvailableMagic() {
        // Migration keeps the old balance; e.g. a plain value of 3 with no encrypted entry writes
        // 3 to the encrypted store and then removes the plain key.
        if (!getSecurePrefs().contains(PREF_MAGIC) && getSharedPrefs().contains(PREF_MAGIC)) {
            // Migration from non-encrypted to encrypted
            getSecurePrefs().edit().putInt(PREF_MAGIC, getSharedPrefs().getInt(PREF_MAGIC, 5)).apply();
            getSharedPrefs().edit().remove(PREF_MAGIC).apply();
        } else if (!getSecurePrefs().contains(PREF_MAGIC) && !getSharedPrefs().contains(PREF_MAGIC)) {
            // New user or user cleared data
            getSecurePrefs().edit().putInt(PREF_MAGIC, 5).apply();
        }
        // Default 5 is the starting balance for a new user, matching the value written above.
        return getSecurePrefs().getInt(PREF_MAGIC, 5);
    }

    public boolean hasUsedMagicInGame() {
        return getSharedPrefs().getBoolean(PREF_USED_MAGIC_INGAME, false);
    }

    public void setMagicUsedInGame(boolean usedMagic) {
        getSharedPrefs().edit().putBoolean(PREF_USED_MAGIC_INGAME, usedMagic).apply();
    }

    public int getCurrentRoundMagic() {
        // Count of magic used in the current round, kept apart from the balance and not changed by
        // addMagic.
        return getSharedPrefs().getInt(PREF_CURRENT_ROUND_USED_MAGIC, 0);
    }

    public void setCurrentRoundMagic(int magic) {
        getSharedPrefs().edit().putInt(PREF_CURRENT_ROUND_USED_MAGIC, magic).apply();
    }

    public void incrementCurrentRoundMagic(int magic) {
        // Example: a stored 2 with an increment of 3 stores 5.
        setCurrentRoundMagic(getCurrentRoundMagic() + magic);
    }

    // region Magic
    public boolean useMagic(String reason, String place) {
        // Refuses at zero or below, so this path never takes the balance negative; a successful
        // use is tracked with the given reason and place.
        if (getAvailableMagic() <= 0) {
            return false;
        } else {
            addMagic(-1, reason, place);
            return true;
        }
    }

    public void addMagic(int amount, String reason, String place) {
        // The new balance is clamped at 0; e.g. a balance of 2 with amount -5 stores 0, while
        // tracking receives -5 as the change and 0 as the new value.
        final int amountNew = Math.max(getAvailableMagic() + amount, 0);
        getSecurePrefs().edit().putInt(PREF_MAGIC, amountNew).apply();
        Logger.i("Magic amount changed by", amount, "new value:", amountNew);
        // Posted after the write so listeners read the new value.
        broadcastMagicChanged();

        TwiggyHelper.TrackMagicAmountChanged(amount, amountNew, reason, place);
    }

    public void addTestMagic(int amount) {
        // Uses the test reason and place label so these grants can be told apart in tracking.
        addMagic(amount, ADD_MAGIC_TEST, "test");
    }


    public static boolean isUserDolphin(Context context) {
        // An expired or never-set buyer flag means no dolphin status, even if the dolphin flag is
        // still stored.
        if (checkBuyerStatusExpired(context)) {
            return false;
        }
        return context.getSharedPreferences(FILE_PREFS_MAGIC, Context.MODE_PRIVATE).getBoolean(PREF_DOLPHIN, false);
    }

    public static boolean isUserBuyer(Context context) {
        if (checkBuyerStatusExpired(context)) {
            return false;
        }
        return context.getSharedPreferences(FILE_PREFS_MAGIC, Context.MODE_PRIVATE).getBoolean(PREF_BUYER, false)
                || context.getSharedPreferences(FILE_PREFS_MAGIC, Context.MODE_PRIVATE).getBoolean(PREF_DOLPHIN, false);
    }

    /**
     * Static variant for callers with only a Context: it reports expiry but, unlike the instance
     * method, does not clear the stored flags.
     */
    public static boolean checkBuyerStatusExpired(Context context) {
        if (!context.getSharedPreferences(FILE_PREFS_MAGIC, Context.MODE_PRIVATE).getBoolean(PREF_BUYER, false)) {
            // No buyer flag counts as expired, so callers treat non-buyers and lapsed buyers
            // alike.
            return true;
        } else {
            if (!TimeUtil.getNtpTimeUpdated()) {
                // Without synced time the status is kept rather than dropped.
                return false;
            }
            // With the QA settings feature enabled the window shrinks to ten minutes.
            long purchaseValidLength = Config.enabled(FeatureDef.FT_QA_SETTINGS) ? BUYER_STATUS_DURATION_QA : BUYER_STATUS_DURATION;
            if (context.getSharedPreferences(FILE_PREFS_MAGIC, Context.MODE_PRIVATE).getLong(PREF_LAST_BOUGHT_TIMESTAMP, 0)
                    + purchaseValidLength
                    < TimeUtil.getServerTime()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 2,592,000,000 ms; the long literal is needed because this exceeds the int maximum of
     * 2,147,483,647.
     */
    private static final long BUYER_STATUS_DURATION = 1000L * 60 * 60 * 24 * 30; // 30 days
    private static final long BUYER_STATUS_DURATION_QA = 1000 * 60 * 10; // 10 mins
    private static final String PREF_DOLPHIN = "user_dolphin";
    private static final String PREF_BUYER = "user_buyer";

    public boolean isUserDolphin() {
        // Calls the instance check, which also clears both flags once the window has passed.
        if (checkBuyerStatusExpired()) {
            return false;
        }
        return getSharedPrefs().getBoolean(PREF_DOLPHIN, false);
    }


    /**
     * Only setting true reports the dolphin paying status; clearing it posts nothing.
     */
    public void setUserDolphin(boolean dolphin) {
        getSharedPrefs().edit().putBoolean(PREF_DOLPHIN, dolphin).apply();
        if (dolphin) {
            GoogleAnalyticsHandler.setPayingStatus(PayingStatus.dolphin);
            GlobalEventBus.get().post(new UserDetailsChangedEvent(this).setPayingStatus(PayingStatus.dolphin));


        }
    }

    public boolean isUserBuyer() {
        if (checkBuyerStatusExpired()) {
            return false;
        }
        return getSharedPrefs().getBoolean(PREF_BUYER, false) || getSharedPrefs().getBoolean(PREF_DOLPHIN, false);
    }

    public void setUserBuyer(boolean buyer) {
        getSharedPrefs().edit().putBoolean(PREF_BUYER, buyer).apply();
        if (buyer) {
            GoogleAnalyticsHandler.setPayingStatus(PayingStatus.payer);
            GlobalEventBus.get().post(new UserDetailsChangedEvent(this).setPayingStatus(PayingStatus.payer));
        }
    }

    /**
     * Same rule as the static version; e.g. last bought at T with the 30-day window, at server
     * time T + 2,592,000,001 it clears the buyer and dolphin flags and returns true.
     */
    public boolean checkBuyerStatusExpired() {
        if (!getSharedPrefs().getBoolean(PREF_BUYER, false)) {
            return true;
        } else {
            if (!TimeUtil.getNtpTimeUpdated()) {
                return false;
            }
            long purchaseValidLength = Config.enabled(FeatureDef.FT_QA_SETTINGS) ? BUYER_STATUS_DURATION_QA : BUYER_STATUS_DURATION;
            if (getSharedPrefs().getLong(PREF_LAST_BOUGHT_TIMESTAMP, 0) + purchaseValidLength < TimeUtil.getServerTime()) {
                // With both flags cleared, later calls return true at the first check without
                // needing the clock.
                setUserBuyer(false);
                setUserDolphin(false);
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the buyer-status window; a missing timestamp reads as 0, so a buyer flag without it
     * lapses as soon as time is synced.
     */
    public void setLastBoughtTimestamp(long lastBought) {
        getSharedPrefs().edit().putLong(PREF_LAST_BOUGHT_TIMESTAMP, lastBought).apply();
    }


    private static final String PREF_SALE_END_TIMESTAMP = "sale_end";
    private static final String PREF_NEXT_SALE = "next_sale";
    private static final String PREF_LAST_BOUGHT_TIMESTAMP = "last_bought_timestamp";

    public boolean isSaleActive() {
        if (!TimeUtil.getNtpTimeUpdated()) {
            return false;
        }
        // A missing end time reads as 0 and gives no sale; the upper bound also rejects an end
        // more than one duration ahead, e.g. with the 1-hour duration an end 30 minutes away is
        // active, one 2 hours away is not.
        long saleTimeLeft = getSaleEnd() - TimeUtil.getServerTime();
        return saleTimeLeft > 0 && saleTimeLeft <= getSaleDuration();
    }

    public boolean isSaleCooldownFinished() {
        if (!TimeUtil.getNtpTimeUpdated()) {
            return false;
        }
        long timeToNextSale = getNextSale() - TimeUtil.getServerTime();
        // Example with the 1-day cooldown: a next-sale time 3 days away is pulled back to exactly
        // 1 day from now and false is returned; a stored 0 gives a negative gap and counts as
        // finished.
        if (timeToNextSale > getSaleCooldown()) {
            // The next sale can't be later than one cooldown cycle from now
            getSharedPrefs().edit().putLong(PREF_NEXT_SALE, TimeUtil.getServerTime() + getSaleCooldown()).apply();
            return false;
        } else return timeToNextSale <= 0;
    }

    public long getSaleEnd() {
        return getSharedPrefs().getLong(PREF_SALE_END_TIMESTAMP, 0);
    }

    public long getNextSale() {
        return getSharedPrefs().getLong(PREF_NEXT_SALE, 0);
    }

    private static final String PREF_SALE_TICKS_GAME = "sale_ticks_game";
    private static final String PREF_SALE_TICKS_TOURNEY = "sale_ticks_tourney";
    private static final int SALE_COOLDOWN = 1000 * 60 * 60 * 24; // 1 day
    private static final int SALE_COOLDOWN_QA = 1000 * 60 * 15; //15min
    private static final int SALE_DURATION = 1000 * 60 * 60; // 1 hour
    private static final int SALE_DURATION_QA = 1000 * 60 * 5; //5min
    private static final int FIRST_SALE_GAMES = 5;
    private static final int SALE_TOURNEYS = 10;
    public static final int MIN_PACK_SIZE_DOLPHIN = 10;

    public void onGameFinished(boolean won) {
        // The game counter starts at 5 and counts won games down; a lost game stores nothing.
        // Reaching 0 stores -1, which makes every later ticks value negative and hands sales over
        // to tournaments.
        int ticks = getSharedPrefs().getInt(PREF_SALE_TICKS_GAME, FIRST_SALE_GAMES) - 1;
        if (ticks < 0) {
            // We should be in tournament mode for sales
            return;
        }
        if (won) {
            if (ticks == 0) {
                // Now do the sale
                getSharedPrefs().edit().putInt(PREF_SALE_TICKS_GAME, -1).apply();
                // Tournament counting starts at 10 wins when the switch happens.
                getSharedPrefs().edit().putInt(PREF_SALE_TICKS_TOURNEY, SALE_TOURNEYS).apply();
                updateSale();
            } else {
                getSharedPrefs().edit().putInt(PREF_SALE_TICKS_GAME, ticks).apply();
            }
        }
    }

    public void onTourneyFinished(boolean won) {
        // Any value of 0 or above, including the default 5, means the game counter is still
        // running.
        if (getSharedPrefs().getInt(PREF_SALE_TICKS_GAME, FIRST_SALE_GAMES) >= 0) {
            // Not yet in tournament mode for sales
            return;

        }
        if (won) {
            int ticks = getSharedPrefs().getInt(PREF_SALE_TICKS_TOURNEY, SALE_TOURNEYS) - 1;
            // Every tenth tournament win triggers a sale and restarts the count at 10; losses
            // leave it unchanged.
            if (ticks == 0) {
                // Now do the sale.
                getSharedPrefs().edit().putInt(PREF_SALE_TICKS_TOURNEY, SALE_TOURNEYS).apply();
                updateSale();
            } else {
                getSharedPrefs().edit().putInt(PREF_SALE_TICKS_TOURNEY, ticks).apply();
            }
        }
    }

    public void updateSale() {
        // An active sale is renewed to one full sale duration from now; otherwise a new one
        // starts now.
        long saleEnd = TimeUtil.getServerTime() + getSaleDuration();
        // Only the end is written; PREF_NEXT_SALE keeps its value, unlike in activateSale.
        getSharedPrefs().edit().putLong(PREF_SALE_END_TIMESTAMP, saleEnd).apply();

        GlobalEventBus.get().post(new MegaSaleEvent(this, true));
    }

    public static void trackPurchase(final Context context, final MagicStoreItem item, final Object receipt, final boolean isInitial) {
        // Nothing is tracked without an item.
        if (item == null) {
            return;
        }
        item.getCurrency();
        item.getPriceValue();
        GoogleAnalyticsHandler.trackMagicBought("Magic Store", item, true, isInitial);
        // An Amazon Receipt is tracked by its SKU and receipt id, a Play Billing Purchase by its
        // first SKU and order id; any other type gets only the trackMagicBought call above.
        if (receipt instanceof Receipt) {
            final Receipt rec = (Receipt) receipt;
            TwiggyHelper.TrackPurchaseCompleted(item, rec.getSku(), rec.getReceiptId(), ReleaseConfig.getPlatform(), "receipt");
            GoogleAnalyticsHandler.doTrackEccomerce(item, rec, ReleaseConfig.getPlatform());

        } else if (receipt instanceof Purchase) {
            final Purchase rec = (Purchase) receipt;
            TwiggyHelper.TrackPurchaseCompleted(item, rec.getSkus().get(0), rec.getOrderId(), ReleaseConfig.getPlatform(), "purchase");
            GoogleAnalyticsHandler.doTrackEccomerce(item, rec, ReleaseConfig.getPlatform());
        }
    }

    public static PayingStatus getStatus(Context c) {
        // Dolphin is checked first so it wins over payer; both checks use the static versions,
        // which do not clear expired flags.
        PayingStatus status = PayingStatus.non_payer;
        if (isUserDolphin(c)) {
            status = PayingStatus.dolphin;
        } else if (isUserBuyer(c)) {
            status = PayingStatus.payer;
        }
        return status;
    }


    // Reset free magic
    public void resetFreeMagic() {
        // Both free-magic checks treat 0 as a claim being open once time is synced.
        getSharedPrefs().edit().putLong(PREF_NEXT_FREE_MAGIC, 0).apply();
    }


    public static int getSaleDuration() {
        // 3,600,000 ms normally, 300,000 ms with QA settings.
        return Config.enabled(FeatureDef.FT_QA_SETTINGS) ? SALE_DURATION_QA : SALE_DURATION;
    }

    public static int getSaleCooldown() {
        return Config.enabled(FeatureDef.FT_QA_SETTINGS) ? SALE_COOLDOWN_QA : SALE_COOLDOWN;
    }

    public void activateSale() {
        // Casts the activity to MainActivity; no sale starts while isFTUE is true.
        if (((MainActivity) getActivity()).isFTUE()) {
            return;
        }
        if (!TimeUtil.getNtpTimeUpdated()) {
            return;
        }
        // An active sale is not extended here; otherwise the end and the next allowed sale are
        // both set from server time, e.g. now + 1 hour and now + 1 day.
        if (!isSaleActive()) {
            getSharedPrefs().edit().putLong(PREF_SALE_END_TIMESTAMP, TimeUtil.getServerTime() + getSaleDuration()).apply();
            getSharedPrefs().edit().putLong(PREF_NEXT_SALE, TimeUtil.getServerTime() + getSaleCooldown()).apply();

            GlobalEventBus.get().post(new MegaSaleEvent(this, true));

        }
    }

    /**
     * Check if the string provided can be decoded. Through this we can decide whether it was encoded with the correct key
     *
     * @param encodedText the encoded text
     * @return the decrypted text, the input itself if it is empty, or null
     */
    private static String checkDecryptionWorks(String encodedText, AesCbcWithIntegrity.SecretKeys secKeys) {
        // Null or empty input comes back unchanged, which getSharedPrefsKeys treats as nothing to
        // test.
        if (TextUtils.isEmpty(encodedText)) {
            return encodedText;
        }
        String decodedText = null;
        try {
            AesCbcWithIntegrity.CipherTextIvMac cipherTextIvMac = new AesCbcWithIntegrity.CipherTextIvMac(encodedText);
            // A wrong key makes decryption throw rather than yield text, leaving null as the
            // result.
            decodedText = AesCbcWithIntegrity.decryptString(cipherTextIvMac, secKeys);
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            //Failed to decipher
        }
        return decodedText;
    }
}
