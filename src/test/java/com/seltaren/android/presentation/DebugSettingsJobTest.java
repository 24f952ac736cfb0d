package com.seltaren.android.presentation;

import static org.junit.Assert.assertEquals;
import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.gotomeeting.UILauncherActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.MeetingModelImpl;
import unnamed.ServiceUrls;

/** The meeting id 007007007 opens the debug settings, whose server fields move the app's requests. */
@RunWith(RobolectricTestRunner.class)
public class DebugSettingsJobTest {
	private ActivityController<UILauncherActivity> launcher;

	@After
	public void tearDown() throws Exception {
		launcher.destroy();
		AppStart.stopStandIns();
	}

	@Test
	public void theDebugIdOpensTheSettingsAndTheirServersAreUsed() throws Exception {
		AppStart.startStandIns();
		MeetingModelImpl.getInstance().setUserName("Bob Stone");
		launcher = AppStart.launch();
		AppStart.joinById(AppStart.next(), "007007007");
		Activity debug = Robolectric.buildActivity(G2MDebugActivity.class, AppStart.awaitStarted()).setup().get();

		String server = "http://127.0.0.1:1";
		for (int id : new int[] { R.id.default_broker, R.id.default_global_auth_service, R.id.default_global_meeting_service,
				R.id.default_global_webinar_service, R.id.default_video_service, R.id.default_mobile_service,
				R.id.default_logging_service }) {
			((EditText) debug.findViewById(id)).setText(server);
		}
		// Read before any OK click, so the wrong-key attempt can be compared with the unchanged
		// URL.
		String before = ServiceUrls.getInstance().getGlobalMeetingUrl();
		((TextView) debug.findViewById(R.id.passKey)).setText("wrong");
		debug.findViewById(R.id.Ok_button).performClick();
		assertEquals(before, ServiceUrls.getInstance().getGlobalMeetingUrl());

		((TextView) debug.findViewById(R.id.passKey)).setText("COLPASSKEY");
		debug.findViewById(R.id.Ok_button).performClick();
		assertEquals(server, ServiceUrls.getInstance().getGlobalMeetingUrl());
		// The mobile URL is checked as well, since its field was among the seven filled in the
		// loop, so more than one service must have taken the new address.
		assertEquals(server, ServiceUrls.getInstance().getMobileUrl());
	}
}
