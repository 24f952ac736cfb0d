package com.seltaren.android.presentation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.presentation.presession.RunningMeetingJoin;
import com.seltaren.android.revuu.G2MApplication.MeetingStage;

import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Waiting in the hallway, the app loses the web services it asks again: the dialog tries again,
 * which asks once more, or disconnects, which ends in the post-meeting screen.
 */
@RunWith(RobolectricTestRunner.class)
public class InSessionConnectionLostJobTest extends RunningMeetingJoin {
	@Test
	public void tryAgainAsksAgainAndDisconnectLeaves() throws Exception {
		joinById(scheduledMeeting().id);
		InSessionActivityPhone screen = opened(InSessionActivityPhone.class);
		assertEquals(MeetingStage.Hallway, launcher.get().getAppState());
		AppStart.services.stop();
		String lost = screen.getString(R.string.Lost_Connection);
		// getMessage returns a CharSequence, so String.valueOf turns it into a String before
		// equals is called. A dialog with no message becomes "null" and fails the match rather
		// than throwing.
		Predicate<AlertDialog> lostDialog = dialog -> lost.equals(String.valueOf(shadowOf(dialog).getMessage()));

		AlertDialog first = awaitDialog(null, lostDialog);
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitDialog(first, lostDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		PostMeetingActivity post = opened(PostMeetingActivity.class);
		assertEquals(post.getString(R.string.Lost_Connection_Title), ((TextView) post.findViewById(R.id.sub_title)).getText().toString());
	}
}
