package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Peer.await;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.presentation.InSessionActivityPhone;
import com.seltaren.android.presentation.PostMeetingActivity;
import com.seltaren.android.presentation.presession.RunningMeetingJoin;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.WebServices;

/**
 * In the hallway the organizer signs in and starts the meeting; as its first organizer the app
 * registers the device with the video service and publishes the video settings to the session.
 * Ending the meeting for everyone from the leave dialog, the app leaves as its last participant and
 * removes the device, and the post-meeting screen tells that it ended for everyone.
 */
@RunWith(RobolectricTestRunner.class)
public class InSessionVideoJobTest extends RunningMeetingJoin {
  @Test
  public void organizerStartsFromTheHallwayAndEndsForEveryone() throws Exception {
    WebServices.Meeting meeting = scheduledMeeting();
    InSessionActivityPhone screen = startFromTheHallway(meeting);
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

    View end = leaveDialog(screen).findViewById(R.id.end_meeting_for_everyone_button);
    assertTrue(end.isShown());
    end.performClick();
    Intent started = AppStart.awaitStarted();
    assertEquals(PostMeetingActivity.class.getName(), started.getComponent().getClassName());
    PostMeetingActivity post = Robolectric.buildActivity(PostMeetingActivity.class, started).setup().get();
    await("device removed", () -> AppStart.services.videoSessions.isEmpty());
    assertEquals(post.getString(R.string.Ended_Session_For_Everyone), ((TextView) post.findViewById(R.id.sub_title)).getText().toString());
  }
}
