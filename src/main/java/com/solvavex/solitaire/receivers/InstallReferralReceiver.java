/*
 * Handles the Play Store install-referrer broadcast. It first forwards the intent to each receiver
 * class named in this receiver's manifest meta-data, then parses the referrer query string for
 * utm_source and campaign values. Any values found are stored in the referralReceiver preferences
 * file and sent, together with the full decoded referrer, as a tracking event. Parsing failures
 * are reported to Crashlytics rather than thrown.
 */
package com.solvavex.solitaire.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.TwiggyHelper;
import com.solvavex.solitaire.helpers.persistence.SharedPreferencesHelper;

import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Map;

import net.zenvevik.android.utils.Logger;

public class InstallReferralReceiver extends BroadcastReceiver
{
    public static final String FILE_NAME = "referralReceiver";
    public static final String PREF_UTM_CAMPAIGN = "utm_campaign";
    public static final String PREF_UTM_SOURCE = "utm_source";

    /**
     * A new helper is created on every broadcast; the anonymous getFile override points it at the
     * FILE_NAME preferences file.
     */
    private SharedPreferencesHelper helper;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        helper = new SharedPreferencesHelper(context)
        {
            @Override
            public String getFile()
            {
                return FILE_NAME;
            }
        };

        // Forwarding happens before the action check, so every broadcast this receiver gets is
        // passed on, whatever its action.
        passIntent(context, intent);

        try
        {
            if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER"))
            {
                // Pull out the referrer details
                Bundle extras = intent.getExtras();
                String referrerString = extras.getString("referrer");

                // A referrer containing neither utm key is neither stored nor tracked.
                if (!TextUtils.isEmpty(referrerString) && (referrerString.contains("utm_source") || referrerString.contains("utm_campaign")))
                {
                    // The referrer arrives URL-encoded. For example,
                    // utm_source%3Dgoogle%26utm_campaign%3Dsale decodes to
                    // utm_source=google&utm_campaign=sale, which is then split on & and on =.
                    String decoded = URLDecoder.decode(referrerString, "UTF-8");

                    String utm_source = null;
                    String utm_campaign = null;

                    String pairs[] = decoded.split("&");

                    for (String pair : pairs)
                    {
                        String keyValue[] = pair.split("=");
                        // Pairs that do not split into exactly two parts are skipped, such as
                        // "flag" or "a=b=c".
                        if (keyValue.length == 2)
                        {
                            if (keyValue[0].equals("utm_source"))
                            {
                                utm_source = keyValue[1];
                                // Each match is written to preferences at once. If a key repeats,
                                // the last value wins in both the preferences and the event.
                                helper.getSharedPrefs().edit().putString(PREF_UTM_SOURCE, utm_source).apply();
                            }
                            else if (keyValue[0].endsWith("utm_campaign"))
                            {
                                // Any key ending in utm_campaign matches, and the key is kept in
                                // the stored value. For example, utm_campaign=sale is stored as
                                // "utm_campaign:sale".
                                utm_campaign = String.format("%s:%s", keyValue[0], keyValue[1]);
                                helper.getSharedPrefs().edit().putString(PREF_UTM_CAMPAIGN, utm_campaign).apply();
                            }
                        }
                    }

                    // Hashtable throws on null values, so the optional utm entries are added only
                    // when they were found.
                    Map<String, String> params = new Hashtable<>();
                    params.put("referrerString", decoded);

                    if (utm_source != null)
                        params.put(PREF_UTM_SOURCE, utm_source);

                    if (utm_campaign != null)
                        params.put(PREF_UTM_CAMPAIGN, utm_campaign);

                    TwiggyHelper.TrackGameActionEvent("receive-install-referrer", params);
                }
            }
        }
        catch (Exception e)
        {
            AnalyticsHelper.logCrashlyticsException(e);
        }
    }

    /**
     * Reads this receiver's own manifest meta-data and treats each value as a BroadcastReceiver
     * class name. Each class is created through its no-argument constructor, and its onReceive is
     * called with the same context and intent. Any failure, such as missing meta-data or an
     * unknown class, stops the remaining forwards and is only printed.
     */
    public void passIntent(Context context, Intent intent)
    {
        try
        {
            Logger.d("onReceive action = " + intent.getAction());

            ActivityInfo receiverInfo
                    = context.getPackageManager()
                    .getReceiverInfo(new ComponentName(context, InstallReferralReceiver.class), PackageManager.GET_META_DATA);

            Bundle receivers = receiverInfo.metaData;

            // reflect the receivers so we can pass the intent on
            for (String key : receivers.keySet())
            {
                String className = receivers.getString(key);

                Class<?> clazz = Class.forName(className);
                BroadcastReceiver receiver = (BroadcastReceiver) clazz.newInstance();
                receiver.onReceive(context, intent);

                Logger.d("PASS REFERRER TO...", className);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
