package com.seltaren.android.presentation.presession;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.presentation.InSessionActivityPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A meeting under a password asks for it, again while it is wrong, and admits once it is right. */
@RunWith(RobolectricTestRunner.class)
public class MeetingPasswordJobTest extends RunningMeetingJoin {
	@Test
	public void aPasswordProtectedMeetingAsksForItsPasswordUntilItIsRight() throws Exception {
		join("open sesame");

		AlertDialog asked = answerPasswordDialog(null, "wrong");
		answerPasswordDialog(asked, "open sesame");

		assertEquals(InSessionActivityPhone.class.getName(), AppStart.awaitStarted().getComponent().getClassName());
	}
}
