/*
 * Runs the screen shown after a meeting ends. onCreate marks the meeting model stopped and picks a
 * subtitle from the session's leave reason. It then wires the join and feedback buttons and sends
 * a MeetingCompleted analytics event carrying the exit reason. updateSubTitle sets rejoinRequired,
 * which the click listener later reads to choose between a rejoin and a normal join. The join
 * buttons, like the Back key, store static join settings only where noted and then kill the app
 * process instead of returning to an earlier activity. The feedback buttons open
 * ProductFeedbackActivity, and each pause resets the meeting model's times.
 */
package com.seltaren.android.presentation;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.citrix.saas.revuu.R;
import com.seltaren.android.revuu.G2MApplication;

import org.json.JSONObject;

import unnamed.AnalyticsTracker;
import unnamed.AppContext;
import unnamed.CloudConfig;
import unnamed.DialogHelper;
import unnamed.DialogManager;
import unnamed.LocaleManager;
import unnamed.Logger2;
import unnamed.MeetingModelImpl;
import unnamed.MeetingSessionState;
import unnamed.MeetingModel;
import unnamed.UsageStats;

public class PostMeetingActivity extends UIControllerChildActivity
{
    private static final String logTag = PostMeetingActivity.class.getName();
    private Button joinMeetingButton = null;
    private Button hostMeetingButton = null;
    private Button productFeedbackButton = null;
    private TextView subTitleView = null;
    private View joinMeetingBarButton;
    private View productFeedbackBarButton;
    /**
     * Set by updateSubTitle from the leave reason and read when a join button is tapped; it is
     * false only for SESSION_SHUTDOWN and DISMISSED.
     */
    private boolean rejoinRequired = false;
    private boolean showLostConnectionDialog = false;

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        UsageStats.sendStats("UI_Insession");
        MeetingModel sessionSettings = MeetingModelImpl.getInstance();

