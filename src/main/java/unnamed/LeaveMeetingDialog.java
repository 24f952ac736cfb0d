/*
 * Chooses and shows the leave dialog: a plain confirm-or-cancel dialog for attendees, and a custom
 * button layout for an organizer. The attendee dialog is used when MCSConnector has no session,
 * when the local participant cannot be found, or when that participant is not an organizer. For an
 * organizer, the layout depends on the other active, organizer-capable participants. If one of
 * them already holds the organizer role, the plain leave layout is used. Otherwise the
 * choose-organizer layout is used, with its choose button hidden when there is nobody to pick. The
 * organizer listener handles leave, end for everyone, cancel and choose organizer, and dismisses
 * its dialog after each.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.citrix.saas.revuu.R;
import com.seltaren.android.revuu.G2MApplication;
import com.google.inject.Inject;

import java.util.ArrayList;

public class LeaveMeetingDialog {

    /**
     * Access to attendees if available
     */
    private MeetingStateProvider sessionService;

    /**
     * Contains information on participants
     */
    private ParticipantRoster participantModel;

    /** The choose organizer dialog. */

    @Inject
    private ChooseOrganizerDialog organizerDialog;

    @Inject
    private MeetingSession authTokenProvider;

    public LeaveMeetingDialog() {
        sessionService = AttendeeListModel.getInstance();
        participantModel = ParticipantModel.getInstance();
    }

    /**
     * Show an appropriate Leave Session alertDialog dialog depending on if the user is an organizer or attendee
     *
     * @param activity The parent activity of the leave dialog
     */
    public void showLeaveDialog(Activity activity) {
        MCSConnector connector = MCSConnector.getInstance();
        if (!connector.hasSession()) {
            showAttendeeLeaveDialog(activity);
        } else {
            // me stays null when the lookup throws NullPointerException or when getParticipant
            // returns null; either way isOrganizer is false and the attendee dialog is shown.
            Participant me = null;
            try {
                me = participantModel.getParticipant(sessionService.getMyParticipantId());
            } catch (NullPointerException nullException) {
                // Treat the user as a non-organizer if the lookup fails.
            }

            boolean isOrganizer = (me != null) && (Participant.Role.eOrganizer == me.getRole());
            if (isOrganizer) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

                OrganizerLeaveClickListener oll = new OrganizerLeaveClickListener(activity);

                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogLayout = null;
                // The count uses the same filter as ChooseOrganizerDialog. For example, with two
                // other active, organizer-capable attendees and no organizer among them, the count
                // is 2 and the choose layout keeps its button. If one of them is an organizer, the
                // plain leave layout is chosen. With no such attendees, the choose layout hides
                // its button.
                int numberOfOtherActiveParticipants = 0;
                ArrayList<Participant> participants = participantModel.getParticipants();
                for (Participant participant : participants) {
                    if (!participant.isMe() && participant.getPresence() == Participant.PresenceState.eActive
                            && participant.getPermissions().supportsOrganizer()) {
                        numberOfOtherActiveParticipants++;
                        if (participant.getRole() == Participant.Role.eOrganizer) {
                            // This layout is inflated once for every matching organizer, and the
                            // view from the last match is the one kept.
                            dialogLayout = inflater.inflate(R.layout.leave_meeting, null);
                        }
                    }
                }

                if (dialogLayout == null) {
                    dialogLayout = inflater.inflate(R.layout.leave_meeting_choose_organizer, null);
                    if (numberOfOtherActiveParticipants < 1) {
                        Button b = (Button) dialogLayout.findViewById(R.id.choose_organizer_button);
                        if (b != null) {
                            b.setVisibility(View.GONE);
                        }
                    }
                }

                // The root of both layouts is cast to RelativeLayout, so each must have that root.
                // Only its direct Button children get the listener, so a button nested deeper
                // would get no listener.
                RelativeLayout rLayout = (RelativeLayout) dialogLayout;
                int childCount = rLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    if (rLayout.getChildAt(i) instanceof Button) {
                        rLayout.getChildAt(i).setOnClickListener(oll);
                    }
                }

                dialog.setView(dialogLayout);

                Dialog d = dialog.create();
                // The listener is built before the dialog exists, so it receives the dialog
                // afterwards; onClick skips the dismissal while the dialog is still null.
                oll.setDialog(d);
                DialogManager.getInstance().enqueueDefault(d, activity);

            } else {
                showAttendeeLeaveDialog(activity);
            }
        }
    }

    /**
     * Show the leave meeting dialog for the attendee.
     *
     * @param activity The parent activity of the leave dialog
     */
    public void showAttendeeLeaveDialog(Activity activity) {
        // One listener serves both buttons. Because the dialog is cancelable, back closes it
        // without leaving the session.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        DialogInterface.OnClickListener attendeeOnClickListenerlistener = new AttendeeLeaveClickListener();
        dialog.setPositiveButton(R.string.Leave_Session, attendeeOnClickListenerlistener);
        dialog.setNegativeButton(R.string.Cancel_Button, attendeeOnClickListenerlistener);
        dialog.setCancelable(true);
        dialog.setTitle(R.string.Leave_Session);
        dialog.setMessage(R.string.Leave_Session_Message);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        DialogManager.getInstance().enqueueDefault(dialog.create(), activity);
    }

    /**
     * The Class AttendeeLeaveClickListener.
     */
    static class AttendeeLeaveClickListener implements DialogInterface.OnClickListener {

        private AttendeeLeaveClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Positive dismisses the dialog, records LEFT and leaves the session; negative only
            // dismisses; any other button only logs a warning.
            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                    // Dismiss the confirmation dialog
                    dialog.dismiss();
                    // Record why we are leaving
                    MeetingSessionState.getInstance().setLeaveReason(MeetingSessionState.LeaveReason.LEFT);
                    // Exit out of the session
                    G2MApplication.launcherActivity.doOperation(0);
                    break;
                case Dialog.BUTTON_NEGATIVE:
                    // Dismiss the confirmation dialog
                    dialog.dismiss();
                    break;
                default:
                    Logger2.warn("Invalid case reached in onClick");
                    break;
            }
        }
    }

    /**
     * The Class OrganizerLeaveClickListener.
     */
    class OrganizerLeaveClickListener implements View.OnClickListener {
        
        /**
         * The hosting activity is kept for the end-meeting progress dialog and for building the
         * choose-organizer dialog.
         */
        private Activity activity;

        public OrganizerLeaveClickListener(Activity hostingActivity) {
            this.activity = hostingActivity;
        }
        
    	private Dialog dialog;

        public void setDialog(Dialog dialog) {
            this.dialog = dialog;
        }
        
        public void onClick(View v) {
            // Every branch, including cancel and the default case, falls through to the dismissal
            // at the end, so the organizer dialog always closes after a click once its dialog has
            // been set.
            switch (v.getId()) {
                case R.id.leave_session_button:
                    // Leave and exit out of the session
                    MeetingSessionState.getInstance().setLeaveReason(MeetingSessionState.LeaveReason.LEFT);
                    G2MApplication.launcherActivity.doOperation(0);
                    break;
                case R.id.end_meeting_for_everyone_button:
                    // Tries the meeting's auth token first, then the injected provider. Without
                    // either it leaves without ending the meeting.
                    OrganizerToken authToken = MeetingModelImpl.getInstance().getMeetingInfo().getAuthToken();
                    if (authToken == null) {
                        authToken = authTokenProvider.getAuthToken();
                    }
                    if (authToken == null) {
                        // No auth token available, just exit the session
                        G2MApplication.launcherActivity.doOperation(0);
                    } else {
                        try {
                            // Ending is asynchronous, and the handler shows progress at once. An
                            // IllegalArgumentException is logged, the progress is dismissed and
                            // the user leaves the session.
                            MeetingServiceImpl.getInstance().endMeeting(authToken, 
                                                                        MeetingModelImpl.getInstance().getMeetingInfo().getMeetingId().toString(),
                                                                        new EndMeetingResponseHandler(activity));
                        } catch (IllegalArgumentException exception) {
                            Logger2.error("Unable to end meeting.", exception);
                            MeetingDialogs.dismissProgressDialog();
                            MeetingSessionState.getInstance().setLeaveReason(MeetingSessionState.LeaveReason.LEFT);
                            G2MApplication.launcherActivity.doOperation(0);
                        }
                    }
                    break;
                case R.id.leave_meeting_cancel_button:
                    break;
                case R.id.choose_organizer_button:
                    // The organizer selection dialog is built from the current roster and enqueued
                    // before this leave dialog is dismissed below.
                    DialogManager.getInstance().enqueueDefault(organizerDialog.createOrganizerSelectionDialog(activity), activity);
                    break;
                default:
                    Logger2
                            .error("LeaveMeetingDialog.OranizerLeaveMeetingDialogOnClickListener default case reached, this shouldn't happen!");
            }
            if (dialog != null) {
                DialogManager.getInstance().dismiss(dialog);
            }
        }
    }

    /**
     * Handles the response of a EndMeeting call.
     */
    static class EndMeetingResponseHandler implements ServiceResponseListener {
        
        /**
         * Constructs a EndMeetingResponseHandler and shows a progress dialog.
         *
         * @param parentActity
         *        The Activity that is visually holding the request.
         */
        
        public EndMeetingResponseHandler(Activity parentActity) {
            // The progress dialog appears as soon as the handler is constructed, which happens
            // while the arguments to endMeeting are being built, so before the call runs;
            // onResponse dismisses it.
            MeetingDialogs.showProgressDialog(parentActity, parentActity.getString(R.string.Ending_Session), null);
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void onResponse(int aResponseCode, Object aData) {
            // Response code 1 counts as success and records ENDED_FOR_ALL without calling
            // doOperation here; any other code records LEFT and leaves through doOperation(0).
            MeetingDialogs.dismissProgressDialog();
            switch (aResponseCode) {
                case 1:
                    Logger2.debug("Succesfully ended the meeting");
                    MeetingSessionState.getInstance().setLeaveReason(MeetingSessionState.LeaveReason.ENDED_FOR_ALL);
                    break;
                default:
                    Logger2.debug("Failed to end the meeting, leaving silently");
                    MeetingSessionState.getInstance().setLeaveReason(MeetingSessionState.LeaveReason.LEFT);
                    G2MApplication.launcherActivity.doOperation(0);
                    break;
            }
        }
    }

}
