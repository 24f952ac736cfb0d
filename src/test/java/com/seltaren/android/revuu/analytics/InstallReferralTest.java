/*
 * Sends the INSTALL_REFERRER broadcast with a URL-encoded referrer and checks that the analytics
 * service recorded "newsletter" as the referrer of Install_Referral.
 */
package com.seltaren.android.revuu.analytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AnalyticsServiceStandIn;
import unnamed.AnalyticsTracker;

/** The store's install broadcast hands its referrer to analytics. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferralTest {
	@Test
	public void theReferrerReachesAnalytics() throws Exception {
		AnalyticsServiceStandIn analytics = new AnalyticsServiceStandIn();
		AnalyticsTracker.setService(analytics);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source%3Dnewsletter"));
		// Broadcast receivers run on the main looper, so idling it delivers the intent before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("newsletter", analytics.last("Install_Referral").getString("referrer"));
		// Clears the static tracker service so later tests do not record into this instance.
		AnalyticsTracker.setService(null);
	}
}
