package com.seltaren.android.presentation.presession;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.gotomeeting.UILauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.MeetingDatabase;
import unnamed.MeetingModelImpl;

/** Recent meetings: a stored meeting is listed, joined again from the list, and deleted by a long press. */
@RunWith(RobolectricTestRunner.class)
public class RecentMeetingsJobTest {
	private ActivityController<UILauncherActivity> launcher;

	@Before
	public void setUp() throws Exception {
		AppStart.startStandIns();
		MeetingModelImpl.getInstance().setUserName("Bob Stone");
		launcher = AppStart.launch();
	}

	@After
	public void tearDown() throws Exception {
		launcher.destroy();
		AppStart.stopStandIns();
	}

	@Test
	public void aRecentMeetingIsJoinedAgainAndDeleted() throws Exception {
		MeetingDatabase.getInstance().saveMeeting("Weekly", "123-456-789", "RECURRING", "Ann Lee");
		HomeScreenActivityPhone home = (HomeScreenActivityPhone) AppStart.next();
		home.findViewById(R.id.JoinMeetingRecentMeetingsButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) home.findViewById(R.id.recentMeetingsFragmentListView);
		int rows = list.getAdapter().getCount();
		int row = 0;
		while (!"123-456-789".equals(cursorAt(list, row).getString(cursorAt(list, row).getColumnIndex("meeting_id")))) {
			row++;
		}

		// Chosen from the list, the meeting is joined; the stand-in knows no such meeting, which the
		// join reports in the code's dialog.
		list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
		assertEquals("123456789", MeetingModelImpl.getInstance().getMeetingId());
		AlertDialog refused = awaitDialog();
		assertEquals(home.getString(R.string.Unable_To_Join_Session_Title), shadowOf(refused).getTitle().toString());
		refused.dismiss();

		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, 0);
		awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(rows - 1, list.getAdapter().getCount());
	}

	private static Cursor cursorAt(ListView list, int row) {
		return (Cursor) list.getAdapter().getItem(row);
	}

	/** Runs the main looper until a dialog other than the join progress shows, for at most 20 s. */
	static AlertDialog awaitDialog() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog)) {
				return dialog;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog");
	}
}
