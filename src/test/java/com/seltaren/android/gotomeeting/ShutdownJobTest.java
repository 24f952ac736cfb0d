/*
 * Joins a running meeting through the RunningMeetingJoin helpers and checks that the in-session
 * screen opened. It then sends the system shutdown broadcast through the application and expects
 * the post-meeting screen and a left session.
 */
package com.seltaren.android.gotomeeting;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.seltaren.android.presentation.InSessionActivityPhone;
import com.seltaren.android.presentation.PostMeetingActivity;
import com.seltaren.android.presentation.presession.RunningMeetingJoin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device shutting down during a meeting leaves it: the session ends as left and the post-meeting screen opens. */
@RunWith(RobolectricTestRunner.class)
public class ShutdownJobTest extends RunningMeetingJoin {
	@Test
	public void shuttingDownLeavesTheRunningMeeting() throws Exception {
		join(null);
		assertEquals(InSessionActivityPhone.class.getName(), AppStart.awaitStarted().getComponent().getClassName());

		// Sent through the application context, so a receiver that the app registered for
		// ACTION_SHUTDOWN gets it. The next awaitStarted must then report the post-meeting screen.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));

		assertEquals(PostMeetingActivity.class.getName(), AppStart.awaitStarted().getComponent().getClassName());
		assertSessionLeft();
	}
}
