/*
 * Joins a meeting or webinar from user input or from a stored join link, and reacts to the status
 * codes that the join flow reports back. joinMeeting checks for a debug launch and for a network
 * connection. It then takes values from the join URL when one is set, validates the name and
 * email, stores the meeting ID, webinar key and user details, and runs JoinTask off the UI thread.
 * JoinTask either starts the meeting as organizer or fills the webinar registration and calls
 * startJoin on the injected join flow. register must be called first so that onMessage receives
 * statuses; onMessage forwards each one to the handler, which dismisses the progress dialog and
 * shows failure, upgrade or webinar-error dialogs.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.citrix.saas.revuu.R;
import com.seltaren.android.revuu.G2MApplication;
import com.google.inject.Inject;

/**
 * Extends EmptyListener so it can be added as a join listener; onMessage is the only listener
 * method overridden here.
 */
public class JoinMeetingController extends EmptyListener{
    private static final String TAG = JoinMeetingController.class.getName();

    /**
     * Consulted first in joinMeeting; when it launches a debug meeting, the network check and the
     * normal join path are skipped.
     */
    @Inject private DebugMeetingLauncher meetingValidator;
    @Inject private Context context;
    @Inject private MeetingSession sessionManager;
    @Inject private JoinMeetingFlow joinFlow;
    

    /**
     * Created with the no-argument constructor, so messages are handled on the thread that built
     * this controller. onMessage may be called from any thread, and the UI work below runs
     * here.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Codes 8 and 9 also delete the stored meeting for the current model meeting ID.
                // They have no break, so they then run the shared failure block below.
                case 8:
                case 9:
                    MeetingDatabase.getInstance().deleteMeeting(MeetingModelImpl.getInstance().getMeetingId());

                case 2:
                case 10:
                case 25:
                case 26:
                case 27:
                case 28:
                case 35:
                case 47:
                case 9012:{
                    // Shared failure path: clears the meeting model, shows the join-failed dialog,
                    // dismisses the progress dialog and cancels the join so the flow stops.
                    MeetingModelImpl.getInstance().dispose();
                    G2MApplication.launcherActivity.doOperation(1);
                    // The message comes from the launcher activity for the exact status code, so
                    // each code in this group can show its own text.
                    AlertDialog.Builder dialog = DialogHelper.buildDialog(
                            context,
                            5,
                            null,
                            context.getString(R.string.Unable_To_Join_Session_Title),
                            G2MApplication.launcherActivity.getJoinFailedMessage(msg.what)
                    );
                    // The cast requires the injected Context to be an Activity.
                    DialogManager.getInstance().showDialog(dialog, (Activity) context);
                    MeetingDialogs.dismissProgressDialog();

                    joinFlow.cancelJoin();
                }
                break;

                // Code 37 also sets the ignore-new-EP-versions flag and then falls into the code
                // 38 handling. The code is passed on, and showUpgradeDialog uses it to choose
                // optional (37) or mandatory (38) text.
                case 37:
                    AppContext.getInstance().setIgnoreNewEPVersions(true);
                    //Intentional fall-thru
                case 38:
                    G2MApplication.launcherActivity.doOperation(1);
                    MeetingDialogs.dismissProgressDialog();
                    MeetingDialogs.showUpgradeDialog((Activity) context, msg.what, MeetingDialogs.UpgradeSource.JOIN);
                    break;

                // Code 45 reads the webinar join error from the meeting info and picks a dialog in
                // handleJoinError.
                case 45:
                    handleJoinError();
                    break;

                // Any other status is ignored.
                default:
            }
        }
    };

    /**
     * Registers this controller for meeting messages.
     */
    public void register() {
        joinFlow.addJoinListener(this);
    }

