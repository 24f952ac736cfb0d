package com.seltaren.android.presentation.presession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.gotomeeting.UILauncherActivity;
import com.seltaren.android.presentation.InSessionActivityPhone;
import com.seltaren.android.revuu.G2MApplication;
import com.seltaren.android.revuu.G2MApplication.MeetingStage;
import com.seltaren.android.revuu.VoiceService;
import com.seltaren.revuu.IVoiceSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.WebServices;
import unnamed.MCSConnector;
import unnamed.MeetingModelImpl;
import unnamed.Peer;
import unnamed.SslSocketFactories;
import unnamed.SslSocketFactoryHolder;

/**
 * Joining a running meeting by id from the app's start (AppStart). The organizer, who publishes
 * the session's salt, and other participants are second connections to the stand-in meeting server.
 */
public abstract class RunningMeetingJoin {
	protected ActivityController<UILauncherActivity> launcher;
	/** The organizer, once the meeting runs. */
	protected Peer organizer;
	private final List<Peer> peers = new ArrayList<Peer>();

	@Before
	public void setUp() throws Exception {
		AppStart.startStandIns();
		MeetingModelImpl.getInstance().setUserName("Bob Stone");
	}

	@After
	public void tearDown() throws Exception {
		// The app leaves a meeting before it joins another (G2MControllerBinder.startMeeting), and
		// so does a test before the next in its class, unless the test has left it already.
		MeetingStage stage = G2MApplication.launcherActivity.getAppState();
		if (stage != MeetingStage.PostMeeting && stage != MeetingStage.PreMeeting
				&& MCSConnector.getInstance().hasSession()) {
			G2MApplication.launcherActivity.doOperation(0);
		}
		for (int i = 0; i < 100 && MCSConnector.getInstance().hasSession(); i++) {
			Thread.sleep(100);
		}
		for (Peer peer : peers) {
			peer.loop.stop();
		}
		launcher.destroy();
		AppStart.stopStandIns();
	}

	/** Another participant joins the running session in the role (272 attendee, 273 organizer). */
	protected Peer joins(JSONObject session, int role) throws Exception {
		// The app's socket factory, which the app's own join sets the same way (MCSConnector).
		SslSocketFactoryHolder.setFactoryOnce(SslSocketFactories.getDefaultFactory());
		Peer peer = new Peer(AppStart.meetingServer.getPort(), Long.parseLong(session.getString("sessionId")), role,
				Base64.decode(session.getString("sessionSecret"), Base64.DEFAULT));
		peers.add(peer);
		return peer;
	}

