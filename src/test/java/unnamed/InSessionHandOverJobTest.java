/*
 * Starts a scheduled meeting as organizer and connects a second participant that publishes a card
 * and a setting saying it can be organizer. The test then picks that participant through the leave
 * dialog's choose-organizer path and leaves. The hand-over is checked from the peer's side through
 * its status role, and the app then starts the post-meeting screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.Peer.await;

import android.app.AlertDialog;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.presentation.InSessionActivityPhone;
import com.seltaren.android.presentation.PostMeetingActivity;
import com.seltaren.android.presentation.presession.RunningMeetingJoin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WebServices;

/** The organizer leaving a dial-in meeting hands it to an attendee chosen from the leave dialog. */
@RunWith(RobolectricTestRunner.class)
public class InSessionHandOverJobTest extends RunningMeetingJoin {
  @Test
  public void theOrganizerHandsTheMeetingToAnotherBeforeLeaving() throws Exception {
    WebServices.Meeting meeting = scheduledMeeting();
    InSessionActivityPhone screen = startFromTheHallway(meeting);
    Peer bob = joins(meeting.session, 272);
    await("attendee joined", bob.joined);
    // The peer's store is initialized only once it has joined, as in InSessionMeetingTest.
    bob.store.initialize();
    final int id = bob.publishCard("Bob");
    Capabilities capabilities = new Capabilities();
    capabilities.getSettings().put("MachineSupportsOrganizer", true);
    // MachineSupports is keyed by participant id, so the capability is published under the id
    // Bob's card got.
    bob.settings.set("MachineSupports", id, capabilities.getSettings());
    // The choose list is opened only after the app has seen Bob as active and able to be
    // organizer.
    await("Bob can be organizer", () -> {
      Participant seen = ParticipantModel.getInstance().getParticipant(id);
      return seen != null && seen.getPermissions().supportsOrganizer() && seen.getPresence() == Participant.PresenceState.eActive;
    });

    AlertDialog leave = leaveDialog(screen);
    leave.findViewById(R.id.choose_organizer_button).performClick();
    AlertDialog choose = awaitDialog(leave, dialog -> dialog.findViewById(R.id.Choose_And_Leave_button) != null);
    // Item 0 is Bob, the only participant besides the app.
    shadowOf(choose).clickOnItem(0);
    choose.findViewById(R.id.Choose_And_Leave_button).performClick();

    // The role is read from Bob's own status table, so this checks what reached the peer, not the
    // app's model.
    await("Bob is organizer", () -> bob.statuses != null && ((ParticipantStatus) bob.statuses.get(id)).role == 273);
    assertEquals(PostMeetingActivity.class.getName(), AppStart.awaitStarted().getComponent().getClassName());
  }
}