    /**
     * Attached to the progress dialog by JoinTask for non-organizer joins. MENU and SEARCH return
     * true and so do nothing. BACK cancels the join and dismisses the dialog. Other keys return
     * false and keep their normal handling.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean result = true;
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_SEARCH:
                    break;

                case KeyEvent.KEYCODE_BACK:
                    joinFlow.cancelJoin();
                    MeetingDialogs.dismissProgressDialog();
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }
    };

    /**
     * Returned by joinMeeting for the caller to act on. OK means the background join was started,
     * not that joining succeeded; the real outcome arrives later through onMessage.
     */
    public static enum JoinResult {
        OK, DISMISS_PROGRESS_DIALOG,
        NO_INTERNET_CONNECTIVITY,
        ERROR_NAME_NOT_PRESENT,
        ERROR_EMAIL_INVALID_DOMAIN,
        ERROR_EMAIL_ILLEGAL_CHARS,
        ERROR_EMAIL_ILLEGAL_FORMAT,
        ERROR_NO_SUCH_MEETING,
        ERROR_UNDETERMINED,
        ERROR_WEBBINAR_PANELIST_ORGANIZER_NOT_SUPPORTED;
    }

    /**
     * Accepts only a meeting ID of exactly 11 characters and a user name with at least one
     * non-whitespace character. Example: "12345678901" with "Ann" passes, while a 10-character ID
     * or a name of "   " fails. The characters of the ID are not checked.
     */
    public boolean isValidJoinInput(String enteredMeetingId, String userName){
        return !TextUtils.isEmpty(enteredMeetingId) && (enteredMeetingId.length() == 11)
                && !TextUtils.isEmpty(userName) && !userName.trim().equals("");
    }

    /**
     * Enqueues the invalid-name dialog only when EmailValidator.isFullName rejects the name;
     * otherwise nothing is shown.
     */
    private void showInvalidNameDialog(String name) {
        if (!EmailValidator.isFullName(name)) {   // name must be a full name
            AlertDialog.Builder dialog = DialogHelper.buildDialogFromIds(context,
                    3,
                    null,
                    R.string.Invalid_FullName_Title,
                    R.string.Invalid_FullName_Message);
            DialogManager.getInstance().enqueueDefault(dialog.create(), context);
        }
    }

    /**
     * Shows the email-required dialog only when the email is null or empty.
     */
    private void showEmailRequiredDialog(String email){
        if(TextUtils.isEmpty(email)){
            AlertDialog.Builder dialog = DialogHelper.buildDialogFromIds(context,
                    3,
                    null,
                    R.string.Email_Required_Title,
                    R.string.Email_Required);
            DialogManager.getInstance().enqueueDefault(dialog.create(), context);
        }
    }

    @Override
    public void onMessage(int status) {
        // Posts the status to the handler instead of acting directly, so the dialog work runs on
        // the handler's thread whatever thread reported the status.
        Message msg = handler.obtainMessage();
        msg.what = status;
        handler.sendMessage(msg);
    }

