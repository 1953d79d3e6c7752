/*
 * Sends INSTALL_REFERRER broadcasts to the app and checks two results: what
 * InstallReferralReceiver keeps in its preferences file, and what GrowMobileInstallReceiver then
 * reports as its referrer URL. sendReferrer URL-encodes the referrer as the extra is carried and
 * idles the main looper, so both receivers have run before the assertions.
 */
package com.solvavex.solitaire.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.solvavex.solitaire.helpers.sdk.GrowMobileInstallReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class InstallReferralReceiverTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * This is the same preferences file the receiver writes, opened through the same application,
     * so its writes are visible here.
     */
    private final SharedPreferences referral =
            context.getSharedPreferences(InstallReferralReceiver.FILE_NAME, Context.MODE_PRIVATE);

    @Test
    public void referrerUtmFieldsAreKeptAndTheReferrerIsHandedOn() throws Exception {
        // no utm field: nothing kept here, yet the named receivers still get it
        sendReferrer("click_id=41");
        assertTrue(referral.getAll().isEmpty());
        // A pair without a utm_ prefix is handed on as-is with a leading "&".
        assertEquals("&click_id=41", GrowMobileInstallReceiver.getInstallReferrerUrl(context));

        // This second referrer replaces the first, since the URL below holds click_id=42 and not
        // 41. The "broken" token has no "=" and shows up nowhere.
        sendReferrer("utm_source=ads&utm_campaign=winter&click_id=42&abc_req_id=7&broken");
        assertEquals("ads", referral.getString(InstallReferralReceiver.PREF_UTM_SOURCE, null));
        // utm_source is kept as its bare value, but utm_campaign is kept with its key and a colon
        // in front.
        assertEquals("utm_campaign:winter", referral.getString(InstallReferralReceiver.PREF_UTM_CAMPAIGN, null));
        // The abc_req_id pair is handed on inside install_referrer as "key:value", with the colon
        // URL-encoded as %3A.
        assertEquals("&click_id=42&install_referrer=abc_req_id%3A7",
                GrowMobileInstallReceiver.getInstallReferrerUrl(context));
    }

    private void sendReferrer(String referrer) throws Exception {
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context.getPackageName())
                .putExtra("referrer", URLEncoder.encode(referrer, "UTF-8")));
        // sendBroadcast only queues delivery; idling the main looper runs the receivers.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