        sessionSettings.markStop();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.postmeeting);

        // When the parent's finishRequested flag is already set, only the layout is set: no view
        // is wired and no completion event is sent.
        if (!finishRequested)
        {
            subTitleView = (TextView) this.findViewById(R.id.sub_title);
            // Must run before any button can be tapped, since it sets rejoinRequired, which the
            // click listener reads.
            updateSubTitle();
            // One listener serves both the full-size and the bar version of each button; it tells
            // them apart by view id.
            ButtonClickListener buttonClickListener = new ButtonClickListener();
            joinMeetingButton = (Button) this.findViewById(R.id.JoinAMeeting);
            joinMeetingButton.setOnClickListener(buttonClickListener);
            joinMeetingBarButton = this.findViewById(R.id.JoinAMeetingBarButton);
            joinMeetingBarButton.setOnClickListener(buttonClickListener);
            productFeedbackButton = (Button) this.findViewById(R.id.ProductFeedback);
            productFeedbackButton.setOnClickListener(buttonClickListener);
            productFeedbackBarButton = this.findViewById(R.id.ProductFeedbackBarButton);
            productFeedbackBarButton.setOnClickListener(buttonClickListener);

            // Filled from the leave reason below. The cases have no breaks, but each one assigns
            // only while the value is still this initial empty literal, so the first matching
            // label wins. For example, LOST_CONNECTION sets "LOST_CONNECTION", and the
            // RECONNECTION_FAILED, DISMISSED and default checks after it then find a non-empty
            // value and leave it alone.
            String exit_condition = "";

            if (!MeetingSessionState.getInstance().isWebinar())
            {
                switch (MeetingSessionState.getInstance().getLeaveReason())
                {
                    case SESSION_SHUTDOWN:
                        if (exit_condition == "")
                            exit_condition = "SESSION_SHUTDOWN";
                    case ENDED_FOR_ALL:
                        if (exit_condition == "")
                            exit_condition = "ENDED_FOR_ALL";
                    case LEFT:
                        if (exit_condition == "")
                            exit_condition = "LEFT";
                    case LOST_CONNECTION:
                        if (exit_condition == "")
                            exit_condition = "LOST_CONNECTION";
                    case RECONNECTION_FAILED:
                        if (exit_condition == "")
                            exit_condition = "RECONNECTION_FAILED";
                    case DISMISSED:
                        if (exit_condition == "")
                            exit_condition = "DISMISSED";
                    // Entered first only for a reason that has no label above, which then gets the
                    // unknown-exit value.
                    default:
                        if (exit_condition == "")
                            exit_condition = "ERROR_UNKNOWN_EXIT_CONDITION";
                }
            }
            else
            {
                // Webinar sessions report this fixed value instead of a leave reason.
                exit_condition = "WEBINAR_SESSION_MODEL_HAS_NO_EXIT_CODE";
            }

            // Whether the bar button shows depends on the inflated layout; when it is visible, the
            // screen is locked to portrait.
            if (joinMeetingBarButton.getVisibility() == View.VISIBLE)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // Any exception from building or sending the event is printed and ignored, so screen
            // setup carries on.
            JSONObject eventObject = new JSONObject();
            try {
                eventObject.put("exit_reason", exit_condition);
                AnalyticsTracker.trackEvent("MeetingCompleted", eventObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class ButtonClickListener implements View.OnClickListener
    {
        public void onClick(View v)
        {
            JSONObject eventObject = new JSONObject();
            switch (v.getId())
            {
                // These ids do nothing here; onCreate gives this listener only to the join and
                // feedback buttons.
                case R.id.PostMeetingFreeTrialButton:
                case R.id.HostAMeeting:
                    break;
                case R.id.JoinAMeeting:
                case R.id.JoinAMeetingBarButton:
                    // rejoinRequired comes from updateSubTitle: for example, LOST_CONNECTION gives
                    // ReJoin, while SESSION_SHUTDOWN gives Normal.
                    if (rejoinRequired)
                    {
                        G2MApplication.joinType = G2MApplication.JoinType.ReJoin;
                    }
                    else
                    {
                        G2MApplication.joinType = G2MApplication.JoinType.Normal;
                    }

                    // The join type and the initial view are written to static state just before
                    // the process is killed below.
                    CloudConfig.setInitialView(CloudConfig.INITIAL_VIEW_NORMAL);

                    try {
                        eventObject.put("button", "MainMenu");
                        AnalyticsTracker.trackEvent("PostMeeting_Buttons", eventObject);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("PostMeeting_Buttons", "Exception");
                    }
                    try {
                        // Blocks the UI thread for 100 ms between queuing the analytics event and
                        // killing the process; an interruption is ignored.
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }

                    // Ends the app process, so this screen does not return to an earlier activity.
                    exitProcess();

                    break;
                case R.id.ProductFeedback:
                case R.id.ProductFeedbackBarButton:
                    try {
                        eventObject.put("button", "Feedback");
                        AnalyticsTracker.trackEvent("PostMeeting_Buttons", eventObject);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("PostMeeting_Buttons", "Exception");
                    }
                    // Opens the feedback web page on top of this screen, which stays in the back
                    // stack.
                    Intent productFeedbackIntent = new Intent(PostMeetingActivity.this, ProductFeedbackActivity.class);
                    startActivity(productFeedbackIntent);
                    break;

                default:
                    // Any other clicked view id is only logged.
                    Logger2.info(logTag + ": Invalid case reached in onClick");
            }

        }

    }

    /**
     * Maps the session's leave reason to a subtitle string and to rejoinRequired. SESSION_SHUTDOWN
     * and DISMISSED clear the flag. ENDED_FOR_ALL, LOST_CONNECTION, RECONNECTION_FAILED and every
     * other reason, LEFT included, set it.
     */
    private void updateSubTitle()
    {
        MeetingSessionState.LeaveReason leaveReason = MeetingSessionState.getInstance().getLeaveReason();
        if (leaveReason == MeetingSessionState.LeaveReason.SESSION_SHUTDOWN)
        {
            rejoinRequired = false;
            subTitleView.setText(R.string.Organizer_Ends_Session);
        }
        else if (leaveReason == MeetingSessionState.LeaveReason.ENDED_FOR_ALL)
        {
            rejoinRequired = true;
            subTitleView.setText(R.string.Ended_Session_For_Everyone);
        }
        else if (leaveReason == MeetingSessionState.LeaveReason.DISMISSED)
        {
            rejoinRequired = false;
            subTitleView.setText(R.string.Participant_Me_Dismissed_Title);
        }
        else if (leaveReason == MeetingSessionState.LeaveReason.LOST_CONNECTION)
        {
            rejoinRequired = true;
            subTitleView.setText(R.string.Lost_Connection_Title);
        }
        else if (leaveReason == MeetingSessionState.LeaveReason.RECONNECTION_FAILED)
        {
            rejoinRequired = true;
            subTitleView.setText(R.string.Unable_To_Reconnect_Meeting);
        }
        else
        {
            rejoinRequired = true;
            subTitleView.setText(R.string.Attendee_Left_Session);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Resets the meeting model's times each time this screen leaves the foreground.
        MeetingModelImpl.getInstance().resetTimes();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The lost-connection dialog is queued at most once, because the flag is cleared right
        // after queuing.
        if (!finishRequested && showLostConnectionDialog)
        {
            AlertDialog.Builder alertDialog = DialogHelper.buildDialogFromIds(
                    this, 5, null, 
                    R.string.Lost_Connection_Title, R.string.Lost_Connection_Undetermined_Error);
            
            DialogManager.getInstance().enqueueDefault(alertDialog.create(), this);
            showLostConnectionDialog = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // Back ends the whole process instead of finishing to an earlier activity; every other
            // key returns false without reaching the parent handler.
            case KeyEvent.KEYCODE_BACK:
                exitProcess();
                return true;
        }
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // A long press on Menu is consumed; any other key goes to the default handling.
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        // Phones get a Settings item with a gear icon and tablets get none; the method returns
        // true either way.
        if (!(AppContext.getInstance().isTablet()))
        {
            menu.add(0, R.id.settings_menu_item, 0, R.string.Settings).setIcon(R.drawable.icon_gear);
        }

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The parent's result is ignored; only the Settings item counts as handled.
        super.onOptionsItemSelected(item);

        boolean handled = false;

        switch (item.getItemId())
        {
            // Build and display the Settings Activity
            case R.id.settings_menu_item:

                Intent appSettings = new Intent(PostMeetingActivity.this, ApplicationSettingsActivity.class);
                startActivity(appSettings);
                handled = true;
                break;
            default:
                Logger2.info(logTag + ": Unexpected item selected");
        }

        return handled;
    }

    private void exitProcess()
    {
        // Reapplies the locale configuration, then kills the process by its own pid, which ends
        // this screen and everything running in that process.
        LocaleManager.reapplyConfig();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
