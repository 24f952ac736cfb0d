package com.seltaren.android.presentation.presession;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.presentation.InSessionActivityPhone;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.WebServices;
import unnamed.Peer;

/**
 * Joining a running webinar by id looks the webinar and the registrant (by the user's email) up,
 * registers this device and joins, and the webinar's screen opens; a registrant attending from
 * another device is refused, and so is a webinar whose last session has ended and that is not in
 * session.
 */
@RunWith(RobolectricTestRunner.class)
public class WebinarJoinJobTest extends RunningMeetingJoin {
	private WebServices.Webinar webinar;
	private WebServices.Registrant registrant;

	@Before
	public void webinarRuns() throws Exception {
		webinar = runningWebinar();
		registrant = webinar.registrants.get(0);
	}

	@Test
	public void aRegistrantJoinsTheRunningWebinar() throws Exception {
		joinById(webinar.id);

		opened(InSessionActivityPhone.class);
		assertEquals(1, registrant.machines.size());
		// The session joined, the attendee is registered under the key that the join by id learnt.
		Peer.await("attendee registered", () -> !AppStart.services.attendees.isEmpty());
	}

	@Test
	public void aRegistrantAttendingFromAnotherDeviceGetsTheDuplicateAttendeeDialog() throws Exception {
		registrant.machines.add("another-device");
		joinById(webinar.id);

		assertDialogShows(String.format(RuntimeEnvironment.getApplication().getString(R.string.Duplicate_Attendee_error_Message),
				"bob.stone@example.com"));
	}

	@Test
	public void aWebinarWhoseLastSessionEndedIsRefusedAsExpired() throws Exception {
		Date start = new Date(System.currentTimeMillis() - 2 * 86400000L);
		WebServices.Webinar ended = AppStart.services.addWebinar("Ann Lee", "Last tour", start, new Date(start.getTime() + 3600000L));
		joinById(ended.id);

		assertDialogShows(RuntimeEnvironment.getApplication().getString(R.string.Meeting_Is_Expired_Message));
	}

	/** Runs the main looper until the latest dialog shows the message, for at most 20 s. */
	private static void assertDialogShows(String message) throws InterruptedException {
		for (int i = 0; i < 200 && !message.equals(shownMessage()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertEquals(message, shownMessage());
	}

	private static String shownMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}
}
