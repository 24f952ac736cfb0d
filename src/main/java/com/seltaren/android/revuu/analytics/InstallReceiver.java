/*
 * Handles a broadcast with a "referrer" extra: it strips the utm_source= prefix, in plain or
 * URL-encoded form, and sends the rest to analytics as an Install_Referral event with a referrer
 * field. A null referrer is ignored.
 */
package com.seltaren.android.revuu.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnalyticsTracker;

public class InstallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrerString = intent.getExtras().getString("referrer");

		if (referrerString != null) {
			referrerString = referrerString.replace("utm_source%3D", "")
					.replace("utm_source=", "");

			JSONObject referralStats = new JSONObject();
			try {
				referralStats.put("referrer", referrerString);

				AnalyticsTracker.trackEvent("Install_Referral", referralStats);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}
}
