/*
 * Shows an error built from the duplicate-attendee message with the user's email formatted into
 * it. Webinar meetings get a DialogHelper dialog with no listener passed. Other meetings get a
 * two-button dialog whose Register button opens a registration URL, built from the meeting ID,
 * through an ACTION_VIEW intent. Both buttons of that dialog first leave the session if the app is
 * still in the hallway, then dismiss the dialog and clear the user's role.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.citrix.saas.revuu.R;
import com.seltaren.android.revuu.G2MApplication;

/**
 * Shows a dialog that notifies the user that he is already registered and provides buttons to either
 * go the webinar's home page for registration confirmation, or leave the app.
 */
public class DuplicateAttendeeDialog {

    public void showDuplicateAttendeeError(Context context) {
        String strMessage = context.getString(R.string.Duplicate_Attendee_error_Message);
        // The message resource acts as a format string, so its placeholder receives the user's
        // email; String.format ignores the extra argument if the resource has no placeholder.
        strMessage = String.format(strMessage, MeetingModelImpl.getInstance().getUserEmail());
        if (MeetingModelImpl.getInstance().getMeetingInfo().isWebinar()) {
            AlertDialog.Builder dialog = DialogHelper.buildDialog(context, 3, null,
                    context.getString(R.string.Unable_To_Join_Webinar_Title), strMessage);
            DialogManager.getInstance().enqueueDefault(dialog.create(), context);
        } else {
            AlertDialog.Builder dialog =
                    DialogHelper.buildTwoButtonDialogWithTitleId(context, 2,
                            R.string.Register_Button, new DuplicateAttendeeClickListener(),
                            R.string.Unable_To_Join_Webinar_Title, strMessage);
            DialogManager.getInstance().enqueueDefault(dialog.create(), context);
        }
    }

    /**
     * This handles the click listener of the duplicate attendee dialog.
     */
    class DuplicateAttendeeClickListener implements DialogInterface.OnClickListener {

        /**
         * The constructor is private, so only the outer class creates this listener.
         */
        private DuplicateAttendeeClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            UserRoleController inSessionModel = UserRoleManager.getInstance();
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    // Cancel button clicked
                    leaveHallwayIfNeeded();

                    dialog.dismiss();
                    inSessionModel.setRole(null);
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    // "Register" button clicked
                    leaveHallwayIfNeeded();

                    dialog.dismiss();
                    inSessionModel.setRole(null);
                    // The meeting ID goes through RegistrationUrlBuilder.encodeParameter, and the
                    // result is parsed as the URI of an ACTION_VIEW intent started from the
                    // launcher activity.
                    String registerURL =
                            RegistrationUrlBuilder.getInstance().encodeParameter(
                                    MeetingModelImpl.getInstance().getMeetingId());
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(registerURL));
                    G2MApplication.launcherActivity.startActivity(intent);
                    break;
                default:
                    Logger2.warn("DuplicateAttendeeDialog: Invalid case reached in onClick");
                    break;
            }
        }

        /**
         * Leaves the session if the app is still in the hallway.
         */
        private void leaveHallwayIfNeeded() {
            // Only the Hallway stage leads to leaving, with LEFT recorded before doOperation(0);
            // in any other stage the buttons only dismiss the dialog and clear the role.
            if (G2MApplication.launcherActivity.getAppState() == G2MApplication.MeetingStage.Hallway) {
                MeetingSessionState.getInstance().setLeaveReason(MeetingSessionState.LeaveReason.LEFT);

                G2MApplication.launcherActivity.doOperation(0);
            }
        }
    }
}
