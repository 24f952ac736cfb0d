package com.seltaren.android.presentation.presession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WebServices;
import unnamed.MeetingModelImpl;

/** A meeting joined by id is listed in the recent meetings, joined again from the list, and deleted by a long press. */
@RunWith(RobolectricTestRunner.class)
public class RecentMeetingsJobTest extends RunningMeetingJoin {
	@Test
	public void aJoinedMeetingIsJoinedAgainFromTheRecentMeetingsAndDeleted() throws Exception {
		WebServices.Meeting meeting = runningMeeting("open sesame");
		Activity home = joinById(meeting.id);
		// The app keeps the meeting it joins; at its password the user gives the join up.
		AlertDialog asked = awaitPasswordDialog(null);
		asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		tap(home.findViewById(R.id.JoinMeetingRecentMeetingsButton));
		ListView list = (ListView) home.findViewById(R.id.recentMeetingsFragmentListView);
		assertTrue("one tap opens the recent meetings", list.isShown());
		assertTrue(AppStart.shownText(list).contains("Weekly\n" + MeetingModelImpl.formatMeetingId(Long.toString(meeting.id))));

		// Chosen from the list, the meeting is joined again: its password is asked again.
		assertTrue(list.getChildAt(0).isShown());
		list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
		awaitPasswordDialog(asked).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		assertTrue(list.getChildAt(0).performLongClick());
		awaitDialog(null, dialog -> home.getString(R.string.Remove_Button).contentEquals(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText()))
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
	}

	private static void tap(View view) {
		assertTrue(view.isShown());
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
