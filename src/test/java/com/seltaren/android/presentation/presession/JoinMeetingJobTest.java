package com.seltaren.android.presentation.presession;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.gotomeeting.UILauncherActivity;
import com.seltaren.android.presentation.InSessionActivityPhone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.WebServices;
import unnamed.MeetingModelImpl;

/** Joining by id a meeting that has not started opens the in-session screen in the hallway, to wait. */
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
		launcher.destroy();
		AppStart.stopStandIns();
	}

	@Test
	public void joiningAMeetingNotYetStartedOpensTheHallway() throws Exception {
		WebServices.Account organizer = AppStart.services.addAccount("ann.lee@example.com", "pw", "Ann", "Lee");
		WebServices.Meeting meeting = AppStart.services.addMeeting(organizer, "Weekly", "2030-01-01T10:00:00Z", "2030-01-01T11:00:00Z");
		meeting.details.put("audio", new JSONObject("{audioType:'pstn',accessCode:'111222333',"
				+ "phoneNumbers:[{country:'US',tollFree:false,number:'+1 555 0100'}]}"));
		Activity home = AppStart.next();

		((EditText) home.findViewById(R.id.JoinMeetingId_Phone)).setText(Long.toString(meeting.id));
		home.findViewById(R.id.JoinMeetingButton_Phone).performClick();

		assertEquals(InSessionActivityPhone.class.getName(), AppStart.awaitStarted().getComponent().getClassName());
	}
}
