/*
 * Joins a running meeting with a password and answers the password dialog through the
 * RunningMeetingJoin helpers. A wrong answer must be followed by another dialog, and the right one
 * by the in-session screen. Cancel must return the app to PreMeeting with the session left.
 */
package com.seltaren.android.presentation.presession;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.presentation.InSessionActivityPhone;
import com.seltaren.android.revuu.G2MApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A meeting under a password asks for it, again while it is wrong, and admits once it is right; Cancel gives the join up. */
@RunWith(RobolectricTestRunner.class)
public class MeetingPasswordJobTest extends RunningMeetingJoin {
	@Test
	public void aPasswordProtectedMeetingAsksForItsPasswordUntilItIsRight() throws Exception {
		join("open sesame");

		AlertDialog asked = answerPasswordDialog(null, "wrong");
		// The dialog already answered is handed back in, and the answer is the same string that
		// was given to join.
		answerPasswordDialog(asked, "open sesame");

		assertEquals(InSessionActivityPhone.class.getName(), AppStart.awaitStarted().getComponent().getClassName());
	}

	@Test
	public void cancellingThePasswordLeavesTheJoinForTheHomeScreen() throws Exception {
		join("open sesame");

		awaitPasswordDialog(null).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(G2MApplication.MeetingStage.PreMeeting, launcher.get().getAppState());
		assertSessionLeft();
	}
}