    /**
     * Handles webinar join errors and shows the matching dialog to the user.
     */
    private void handleJoinError() {
        // The join error is read before the reset below. The switch uses it only when hasError()
        // is true.
        SessionSettings meetingInfo = MeetingModelImpl.getInstance().getMeetingInfo();
        WebinarRegistration.WebinarJoinError error = meetingInfo.getJoinError();
        // A duplicate attendee keeps the current stage. Every other error resets to stage 1 and
        // calls cancelJoin, even when hasError() is false.
        if (error != WebinarRegistration.WebinarJoinError.WebinarDuplicateAttendee) {
            G2MApplication.launcherActivity.doOperation(1);
            joinFlow.cancelJoin();
        }
        String missingParams = meetingInfo.getMissingParams();

        if (meetingInfo.hasError()) {
            MeetingDialogs.dismissProgressDialog();
            switch (error) {
                case WebinarMissingFirstName:
                case WebinarMissingLastName:

                    // Both missing-name errors check the stored user name, so no dialog appears if
                    // that name already passes isFullName.
                    showInvalidNameDialog(MeetingModelImpl.getInstance().getUserName());
                    break;
                case WebinarMissingEmail:
                    showEmailRequiredDialog(MeetingModelImpl.getInstance().getUserEmail());
                    break;
                // These errors send the user to the registration page in a browser, through
                // openMeetingUrl.
                case WebinarMissingMachineId:
                case WebinarMissingUserId:
                case WebinarNotRegistered:
                    openMeetingUrl();
                    break;
                // The duplicate-attendee dialog uses the launcher activity's context rather than
                // the injected one.
                case WebinarDuplicateAttendee:
                    DuplicateAttendeeDialog duplicateAttendeeDialog = new DuplicateAttendeeDialog();
                    duplicateAttendeeDialog.showDuplicateAttendeeError(
                            G2MApplication.launcherActivity.getActivityContext());
                    break;
                case WebinarNotSupported:
                    AlertDialog.Builder dialog = DialogHelper.buildDialogFromIds(context,
                            3,
                            null,
                            R.string.Unable_To_Join_Webinar_Title,
                            R.string.Panelist_Organizer_Not_Supported_Error_Message);
                    DialogManager.getInstance().enqueueDefault(dialog.create(), context);
                    break;
                case WebinarCouldNotRegister:
                    AlertDialog.Builder dialogCouldNotRegister = DialogHelper.buildDialogFromIds(context,
                            3,
                            null,
                            R.string.Unable_To_Join_Webinar_Title,
                            R.string.Join_Failed_Message);
                    DialogManager.getInstance().enqueueDefault(dialogCouldNotRegister.create(), context);
                    break;
                case WebinarRegistrantRegistrationDenied:
                    String strJoinFailedTitle = context.getString(R.string.Unable_To_Join_Webinar_Title);
                    // The subject of the meeting is passed as a format argument to the denial
                    // string.
                    String strJoinFailedMessage = context.getString(R
                            .string.Organizer_denial, meetingInfo.getSubject());
                    AlertDialog.Builder dialogJoinError = DialogHelper.buildDialog(context,
                            3, null, strJoinFailedTitle, strJoinFailedMessage);
                    DialogManager.getInstance().enqueueDefault(dialogJoinError.create(), context);
                    break;
                case WebinarExpired:

                    // An expired webinar is also removed from the local meeting database by its
                    // ID.
                    MeetingDatabase.getInstance().deleteMeeting(meetingInfo.getMeetingId().toString());

                    AlertDialog.Builder dialogExpired = DialogHelper.buildDialogFromIds(
                            context,
                            3,
                            null,
                            R.string.Unable_To_Join_Webinar_Title,
                            R.string.Meeting_Is_Expired_Message
                    );
                    DialogManager.getInstance().enqueueDefault(dialogExpired.create(), context);
                    break;
                // Any other error logs the missing parameters and shows a generic join-failed
                // dialog.
                default:
                    Logger2.error("JoinMeetingFragMentController: Missing a param when joining"
                            + " webinar, could not recover. MissingParams: " + missingParams);

                    AlertDialog.Builder dialogdefault = DialogHelper.buildDialogFromIds(context,
                            3,
                            null,
                            R.string.Unable_To_Join_Session_Title,
                            R.string.Join_Failed_Message);
                    DialogManager.getInstance().enqueueDefault(dialogdefault.create(), context);

                    break;
            }
        }
    }

