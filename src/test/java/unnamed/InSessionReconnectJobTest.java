/*
 * Joins a running meeting, waits for MCSConnector's session to report JOINED, then has the meeting
 * server drop the app's participant. It waits until a dialog with the reconnection title has shown
 * and closed and the session is JOINED again. It then closes the server, drops the participant
 * again and presses that dialog's positive button, expecting the post-meeting screen with the
 * lost-connection subtitle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.Peer.await;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.presentation.InSessionActivityPhone;
import com.seltaren.android.presentation.PostMeetingActivity;
import com.seltaren.android.presentation.presession.RunningMeetingJoin;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * In the meeting the app's connection drops: the reconnecting dialog shows until the app has
 * connected again; while the server cannot be reached, its Cancel leaves for the post-meeting screen.
 */
@RunWith(RobolectricTestRunner.class)
public class InSessionReconnectJobTest extends RunningMeetingJoin {
  @Test
  public void aLostConnectionReconnectsOrIsCancelled() throws Exception {
    join(null);
    InSessionActivityPhone screen = opened(InSessionActivityPhone.class);
    await("joined", () -> "JOINED".equals(MCSConnector.getInstance().getSession().getState()));
    // The server drops connections by this participant id.
    int app = MCSConnector.getInstance().getSession().getParticipantId();
    String title = screen.getString(R.string.Reconnection_Title);
    Predicate<AlertDialog> reconnecting = dialog -> title.equals(String.valueOf(shadowOf(dialog).getTitle()));

    AppStart.meetingServer.drop(app);
    await("reconnected", () -> {
      // Idling the main looper each poll lets dialog shows and dismissals run.
      shadowOf(Looper.getMainLooper()).idle();
      List<Dialog> shown = ShadowDialog.getShownDialogs().stream()
          .filter(dialog -> dialog instanceof AlertDialog && reconnecting.test((AlertDialog) dialog)).collect(Collectors.toList());
      // Requiring a matching dialog stops the wait from passing before the drop was noticed, when
      // no dialog exists yet.
      return !shown.isEmpty() && shown.stream().noneMatch(Dialog::isShowing)
          && "JOINED".equals(MCSConnector.getInstance().getSession().getState());
    });

    // Closing the server before the second drop means no reconnect can succeed, so the dialog
    // stays up for its button.
    AppStart.meetingServer.close();
    AppStart.meetingServer.drop(app);
    awaitDialog(null, reconnecting).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    PostMeetingActivity post = opened(PostMeetingActivity.class);
    // The subtitle gives why the meeting ended, here the lost connection.
    assertEquals(post.getString(R.string.Lost_Connection_Title), ((TextView) post.findViewById(R.id.sub_title)).getText().toString());
  }
}
