/*
 * Shows the meeting's subject, start date and time, ID and organizer name from the shared
 * SessionSettings, and lets an organizer sign in from the hallway to start the meeting. Tapping
 * the login row shows OrganizerLoginDialog, which pauses the join flow, checks the email and
 * password locally, then calls loginService.authenticate with a LoginResponseCallback. A usable
 * token either starts the meeting at once or first passes through OrganizerSettingsCallback. The
 * start result comes back through onError or onFailure, and onError code 6 offers to end another
 * session through EndSessionDialogListener. Most failure paths end in showStartError, which
 * resumes the join flow when its dialog closes.
 */
package com.seltaren.android.presentation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.citrix.saas.revuu.R;
import com.seltaren.android.revuu.G2MApplication;
import com.google.inject.Inject;

import java.util.Date;

import roboguice.fragment.RoboFragment;
import roboguice.inject.ContextSingleton;

import unnamed.OrganizerSettings;
import unnamed.BuildMappingFetcher;
import unnamed.DateFormatUtils;
import unnamed.DialogHelper;
import unnamed.DialogManager;
import unnamed.DuplicateAttendeeDialog;
import unnamed.EmailValidator;
import unnamed.Logger2;
import unnamed.MeetingDialogs;
import unnamed.MeetingModelImpl;
import unnamed.MeetingServiceImpl;
import unnamed.MeetingSession;
import unnamed.JoinMeetingFlow;
import unnamed.MessageHandler;
import unnamed.OrganizerToken;
import unnamed.ServiceResponseListener;
import unnamed.SessionSettings;
import unnamed.StartEndMeetingUtil;
import unnamed.UserAuthApi;
import unnamed.UserRoleManager;
import unnamed.WebinarRegistration;

/**
 * Fragment showing the meeting's information and letting the organizer log in
 * to start the meeting.
 */
@ContextSingleton // Shared Fragment instance
public class HallwayFragment extends RoboFragment implements View.OnClickListener, View.OnTouchListener, MessageHandler, MeetingSession.StartEndListener {
    /**
     * Both fields are static, so every instance shares one JoinMeetingFlow and one
     * MeetingSession.
     */
    @Inject private static JoinMeetingFlow sessionManager;
    @Inject private static MeetingSession meetingManager;
    
    /**
     * View references are assigned in onCreateView and written by refreshMeetingInfo, so they are
     * null until onCreateView has run.
     */
    private TextView dateView;
    private TextView timeView;
    private LinearLayout dateLayout;
    private LinearLayout timeLayout;
    private TextView meetingIdView;
    private TextView organizerNameView;
    private TextView meetingSubjectView;
    private LinearLayout organizerLoginLayout;
    /**
     * Created once in onCreate and shown again on every tap, so text kept in the dialog
     * (lastEmail) carries across showings.
     */
    private OrganizerLoginDialog loginDialog;
    /**
     * Read by the nested OrganizerLoginDialog through its target fragment (host.loginService), not
     * by this class's own methods.
     */
    @Inject private UserAuthApi loginService;
    /**
     * Holds the end-session dialog created in onError code 6, so EndSessionDialogListener can hand
     * the same instance to DialogManager.dismiss.
     */
    private Dialog alertDialog;
    
    /**
     * Overwritten on every refresh with the settings value, which may be null.
     */
    private String organizerName = "";
    
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        loginDialog = new OrganizerLoginDialog();
        // The dialog uses its target fragment to call back into this instance; request code 0 is
        // not read anywhere in this class.
        loginDialog.setTargetFragment(this, 0);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        View root = inflater.inflate(R.layout.hallway, container, false);
        
        dateView = (TextView)root.findViewById(R.id.date);
        timeView = (TextView)root.findViewById(R.id.time);
        dateLayout = (LinearLayout)root.findViewById(R.id.date_layout);
        timeLayout = (LinearLayout)root.findViewById(R.id.time_layout);
        meetingIdView = (TextView)root.findViewById(R.id.meeting_id);
        organizerNameView = (TextView)root.findViewById(R.id.organizername);
        meetingSubjectView = (TextView)root.findViewById(R.id.meeting_subject);
        organizerLoginLayout = (LinearLayout)root.findViewById(R.id.organizerloginLayout);
        organizerLoginLayout.setOnClickListener(this);
        
