package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules the in-meeting jobs rest on, through the real model classes. */
public class InSessionRulesTest {

  @Test
  public void endingForAllOutlivesTheShutdownThatFollows() {
    LeaveReasonProvider state = MeetingSessionState.getInstance();
    state.setLeaveReason(LeaveReasonProvider.LeaveReason.ENDED_FOR_ALL);
    state.setLeaveReason(LeaveReasonProvider.LeaveReason.SESSION_SHUTDOWN);
    assertEquals(LeaveReasonProvider.LeaveReason.ENDED_FOR_ALL, state.getLeaveReason());
    state.setLeaveReason(LeaveReasonProvider.LeaveReason.LOST_CONNECTION);
    state.setLeaveReason(LeaveReasonProvider.LeaveReason.SESSION_SHUTDOWN);
    assertEquals(LeaveReasonProvider.LeaveReason.SESSION_SHUTDOWN, state.getLeaveReason());
  }
}
