package com.seltaren.android.presentation.presession;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.gotomeeting.UILauncherActivity;
import com.seltaren.android.revuu.G2MApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.WebServices;
import unnamed.DefaultItemRegistry;
import unnamed.E2ESaltHandler;
import unnamed.E2ESession;
import unnamed.MCSConnector;
import unnamed.MeetingModelImpl;
import unnamed.PollingLoop;
import unnamed.ServerAddress;
import unnamed.ServerGroup;
import unnamed.SessionParams;
import unnamed.SslSocketFactories;
import unnamed.SslSocketFactoryHolder;
import unnamed.TransportType;

/**
 * Joining a running meeting by id from the app's start (AppStart). The organizer, who publishes
 * the session's salt, is a second connection to the stand-in meeting server.
 */
public abstract class RunningMeetingJoin {
	protected ActivityController<UILauncherActivity> launcher;
	private PollingLoop organizerLoop;
	/** The organizer's connection, once join() has run. */
	protected E2ESession organizer;

	@Before
	public void setUp() throws Exception {
		AppStart.startStandIns();
		MeetingModelImpl.getInstance().setUserName("Bob Stone");
	}

	@After
	public void tearDown() throws Exception {
		// The app leaves a meeting before it joins another (G2MControllerBinder.startMeeting), and
		// so does a test before the next in its class.
		if (MCSConnector.getInstance().hasSession()) {
			G2MApplication.launcherActivity.doOperation(0);
			for (int i = 0; i < 100 && MCSConnector.getInstance().hasSession(); i++) {
				Thread.sleep(100);
			}
		}
		organizerLoop.stop();
		launcher.destroy();
		AppStart.stopStandIns();
	}

	/** The organizer joins the running meeting's session and publishes its salt under the password. */
	protected void organizerJoins(JSONObject session, String password) throws Exception {
		// The app's socket factory, which the app's own join sets the same way (MCSConnector).
		SslSocketFactoryHolder.setFactoryOnce(SslSocketFactories.getDefaultFactory());
		DefaultItemRegistry schedules = new DefaultItemRegistry();
		organizerLoop = new PollingLoop(schedules);
		organizer = new E2ESession(schedules);
		organizerLoop.start();
		SessionParams params = new SessionParams();
		ServerGroup group = new ServerGroup(0, 0);
		group.servers = new ServerAddress[] {new ServerAddress(1, "127.0.0.1", AppStart.meetingServer.getPort())};
		params.serverGroups = new ServerGroup[] {group};
		params.sessionId = Long.parseLong(session.getString("sessionId"));
		params.useE2e = true;
		params.transport = new TransportType(0);
		params.participantRole = 273;
		organizer.joinSession(params);
		for (int i = 0; i < 100 && !"JOINED".equals(organizer.getState()); i++) {
			Thread.sleep(100);
		}
		E2ESaltHandler salt = new E2ESaltHandler();
		salt.submitPassword(password);
		salt.publishSalt(organizer, Base64.decode(session.getString("sessionSecret"), Base64.DEFAULT), 5);
	}

	/** A running meeting, whose organizer is present. */
	protected WebServices.Meeting runningMeeting(String password) throws Exception {
		return runningMeeting(password, new JSONObject("{audioType:'pstn',accessCode:'111222333',"
				+ "phoneNumbers:[{country:'US',tollFree:false,number:'+1 555 0100'}]}"));
	}

	/** The same, with the given audio details in the meeting. */
	protected WebServices.Meeting runningMeeting(String password, JSONObject audio) throws Exception {
		WebServices.Account account = AppStart.services.addAccount("ann.lee@example.com", "pw", "Ann", "Lee");
		WebServices.Meeting meeting = AppStart.services.addMeeting(account, "Weekly", "2030-01-01T10:00:00Z", "2030-01-01T11:00:00Z");
		meeting.details.put("audio", audio);
		AppStart.services.setMeetingRunning(meeting, true);
		organizerJoins(meeting.session, password);
		return meeting;
	}

	/** The app starts and asks to join a running meeting from the home screen. */
	protected void join(String password) throws Exception {
		joinById(runningMeeting(password).id);
	}

	/** The app starts and asks to join the given id from the home screen. */
	protected void joinById(long id) throws Exception {
		launcher = AppStart.launch();
		Activity home = AppStart.next();
		((EditText) home.findViewById(R.id.JoinMeetingId_Phone)).setText(Long.toString(id));
		home.findViewById(R.id.JoinMeetingButton_Phone).performClick();
	}

	/** Waits for the app's session log telling that the user left the session. */
	protected void assertSessionLeft() throws InterruptedException {
		String left = "\"sc_leaveReason\":\"LEFT\",\"sc_msg\":\"Left session\"";
		for (int i = 0; i < 100 && !AppStart.services.logs.toString().contains(left); i++) {
			Thread.sleep(100);
		}
		assertTrue("the session was left", AppStart.services.logs.toString().contains(left));
	}

	/** Runs the main looper until a password dialog other than the given one shows. */
	protected AlertDialog awaitPasswordDialog(AlertDialog previous) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog shown = ShadowDialog.getLatestDialog();
			if (shown != previous && shown instanceof AlertDialog && shown.isShowing()
					&& shown.findViewById(R.id.meeting_pwd) != null) {
				return (AlertDialog) shown;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no password dialog");
	}

	/** Answers the next password dialog with the password. */
	protected AlertDialog answerPasswordDialog(AlertDialog previous, String password) throws Exception {
		AlertDialog shown = awaitPasswordDialog(previous);
		((EditText) shown.findViewById(R.id.meeting_pwd)).setText(password);
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return shown;
	}
}