    /**
     * An empty name is allowed only when an auth token exists and the model's current meeting is
     * organized by this user; otherwise the result is ERROR_NAME_NOT_PRESENT. An empty email skips
     * validation. A nonempty email whose validator result is INVALID_DOMAIN, ILLEGAL_CHARS or
     * ILLEGAL_FORMAT returns the matching error. Example: name "" with no auth token gives
     * ERROR_NAME_NOT_PRESENT.
     */
    private JoinResult checkJoinInputs(String userName, String email){
        JoinResult result;

        if (TextUtils.isEmpty(userName)
                && (
                (sessionManager.getAuthToken() == null)
                        || (!StartEndMeetingUtil.isOrganizedMeeting(MeetingModelImpl.getInstance().getMeetingId())))) {
            result = JoinResult.ERROR_NAME_NOT_PRESENT;
        }else {

            if (!TextUtils.isEmpty(email)) {
                EmailValidator.EmailValidationResult emailValidationResult =
                        EmailValidator.validateEmail(email);

                if (emailValidationResult != EmailValidator.EmailValidationResult.VALID) {
                    // The email address we're joining with is invalid, so bail.
                    switch (emailValidationResult) {
                        case INVALID_DOMAIN:
                            return JoinResult.ERROR_EMAIL_INVALID_DOMAIN;
                        case ILLEGAL_CHARS:
                            return JoinResult.ERROR_EMAIL_ILLEGAL_CHARS;
                        case ILLEGAL_FORMAT:
                            return JoinResult.ERROR_EMAIL_ILLEGAL_FORMAT;
                        // Any other non-VALID result is treated as OK.
                        default:
                            break;
                    }
                }
            }
            result = JoinResult.OK;
        }

        return result;
    }
    /**
     * Synchronized so that two calls cannot interleave their writes to the shared meeting model.
     * Each error result returns before JoinTask is started. The parameters may be replaced by
     * values from the join URL.
     */
    public synchronized JoinResult joinMeeting(String meetingId, String userName, String emailAddress) {
        JoinResult result = null;

        if(this.meetingValidator.launchIfDebugMeeting(meetingId)) {
            result = JoinResult.DISMISS_PROGRESS_DIALOG;
        } else if(!NetworkStatus.getInstance().isNetworkAvailable()) {
            result = JoinResult.NO_INTERNET_CONNECTIVITY;
        } else {
            MeetingModel meetingInfo = MeetingModelImpl.getInstance();
            String webinarKey = "";
            String userId = "";
            UserRoleController.UserRole role = UserRoleController.UserRole.ATTENDEE;

            String joinUrl = meetingInfo.getJoinUrl();
            String sessionTrackingId = null;
            if (!TextUtils.isEmpty(joinUrl)) {
                // Once join from a url has begun, clear the url.
                meetingInfo.setJoinUrl("");

                MeetingUrlParser urlParser = new MeetingUrlParser();
                // On a successful parse, the URL supplies the meeting ID, webinar key, user ID,
                // role and tracking ID. Its name and email replace the entered values only when
                // they are nonempty.
                if(urlParser.parseUrl(joinUrl)) {
                    webinarKey = urlParser.getWebinarKey();
                    userId = urlParser.getUserId();
                    meetingId = urlParser.getMeetingId();

                    if (!TextUtils.isEmpty(urlParser.getName())) {
                        userName = urlParser.getName();
                    }

                    if (!TextUtils.isEmpty(urlParser.getEmail())) {
                        emailAddress = urlParser.getEmail();
                    }

                    role = urlParser.getRole();
                    sessionTrackingId = urlParser.getSessionTrackingId();

                } else {
                    // The URL was already cleared above, so a later attempt uses the typed inputs
                    // instead.
                    return JoinResult.ERROR_NO_SUCH_MEETING;
                }
            }

            // Only attendees can join here; a panelist or organizer role from the URL is refused
            // before any state is stored.
            if(role != UserRoleController.UserRole.ATTENDEE)
            {
                return JoinResult.ERROR_WEBBINAR_PANELIST_ORGANIZER_NOT_SUPPORTED;
            }

            // Must happen before checkJoinInputs, which reads the meeting ID from the model to
            // decide whether an empty name is allowed.
            storeJoinInfo(meetingId, webinarKey);

            // A null tracking ID (no URL) makes setSessionTrackingId generate one.
            MeetingDialogs.setSessionTrackingId(sessionTrackingId);

            // If a user ID was obtained using a url, having an ID is step enough
            // to join a webinar.
            // Otherwise check the join inputs.
            if(TextUtils.isEmpty(userId)) {
                // Webinar attendees do not need to enter email
                result = checkJoinInputs(userName, emailAddress);
                if(result != JoinResult.OK)
                    return result;
            }

            // Both values are trimmed when stored in UserInfo.
            saveUserDetails(userName, emailAddress);

            // The user ID, empty when there was no URL, is the only argument; the task reads
            // everything else from the meeting model.
            new JoinTask().execute(userId);

            result = JoinResult.OK;
        }

        return result;
    }

    /**
     * Runs the organizer check and the join decision on a background thread; it has no
     * post-execute step, and results come back through onMessage.
     */
    class JoinTask extends AsyncTask<String, Void, Void> {
        private String userId;

        protected Void doInBackground(String... args)
        {
            userId = args[0];
            // The organizer path is taken only with an auth token and a meeting that
            // StartEndMeetingUtil reports as organized by this user.
            boolean meetingBelongsToOrganizer = (sessionManager.getAuthToken() != null)
                    && StartEndMeetingUtil
                    .isOrganizedMeeting(MeetingModelImpl.getInstance().getMeetingId());

            applyJoinDecision(meetingBelongsToOrganizer);
            return null;
        }