	/** Binds the voice service as Android binds it from the manifest, for audio by internet. */
	protected static void voiceServiceBound() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(IVoiceSession.class.getName()).setPackage(app.getPackageName()),
				new ComponentName(app, VoiceService.class), Robolectric.setupService(VoiceService.class).onBind(null));
	}

	/** The organizer joins the running meeting's session and publishes its salt under the password. */
	protected void organizerJoins(JSONObject session, String password) throws Exception {
		organizer = joins(session, 273).publishSalt(password);
	}

	/** A meeting that Ann organizes, not running yet, with the given audio details. */
	protected WebServices.Meeting scheduledMeeting(JSONObject audio) throws Exception {
		WebServices.Account account = AppStart.services.addAccount("ann.lee@example.com", "pw", "Ann", "Lee");
		WebServices.Meeting meeting = AppStart.services.addMeeting(account, "Weekly", "2030-01-01T10:00:00Z", "2030-01-01T11:00:00Z");
		// the given audio details take the place of the stand-in's, which it completed as it holds them
		JSONObject held = meeting.details.getJSONObject("audio");
		for (Iterator<String> keys = audio.keys(); keys.hasNext(); ) {
			String key = keys.next();
			held.put(key, audio.get(key));
		}
		return meeting;
	}

	/** A meeting with dial-in audio. */
	protected WebServices.Meeting scheduledMeeting() throws Exception {
		return scheduledMeeting(new JSONObject("{audioType:'pstn',accessCode:'111222333',"
				+ "phoneNumbers:[{country:'US',tollFree:false,number:'+1 555 0100'}]}"));
	}

	/** The meeting starts, and its organizer joins it. */
	protected void organizerStarts(WebServices.Meeting meeting, String password) throws Exception {
		AppStart.services.setMeetingRunning(meeting, true);
		organizerJoins(meeting.session, password);
	}

	/** A running meeting, whose organizer is present. */
	protected WebServices.Meeting runningMeeting(String password) throws Exception {
		WebServices.Meeting meeting = scheduledMeeting();
		organizerStarts(meeting, password);
		return meeting;
	}

	/** The same, with the given audio details in the meeting. */
	protected WebServices.Meeting runningMeeting(String password, JSONObject audio) throws Exception {
		WebServices.Meeting meeting = scheduledMeeting(audio);
		organizerStarts(meeting, password);
		return meeting;
	}

	/** A running webinar of Ann's, its organizer present; the user, Bob Stone, is registered and approved. */
	protected WebServices.Webinar runningWebinar() throws Exception {
		MeetingModelImpl.getInstance().setUserEmail("bob.stone@example.com");
		Date start = new Date(System.currentTimeMillis() - 600000L);
		WebServices.Webinar webinar = AppStart.services.addWebinar("Ann Lee", "Product tour", start, new Date(start.getTime() + 3600000L));
		AppStart.services.addRegistrant(webinar, "Bob", "Stone", "bob.stone@example.com", "APPROVED");
		AppStart.services.setWebinarRunning(webinar, true);
		organizerJoins(webinar.session, null);
		// the webinar's internet audio connects as its screen opens
		voiceServiceBound();
		return webinar;
	}

	/** The app starts and asks to join a running meeting from the home screen. */
	protected void join(String password) throws Exception {
		joinById(runningMeeting(password).id);
	}

	/** The app starts and asks to join the given id from the home screen, which it returns. */
	protected Activity joinById(long id) throws Exception {
		launcher = AppStart.launch();
		Activity home = AppStart.next();
		AppStart.joinById(home, Long.toString(id));
		return home;
	}

	/** Opens the screen that the app starts next, once it starts. */
	protected static <T extends Activity> T opened(Class<T> screen) throws Exception {
		Intent started = AppStart.awaitStarted();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** The app asks to join before the meeting runs; in the hallway its organizer signs in and starts it. */
	protected InSessionActivityPhone startFromTheHallway(WebServices.Meeting meeting) throws Exception {
		joinById(meeting.id);
		InSessionActivityPhone screen = opened(InSessionActivityPhone.class);
		screen.findViewById(R.id.organizerloginLayout).performClick();
		AlertDialog login = awaitDialog(null, dialog -> dialog.findViewById(R.id.HallwayLoginEmail) != null);
		((EditText) login.findViewById(R.id.HallwayLoginEmail)).setText("ann.lee@example.com");
		((EditText) login.findViewById(R.id.HallwayLoginPassword)).setText("pw");
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Peer.await("in the meeting", () -> {
			shadowOf(Looper.getMainLooper()).idle();
			return launcher.get().getAppState() == MeetingStage.WaitingRoom;
		});
		return screen;
	}

	/** The user closes the audio notice that the meeting opens with and taps leave in the title bar. */
	protected static AlertDialog leaveDialog(Activity screen) throws Exception {
		String audioNotice = screen.getString(R.string.voip_not_supported_dialog_title);
		AlertDialog notice = awaitDialog(null, dialog -> audioNotice.equals(String.valueOf(shadowOf(dialog).getTitle())));
		notice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		View leave = screen.findViewById(R.id.insession_titlebar_leave_button);
		assertTrue(leave.isShown());
		leave.performClick();
		return awaitDialog(notice, dialog -> true);
	}

	/** Waits for the app's session log telling that the user left the session. */
	protected void assertSessionLeft() throws InterruptedException {
		String left = "\"sc_leaveReason\":\"LEFT\",\"sc_msg\":\"Left session\"";
		for (int i = 0; i < 100 && !AppStart.services.logs.toString().contains(left); i++) {
			Thread.sleep(100);
		}
		assertTrue("the session was left", AppStart.services.logs.toString().contains(left));
	}

	/** Runs the main looper until an alert dialog other than the given one shows and is the one looked for. */
	protected static AlertDialog awaitDialog(AlertDialog previous, Predicate<AlertDialog> which) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Dialog shown : ShadowDialog.getShownDialogs()) {
				if (shown != previous && shown instanceof AlertDialog && shown.isShowing() && which.test((AlertDialog) shown)) {
					return (AlertDialog) shown;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog");
	}

	/** Runs the main looper until a password dialog other than the given one shows. */
	protected AlertDialog awaitPasswordDialog(AlertDialog previous) throws Exception {
		return awaitDialog(previous, dialog -> dialog.findViewById(R.id.meeting_pwd) != null);
	}

	/** Answers the next password dialog with the password. */
	protected AlertDialog answerPasswordDialog(AlertDialog previous, String password) throws Exception {
		AlertDialog shown = awaitPasswordDialog(previous);
		((EditText) shown.findViewById(R.id.meeting_pwd)).setText(password);
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return shown;
	}
}
