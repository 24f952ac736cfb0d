/*
 * Checks in-meeting rules directly on the app's singleton models, with no server connection: which
 * leave reason survives a later one, who is told when chat is turned off for everyone, and how a
 * poll follows the operations the organizer publishes. The chat test builds its roster first, by
 * feeding participant settings into ParticipantModel and then setting each participant's role,
 * presence and own flag. The poll test sets the meeting build before registering the poll session,
 * and pollOperation is also used by the webinar screen tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the in-meeting jobs rest on, through the real model classes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InSessionRulesTest {

  @Test
  public void endingForAllOutlivesTheShutdownThatFollows() {
    LeaveReasonProvider state = MeetingSessionState.getInstance();
    // Once ENDED_FOR_ALL is set, the SESSION_SHUTDOWN that follows does not replace it.
    state.setLeaveReason(LeaveReasonProvider.LeaveReason.ENDED_FOR_ALL);
    state.setLeaveReason(LeaveReasonProvider.LeaveReason.SESSION_SHUTDOWN);
    assertEquals(LeaveReasonProvider.LeaveReason.ENDED_FOR_ALL, state.getLeaveReason());
    // LOST_CONNECTION does not hold its place in the same way, so the shutdown set after it
    // becomes the reason.
    state.setLeaveReason(LeaveReasonProvider.LeaveReason.LOST_CONNECTION);
    state.setLeaveReason(LeaveReasonProvider.LeaveReason.SESSION_SHUTDOWN);
    assertEquals(LeaveReasonProvider.LeaveReason.SESSION_SHUTDOWN, state.getLeaveReason());
  }

  @Test
  public void chatClosesForAttendeesButNotForOrganizers() {
    // Participant 1 is the local user, as an attendee; participant 2 is an organizer and
    // participant 3 is another attendee.
    Participant me = participant(1, "ATTENDEE", true);
    participant(2, "ORGANIZER", false);
    participant(3, "ATTENDEE", false);
    ChatManager chat = (ChatManager) ChatManager.getInstance();
    final List<Boolean> heard = new ArrayList<Boolean>();
    ChatModel.ChatPermissionListener listener = new ChatModel.ChatPermissionListener() {
      public void onChatPermissionChanged(boolean chatEnabled) {
        heard.add(chatEnabled);
      }
    };
    chat.addPermissionListener(listener);
    // reset rebuilds the recipient list: EVERYONE first, then the others, with the local user left
    // out, giving 1 + 2 = 3 entries and participant 2 at index 1.
    chat.reset();
    assertEquals(ChatRecipient.EVERYONE, chat.getRecipients().get(0));
    assertEquals(2, chat.getRecipients().get(1).getParticipant().getId());
    assertEquals(3, chat.getRecipients().size());

    // Because the local user is an attendee, turning chat off for all reaches the listener once,
    // with false.
    chat.onAllChatChanged(false);
    assertEquals(1, heard.size());
    assertFalse(heard.get(0));

    me.setRole("ORGANIZER");
    // After the local user becomes an organizer, the same call adds nothing to heard, so it still
    // holds one entry.
    chat.onAllChatChanged(false);
    assertEquals(1, heard.size());
  }

  @Test
  public void pollFollowsTheOrganizersOperations() {
    MeetingInfoImpl info = new MeetingInfoImpl();
    // The build sets the operation numbering this test relies on: 1 opens the poll, 3 shows its
    // results and 2 ends it.
    info.setBuild(1010);
    MeetingModelImpl.getInstance().setMeetingInfo(info);
    PollController poll = PollSession.getInstance();
    // The poll session is registered before the service hears any operation, so it can follow
    // them.
    poll.register();
    EventListener service = (EventListener) WebinarPollService.getInstance();

    service.onGlobalSettingChanged("PollsOrTestsOperation", pollOperation(1));
    assertEquals(PollController.PollState.ePollOpen, poll.getPollState());
    assertEquals("Lunch?", poll.getPollInfo().getQuestion());
    // An answered poll still counts as active.
    poll.setPollState(PollController.PollState.ePollAnswered);
    assertTrue(poll.isPollActive());
    service.onGlobalSettingChanged("PollsOrTestsOperation", pollOperation(3));
    assertEquals(PollController.PollState.ePollResult, poll.getPollState());
    // NumVotesAnswer2 belongs to the second answer, which sits at index 1 of the zero-based answer
    // list, so it shows 4 votes.
    assertEquals(4, poll.getPollInfo().getAnswers().get(1).getVotes());
    service.onGlobalSettingChanged("PollsOrTestsOperation", pollOperation(2));
    assertFalse(poll.isPollActive());
    // Ending the poll clears its info as well as its active state.
    assertEquals(null, poll.getPollInfo());
  }

  /** A poll operation on the poll "Lunch?" (yes, no), as the organizer publishes it. */
  static DataContainer pollOperation(int op) {
    // Every operation carries the same poll p1 with the answers yes and no; callers can overwrite
    // keys afterwards, for example NumAnswers or pollID.
    DataContainer c = new DataContainer(new JsonDocument());
    c.put("PollsOrTestsOperation", op);
    c.put("pollID", "p1");
    c.put("Question", "Lunch?");
    c.put("NumAnswers", 2);
    c.put("Answer1", "yes");
    c.put("Answer2", "no");
    c.put("NumVotesAnswer2", 4);
    return c;
  }

  private static Participant participant(int id, String role, boolean me) {
    ParticipantModel roster = (ParticipantModel) ParticipantModel.getInstance();
    // Once the capabilities setting for the id has arrived, the roster holds an entry for that id,
    // which the lines below fill in.
    roster.onParticipantSettingChanged("MachineSupports", id, new Capabilities().getSettings());
    Participant p = roster.getParticipant(id);
    p.setRole(role);
    p.setPresence(ParticipantState.ACTIVE);
    p.setMe(me);
    p.setName("p" + id);
    return p;
  }
}
