package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.UILauncherActivity;

/**
 * Singleton class to Manage application status bar meeting notification.
 */
public class MeetingNotificationManager {
    private NotificationManager notificationManager;
    private Notification notification = null;
    private Intent launchIntent;
    private PendingIntent contentIntent = null;
    private NotificationState state = NotificationState.IDLE;
    private CharSequence tickerText;
    private Context context;
    private static MeetingNotificationManager instance;

    /**
     * The different possible strings that can displays.
     */
    public enum NotificationState {
        IDLE, HALLWAY, INSESSION, CDMA_CALL_IN_PROGRESS, GSM_CALL_IN_PROGRESS
    }

    /**
     * Get the singleton instance.
     *
     * @param context the specified context instance
     * @return meeting notification instance
     */
    public static MeetingNotificationManager getInstance(Context context) {

        // The first caller's context creates the instance; context arguments on later calls are
        // ignored.
        if (instance == null) {
            synchronized (MeetingNotificationManager.class) {
                instance = new MeetingNotificationManager(context);
            }
        }
        return instance;
    }

    //creates the default values for notification.
    private MeetingNotificationManager(Context context) {
        // Keeps the application context so this long-lived singleton does not hold an Activity.
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The PendingIntent to launch our activity if the user selects this notification
        launchIntent = new Intent(this.context, UILauncherActivity.class);
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // NEW_TASK is needed to start an activity from outside an Activity, as a notification
        // does.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT reuses one PendingIntent for request code 0 and updates it in place.
        contentIntent = PendingIntent.getActivity(this.context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        
        tickerText = getStringById(com.citrix.saas.revuu.R.string.app_name);

        notification = new Notification();
        notification.tickerText = tickerText;
        // Ongoing and no-clear, so the user cannot dismiss it. Only setState(IDLE) or finalize
        // cancels it.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        // SDK level 11 decides which of the two icon resources is used.
        notification.icon = Build.VERSION.SDK_INT >= 11 ? com.citrix.saas.revuu.R.drawable.g2m_notification
                : com.citrix.saas.revuu.R.drawable.icon_g2m_notify;

    }

    public Notification getNotification() {
        return notification;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            notificationManager.cancel(1001);
            notification = null;
            contentIntent = null;
            context = null;
        } catch (Exception e) {
            Logger2.error("exception " + e);
        } finally {
            super.finalize();
        }
    }

    /**
     * Get the String associated from the identifier.
     *
     * @param id The identifier used for the specific string.
     * @return The associated resource String.
     */
    private String getStringById(int id) {
        // Reads strings through AppContext, not the stored context.
        return AppContext.getInstance().getContext().getString(id).toString();
    }

    /**
     * Set the string which should be displayed.
     *
     * @param state New state to be displayed
     */
    public synchronized void setState(NotificationState state) {
        // Synchronized so the stored state and the posted notification change together.
        this.state = state;
        updateNotification();
    }

    /**
     * Update the notification with the latest state.
     */
    private void updateNotification() {
        // Any non-IDLE state reposts under id 1001 with a fresh timestamp, replacing the earlier
        // notice. IDLE cancels that id, so every call must use the same id.
        if (this.state != NotificationState.IDLE) {
            String contentText = getStateText();

            notification.when = System.currentTimeMillis();
            notification.setLatestEventInfo(context, tickerText, contentText, contentIntent);
            notificationManager.notify(1001, notification);

        } else {
            notificationManager.cancel(1001);
            this.state = NotificationState.IDLE;
        }
    }

    /**
     * Gets the string which is appropriate for the current state.
     *
     * @return the string associated with the current state.
     */
    private String getStateText() {
        // Stays empty for IDLE, which updateNotification never requests.
        String strStateText = "";

        switch (state) {
        case HALLWAY:
            strStateText = getStringById(com.citrix.saas.revuu.R.string.Notification_Hallway_Text);
            break;
        case INSESSION:
            strStateText = getStringById(com.citrix.saas.revuu.R.string.Notification_InSession_Text);
            break;
        case CDMA_CALL_IN_PROGRESS:
            strStateText = getStringById(com.citrix.saas.revuu.R.string.Notification_CDMA_Call_In_Progress_Text);
            break;
        case GSM_CALL_IN_PROGRESS:
            strStateText = getStringById(com.citrix.saas.revuu.R.string.Notification_GSM_Call_In_Progress_Text);
            break;
        default:
            Logger2.error("Unexpected notification state");
        }

        return strStateText;
    }

}
