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

/** A join link opened while the app is not running starts the launcher, which joins that meeting. */
@RunWith(RobolectricTestRunner.class)
public class LinkJoinJobTest extends RunningMeetingJoin {
	@Test
	public void aJoinLinkStartsTheAppAndJoinsItsMeeting() throws Exception {
		long id = runningMeeting(null).id;
		Robolectric.buildActivity(LauncherActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.meetingservice.example/join/" + id))).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UILauncherActivity.class.getName(), AppStart.nextStarted());

		launcher = AppStart.launch();
		AppStart.next();

		assertEquals(InSessionActivityPhone.class.getName(), AppStart.awaitStarted().getComponent().getClassName());
	}
}
