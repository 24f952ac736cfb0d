package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.gotomeeting.UILauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The ongoing notification shows while the app is in a meeting, in the words of its stage. */
@RunWith(RobolectricTestRunner.class)
public class InSessionNotificationTest {
  @Test
  public void notificationFollowsTheStage() throws Exception {
    AppStart.startStandIns();
    ActivityController<UILauncherActivity> launcher = AppStart.launch();
    AppStart.nextStarted();
    UILauncherActivity app = launcher.get();
    G2MControllerBinder controller = (G2MControllerBinder) app.getController();

    app.doOperation(3);
    assertNull(shown());
    controller.handleEvent(7, null);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Waiting for the session to start", shown());
    controller.handleEvent(4, null);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("In session", shown());
    app.doOperation(0);
    assertNull(shown());
    launcher.destroy();
    AppStart.stopStandIns();
  }

  /** The text of the ongoing notification, or null when none shows. */
  private static String shown() {
    NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    Notification notification = shadowOf(manager).getNotification(1001);
    return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
  }
}
