package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.citrix.saas.revuu.R;
import com.seltaren.android.revuu.G2MApplication;
import com.google.inject.Inject;

/**
 * Ends or leaves meetings for the organizer and disposes the shared session.
 */
public class MeetingEndController {

    @Inject private Context context;
    @Inject private MeetingSession sessionManager;
    
    public void reloadMyMeetings(){
        sessionManager.loadMyMeetings();
    }

    public void startMeeting(OrganizerToken authToken, String meetingID) {
        ensureOrganizerSession();
        StartEndMeetingUtil.startMeeting(authToken, meetingID);
    }

    public void startInstantMeeting(OrganizerToken authToken) {
        ensureOrganizerSession();
        StartEndMeetingUtil.startInstantMeeting(authToken);
    }

    /**
     * Local meeting preparation and stage 3 happen only while the organizer token is still valid.
     * Otherwise nothing changes here.
     */
    private void ensureOrganizerSession(){
        if (!sessionManager.getAuthToken().isExpired()) {
            G2MApplication.getController().startMeeting();
            G2MApplication.launcherActivity.doOperation(3);
        }
    }

    /**
     * Requests that the current meeting should be ended
     * @param orgToken OrganizerToken used for ending a meeting.
     * @param endMeetingID meeting ID to end
     */
    public void requestEndMeeting(OrganizerToken orgToken, String endMeetingID) {
        // The progress dialog is dismissed and my meetings reloaded before the status is checked.
        // The local session ends even when the server call fails.
        ServiceResponseListener l = new ServiceResponseListener() {

            @Override
            public void onResponse(int status, Object extra) {
                MeetingDialogs.dismissProgressDialog();

                reloadMyMeetings();

                switch (status) {
                    // Status 1 needs no feedback. Any other status shows the end-meeting error
                    // dialog.
                    case 1:{
                       //Do nothing
                    }
                    break;
                    default: {
                        AlertDialog.Builder dialog = DialogHelper.buildDialogFromIds(
                                context,
                                5,
                                null,
                                R.string.End_Meeting_Error_Title,
                                R.string.Join_Failed_Message);
                        DialogManager.getInstance().showDialog(dialog, (Activity) context);
                    }
                }
            }
        };
        MeetingServiceImpl.getInstance().endMeeting(orgToken, endMeetingID, l);
    }

    public void endMeetingAsOrganizer(OrganizerToken authToken, String endMeetingID){
        if(authToken.isExpired()) {
            StartEndMeetingUtil.endMeeting(authToken, endMeetingID);
        } else {
            // Otherwise the stored token of the current meeting is used to end the meeting.
            StartEndMeetingUtil.endMeeting(
                    sessionManager.getActiveMeeting().getMeetingInfo().getAuthToken(),
                    endMeetingID);
        }
    }
}
