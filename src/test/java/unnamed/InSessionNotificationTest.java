package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.presentation.InSessionActivityPhone;
import com.seltaren.android.presentation.PostMeetingActivity;
import com.seltaren.android.presentation.presession.RunningMeetingJoin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebServices;

/**
 * The ongoing notification follows an attendee's meeting in the words of its stage: waiting in the
 * hallway, in session once the organizer starts it, and gone once the attendee leaves from the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class InSessionNotificationTest extends RunningMeetingJoin {
  @Test
  public void notificationFollowsTheStage() throws Exception {
    WebServices.Meeting meeting = scheduledMeeting();
    joinById(meeting.id);
    InSessionActivityPhone screen = opened(InSessionActivityPhone.class);
    assertEquals("Waiting for the session to start", shown());
    organizerStarts(meeting, null);
    Peer.await("in session", () -> {
      shadowOf(Looper.getMainLooper()).idle();
      return "In session".equals(shown());
    });

    View leave = leaveDialog(screen).getButton(DialogInterface.BUTTON_POSITIVE);
    assertTrue(leave.isShown());
    leave.performClick();
    assertEquals(PostMeetingActivity.class.getName(), AppStart.awaitStarted().getComponent().getClassName());
    assertNull(shown());
  }

  /** The text of the ongoing notification, or null when none shows. */
  private static String shown() {
    NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    Notification notification = shadowOf(manager).getNotification(1001);
    return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
  }
}
