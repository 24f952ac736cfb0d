package unnamed;

import static unnamed.Peer.await;

import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.presentation.presession.RunningMeetingJoin;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WebServices;

/**
 * In the hallway the organizer signs in and starts the meeting; as its first organizer the app
 * registers the device with the video service and publishes the video settings to the session,
 * and leaving removes the device.
 */
@RunWith(RobolectricTestRunner.class)
public class InSessionVideoJobTest extends RunningMeetingJoin {
  @Test
  public void organizerStartsFromTheHallwayAndTheVideoSessionComesAndGoes() throws Exception {
    WebServices.Meeting meeting = scheduledMeeting();
    startFromTheHallway(meeting);
    await("device registered", () -> AppStart.services.videoSessions.size() == 1);
    Peer attendee = joins(meeting.session, 272);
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
  }
}
