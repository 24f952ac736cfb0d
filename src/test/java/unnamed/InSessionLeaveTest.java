package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.gotomeeting.UILauncherActivity;
import com.seltaren.android.revuu.G2MApplication;
import com.seltaren.android.presentation.PostMeetingActivity;
import com.seltaren.android.presentation.ProductFeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** From the app's start: ending the meeting for everyone is what the post-meeting screen then tells, offering feedback. */
@RunWith(RobolectricTestRunner.class)
public class InSessionLeaveTest {
  @Test
  public void endedForEveryoneIsWhatThePostMeetingScreenShows() throws Exception {
    AppStart.startStandIns();
    ActivityController<UILauncherActivity> launcher = AppStart.launch();
    AppStart.nextStarted();
    new LeaveMeetingDialog.EndMeetingResponseHandler(launcher.get()).onResponse(1, null);
    // The session's shutdown that follows, as the controller's session listener handles it.
    MeetingSessionState.getInstance().setLeaveReason(LeaveReasonProvider.LeaveReason.SESSION_SHUTDOWN);
    G2MApplication.launcherActivity.doOperation(0);

    PostMeetingActivity post = (PostMeetingActivity) AppStart.next();
    assertEquals(post.getString(R.string.Ended_Session_For_Everyone), ((TextView) post.findViewById(R.id.sub_title)).getText().toString());
    post.findViewById(R.id.ProductFeedback).performClick();
    Intent next = Shadows.shadowOf(post).getNextStartedActivity();
    assertEquals(ProductFeedbackActivity.class.getName(), next.getComponent().getClassName());
    launcher.destroy();
    AppStart.stopStandIns();
  }
}
