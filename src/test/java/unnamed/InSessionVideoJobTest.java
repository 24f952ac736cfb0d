package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.Peer.await;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.presentation.InSessionActivityPhone;
import com.seltaren.android.presentation.presession.RunningMeetingJoin;
import com.seltaren.android.revuu.G2MApplication.MeetingStage;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * In the hallway the organizer signs in and starts the meeting; as its first organizer the app
 * registers the device with the video service and publishes the video settings to the session,
 * and leaving removes the device.
 */
@RunWith(RobolectricTestRunner.class)
public class InSessionVideoJobTest extends RunningMeetingJoin {
  @Test
  public void organizerStartsFromTheHallwayAndTheVideoSessionComesAndGoes() throws Exception {
    askToJoin();
    InSessionActivityPhone screen = Robolectric.buildActivity(InSessionActivityPhone.class, AppStart.awaitStarted()).setup().get();
    screen.findViewById(R.id.organizerloginLayout).performClick();
    AlertDialog login = awaitDialog(null, dialog -> dialog.findViewById(R.id.HallwayLoginEmail) != null);
    ((EditText) login.findViewById(R.id.HallwayLoginEmail)).setText("ann.lee@example.com");
    ((EditText) login.findViewById(R.id.HallwayLoginPassword)).setText("pw");
    login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    await("in the meeting, with a video session", () -> {
      shadowOf(Looper.getMainLooper()).idle();
      return launcher.get().getAppState() == MeetingStage.WaitingRoom && AppStart.services.videoSessions.size() == 1;
    });

    Peer attendee = new Peer(AppStart.meetingServer.getPort(), Long.parseLong(meeting.session.getString("sessionId")), 272,
        Base64.decode(meeting.session.getString("sessionSecret"), Base64.DEFAULT));
    await("attendee joined", attendee.joined);
    final Vector<String> video = new Vector<String>();
    attendee.settings.addListener("VcsOrganizerSettings", new EventListener() {
      public void onParticipantSettingChanged(String name, int participantId, DataContainer setting) {
      }

      public void onGlobalSettingChanged(String name, DataContainer setting) {
        video.add(setting.getString("sessionId"));
      }

      public void onReset() {
      }
    });
    attendee.store.initialize();
    final String videoSession = AppStart.services.videoSessions.keySet().iterator().next();
    await("video settings", () -> video.contains(videoSession));

    MeetingSessionState.getInstance().setLeaveReason(LeaveReasonProvider.LeaveReason.LEFT);
    launcher.get().doOperation(0);
    await("device removed", () -> AppStart.services.videoSessions.isEmpty());
    attendee.loop.stop();
  }
}
