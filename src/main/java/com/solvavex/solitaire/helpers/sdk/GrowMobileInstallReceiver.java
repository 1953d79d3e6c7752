/*
 * Handles the store's INSTALL_REFERRER broadcast, keeps the click id and one partner request id
 * from it in a private preferences file, and later rebuilds them as query-string parameters.
 * onReceive and getInstallReferrerUrl share data only through that file, so the result stays empty
 * until a matching broadcast has arrived.
 */
package com.solvavex.solitaire.helpers.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class GrowMobileInstallReceiver extends BroadcastReceiver {

	public static final String GROW_MOBILE_INSTALL_RECEIVER = "grow_mobile_install_receiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception, including a null action or missing extras, ends processing silently with
		// nothing saved.
		try {
			if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
				Bundle extras = intent.getExtras();
				String referrerString = extras.getString("referrer");
				if (referrerString != null && !referrerString.equals("")) {
					if (referrerString.contains("click_id") || referrerString.contains("_req_id")) {
						referrerString = URLDecoder.decode(
								referrerString, "UTF-8");
						String[] params = referrerString.split("&");
						String click_id = null;
						String _req_id = null;
						for (String param : params) {
							// Only name=value pairs with exactly one '=' are used, and a later
							// click_id or *_req_id pair replaces an earlier one. Example:
							// "click_id=abc&x_req_id=9" gives click id "abc" and partner id
							// "x_req_id:9".
							final String[] fields = param.split("=");

							if (fields.length == 2) {
								if (fields[0].equals("click_id")) {
									click_id = fields[1];

								} else if (fields[0].endsWith("_req_id")) {
									_req_id = String.format("%s:%s", fields[0],
											fields[1]);
								}
							}
						}

						if (click_id != null || _req_id != null) {
							saveReferrer(context, click_id, _req_id);
						}
					}
				}
			}
		} catch (Exception j) {
		}
	}

	private void saveReferrer(Context context, String clickId, String partnerReqId) {
		SharedPreferences sp = context.getSharedPreferences(GROW_MOBILE_INSTALL_RECEIVER, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		if (clickId != null) {
			edit.putString("click_id", clickId);
		}
		// Only non-null values are written, so a broadcast carrying one id leaves the other stored
		// id as it was.
		if (partnerReqId != null) {
			edit.putString("partner_req_id", partnerReqId);
		}
		edit.apply();
	}

	private static String urlEncode(String source) {
		try {
			if (source == null) {
				source = "";
			}
			source = URLEncoder.encode(source, "UTF-8");
		} catch (Exception e) {
		}
		return source;
	}

	/**
	 * Each part starts with '&' so the result can be appended to an existing query; the example
	 * above yields "&click_id=abc&install_referrer=x_req_id%3A9".
	 */
	public static String getInstallReferrerUrl(Context context) {
		SharedPreferences sp = context.getSharedPreferences(GROW_MOBILE_INSTALL_RECEIVER, Context.MODE_PRIVATE);
		String clickId = sp.getString("click_id", null);
		String partnerReqId = sp.getString("partner_req_id", null);

		String params = "";
		if (clickId != null) {
			params += String.format("&click_id=%s", urlEncode(clickId));
		}

		if (partnerReqId != null) {
			params += String.format("&install_referrer=%s", urlEncode(partnerReqId));
		}
		return params;
	}
}
