package com.seltaren.android.presentation.presession;

import static org.junit.Assert.assertEquals;

import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.presentation.InSessionActivityPhone;
import com.seltaren.android.revuu.G2MApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Joining by id a running meeting looks it up, joins its session and opens the in-session screen in the waiting room. */
@RunWith(RobolectricTestRunner.class)
public class JoinRunningMeetingJobTest extends RunningMeetingJoin {
	@Test
	public void joiningARunningMeetingOpensTheInSessionScreen() throws Exception {
		join(null);

		assertEquals(InSessionActivityPhone.class.getName(), AppStart.awaitStarted().getComponent().getClassName());
		assertEquals(G2MApplication.MeetingStage.WaitingRoom, launcher.get().getAppState());
	}
}
