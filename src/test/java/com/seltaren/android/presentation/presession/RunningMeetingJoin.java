package com.seltaren.android.presentation.presession;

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
import com.seltaren.android.presentation.InSessionActivityPhone;
import com.seltaren.android.revuu.G2MApplication.MeetingStage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.WebServices;
import unnamed.MeetingModelImpl;
import unnamed.Peer;
import unnamed.SslSocketFactories;
import unnamed.SslSocketFactoryHolder;

/**
 * Joining a running meeting by id from the app's start (AppStart). The organizer, who publishes
 * the session's salt, is a second connection to the stand-in meeting server.
 */
public abstract class RunningMeetingJoin {
	protected ActivityController<UILauncherActivity> launcher;
	protected WebServices.Meeting meeting;
	private final List<Peer> peers = new ArrayList<Peer>();

	@Before
	public void setUp() throws Exception {
		AppStart.startStandIns();
		MeetingModelImpl.getInstance().setUserName("Bob Stone");
		launcher = AppStart.launch();
		WebServices.Account account = AppStart.services.addAccount("ann.lee@example.com", "pw", "Ann", "Lee");
		meeting = AppStart.services.addMeeting(account, "Weekly", "2030-01-01T10:00:00Z", "2030-01-01T11:00:00Z");
		meeting.details.put("audio", new JSONObject("{audioType:'pstn',accessCode:'111222333',"
				+ "phoneNumbers:[{country:'US',tollFree:false,number:'+1 555 0100'}]}"));
	}

	@After
	public void tearDown() throws Exception {
		for (Peer peer : peers) {
			peer.loop.stop();
		}
		launcher.destroy();
		AppStart.stopStandIns();
	}

	/** The meeting starts; its organizer joins its session and publishes its salt under the password. */
	protected void organizerStarts(String password) throws Exception {
		AppStart.services.setMeetingRunning(meeting, true);
		joins(273).publishSalt(password);
	}

	/** Another participant joins the running meeting's session in the role (272 attendee, 273 organizer). */
	protected Peer joins(int role) throws Exception {
		// The app's socket factory, which the app's own join sets the same way (MCSConnector).
		SslSocketFactoryHolder.setFactoryOnce(SslSocketFactories.getDefaultFactory());
		Peer peer = new Peer(AppStart.meetingServer.getPort(), Long.parseLong(meeting.session.getString("sessionId")), role,
				Base64.decode(meeting.session.getString("sessionSecret"), Base64.DEFAULT));
		peers.add(peer);
		return peer;
	}

	/** The app asks to join the meeting by its id from the home screen. */
	protected void askToJoin() throws Exception {
		Activity home = AppStart.next();
		((EditText) home.findViewById(R.id.JoinMeetingId_Phone)).setText(Long.toString(meeting.id));
		home.findViewById(R.id.JoinMeetingButton_Phone).performClick();
	}

	/** A running meeting, whose organizer is present; the app asks to join it from the home screen. */
	protected void join(String password) throws Exception {
		organizerStarts(password);
		askToJoin();
	}

	/** Opens the screen that the app starts next, once it starts. */
	protected static <T extends Activity> T opened(Class<T> screen) throws Exception {
		return Robolectric.buildActivity(screen, AppStart.awaitStarted()).setup().get();
	}

	/** The app asks to join before the meeting runs; in the hallway its organizer signs in and starts it. */
	protected InSessionActivityPhone startFromTheHallway() throws Exception {
		askToJoin();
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

	/** Answers the next password dialog with the password. */
	protected AlertDialog answerPasswordDialog(AlertDialog previous, String password) throws Exception {
		AlertDialog shown = awaitDialog(previous, dialog -> dialog.findViewById(R.id.meeting_pwd) != null);
		((EditText) shown.findViewById(R.id.meeting_pwd)).setText(password);
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return shown;
	}
}
