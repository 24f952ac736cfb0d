/*
 * Joins a running meeting, opens the screen tab and has the organizer share two screens in turn,
 * using ScreenSharingJobTest's helpers. After each share it waits for the thumbnail strip under
 * the screen view to grow by one. Flings on the screen view then step through the snapshots: two
 * rightward flings show the 48-wide and then the 32-wide one, a leftward fling the 48-wide again,
 * each drawn without a cursor. Clicking the bar's second child brings back the live screen with
 * its cursor.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.seltaren.android.presentation.InSessionActivityPhone;
import com.seltaren.android.presentation.presession.RunningMeetingJoin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * In the meeting, each shared screen that stays a while is kept as a snapshot under the screen
 * view; a fling steps back or forward through them, and the live button returns to the live screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenSnapshotJobTest extends RunningMeetingJoin {
  @Test
  public void flingsStepThroughSnapshotsAndLiveReturns() throws Exception {
    join(null);
    InSessionActivityPhone meeting = ScreenSharingJobTest.screenTab();
    Channel screen = ScreenSharingJobTest.presents(organizer);
    ScreenSharingJobTest.share(screen, 32, 5, 6);
    ViewGroup shown = ScreenSharingJobTest.awaitShown(meeting, "screen 32x32", "cursor 1,2");
    // The fragment layout's second child is the bar; its first child wraps the container whose
    // children are the thumbnails.
    ViewGroup bar = (ViewGroup) shown.getChildAt(1);
    ViewGroup thumbnails = (ViewGroup) ((ViewGroup) bar.getChildAt(0)).getChildAt(0);
    // A snapshot is kept only once a screen has stayed a while, so the count is polled, not
    // checked once.
    awaitSnapshots(thumbnails, 1);
    ScreenSharingJobTest.share(screen, 48, 20, 21);
    ScreenSharingJobTest.awaitShown(meeting, "screen 48x32", "cursor 16,17");
    awaitSnapshots(thumbnails, 2);

    View screenView = shown.getChildAt(0);
    // A rightward fling steps back, first to the latest snapshot, the 48-wide screen, shown
    // without the live cursor.
    fling(screenView, 100, 300);
    ScreenSharingJobTest.awaitShown(meeting, "screen 48x32");
    fling(screenView, 100, 300);
    ScreenSharingJobTest.awaitShown(meeting, "screen 32x32");
    fling(screenView, 300, 100);
    ScreenSharingJobTest.awaitShown(meeting, "screen 48x32");
    // The bar's second child is the button that returns to the live screen.
    bar.getChildAt(1).performClick();
    ScreenSharingJobTest.awaitShown(meeting, "screen 48x32", "cursor 16,17");
  }

  private static void awaitSnapshots(ViewGroup thumbnails, int count) throws Exception {
    // Polls up to 100 times, 100 ms apart, idling the main looper each time so posted view updates
    // are applied.
    for (int i = 0; i < 100 && thumbnails.getChildCount() < count; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(count, thumbnails.getChildCount());
  }

  /** A quick swipe across the view, from one x to another. */
  public static void fling(View view, float fromX, float toX) {
    long t = SystemClock.uptimeMillis();
    // All three events share down time t and y 200, and move 200 px in 40 ms through a midpoint.
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
  }
}