        SessionSettings settings = MeetingModelImpl.getInstance().getMeetingInfo();
        // Checked only when the view is created, so a session that starts later does not hide the
        // row until the view is rebuilt.
        if (settings.getInSession()) {
            // hide the login section
            organizerLoginLayout.setVisibility(View.GONE);
        }
        // Touches on the root are forwarded to the activity by onTouch.
        root.setOnTouchListener(this);
        
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Refreshing on every resume shows meeting data that changed while the fragment was
        // paused.
        refreshMeetingInfo();
    }

    @Override
    public void onClick(View v) 
    {
        switch (v.getId()) 
        {
            case R.id.organizerloginLayout:
                loginDialog.show(getFragmentManager(), "HallwayOrganizerLogin");
                break;
        }
    }
    
    void refreshMeetingInfo() 
    {
      // Posted to the UI thread so callers on any thread can refresh; the views are touched only
      // inside the Runnable.
      getActivity().runOnUiThread(new Runnable() 
      {
          @Override
          public void run() 
          {
              synchronized (this) 
              {
	              SessionSettings settings = MeetingModelImpl.getInstance().getMeetingInfo();
	              
	              // Check Meeting Subject
	              String strMeetingTitle = settings.getSubject();
	              // Each field is written only when its value is non-null, so a missing value
	              // leaves whatever text was shown before.
	              if (strMeetingTitle != null)
	              {
	                  meetingSubjectView.setText(strMeetingTitle);
	              }
	              
	              
	              // Check Meeting StartTime
	              Date meetingStartTime = settings.getStartTime();
	              if (meetingStartTime != null)
	              {
	                  String formattedDate = DateFormatUtils.formatDate(meetingStartTime);
	                  // The date and time rows are made visible once a start time exists and are
	                  // never hidden again here.
	                  dateLayout.setVisibility(View.VISIBLE);
	                  timeLayout.setVisibility(View.VISIBLE);
	                  dateView.setText(formattedDate);
	                  timeView.setText(DateFormatUtils.formatTime(meetingStartTime));
	          		  
	              }
	              
	              // Check Meeting ID
	              Long meetingID = settings.getMeetingId();
	              if (meetingID != null)
	              {
	            	  // formatMeetingId receives the ID's decimal string, e.g. 123456789L becomes
	            	  // "123456789" before formatting.
	            	  String strMeetingID = MeetingModelImpl.formatMeetingId(meetingID.toString());
	                  meetingIdView.setText(strMeetingID);
	              }

	              // Check organizer name
	              organizerName = settings.getOrganizerName();
	              if (organizerName != null)
	              {
	                  organizerNameView.setText(organizerName);
	              }
              }
          }
      });
    }
    
    @Override
    public boolean handleMessage2(Message message)
    {
        // Starts as true; only the default branch reports the message as unhandled.
        boolean handled = true;
        switch (message.what) 
        {
            case 45: // webinar join result
            	SessionSettings mSettings = MeetingModelImpl.getInstance().getMeetingInfo();
            	
		    	WebinarRegistration.WebinarJoinError errorCode = mSettings.getJoinError();
		    	// Only the duplicate-attendee error shows a dialog; any other join error for
		    	// message 45 is still reported as handled, with no UI.
		    	if (errorCode == WebinarRegistration.WebinarJoinError.WebinarDuplicateAttendee)
		    	{
		    		// show the duplicate attendee error
		    		DuplicateAttendeeDialog dAD = new DuplicateAttendeeDialog();
		    		dAD.showDuplicateAttendeeError(getActivity());
		    	}
		    	break;
            default:
                handled = false;
                // Unknown codes are logged and return false so the caller can pass the message on.
                Logger2.info("HallwayFragment: Unexpected handler message: " + message.what);
        }
        
        return handled;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The activity's return value decides whether the touch is consumed.
        return getActivity().onTouchEvent(event);
    }

    /**
     * Attempt to start the meeting.
     */
    private void startMeeting()
    {
        // Runs on the UI thread because it shows a progress dialog and is reached from network
        // callbacks.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set to true before the request; showStartError and the end-session cancel and
                // BACK paths set it back to false.
                sessionManager.getRegistration().setMyMeeting(true);

                MeetingDialogs.showProgressDialog(getActivity(), getString(R.string.Start_Meeting_ProgressDialogMessage), null);
                // Registered so onError and onFailure reach this fragment; onError
                // unregisters on every code.
                meetingManager.addErrorListener(HallwayFragment.this);
                // Uses the token stored by LoginResponseCallback; getMeetingId must be non-null
                // here because toString is called on it.
                StartEndMeetingUtil.startMeeting(
                        UserRoleManager.getInstance().getAuthToken(),
                        MeetingModelImpl.getInstance().getMeetingInfo().getMeetingId().toString());
            }
        });
    }
    
    /**
     * Response callback for attendees attempting to log in from the Hallway.
     */
    @Override
    public void onError(int responseCode) 
    {
        // Unregisters before handling any code, so later results do not reach this fragment until
        // EndSessionDialogListener registers it again.
        meetingManager.removeErrorListener(this);
        
        switch (responseCode)
        {
            // Code 1 takes no action: no dialog is dismissed and no error is shown.
            case 1:
                break;

            case 2:
                // Codes 2, 3 and any unknown code show the generic retry message; 0 shows invalid
                // credentials and 20 a webinar already running on the account.
                showStartError(R.string.Unable_to_start_meeting, R.string.Unexpected_error_try_again);
                break;
            
            case 20:
                showStartError(R.string.Unable_to_start_meeting, R.string.Webinar_Already_Running_On_Account);
                break;      
                
            case 0:
                showStartError(R.string.Unable_to_start_meeting, R.string.Login_Invalid_Credentials);
                break;
                
            case 3:
                // The new Exception is passed only so the log carries a stack trace; nothing is
                // thrown.
                Logger2.error("Organizer login from HallWay returned IServiceResponseListener.MEETING_DOES_NOT_EXIST, this should never happen!", new Exception());
                showStartError(R.string.Unable_to_start_meeting, R.string.Unexpected_error_try_again);
                break;
                
            case 6:
                // another session is running: offer to end it
                MeetingDialogs.dismissProgressDialog();
                
                // The builder is set up on the calling thread; only create and enqueue run on the
                // UI thread.
                AlertDialog.Builder endSessionDialog = new AlertDialog.Builder(getActivity());
                // One listener serves both buttons and the BACK key, so all three exits share the
                // same cleanup.
                EndSessionDialogListener endSessionListener = new EndSessionDialogListener();
                endSessionDialog.setIcon(0);
                // This overrides the icon cleared on the line above, so the alert icon is what
                // shows.
                endSessionDialog.setIcon(android.R.drawable.ic_dialog_alert);
                endSessionDialog.setTitle(R.string.Start_Session);
                endSessionDialog.setMessage(getString(R.string.Start_session_end_other_sessions));
                endSessionDialog.setPositiveButton(R.string.Start_Button, endSessionListener);
                endSessionDialog.setNegativeButton(R.string.Cancel_Button, endSessionListener);
                getActivity().runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // Saved to the field before enqueueing so the listener can later dismiss
                        // this exact dialog.
                        alertDialog = endSessionDialog.create();
                        alertDialog.setOnKeyListener(endSessionListener);
                        DialogManager.getInstance().enqueueDefault(alertDialog, getActivity());            
                    }
                });
                break;
                
            default:
                Logger2.error("Organizer login from HallWay returned unknown IServiceResponseListener code: " +
                        responseCode + ", this should never happen!", new Exception());
                showStartError(R.string.Unable_to_start_meeting, R.string.Unexpected_error_try_again);
                break;
        }
    }

    @Override
    public void onFailure(final int responseCode) 
    {
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Code 1 here follows an end-session request: the progress dialog is swapped back
                // to the start message and the start is retried, with the listener still
                // registered so the retry's result reaches onError.
                if (responseCode == 1)
                {
                    MeetingDialogs.dismissProgressDialog();
                    MeetingDialogs.showProgressDialog(getActivity(), getString(R.string.Start_Meeting_ProgressDialogMessage), null);
                    StartEndMeetingUtil.startMeeting(UserRoleManager.getInstance().getAuthToken(), MeetingModelImpl.getInstance().getMeetingInfo().getMeetingId().toString());
                }
                else 
                {
                    // Any other code unregisters the listener and shows the end-meeting error.
                    meetingManager.removeErrorListener(HallwayFragment.this);
                    showStartError(R.string.End_Meeting_Error_Title, R.string.Join_Failed_Message);
                }
            }
        });
    }

    /**
     * Common failure path: closes the progress dialog, drops the organizer token and the logged-in
     * flag, then shows the error. Either the button or BACK closes it and calls resumeJoin.
     */
    private void showStartError(int title, int message) {
        MeetingDialogs.dismissProgressDialog();
        // The token and the my-meeting flag are cleared so a later login starts from a blank
        // state.
        UserRoleManager.getInstance().setAuthToken(null);
          sessionManager.getRegistration().setMyMeeting(false);
        // The click listener both dismisses and resumes the join flow, balancing the pauseJoin in
        // OrganizerLoginDialog.onCreateDialog.
        AlertDialog.Builder errorDialog = DialogHelper.buildDialogFromIds(
                getActivity(),
                3, 
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sessionManager.resumeJoin();
                    }
                },
                title, message);
        errorDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // BACK behaves like the button; other keys return false so default handling still
                // runs.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    sessionManager.resumeJoin();
                    return true;
                }
                return false;
            }
        });
        DialogManager.getInstance().showDialog(errorDialog, getActivity());
    }
    
    /**
     * Nested class; it reaches the fragment's loginService and showStartError through its target fragment.
     */
    public static class OrganizerLoginDialog extends DialogFragment implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener, TextView.OnEditorActionListener 
    {
        private EditText emailField;
        private EditText passwordField;
        private View dialogView;
        /**
         * Kept across showings and put back into the email field, so a failed login does not make
         * the user retype the address.
         */
        private String lastEmail = "";
        
        /**
         * Fragments need a public no-argument constructor so the framework can re-create them.
         */
        public OrganizerLoginDialog() {
        }
        
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Cancel, BACK and the dismissal of any login error dialog each end with
            // sessionManager.resumeJoin().
            sessionManager.pauseJoin();

            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle(R.string.Login_Button);

            // Inflated with a null parent because the AlertDialog supplies the container through
            // setView.
            dialogView = getActivity().getLayoutInflater().inflate(R.layout.hallway_login_dialog, null);
            
            emailField = (EditText) dialogView.findViewById(R.id.HallwayLoginEmail);
            emailField.setText(lastEmail);
            // Places the cursor after the restored email so typing continues at its end.
            emailField.setSelection(emailField.getText().length());

            passwordField = (EditText) dialogView.findViewById(R.id.HallwayLoginPassword);
            // The Done key on the password keyboard logs in without pressing the button.
            passwordField.setOnEditorActionListener(this);

            dialog.setView(dialogView);
            dialog.setNegativeButton(R.string.Cancel_Button, this);
            dialog.setPositiveButton(R.string.Login_Button, this);
            dialog.setOnKeyListener(this);

            return dialog.create();
        }
        
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only IME_ACTION_DONE is consumed; other actions return false for default handling.
            if (EditorInfo.IME_ACTION_DONE == actionId) {
                attemptLogin();
                return true;
            }
            return false;
        }

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            switch (whichButton) {
            case AlertDialog.BUTTON_POSITIVE:
                // attemptLogin dismisses the dialog itself, so no dismiss is needed here.
                attemptLogin();
                break;
            case AlertDialog.BUTTON_NEGATIVE:
                this.dismiss();
                sessionManager.resumeJoin();
                break;
            }
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
        {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                this.dismiss();
                sessionManager.resumeJoin();
                return true;
            }
            return false;
        }
        
        private void attemptLogin() 
        {
            lastEmail = emailField.getText().toString().trim();
            // Trimmed like the email, so a password of only spaces counts as empty.
            String password = passwordField.getText().toString().trim();
            
            // A failure while hiding the keyboard is swallowed so the login still goes ahead.
            try {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(dialogView.getWindowToken(), 0);
            } catch (Exception e) {
                // ignored
            }

            // The dialog closes before validation; on a local error the user sees showStartError,
            // and the dialog's next showing refills lastEmail.
            this.dismiss();
            // -1 means no local error was found.
            int errorResourceId = -1;

            // The password is checked first, so an email error found below replaces it: an empty
            // email with an empty password shows Email_Required, while a valid email with an empty
            // password shows Login_Invalid_Credentials.
            if (TextUtils.isEmpty(password)) {
                errorResourceId = R.string.Login_Invalid_Credentials;
            } 
            
            if (!TextUtils.isEmpty(lastEmail)) 
            {
                EmailValidator.EmailValidationResult result = EmailValidator.validateEmail(lastEmail);
                if (result != EmailValidator.EmailValidationResult.VALID) 
                {
                    // A non-VALID result not named in the switch leaves errorResourceId as it was.
                    switch (result) 
                    {
                        case ILLEGAL_FORMAT:
                            errorResourceId = R.string.Email_Message1;
                            break;
                        case ILLEGAL_CHARS:
                            errorResourceId = R.string.Email_Message2;
                            break;
                        case INVALID_DOMAIN:
                            errorResourceId = R.string.Email_Message3;
                            break;
                    }
                }
            } 
            else 
            {
                errorResourceId = R.string.Email_Required;
            }

            // Works only when the target set in HallwayFragment.onCreate is still in place.
            HallwayFragment host = (HallwayFragment) getTargetFragment();
            if (errorResourceId != -1) 
            {
                host.showStartError(R.string.Login_Error_Title, errorResourceId);
            } 
            else 
            {
                MeetingDialogs.showProgressDialog(getActivity(), getString(R.string.Logging_In), null);
                // The callback is an inner class, so it is created on the host instance to reach
                // showStartError and startMeeting.
                host.loginService.authenticate(lastEmail, password, host.new LoginResponseCallback());
            }
        }
    }  // end OrganizerLoginDialog class
    
    class LoginResponseCallback implements ServiceResponseListener 
    {
        @Override
        public void onResponse(int responseCode, Object responseBody) 
        {
            // Cast before the code is checked, so the body must be an OrganizerToken or null for
            // every code.
            OrganizerToken token = (OrganizerToken) responseBody;
                                    
            switch (responseCode) 
            {
	            case 1:
	                if ((token != null)) 
	                {
	                    final int expiresIn = token.getExpiresIn();
	                    // expiresIn 1 and 2 both report a locked account and 0 proceeds; any other
	                    // value leaves the switch with no action.
	                    switch (expiresIn)
	                    {
	                        case 1:
	                            showStartError(R.string.Login_Error_Title, R.string.Login_Account_Locked);
	                            break;
	                        case 2:
	                            showStartError(R.string.Login_Error_Title, R.string.Login_Account_Locked);
	                            break;
	                        case 0:
                                // Stored before branching because startMeeting and
                                // EndSessionDialogListener read the token back from
                                // UserRoleManager.
                                UserRoleManager.getInstance().setAuthToken(token);
                                // When isExpired is true the meeting starts at once; otherwise
                                // organizer settings are fetched first and
                                // OrganizerSettingsCallback starts it.
                                if (token.isExpired()) 
                                {
                                    startMeeting();
                                } 
                                else 
                                {
                                    // load organizer settings before starting
                                    MeetingServiceImpl.getInstance().fetchMeetingSettings(token, new OrganizerSettingsCallback());
                                }
                                break;
	                    } 
	                } 
	                else 
	                {
	                    // A success code without a token counts as a failed join.
	                    showStartError(R.string.Login_Error_Title, R.string.Join_Failed_Message);
	                }
	                break;
	            case 0:
	                showStartError(R.string.Login_Error_Title, R.string.Login_Invalid_Credentials);
	                break;
	            case 23:
                    showStartError(R.string.Login_Error_Title, R.string.Account_Doesnt_Have_G2M_Plan_Message);
	                break;
	            default:
	                showStartError(R.string.Login_Error_Title, R.string.Join_Failed_Message);
                }
        }
    }   // end LoginResponseCallback class
    
    class EndSessionDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener 
    {
        @Override
        public void onClick(DialogInterface dialog_, int whichButton) 
        {
            // The dialog is dismissed through DialogManager whichever button was pressed.
            DialogManager.getInstance().dismiss(alertDialog);
            switch (whichButton) 
            {
                case DialogInterface.BUTTON_POSITIVE:
                    MeetingDialogs.showProgressDialog(getActivity(), getString(R.string.Ending_Session), null);
                    // Registered again because onError unregistered it; the end result
                    // arrives in onFailure.
                    meetingManager.addErrorListener(HallwayFragment.this);

                    OrganizerToken token = UserRoleManager.getInstance().getAuthToken();
                    // When the stored token's isExpired is false, the meeting info's token is sent
                    // to endMeeting instead.
                    if (!token.isExpired()) 
                    {
                        token = MeetingModelImpl.getInstance().getMeetingInfo().getAuthToken();
                    }

                    StartEndMeetingUtil.endMeeting(token, MeetingModelImpl.getInstance().getMeetingInfo().getMeetingId().toString());
                    break;
                    
                case DialogInterface.BUTTON_NEGATIVE:
                // Any button other than positive counts as a cancel: the login state is cleared
                // and the paused join flow resumes.
                default:
                    UserRoleManager.getInstance().setAuthToken(null);
                    sessionManager.getRegistration().setMyMeeting(false);
                    
                    sessionManager.resumeJoin();
                    break;
            }
            
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
        {
            if (keyCode == KeyEvent.KEYCODE_BACK) 
            {
                // BACK repeats the cancel path.
                DialogManager.getInstance().dismiss(alertDialog);
                UserRoleManager.getInstance().setAuthToken(null);
                sessionManager.getRegistration().setMyMeeting(false);
                
                sessionManager.resumeJoin();
                return true;
            }
            return false;
        }
    } // end EndSessionDialogListener class
    
    class OrganizerSettingsCallback implements ServiceResponseListener 
    {
        @Override
        public void onResponse(int responseCode, Object responseObject) 
        {
            switch(responseCode)
            {
                case 1:
                    if(responseObject != null)
                    {
                        OrganizerSettings settings = (OrganizerSettings)responseObject;
                        // The build mapping is updated from the returned settings before the
                        // meeting is started.
                        BuildMappingFetcher.getInstance().updateBuildMapping(settings.getNativeEPVersion());
                        startMeeting();
                        // The break sits inside the null check, so a null body falls through to
                        // the default failure branch.
                        break;
                    }
                    // no settings returned: treat as failure
                default:
                    // failed to get organizer settings. 
                    showStartError(R.string.Login_Error_Title, R.string.Join_Failed_Message);
                    // Logged after the error dialog is queued; the Exception only supplies a stack
                    // trace.
                    Logger2.error("HallwayFragment.GetOrganizerSettings call failed with code: " + responseCode, new Exception());
                    break;
            }
        }
    } // end OrganizerSettingsCallback class
}
