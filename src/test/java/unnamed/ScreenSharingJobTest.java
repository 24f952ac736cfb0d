package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.presentation.InSessionActivityPhone;
import com.seltaren.android.presentation.ScreenSharingFragment;
import com.seltaren.android.presentation.presession.RunningMeetingJoin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * In a meeting joined from the app's start, the organizer becomes the presenter and shares a screen:
 * the meeting view shows it with the cursor, and follows when it changes. On a screen larger than
 * the view, the user's double taps cycle fit, fill and actual size, a pinch zooms and a drag pans.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenSharingJobTest extends RunningMeetingJoin {
  @Test
  public void presentersScreenIsShownAndFollowed() throws Exception {
    join(null);
    InSessionActivityPhone meeting = screenTab();
    Channel screen = presents(organizer);
    share(screen, 32, 5, 6);
    awaitShown(meeting, "screen 32x32", "cursor 1,2");

    share(screen, 48, 20, 21);
    awaitShown(meeting, "screen 48x32", "cursor 16,17");

    Vector<Object> large = new Vector<Object>();
    large.add(ScreenTiles.display(800, 600, 200));
    for (int tile = 0; tile < 12; tile++) {
      large.add(ScreenTiles.solid(tile % 4, tile / 4, 0xFF0000));
    }
    large.add(ScreenTiles.cursor(400, 300));
    screen.send(large);
    View view = awaitShown(meeting, "screen 800x600", "cursor 396,296").getChildAt(0);
    assertTrue(view.isShown());
    float w = view.getWidth(), h = view.getHeight(), fit = Math.min(w / 800, h / 600);
    assertEquals(fit, shown(view)[Matrix.MSCALE_X], 0.01f);
    long t = SystemClock.uptimeMillis();
    float fill = Math.max(w / 800, h / 600), tapped = (w / 2 - shown(view)[Matrix.MTRANS_X]) / fit;
    for (float scale : new float[] {fill, 1, fit}) { // double taps
      for (int i = 0; i < 4; i++, t += 50) {
        touch(view, t, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, w / 2, h / 2);
      }
      assertEquals(scale, shown(view)[Matrix.MSCALE_X], 0.01f);
      if (scale == fill) { // the screen's point under the taps comes to the view's centre
        assertEquals(w / 2 - tapped * fill, shown(view)[Matrix.MTRANS_X], fill + 1);
      }
    }

    t += 1000;
    touch(view, t, MotionEvent.ACTION_DOWN, w / 2 - 50, h / 2);
    touch(view, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), w / 2 - 50, w / 2 + 50, h / 2);
    touch(view, t, MotionEvent.ACTION_MOVE, w / 2 - 100, w / 2 + 100, h / 2);
    touch(view, t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), w / 2 - 100, w / 2 + 100, h / 2);
    touch(view, t, MotionEvent.ACTION_UP, w / 2 - 100, h / 2);
    assertEquals(2 * fit, shown(view)[Matrix.MSCALE_X], 0.01f);
    float before = shown(view)[Matrix.MTRANS_X];
    touch(view, t + 1000, MotionEvent.ACTION_DOWN, w / 2, h / 2);
    touch(view, t + 1100, MotionEvent.ACTION_MOVE, w / 2 - 50, h / 2);
    assertEquals(before - 50, shown(view)[Matrix.MTRANS_X], 0.5f);
  }

  /** The user's finger or fingers (at x, or at x and x2) at y on the view. */
  private static void touch(View view, long t, int action, float x, float... x2y) {
    MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[x2y.length];
    MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[x2y.length];
    for (int i = 0; i < x2y.length; i++) {
      ids[i] = new MotionEvent.PointerProperties();
      ids[i].id = i;
      at[i] = new MotionEvent.PointerCoords();
      at[i].x = i == 0 ? x : x2y[0];
      at[i].y = x2y[x2y.length - 1];
    }
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x2y.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
  }

  /** The matrix that the screen view draws the screen with. */
  private static float[] shown(View view) {
    shadowOf(Looper.getMainLooper()).idle();
    final float[] values = new float[9];
    view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
      @Override
      public void setMatrix(Matrix matrix) {
        matrix.getValues(values);
      }
    });
    return values;
  }

  /** The in-session screen that the join opened, on its screen tab. */
  static InSessionActivityPhone screenTab() throws Exception {
    InSessionActivityPhone meeting = Robolectric.buildActivity(InSessionActivityPhone.class, AppStart.awaitStarted()).setup().get();
    meeting.findViewById(R.id.insession_footer_screen).performClick();
    return meeting;
  }

  /** The organizer, in the roster by its business card, becomes the presenter and opens its screen channel. */
  static Channel presents(Peer organizer) throws Exception {
    final int id = organizer.publishCard("Ann");
    Peer.await("organizer in roster", () -> ParticipantModel.getInstance().getParticipant(id) != null);
    IntSet presenter = new IntSet();
    presenter.add(id);
    organizer.session.updateGroup(5, presenter);
    return organizer.session.openChannel(15, 1, null);
  }

  /** One epoch: the display, every 16x16 tile of a width x 32 screen, and the cursor. */
  static void share(Channel screen, int width, int cursorX, int cursorY) throws Exception {
    Vector<Object> packets = new Vector<Object>();
    packets.add(ScreenTiles.display(width, 32, 16));
    for (int column = 0; column < width / 16; column++) {
      packets.add(ScreenTiles.solid(column, 0, 0xFF0000));
      packets.add(ScreenTiles.solid(column, 1, 0x0000FF));
    }
    packets.add(ScreenTiles.cursor(cursorX, cursorY));
    screen.send(packets);
  }

  /** Runs the main looper until the screen view draws just the given bitmaps; returns the fragment's layout. */
  static ViewGroup awaitShown(InSessionActivityPhone meeting, String... expected) throws Exception {
    List<String> drawn = new ArrayList<String>();
    for (int i = 0; i < 200; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Object body = meeting.getSupportFragmentManager().findFragmentById(R.id.insession_body);
      if (body instanceof ScreenSharingFragment) {
        // The fragment's layout, inside the frame that the support library puts around it.
        ViewGroup root = (ViewGroup) ((ViewGroup) ((ScreenSharingFragment) body).getView()).getChildAt(0);
        drawn.clear();
        root.getChildAt(0).draw(recorder(drawn));
        if (drawn.equals(Arrays.asList(expected))) {
          return root;
        }
      }
      Thread.sleep(100);
    }
    assertEquals(Arrays.asList(expected), drawn);
    return null;
  }

  /** A canvas that notes the bitmaps drawn on it: the screen first, by its size, then the cursor, by where. */
  private static Canvas recorder(final List<String> drawn) {
    return new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
      @Override
      public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
        drawn.add(drawn.isEmpty() ? "screen " + bitmap.getWidth() + "x" + bitmap.getHeight() : "cursor " + (int) left + "," + (int) top);
      }
    };
  }
}