        private void applyJoinDecision(Boolean meetingBelongsToOrganizer){
            MeetingModel meetingInfo = MeetingModelImpl.getInstance();

            if(meetingBelongsToOrganizer){
                // With a valid token, the app controller and launcher state are switched before
                // the start. An expired token still goes to StartEndMeetingUtil.startMeeting, but
                // without that switch.
                if(!sessionManager.getAuthToken().isExpired()) {
                    G2MApplication.getController().startMeeting();
                    G2MApplication.launcherActivity.doOperation(3);
                }
                StartEndMeetingUtil.startMeeting(sessionManager.getAuthToken(),
                        meetingInfo.getMeetingId());
            } else {
                // The cast assumes the stored progress dialog is a ProgressDialog. Attaching
                // keyListener lets BACK cancel this join.
                ProgressDialog progressDialog = (ProgressDialog) MeetingDialogs.getProgressDialog();
                if (progressDialog != null) {
                    progressDialog.setOnKeyListener(keyListener);
                }

                WebinarRegistration joinMeetingFlowSession = joinFlow.getRegistration();
                joinMeetingFlowSession.setMeetingId(meetingInfo.getMeetingId());
                // Splits at the first space: "Ann Marie Lee" gives firstName "Ann" and lastName
                // "Marie Lee". A name with no space gives an empty last name.
                String[] parts = meetingInfo.getUserName().split(" ");
                String firstName = parts[0];
                String lastName = meetingInfo.getUserName().substring(firstName.length()).trim();
                joinMeetingFlowSession.setFirstName(firstName);
                joinMeetingFlowSession.setLastName(lastName);
                joinMeetingFlowSession.setEmail(meetingInfo.getUserEmail());
                joinMeetingFlowSession.setWebinarKey(meetingInfo.getWebinarKey());
                joinMeetingFlowSession.setUserId(userId);
                // The user ID is kept both in the registration and in the meeting model.
                meetingInfo.setUserId(userId);
                joinMeetingFlowSession.setMyMeeting(false);

                Logger2.debug("** JOIN FLOWS ** 2. JoinMeetingFragment joinMeeting() call");
                // Called only after every registration field is set; the outcome returns through
                // onMessage.
                joinFlow.startJoin();
            }
        }
    }

    public void startMeeting(OrganizerToken authToken, String meetingID) {
        StartEndMeetingUtil.startMeeting(authToken, meetingID);
    }

    /**
     * If a meeting is active, it is only ended, and the given meeting is not started. The given
     * meeting is started only when none is active. To end, an expired session token is used as is;
     * otherwise the active meeting's own token is used.
     */
    public void resumeMeeting(String startdMeetingID) {
        MeetingListItem active = sessionManager.getActiveMeeting();
        Object currentMeetingId = active != null ? active.getMeetingInfo().getMeetingId() : null;
        String endMeetingID = currentMeetingId != null ? currentMeetingId.toString() : null;
        if (endMeetingID != null) {
            // First end current meeting
            if (sessionManager.getAuthToken().isExpired())
                StartEndMeetingUtil.endMeeting(sessionManager.getAuthToken(), endMeetingID);
            else
                StartEndMeetingUtil.endMeeting(active.getMeetingInfo().getAuthToken(),
                        endMeetingID);
        } else {
            // else  then start new meeting
            startMeeting(sessionManager.getAuthToken(), startdMeetingID);
        }
    }

    /**
     * If unable to join a webinar the attendee needs to visit a URL in a
     * webpage.
     */
    private void openMeetingUrl() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The registration URL comes from the meeting info. If no activity can handle the view
        // intent, a short toast is shown instead.
        intent.setData(Uri.parse(MeetingModelImpl.getInstance().getMeetingInfo().getRegistrationUrl()));
        try {
            G2MApplication.launcherActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context,
                    R.string.Failed_To_Open_URL_Toast,
                    Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * webinarKey is empty when the join did not come from a URL.
     */
    public void storeJoinInfo(String meetingID, String webinarKey) {
        MeetingModel meetingInfo = MeetingModelImpl.getInstance();
        meetingInfo.setMeetingId(meetingID);
        meetingInfo.setWebinarKey(webinarKey);
    }

    private void saveUserDetails(String userName, String email) {
        UserInfo ui = UserInfo.getInstance();
        ui.setName(userName.trim());
        ui.setEmail(email.trim());
    }
}
