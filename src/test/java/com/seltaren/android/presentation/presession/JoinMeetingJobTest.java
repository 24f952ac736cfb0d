package com.seltaren.android.presentation.presession;

import static org.junit.Assert.assertEquals;

import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.gotomeeting.UILauncherActivity;
import com.seltaren.android.presentation.InSessionActivityPhone;
import com.seltaren.android.presentation.InSessionActivityTablet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import roboguice.RoboGuice;
import standin.WebServices;
import unnamed.MeetingModelImpl;
import unnamed.SessionRequestApi;

/** Joining by id, on the phone and on the tablet, a meeting that has not started opens the in-session screen in the hallway, to wait. */
@RunWith(RobolectricTestRunner.class)
public class JoinMeetingJobTest {
	private ActivityController<UILauncherActivity> launcher;

	@Before
	public void setUp() throws Exception {
		AppStart.startStandIns();
		MeetingModelImpl.getInstance().setUserName("Bob Stone");
		launcher = AppStart.launch();
	}

	@After
	public void tearDown() throws Exception {
		// The hallway keeps retrying the join; the retries stop with the test.
		RoboGuice.getBaseApplicationInjector(RuntimeEnvironment.getApplication()).getInstance(SessionRequestApi.class).stopRetries();
		launcher.destroy();
		AppStart.stopStandIns();
	}

	@Test
	public void joiningAMeetingNotYetStartedOpensTheHallway() throws Exception {
		assertEquals(InSessionActivityPhone.class.getName(), joinAMeetingNotYetStarted());
	}

	@Test
	@Config(qualifiers = "sw800dp-land")
	public void onATabletTheJoinButtonJoinsAsWell() throws Exception {
		assertEquals(InSessionActivityTablet.class.getName(), joinAMeetingNotYetStarted());
	}

	/** Types the id of a meeting that has not started and taps join; the screen that the app opens. */
	private String joinAMeetingNotYetStarted() throws Exception {
		WebServices.Account organizer = AppStart.services.addAccount("ann.lee@example.com", "pw", "Ann", "Lee");
		WebServices.Meeting meeting = AppStart.services.addMeeting(organizer, "Weekly", "2030-01-01T10:00:00Z", "2030-01-01T11:00:00Z");
		meeting.details.put("audio", new JSONObject("{audioType:'pstn',accessCode:'111222333',"
				+ "phoneNumbers:[{country:'US',tollFree:false,number:'+1 555 0100'}]}"));
		AppStart.joinById(AppStart.next(), Long.toString(meeting.id));
		return AppStart.awaitStarted().getComponent().getClassName();
	}
}
