package com.seltaren.android.presentation.presession;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.gotomeeting.UILauncherActivity;
import com.seltaren.android.presentation.InSessionActivityPhone;
import com.seltaren.android.presentation.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A join link starts the launcher, which joins that meeting: opened while the app is not running,
 * or while it is on the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkJoinJobTest extends RunningMeetingJoin {
	@Test
	public void aJoinLinkStartsTheAppAndJoinsItsMeeting() throws Exception {
		opensLink(runningMeeting(null).id);

		launcher = AppStart.launch();
		AppStart.next();

		assertEquals(InSessionActivityPhone.class.getName(), AppStart.awaitStarted().getComponent().getClassName());
	}

	@Test
	public void aJoinLinkOpenedOnTheHomeScreenJoinsItsMeeting() throws Exception {
		long id = runningMeeting(null).id;
		launcher = AppStart.launch();
		AppStart.next();

		opensLink(id);
		// The second launcher brings the running one's home screen forward and finishes.
		Robolectric.buildActivity(UILauncherActivity.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		AppStart.next();

		assertEquals(InSessionActivityPhone.class.getName(), AppStart.awaitStarted().getComponent().getClassName());
	}

	/** The link opens as Android opens it, and the launcher is started next. */
	private static void opensLink(long id) {
		Robolectric.buildActivity(LauncherActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.meetingservice.example/join/" + id))).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UILauncherActivity.class.getName(), AppStart.nextStarted());
	}
}
