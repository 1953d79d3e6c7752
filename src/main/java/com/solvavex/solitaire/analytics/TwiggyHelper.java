/*
 * Sends game analytics events through one lazily created Logger. Each event comes from a message
 * builder stamped with the same app id, user id, id authority, view network and locale. Init must
 * run first: it reads the feature flag, picks the Amazon or default identity values, loads or
 * creates a device id in shared preferences and records the session start time. Every Track,
 * Facebook and error call reaches a GetLogger check before sending, so while the feature is off or
 * before Init has enabled it, nothing is built or sent. Caller-supplied strings pass through
 * FormatData before reaching a builder.
 */
package com.solvavex.solitaire.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.solvavex.android.util.IDManager;
import com.solvavex.android.util.ReleaseConfig;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.TargetConfig;
import com.solvavex.solitaire.helpers.CurrencyConverter;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.evratia.analytics.logging.AndroidLogger;
import com.evratia.analytics.logging.Logger;
import com.evratia.analytics.logging.message.ErrorMessage;
import com.evratia.analytics.logging.message.GameActionMessage;
import com.evratia.analytics.logging.message.InstallMessage;
import com.evratia.analytics.logging.message.PaymentMessage;
import com.evratia.analytics.logging.message.SocialMessage;
import com.evratia.analytics.logging.message.TutorialMessage;
import com.evratia.analytics.logging.message.VirtualCurrencyMessage;
import com.evratia.analytics.logging.message.VisitMessage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class TwiggyHelper {
    /**
     * Name of the private SharedPreferences file that holds the persisted device id under
     * USER_UNIQUE_ID.
     */
    private static final String AAL_PREFS = "AAL_PREFS";
    private static final String LogTagName = "Twiggy";
    private static final String USER_UNIQUE_ID = "userdeviceuid";
    /**
     * Shared formatter used for debug log timestamps and payload times; the pattern gives
     * millisecond precision plus a time zone name.
     */
    private static final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z");

    /**
     * Stays null until Init runs; after that it holds the formatted analytics id from the target
     * config, even when the feature is disabled.
     */
    private static String APP_ID = null;
    /**
     * Replaced in Init by the stored or newly created device id, so it only stays "undefined"
     * while analytics are disabled.
     */
    private static String userId = "undefined";
    /**
     * Both identity markers default to "a" and are switched to "z" by Init on Amazon builds.
     */
    private static String id_authority = "a";
    private static String view_network = "a";
    private static String network = "android";
    private static String app_locale = "unknown";
    /**
     * Set by Init whether or not analytics are enabled; TrackEndSession measures elapsed time from
     * this value.
     */
    protected static long timerSessionStart;
    private static Logger _logger = null;
    /**
     * Gate read by GetLogger; only Init sets it, so all tracking is a no-op until Init has run
     * with the feature on.
     */
    private static boolean LogEnabled = false;

    /**
     * The session timer and APP_ID are set before the feature check, so TrackEndSession still has
     * a start time when analytics are off.
     */
    public static void Init(Context context) {
        APP_ID = FormatData(TargetConfig.RY_ANALYTICS.get());
        timerSessionStart = System.currentTimeMillis();
        if (!Config.enabled(FeatureDef.FT_RY_ANALYTICS)) {
            LogEnabled = false;
            return;
        }
        LogEnabled = true;
        if (ReleaseConfig.isAmazon()) {
            id_authority = "z";
            view_network = "z";
            network = "amazon";
        }

        String deviceId = GetDeviceId(context);
        // A stored "user_unknown" placeholder is treated like a missing id, so each launch retries
        // the telephony id until a real one is found and stored.
        if(deviceId == null || deviceId.equals("user_unknown")){
            deviceId = CreateGetAndStoreNewDeviceId(context);
        }

        if (deviceId != null)
            userId = deviceId;

        // Formats the id whether it came from preferences or was just created; ids created here
        // are already formatted, so this only matters for older stored values.
        userId = FormatData(userId);
        try {
            // If reading the configuration locale throws, app_locale keeps its previous value,
            // which is "unknown" on the first call.
            app_locale = context.getResources().getConfiguration().locale.toString();
            if(app_locale == null || app_locale.length() == 0)
                app_locale = "unknown";
            // A locale such as "en_US" passes through unchanged, while surrounding whitespace is
            // trimmed and inner whitespace becomes underscores.
            app_locale = FormatData(app_locale);

        }catch (Exception e)
        {
            Log.e("Twiggy", e.getMessage());
        }

        @SuppressWarnings("serial")
        Map<String,Object> data = new HashMap<String,Object>(){{put("user_id", userId);
            put("user_properties", new HashMap<String,Object>()
            {{
                put("network", network);
                put("game_user_id", userId);
                put("locale",app_locale);
            }});}};
        Log.d(LogTagName, "Init: APP_ID:"+ APP_ID + " userId:" +userId + " locale:" + app_locale);
    }

    /**
     * Creates the AndroidLogger on first use and returns the same instance afterwards; returns
     * null whenever LogEnabled is false, which every sender checks before sending.
     */
    private static Logger GetLogger(){
        if(!LogEnabled)
            return  null;

        if(_logger == null)
            _logger = new AndroidLogger();
        return _logger;
    }

    /**
     * Treats an empty stored string the same as a missing one, so callers only need to test for
     * null.
     */
    public static String GetDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(AAL_PREFS, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(USER_UNIQUE_ID, null);
        return (deviceId == null
                || deviceId.length() == 0) ? null
                : deviceId;
    }

    /**
     * Always writes a value to preferences: when no telephony id is available, the formatted
     * "user_unknown" placeholder is stored so later launches find an entry.
     */
    private static String CreateGetAndStoreNewDeviceId(Context context){
        SharedPreferences prefs = context.getSharedPreferences(AAL_PREFS, Context.MODE_PRIVATE);
        String deviceId = IDManager.getTelephonyDeviceId(context);
        // ensure that we always keep the object in a persisted fashion
        if(deviceId == null || deviceId.length() == 0)
            deviceId = "user_unknown";
        deviceId = FormatData(deviceId);
        // apply() writes the preference asynchronously, but the id is returned directly, so the
        // caller does not depend on the write finishing.
        prefs.edit().putString(USER_UNIQUE_ID, deviceId).apply();
        return deviceId;
    }

    /**
     * Returns null for null input. Otherwise it trims and replaces each whitespace character with
     * an underscore, for example " big win\t" becomes "big_win".
     */
    private static String FormatData(String s){
        if(s == null)
            return null;

        // The s.replaceAll(" ", "_"); will NOT work when the string contains other
        // types of whitespace (e.g. tabs) besides spaces
        return s.trim().replaceAll("\\s", "_");
    }

    /**
     * The track and the app version are optional. The version is added as an "app_version" extra
     * field before the caller's extra fields, and every key and value is formatted first.
     */
    public static void TrackInstallMessage(String track, String appVersion,
                                           Map<String, String> extraFields){

        if(GetLogger() == null)
            return;


        @SuppressWarnings("serial")
        Map<String,Object> payload = new HashMap<String,Object>(){{
            put("event_type", "login");
            put("event_properties", new HashMap<String,Object>()
            {{put("platform", network);
                put("login_time", df.format(System.currentTimeMillis()));
                put("new_user","1");}});}};

        InstallMessage.Builder messageBuilder = new InstallMessage.Builder()
                .app(APP_ID).userId(userId).idAuthority(id_authority)
               .viewNetwork(view_network).appLocale(app_locale);
        // A null track is not passed to the builder at all, rather than being sent as null.
        if(track != null){
            track = FormatData(track);
            messageBuilder.track(track);
        }

        if(appVersion != null){
            String fieldName = FormatData("app_version");
            appVersion = FormatData(appVersion);
            messageBuilder.addExtraField(fieldName, appVersion);
        }

        // Each extra key and value goes through FormatData, so a key like "level id" reaches the
        // builder as "level_id".
        if(extraFields != null) {
            for (Map.Entry<String, String> pair : extraFields.entrySet()) {
                String key = FormatData(pair.getKey());
                String value = FormatData(pair.getValue());
                messageBuilder.addExtraField(key, value);
            }
        }


        GetLogger().send(messageBuilder.build());
        Log.d(LogTagName, "" + df.format(new Date()) + " Sent Install Message");
    }

    /**
     * Same flow as TrackInstallMessage, but it builds a VisitMessage and has no track parameter.
     */
    public static void TrackVisitMessage(String appVersion, Map<String, String> extraFields){

        if(GetLogger() == null)
            return;



        @SuppressWarnings("serial")
        Map<String,Object> payload = new HashMap<String,Object>(){{
            put("event_type", "login");
            put("event_properties", new HashMap<String,Object>()
            {{put("platform", network);
                put("login_time", df.format(System.currentTimeMillis()));
                put("new_user", "0");}});}};

        VisitMessage.Builder messageBuilder = new VisitMessage.Builder().app(APP_ID).userId(userId).idAuthority(id_authority)
                .viewNetwork(view_network).appLocale(app_locale);

        if(appVersion != null){
            String fieldName = FormatData("app_version");
            appVersion = FormatData(appVersion);
            messageBuilder.addExtraField(fieldName, appVersion);
        }

        if(extraFields != null) {
            for (Map.Entry<String, String> pair : extraFields.entrySet()) {
                String key = FormatData(pair.getKey());
                String value = FormatData(pair.getValue());
                messageBuilder.addExtraField(key, value);
            }
        }

        GetLogger().send(messageBuilder.build());
        Log.d(LogTagName, "" + df.format(new Date()) + " Sent Visit Message");
    }

    /**
     * The context is fixed to "GameAction". Building happens here and sending is delegated to
     * SendGameActionMessage, which writes the debug log line with the action and context.
     */
    public static void TrackGameActionEvent(String action,
                                            Map<String, String> extraFields){
        if(GetLogger() == null)
            return;


        GameActionMessage.Builder messageBuilder = new GameActionMessage.Builder()
                .app(APP_ID).userId(userId).idAuthority(id_authority)
                .viewNetwork(view_network).appLocale(app_locale);
        action = FormatData(action);
        messageBuilder.action(action);
        messageBuilder.context(FormatData("GameAction"));

        if(extraFields != null) {
            for (Map.Entry<String, String> pair : extraFields.entrySet()) {
                String key = FormatData(pair.getKey());
                String value = FormatData(pair.getValue());
                messageBuilder.addExtraField(key, value);
            }
        }

        GameActionMessage msg = messageBuilder.build();
        SendGameActionMessage(msg);
    }

    /**
     * The single key and value pair is added only when both are non-null. The Integer is sent as
     * its decimal text, for example 5 becomes "5", ahead of the map's fields.
     */
    public static void TrackGameActionEvent(String context, String action,
                                            String extraFieldsKey, Integer extraFieldsValue,
                                            Map<String, String> extraFields){
        if(GetLogger() == null)
            return;


        GameActionMessage.Builder messageBuilder = new GameActionMessage.Builder()
                .app(APP_ID).userId(userId).idAuthority(id_authority)
                .viewNetwork(view_network).appLocale(app_locale);
        action = FormatData(action);
        messageBuilder.action(action);
        messageBuilder.context(FormatData(context));

        if(extraFieldsKey != null  && extraFieldsValue != null){
            extraFieldsKey = FormatData(extraFieldsKey);
            String extraFieldsValueString = FormatData(extraFieldsValue.toString());
            messageBuilder.addExtraField(extraFieldsKey, extraFieldsValueString);
        }

        if(extraFields != null) {
            for (Map.Entry<String, String> pair : extraFields.entrySet()) {
                String key = FormatData(pair.getKey());
                String value = FormatData(pair.getValue());
                messageBuilder.addExtraField(key, value);
            }
        }

        GameActionMessage msg = messageBuilder.build();
        SendGameActionMessage(msg);
    }

    /**
     * Repeats the logger check because it is the shared send step for both overloads; the debug
     * line reads action and context back from the built message.
     */
    private static void SendGameActionMessage(GameActionMessage msg){
        if(GetLogger() == null)
            return;

        GetLogger().send(msg);
        Log.d(LogTagName, "" + df.format(new Date()) + " Sent GameAction Message. action:" + msg.getAction() + " context:" +msg.getContext());
    }

    /**
     * Formats elapsed time since Init as H:MM:SS. For example, 3725 s gives 62 minutes and 5
     * seconds, then 1 hour and 2 minutes, so the result is "1:02:05". Hours are not zero-padded
     * and are not capped at 24.
     */
    public static void TrackEndSession(){
        long timeNow = System.currentTimeMillis();
        long sessionTime = timeNow - timerSessionStart;
        // Whole seconds only; the millisecond remainder is dropped by integer division.
        int iSessionTimeInSeconds = (int)(sessionTime/1000);

        int iMinutes = iSessionTimeInSeconds / 60;
        int iSeconds = iSessionTimeInSeconds % 60;

        int iHours = iMinutes / 60;
        iMinutes = iMinutes % 60;

        // Minutes of 9 or less and seconds under 10 get a leading zero, so 4 minutes 7 seconds
        // prints as "0:04:07".
        String strTimeWasted = ""+ iHours
                + ((iMinutes <= 9) ? ":0" : ":") +iMinutes + ((iSeconds > 9) ? ":":":0") + iSeconds;

        final Map<String, String> eventFields = new Hashtable<String, String>();
        eventFields.put("app_session_time", strTimeWasted);
        // Sent as a game action with the fixed "GameAction" context, so it obeys the same logger
        // gate.
        TrackGameActionEvent("app_session_end",eventFields);
    }

    /**
     * The sent amount is the negation of MagicChanged, so a change of 50 is reported as "-50" and
     * a change of -20 as "20". The balance is sent as given, and the currency is always "magic".
     */
    public static void TrackMagicAmountChanged(int MagicChanged, int MagicBalance,String Context, String sSubType){
        if(GetLogger() == null)
            return;

        VirtualCurrencyMessage.Builder builder = new VirtualCurrencyMessage.Builder()
                .app(APP_ID)
                .userId(userId)
                .idAuthority(id_authority)
                .viewNetwork(view_network)
                .appLocale(app_locale);

        Context = FormatData(Context);

        builder.type(Context);
        String  sCurrency = "magic";
        sCurrency = FormatData(sCurrency);
        builder.currency(sCurrency);
        int oAmount = -MagicChanged;
        String sAmount = FormatData(""+oAmount);
        builder.amount(sAmount);
        String sBalance = FormatData(""+MagicBalance);
        builder.balance(sBalance);

        // The subtype is optional; null is checked after formatting because FormatData passes null
        // through.
        sSubType = FormatData(sSubType);
        if(sSubType != null){
            builder.subtype(sSubType);
        }

        GetLogger().send(builder.build());
        Log.d(LogTagName, "" + df.format(new Date()) + " Sent VirtualCurrency Message");
    }

    /**
     * Reports the request as a game action named "IAP_request". Only the first SKU of the purchase
     * is recorded, and the price is sent as float text, so 4.99 becomes "4.99".
     */
    public static void TrackIAPRequest(MagicStoreItem item, Purchase purchase)
    {
        final Map<String, String> eventFields = new Hashtable<String, String>();

        eventFields.put("award", "magic:" + item.getQuantity());
        eventFields.put("award_full_description", item.getName());
        eventFields.put("SKU", purchase.getSkus().get(0));
        eventFields.put("user_currency", item.getCurrency());
        eventFields.put("Revenue", ""+(float)item.getPriceValue());
        eventFields.put("Partner", ReleaseConfig.getPlatform());
        TrackGameActionEvent("IAP_request", eventFields);
    }
    
    /**
     * Nothing is sent when the store item is null or when the price cannot be converted. Otherwise
     * the USD value is sent as the gross revenue and 70 percent of it as the net, so 10.00 USD
     * gives a net of 7.0.
     */
    public static void TrackPurchaseCompleted(MagicStoreItem mrp, String sku, String transactionIdentifier, String partnerName, String confirmation_type) {

        if (mrp == null)
            return;
        //Convert to USD
        String originalCurrency = mrp.getCurrency();
        double netRev = mrp.getPriceValue();
        final Map<String, String> extraFields = new Hashtable<String, String>();
        extraFields.put("award_full_description", mrp.getName());
        extraFields.put("user_currency", originalCurrency);
        // The local price is kept as an extra field so the unconverted amount appears next to the
        // USD figures.
        extraFields.put("local_net_amount", ""+netRev);

        if (sku != null)
            extraFields.put("SKU", sku);
        if (confirmation_type != null)
            extraFields.put("confirmation_type", confirmation_type);

        float convertedToUSD = (float)CurrencyConverter.convertToUSD(originalCurrency, netRev);
        //if we can't convert, we can't send analytics
        if (convertedToUSD < 0) {
            extraFields.put("ConversionError", "Cannot convert from " + originalCurrency + " to USD");
            return;
        }

        SendPaymentMessage("ingame_payment", "settled", convertedToUSD,
                convertedToUSD * .7F, transactionIdentifier, partnerName, "magic", mrp.getQuantity(),extraFields);
    }

    /**
     * The award is added as a typed award field with an integer quantity rather than as an extra
     * string field. The method is always "direct".
     */
    private static void SendPaymentMessage(String location, String type, float grossRev,
                                           float netRev, String txId, String partner,
                                           String awardType, int awardQty,
                                           Map<String, String> extraFields)
    {
        if (GetLogger() == null)
            return;

        @SuppressWarnings("serial")
        Map<String,Object> product_details = new HashMap<String,Object>(){{
            put(awardType, Integer.toString(awardQty));
        }};

        
        @SuppressWarnings("serial")
        Map<String,Object> payload = new HashMap<String,Object>(){{
            put("event_type", "payment");
            put("event_properties", new HashMap<String,Object>()
            {{put("platform", network);
                put("gross_rev", grossRev);
                put("payment_time", df.format(System.currentTimeMillis()));
                put("transaction_id", txId);
                put("product_details", product_details);
                put("user_currency", extraFields.get("user_currency"));}});}};


        PaymentMessage.Builder builder = new PaymentMessage.Builder().app(APP_ID).userId(userId).idAuthority(id_authority)
                .viewNetwork(view_network).appLocale(app_locale);
        
        String method = "direct"; // we only use "direct" for all payments
        builder.method(FormatData(method));
        builder.grossRev(grossRev);
        builder.netRev(netRev);
        location = FormatData(location);
        builder.location(location);
        builder.partner(FormatData(partner));
        builder.txId(FormatData(txId));
        builder.type(FormatData(type));
        // The award type is formatted, for example "magic" stays "magic", and the quantity is
        // passed to the builder as an int.
        builder.addAwardField(FormatData(awardType), awardQty);

        if (extraFields != null) {
            for(Map.Entry<String, String> pair : extraFields.entrySet()) {
                String key = FormatData(pair.getKey());
                String value = FormatData(pair.getValue());
                builder.addExtraField(key, value);
            }
        }

        GetLogger().send(builder.build());
        Log.d(LogTagName, "" + df.format(new Date()) + " Sent Payment Message");
    }

    /**
     * Each Facebook wrapper sends a "facebook" social message with no track, zero sent count and
     * no target; only the type string differs between them.
     */
    public static void FacebookLogin(String Id)
    {
        SendSocialMessage(Id,"connect","facebook",null,0,null,null);
    }
    public static void FacebookDisconnect(String Id)
    {
        SendSocialMessage(Id,"disconnect","facebook",null,0,null,null);
    }
    public static void FacebookPublishStory(String Id)
    {
        SendSocialMessage(Id,"publish_story","facebook",null,0,null,null);
    }
    public static void FacebookPublishFeedDialog(String Id,Map<String, String> extraFields)
    {
        SendSocialMessage(Id,"publish_feed_dialog","facebook",null,0,null,extraFields);
    }

    /**
     * A null target becomes an empty string before formatting, so the builder receives "" instead
     * of null. A non-null id is attached as the "facebookUserId" extra field.
     */
    private static void SendSocialMessage(String sId, String sType, String sContext,
                                          String sTrack, int numSent, String targetUserID,
                                          Map<String, String> extraFields)
    {
        if (GetLogger() == null)
            return;
        if(targetUserID == null)
            targetUserID = "";

        SocialMessage.Builder builder = new SocialMessage.Builder().app(APP_ID).userId(userId).idAuthority(id_authority)
                .viewNetwork(view_network).appLocale(app_locale);
        builder.context(FormatData(sContext));
        builder.type(FormatData(sType));
        builder.targetUserId(FormatData(targetUserID));
        builder.numSent(numSent);

        if (sTrack != null)
            builder.track(FormatData(sTrack));
        if(sId != null)
            builder.addExtraField(FormatData("facebookUserId"), FormatData(sId));

        if (extraFields != null) {
            for(Map.Entry<String, String> pair : extraFields.entrySet()) {
                String key = FormatData(pair.getKey());
                String value = FormatData(pair.getValue());
                builder.addExtraField(key, value);
            }
        }

        GetLogger().send(builder.build());

        Log.d(LogTagName, "" + df.format(new Date()) + " Sent Social Message");
    }

    /**
     * Location and step are formatted and sent as given. When either is null it reaches the
     * builder as null, because FormatData returns null for null input.
     */
    public static void TrackTutorialEvent(String location, String step,
                                            Map<String, String> extraFields){
        if(GetLogger() == null)
            return;


        TutorialMessage.Builder messageBuilder = new TutorialMessage.Builder()
                .app(APP_ID).userId(userId).idAuthority(id_authority)
                .viewNetwork(view_network).appLocale(app_locale);
        location = FormatData(location);
        messageBuilder.location(location);
        step = FormatData(step);
        messageBuilder.step(step);

        if(extraFields != null) {
            for (Map.Entry<String, String> pair : extraFields.entrySet()) {
                String key = FormatData(pair.getKey());
                String value = FormatData(pair.getValue());
                messageBuilder.addExtraField(key, value);
            }
        }

        TutorialMessage msg = messageBuilder.build();
        SendTutorialMessage(msg);
    }

    /**
     * Re-checks the logger before sending the tutorial message, like the game action sender does.
     */
    private static void SendTutorialMessage(TutorialMessage msg){
        if(GetLogger() == null)
            return;

        GetLogger().send(msg);
        Log.d(LogTagName, "" + df.format(new Date()) + " Sent Tutorial Message.");
    }

    /**
     * The fully qualified exception class name is used as both reason and type, and the context is
     * always "Unknown". A null message is passed on as null.
     */
    public static void TrackError(Exception exc)
    {
        String excName = exc.getClass().getName();
        SendErrorMessage("Unknown", excName, exc.getMessage(), excName);
    }

    /**
     * All four fields are formatted, so an exception message containing spaces or newlines arrives
     * with underscores in their place.
     */
    private static void SendErrorMessage(String context, String reason, String message, String type)
    {
        if(GetLogger() == null)
            return;
        ErrorMessage.Builder builder = new ErrorMessage.Builder().app(APP_ID).userId(userId).idAuthority(id_authority)
                .viewNetwork(view_network).appLocale(app_locale);

        builder.context(FormatData(context));
        builder.reason(FormatData(reason));
        builder.message(FormatData(message));
        builder.type(FormatData(type));

        GetLogger().send(builder.build());
        Log.d(LogTagName, "" + df.format(new Date()) + " Sent Error Message");
    }

}
