/*
 * Joins a scheduled meeting ahead of its start and checks that the hallway stage shows
 * HallwayFragment in the in-session body. After organizerStarts, it polls until the stage is
 * WaitingRoom and the body holds a WaitingRoomFragment.
 */
package com.seltaren.android.presentation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.citrix.saas.revuu.R;
import com.seltaren.android.presentation.presession.RunningMeetingJoin;
import com.seltaren.android.revuu.G2MApplication.MeetingStage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WebServices;
import unnamed.Peer;

/** An attendee who asks to join before the meeting starts waits in the hallway until the organizer starts it. */
@RunWith(RobolectricTestRunner.class)
public class InSessionHallwayJobTest extends RunningMeetingJoin {
	@Test
	public void theMeetingViewOpensWhenTheOrganizerArrives() throws Exception {
		WebServices.Meeting meeting = scheduledMeeting();
		joinById(meeting.id);
		final InSessionActivityPhone screen = opened(InSessionActivityPhone.class);
		assertEquals(MeetingStage.Hallway, launcher.get().getAppState());
		assertEquals(HallwayFragment.class, screen.getSupportFragmentManager().findFragmentById(R.id.insession_body).getClass());

		organizerStarts(meeting, null);
		Peer.await("in the meeting", () -> {
			// Each poll drains the main looper first, so work posted there by the start has run
			// before the stage and the fragment are read.
			shadowOf(Looper.getMainLooper()).idle();
			return launcher.get().getAppState() == MeetingStage.WaitingRoom
					&& screen.getSupportFragmentManager().findFragmentById(R.id.insession_body) instanceof WaitingRoomFragment;
		});
	}
}
