/*
 * Keeps one meeting through SavedRecordingTest.keep, launches to the phone home screen, and taps
 * the first row of its saved list to open ReviewMeetingActivity. The review layout is walked by
 * child position to reach the large screenshot and its thumbnail row. The shown bitmap's width
 * tells which snapshot is on screen as a thumbnail tap moves to the second and a fling moves back
 * to the first.
 */
package com.seltaren.android.presentation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.gotomeeting.UILauncherActivity;
import com.seltaren.android.presentation.presession.HomeScreenActivityPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.MeetingModelImpl;
import unnamed.SavedRecordingTest;
import unnamed.ScreenSnapshotJobTest;

/** A kept meeting, chosen on the home screen, opens for review; a thumbnail or a fling pages through its snapshots. */
@RunWith(RobolectricTestRunner.class)
public class ReviewMeetingJobTest {
	@Test
	public void keptMeetingOpensAndPagesThroughItsSnapshots() throws Exception {
		AppStart.startStandIns();
		MeetingModelImpl.getInstance().setUserName("Bob Stone");
		// The last two numbers come back below as the widths of the first and second shown
		// bitmaps, and the thumbnail row must hold two entries.
		SavedRecordingTest.keep("Quarterly plan", 1700000000000L, 40, 60);
		ActivityController<UILauncherActivity> launcher = AppStart.launch();
		HomeScreenActivityPhone home = (HomeScreenActivityPhone) AppStart.next();
		ListView kept = (ListView) home.findViewById(R.id.recordings_view);
		kept.performItemClick(kept.getChildAt(0), 0, 0);

		ReviewMeetingActivity review = (ReviewMeetingActivity) AppStart.next();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup layout = (ViewGroup) ((ViewGroup) review.findViewById(android.R.id.content)).getChildAt(0);
		ImageView screenshot = (ImageView) layout.getChildAt(0);
		ViewGroup thumbnails = (ViewGroup) ((ViewGroup) layout.getChildAt(1)).getChildAt(0);
		assertEquals(2, thumbnails.getChildCount());
		assertEquals(40, shownWidth(screenshot));

		thumbnails.getChildAt(1).performClick();
		assertEquals(60, shownWidth(screenshot));
		ScreenSnapshotJobTest.fling(screenshot, 100, 300);
		assertEquals(40, shownWidth(screenshot));
		launcher.destroy();
		AppStart.stopStandIns();
	}

	/**
	 * Drains the main looper before reading, so a pending image change is applied first. The cast
	 * means a drawable that is not a BitmapDrawable fails the test with a ClassCastException.
	 */
	private static int shownWidth(ImageView screenshot) {
		shadowOf(Looper.getMainLooper()).idle();
		return ((BitmapDrawable) screenshot.getDrawable()).getBitmap().getWidth();
	}
}
