/*
 * Drives the pre-session join screen. It reads a meeting id from an edit field and enables the
 * join button only while JoinMeetingController accepts that id with the stored user name. A join
 * is started by a button or bar press, the Enter key or a tapped quick-join row, or automatically
 * on resume when the intent or the static G2MApplication.joinType asks for it. joinMeeting shows a
 * progress dialog and turns synchronous JoinResult errors into dialogs, while asynchronous replies
 * arrive through MeetingSession: onFailure turns a successful join (code 1) into startMeeting, and
 * onError reports the start outcome, including an end-and-restart prompt. switchToPhoneLayout
 * swaps the field, clear button and join button references, so later code acts on the phone
 * widgets.
 */
package com.seltaren.android.presentation.presession;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.citrix.saas.revuu.R;
import com.seltaren.android.presentation.ReviewMeetingActivity;
import com.seltaren.android.presentation.util.MeetingIdEditText;
import com.seltaren.android.revuu.G2MApplication;
import com.seltaren.android.revuu.G2MApplication.JoinType;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import roboguice.fragment.RoboFragment;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

import unnamed.AnalyticsTracker;
import unnamed.AppContext;
import unnamed.CalendarQuickJoin;
import unnamed.DialogHelper;
import unnamed.DialogManager;
import unnamed.JoinMeetingController;
import unnamed.Logger2;
import unnamed.MeetingDatabase;
import unnamed.MeetingDialogs;
import unnamed.MeetingItem;
import unnamed.MeetingModelImpl;
import unnamed.MeetingSession;
import unnamed.NetworkStatus;
import unnamed.RecordingLoader;
import unnamed.SessionLogger;
import unnamed.SessionLogger.SessionLogParams;
import unnamed.SessionLogger.SessionLogParams.JoinMethod;
import unnamed.MeetingModel;

/**
 * RoboGuice scopes this as one instance per Context. It implements many listener interfaces so
 * that this one object receives the text, key, click, focus, help-bubble, layout, model-settings
 * and session callbacks.
 */
@ContextSingleton
public class JoinMeetingFragment extends RoboFragment implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, AdapterView.OnItemClickListener,
        HelpBubbleFragment.Listener, PreSessionLayout.ScreenFilledListener, MeetingModel.SessionSettingsListener,
        MeetingSession.StartEndListener {

    /**
     * Registered as a ScreenFilledListener only between onResume and onPause.
     */
    @InjectView(R.id.JoinMeetingLayout)
    private PreSessionLayout joinMeetingLayout;
    @InjectView(R.id.UpcomingMeetings)
    private LinearLayout upcomingMeetingsLayout;
    /**
     * Reassigned to phoneMeetingIdEditText by switchToPhoneLayout, so every read of the meeting id
     * goes through whichever field is active at that moment.
     */
    @InjectView(R.id.JoinMeetingId)
    private MeetingIdEditText meetingIdEditText;
    @InjectView(R.id.JoinMeetingId_Phone)
    private MeetingIdEditText phoneMeetingIdEditText;
    @InjectView(R.id.JoinMeetingButton_Phone_Bar)
    private RelativeLayout phoneButtonBar;
    @InjectView(R.id.JoinMeetingIdClearButton)
    private Button clearButton;
    @InjectView(R.id.JoinMeetingIdClearButton_Phone)
    private Button phoneClearButton;
    /**
     * Injection replaces the null initializer; switchToPhoneLayout later points it at
     * phoneJoinButton.
     */
    @InjectView(R.id.JoinMeetingButton)
    private Button joinButton = null;
    @InjectView(R.id.JoinMeetingButton_Phone)
    private Button phoneJoinButton = null;

    /**
     * Kept in step with the enabled state set through MeetingDialogs. onClick checks it only for
     * the phone button bar, which is never disabled itself.
     */
    private boolean joinButtonEnabled = true;
    @Inject
    private JoinMeetingController meetingService;
    @Inject
    private Activity activity;
    private Boolean joinPending = false;
    /**
     * Session callback hub. This fragment adds itself as error listener before each join or resume
     * request and removes itself when onError or onFailure runs. startMeeting takes its auth token
     * from here.
     */
    @Inject
    private MeetingSession joinCallbacks;

    @Inject
    private Context context;

    /**
     * Log builder reused across joins. Its join method is overwritten before each joinMeeting
     * call, and joinMeeting posts its built entry.
     */
    private SessionLogParams joinTracker = new SessionLogParams();

    /**
     * Re-entry guard for joinMeeting. It is cleared as soon as the synchronous meetingService.joinMeeting call
     * returns, so it only blocks a nested call made during that call.
     */
    private boolean joinInProgress = false;
    /**
     * Set once switchToPhoneLayout has swapped in the phone widgets.
     */
    private boolean phoneLayoutActive = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Tags the log with its source before inflating. attachToRoot is false because the
        // fragment manager attaches the returned view.
        joinTracker.source("JoinMeetingFragment");
        return inflater.inflate(R.layout.joinmeeting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registers the controller before any listener below can trigger a join.
        meetingService.register();

        meetingIdEditText.setOnFocusChangeListener(this);
        meetingIdEditText.addTextChangedListener(this);
        meetingIdEditText.setClearButton(clearButton);
        meetingIdEditText.setOnKeyListener(this);

        joinButton.setOnClickListener(this);
        // The button starts disabled and is enabled only after afterTextChanged passes the input
        // through isValidJoinInput.
        MeetingDialogs.disableView(joinButton);
        joinButtonEnabled = false;

        phoneButtonBar.setOnClickListener(this);

        // This model listener is removed in onDestroy, not onDestroyView, so it outlives the view;
        // onMeetingIdChanged writes to the edit field through runOnUiThread.
        MeetingModelImpl.getInstance().addListener(this);
        if (AppContext.getInstance().isHelpBubbleEnabled() == true) {
            // Added under the same flag that onDestroy checks before removing it.
            HelpBubbleFragment.addListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops onError and onFailure, which read the edit field and show dialogs, from being
        // delivered once the view is gone.
        joinCallbacks.removeErrorListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Persists whatever id is typed, so it can be offered again later.
        saveRecentMeetingId();

        // onResume inflates the quick-join rows again on every resume, so clearing them here keeps
        // rows from piling up.
        upcomingMeetingsLayout.removeAllViewsInLayout();

        joinMeetingLayout.removeListener(this);
        // Resetting to Normal means a ViaURL or ReJoin value set elsewhere triggers an automatic
        // join on at most the next resume.
        G2MApplication.joinType = JoinType.Normal;
    }

    @Override
    public void onResume() {
        super.onResume();
        MeetingDialogs.hideKeyboard(activity);
        onResumeRefresh();

        joinMeetingLayout.addListener(this);

        // Default log method; the branches below overwrite it when they join.
        joinTracker.joinMethod(JoinMethod.recent);

        // Merge scheduled meetings and recurring from database
        Set<MeetingItem> quickJoinItemsSet = new HashSet<MeetingItem>(CalendarQuickJoin.getUpcomingMeetings());
        // The HashSet drops items present in both sources, using MeetingItem's equals and
        // hashCode, before the list is sorted by MeetingItem's natural order.
        quickJoinItemsSet.addAll(MeetingDatabase.getInstance().getRecurringMeetings());

        ArrayList<MeetingItem> quickJoinItems = new ArrayList<MeetingItem>(quickJoinItemsSet);
        Collections.sort(quickJoinItems);

        // At most three rows are shown. For example, five merged items show the first three after
        // sorting, and zero items leave the layout empty.
        for (int i = 0; i < quickJoinItems.size() && i < 3; ++i) {
            MeetingItem quickJoinItem = quickJoinItems.get(i);
            // Inflating with a null root means the layout params declared on the XML root are not
            // applied to the row.
            LinearLayout quickJoinItemLayout = (LinearLayout) getActivity().getLayoutInflater()
                    .inflate(R.layout.quickjoin_layout, null);

            TextView quickJoinTitle = (TextView) quickJoinItemLayout.findViewById(R.id.QuickJoinTitle);
            quickJoinTitle.setText(quickJoinItem.getTitle());

            TextView quickJoinDateTime = (TextView) quickJoinItemLayout.findViewById(R.id.QuickJoinDateTime);
            quickJoinDateTime.setText(quickJoinItem.getSubtitle(getActivity()));

            TextView quickJoinSessionId = (TextView) quickJoinItemLayout.findViewById(R.id.QuickJoinSessionId);
            quickJoinSessionId.setText(quickJoinItem.getMeetingId());

            upcomingMeetingsLayout.addView(quickJoinItemLayout);
            // onClick recognizes rows by R.id.QuickJoinLayout and reads the id back from the row's
            // QuickJoinSessionId view.
            quickJoinItemLayout.setOnClickListener(this);
        }
        upcomingMeetingsLayout.requestLayout();

        Intent intent = getActivity().getIntent();

        // Rejoin a recent session
        if (intent != null && intent.getIntExtra(Intent.ACTION_VIEW, -1) == 18) {
            joinTracker.joinMethod(JoinMethod.recent);
            joinMeeting();

            // Reset action value
            intent.putExtra(Intent.ACTION_VIEW, -1);
            // Writing -1 back and storing the intent stops the next onResume from joining again
            // from the same intent.
            getActivity().setIntent(intent);
        }
        // Meeting was started with Widget or URL link
        else if (G2MApplication.joinType == JoinType.ViaURL) {
            if (MeetingModelImpl.getInstance().isAudioEnabled()) {
                // Started by widget
                joinTracker.joinMethod(JoinMethod.widget);
                // Clearing the flag after reading it makes a later ViaURL resume fall through to
                // the url method instead of reporting widget again.
                MeetingModelImpl.getInstance().setAudioEnabled(false);
            }
            else if (MeetingModelImpl.getInstance().isVideoEnabled()) {
                // Started by notifications
                joinTracker.joinMethod(JoinMethod.notification);
                MeetingModelImpl.getInstance().setVideoEnabled(false);
            }
            else {
                // Normal url or deeplink
                joinTracker.joinMethod(JoinMethod.url);
            }
            joinMeeting();
        }
        else if (G2MApplication.joinType == JoinType.ReJoin) {
            joinTracker.joinMethod(JoinMethod.manual);
            // onResume runs on the UI thread, so runOnUiThread inside onMeetingIdChanged sets the
            // text immediately and joinMeeting then reads the new id.
            onMeetingIdChanged(MeetingModelImpl.getInstance().getMeetingId());
            joinMeeting();
        }
    }

    public void saveRecentMeetingId() {
        // Removes dashes and then trims, so "123-456-789" is stored as "123456789"; the second
        // argument is always empty here.
        String meetingId = meetingIdEditText.getText().toString().replaceAll("-", "");
        meetingService.storeJoinInfo(meetingId.trim(), "");
    }

    @Override
    public void onHeightFilled() {
        // Calls the empty onUpdateRequested hook. onMeetingIdFocused, onUpdateRequested and
        // onResumeRefresh are public no-ops that a subclass can override.
        onUpdateRequested();

    }

    public void onMeetingIdFocused() {

    }

    public void onUpdateRequested() {

    }

    public void onResumeRefresh() {

    }

    public void joinRecentMeeting() {
        // Public entry that records the recent method before the shared join path.
        joinTracker.joinMethod(JoinMethod.recent);
        joinMeeting();
    }

    /**
     * Logs an analytics event and then, unless already inside a join, registers for the session
     * reply, shows the progress dialog and asks the controller to join with the field's id and the
     * model's name and email. A non-OK result ends the attempt here, so the dialog is dismissed
     * and the result is mapped to a message. OK leaves the dialog up for the asynchronous handlers
     * to close.
     */
    private void joinMeeting() {

        JSONObject properties = new JSONObject();
        // Analytics failures are caught and printed so they never stop the join.
        try {
            AnalyticsTracker.trackEvent("JoiningAMeeting", properties);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (joinInProgress == false) {
            joinInProgress = true;
            // Registered before meetingService.joinMeeting so the asynchronous join response reaches
            // onFailure.
            joinCallbacks.addErrorListener(this);
            MeetingDialogs.hideKeyboard(activity);

            MeetingDialogs.showProgressDialog(context,
                    context.getString(R.string.Joining_Session_Progress), null);

            String name = MeetingModelImpl.getInstance().getUserName();
            String email = MeetingModelImpl.getInstance().getUserEmail();
            // Same normalization as saveRecentMeetingId: dashes removed, then trimmed.
            String meetingID = meetingIdEditText.getText().toString().replaceAll("-", "").trim();

            JoinMeetingController.JoinResult result = meetingService.joinMeeting(meetingID, name, email);

            if (result != JoinMeetingController.JoinResult.OK) {
                MeetingDialogs.dismissProgressDialog();
                switch (result) {
                    case ERROR_NO_SUCH_MEETING:
                        showErrorDialog(R.string.Unable_To_Join_Session_Title, R.string.No_Such_Meeting_Message);
                        break;

                    case ERROR_EMAIL_INVALID_DOMAIN:
                        showErrorDialog(R.string.Provide_Valid_Email_Title, R.string.Email_Message3);
                        break;

                    case ERROR_EMAIL_ILLEGAL_CHARS:
                        showErrorDialog(R.string.Provide_Valid_Email_Title, R.string.Email_Message2);
                        break;

                    case ERROR_EMAIL_ILLEGAL_FORMAT:
                        showErrorDialog(R.string.Provide_Valid_Email_Title, R.string.Email_Message1);
                        break;

                    case ERROR_WEBBINAR_PANELIST_ORGANIZER_NOT_SUPPORTED:
                        showErrorDialog(R.string.Unable_To_Join_Webinar_Title,
                                R.string.Panelist_Organizer_Not_Supported_Error_Message);
                        break;

                    case NO_INTERNET_CONNECTIVITY:
                        // Connectivity loss builds its dialog directly with the Lost_Connection
                        // text rather than going through showErrorDialog.
                        AlertDialog.Builder dialog = DialogHelper.buildDialogFromIds(getActivity(),
                                5, null, R.string.Unable_To_Join_Session_Title, R.string.Lost_Connection);
                        DialogManager.getInstance().showDialog(dialog, getActivity());
                        break;

                    // Any other non-OK result closes the progress dialog and shows no message.
                    default:
                        break;
                }

            }
            joinInProgress = false;
            // The quick-join count is read when the log is posted, so it reflects the calendar at
            // join time rather than when the rows were built.
            joinTracker.calendarCount(CalendarQuickJoin.getQuickJoinCount());
            joinTracker.message("Join session flow started");
            // Posted after every attempt that passes the re-entry guard, whether the result was OK
            // or an error.
            SessionLogger.getInstance().postLog(joinTracker.build(), null);

        }
    }

    private void showErrorDialog(int errorTitleID, int errorDescID) {
        // Shared builder for the synchronous join errors; the title and message come from string
        // resources.
        AlertDialog.Builder dialog = DialogHelper.buildDialogFromIds(getActivity(),
                3, null, errorTitleID, errorDescID);
        DialogManager.getInstance().showDialog(dialog, getActivity());
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {

        // Only the key-up of Enter joins, so the down and up of one press cannot both trigger a
        // join. It also requires a focused field and an enabled button, which reuses the input
        // check behind the button.
        boolean joinRequested = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (meetingIdEditText.hasFocus() && joinButton.isEnabled()) {
                        joinRequested = true;
                    }
                }
                break;
        }

        if (joinRequested) {
            joinTracker.joinMethod(JoinMethod.manual);
            joinMeeting();
        }

        // Returning true consumes the Enter release; every other key returns false, so the field
        // still handles it.
        return joinRequested;
    }

    @Override
    public void onUserNameChanged(String userName) {
    }

    @Override
    public void onUserEmailChanged(String userEmail) {
    }

    @Override
    public void onMeetingIdChanged(final String meetingId) {
        // The model may call this off the UI thread, so the write is posted. A null id is ignored;
        // otherwise the trimmed text fires afterTextChanged, which re-evaluates the button.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (meetingId != null) {
                    meetingIdEditText.setText(meetingId.trim());
                }
            }
        });
    }

    @Override
    public void onSubjectChanged(String newSubject) {
    }

    @Override
    public void onPresenterChanged(String presenter) {
    }

    public void refreshButtonState() {
        // Public way to re-run the input check, for example after the user name changes elsewhere.
        updateJoinButtonState();
    }

    public void disableJoinButton() {
        // Keeps the flag in step with the visual state so the phone bar also stops joining.
        MeetingDialogs.disableView(joinButton);
        joinButtonEnabled = false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.JoinMeetingButton_Phone_Bar:
                // The bar is clickable even when the join button is disabled, so it is gated on
                // the flag; when the flag is set, it falls through to the same manual join as the
                // buttons.
                if (joinButtonEnabled == false) {
                    return;
                }
                // fall through and join
            case R.id.JoinMeetingButton_Phone:
            case R.id.JoinMeetingButton:
                G2MApplication.joinType = JoinType.Normal;
                joinTracker.joinMethod(JoinMethod.manual);
                joinMeeting();
                break;
            case R.id.QuickJoinLayout:
                TextView quickJoinSessionId = (TextView) view.findViewById(R.id.QuickJoinSessionId);

                // Copying the row's id into the field matters because joinMeeting reads the id
                // from the field, not from the row.
                meetingIdEditText.setText(quickJoinSessionId.getText());
                G2MApplication.joinType = JoinType.Normal;
                joinTracker.joinMethod(JoinMethod.quickjoin);
                joinMeeting();
                break;
            default:
                Logger2.info("Invalid case reached in JoinMeetingFragment::onClick");
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent recordingsIntent = new Intent(context, ReviewMeetingActivity.class);

        // The clicked position indexes the list returned by loadRecordings at click time. Only the
        // summary handle is passed on to ReviewMeetingActivity.
        RecordingLoader.Recording rec = RecordingLoader.loadRecordings().get(position);
        recordingsIntent.putExtra("SummaryHandle", rec.summary.getHandle());
        startActivity(recordingsIntent);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only edit fields gaining focus reach the hook; losing focus is ignored.
        if ((view instanceof EditText) && hasFocus) {
            onMeetingIdFocused();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit re-validates the input, so the button follows the field character by
        // character.
        updateJoinButtonState();
    }

    private void updateJoinButtonState() {
        // The raw text, dashes included, is validated together with the model's user name. An
        // empty name can therefore disable the button even when the id is valid.
        if (meetingService.isValidJoinInput(meetingIdEditText.getText().toString(),
                MeetingModelImpl.getInstance().getUserName())) {
            MeetingDialogs.enableView(joinButton);
            joinButtonEnabled = true;
        }
        else {
            MeetingDialogs.disableView(joinButton);
            joinButtonEnabled = false;
        }
    }

    public void setTouchListener(View.OnTouchListener touchListener) {

        // Applies only to the widgets active at call time; if called before switchToPhoneLayout,
        // the phone field and button do not get it.
        joinMeetingLayout.setOnTouchListener(touchListener);
        meetingIdEditText.setOnTouchListener(touchListener);
        joinButton.setOnTouchListener(touchListener);
    }

    /**
     * Handles the end-and-restart prompt that onError shows for code 6. Positive checks
     * connectivity, then resumes the meeting with the field's id; negative cancels the dialog.
     */
    public class StartMeetingDialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    dialog.dismiss();

                    // Without a network, no request is sent and the listener is not re-registered,
                    // so this attempt gets no further session callbacks.
                    if (NetworkStatus.getInstance().isNetworkAvailable() == false) {
                        AlertDialog.Builder networkDialog = DialogHelper.buildDialogFromIds(getActivity(),
                                5, null,
                                R.string.Unable_To_Join_Session_Title, R.string.Lost_Connection);
                        DialogManager.getInstance().showDialog(networkDialog, getActivity());
                        return;
                    }

                    // Read at click time, so edits made while the prompt was open are used.
                    String meetingID = meetingIdEditText.getText().toString().replaceAll("-", "").trim();
                    MeetingDialogs.showProgressDialog(activity,
                            getString(R.string.Start_Meeting_ProgressDialogMessage), null);

                    // Re-registered because onError removes this listener before
                    // showing the dialog.
                    joinCallbacks.addErrorListener(JoinMeetingFragment.this);
                    meetingService.resumeMeeting(meetingID);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.cancel();
                    break;

                default:
                    Logger2.warn("End & Start Meeting Dialog - Invalid Option onClick()");
                    break;
            }
        }

    }

    @Override
    public void onHelpTextClick() {
        disableJoinButton();
    }

    @Override
    public void onCloseBubble() {

    }

    public void switchToPhoneLayout() {

        // The phone id row is shown and the tablet row hidden before the references are swapped.
        getView().findViewById(R.id.JoinMeetingSessionIdLayout_Phone).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.JoinMeetingSessionIdLayout).setVisibility(View.GONE);

        //Start Using the Phone Join Button
        meetingIdEditText = phoneMeetingIdEditText;
        clearButton = phoneClearButton;

        meetingIdEditText.setOnFocusChangeListener(this);
        meetingIdEditText.addTextChangedListener(this);
        meetingIdEditText.setClearButton(clearButton);
        meetingIdEditText.setOnKeyListener(this);

        joinButton = phoneJoinButton;
        joinButton.setOnClickListener(this);

        // Join Button is disabled by default
        MeetingDialogs.disableView(joinButton);
        // The phone join button is hidden, so the bar becomes the visible trigger; that is why
        // onClick gates the bar on joinButtonEnabled. The tablet widgets keep their listeners,
        // since nothing here removes them.
        joinButton.setVisibility(View.GONE);
        joinButtonEnabled = false;

        phoneLayoutActive = true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listeners added in onViewCreated are released only when the injected activity is
        // present.
        if (activity != null) {
            MeetingModelImpl.getInstance().removeListener(this);
            if (AppContext.getInstance().isHelpBubbleEnabled() == true) {
                HelpBubbleFragment.removeListener(this);
            }
            Logger2.debug("JoinMeetingfragment.onDestroy() called");
        }
    }

    @Override
    public void onError(int responseCode) {
        // Answers start and resume requests. The messages set in the cases below lead to one
        // shared dismiss-and-show at the end, while codes 6 and 1 return early.
        joinCallbacks.removeErrorListener(this);

        String messageTile;
        String errorMsg;

        switch (responseCode) {

            case 0: //Invalid scheduled meeting session
                messageTile = getString(R.string.Unable_to_start_meeting);
                errorMsg = getString(R.string.StartMeeting_SessionExpired);
                break;

            case 3: //Meeting expired
                messageTile = getString(R.string.Unable_to_start_meeting);
                errorMsg = getString(R.string.Meeting_expired);
                break;

            case 20: //Webinar sessions in same account is already running
                messageTile = getString(R.string.Unable_to_start_meeting);
                errorMsg = getString(R.string.Webinar_Already_Running_On_Account);
                break;

            case 6: //Meeting already in progress
                // Instead of failing, this offers to end the other sessions;
                // StartMeetingDialogListener then re-registers the listener and calls
                // resumeMeeting.
                MeetingDialogs.dismissProgressDialog();

                AlertDialog.Builder endAndStartDialog = new AlertDialog.Builder(getActivity());
                DialogInterface.OnClickListener dialogListener = new StartMeetingDialogListener();

                endAndStartDialog.setIcon(0);

                endAndStartDialog.setIcon(android.R.drawable.ic_dialog_alert);

                endAndStartDialog.setTitle(R.string.Start_Session)
                        .setMessage(getString(R.string.Start_session_end_other_sessions))
                        .setPositiveButton(R.string.Start_Button, dialogListener)
                        .setNegativeButton(R.string.Cancel_Button, dialogListener);

                DialogManager.getInstance().showDialog(endAndStartDialog, getActivity());

                return;

            // Success returns without dismissing the progress dialog here.
            case 1:  //Meeting started successfully
                return;

            // Any unlisted code, for example 2, gets the generic retry message.
            default:
                messageTile = getString(R.string.Unable_to_start_meeting);
                errorMsg = getString(R.string.Unexpected_error_try_again);
                break;

        }

        MeetingDialogs.dismissProgressDialog();
        AlertDialog.Builder dialog = DialogHelper.buildDialog(getActivity(), 5, null, messageTile, errorMsg);
        DialogManager.getInstance().showDialog(dialog, getActivity());
    }

    /**
     * Join meeting response
     */
    @Override
    public void onFailure(int responseCode) {

        // Answers the join request issued in joinMeeting; the listener is removed before the code
        // is examined.
        joinCallbacks.removeErrorListener(this);

        switch (responseCode) {

            case 1:
                // Joined: start the meeting with the entered id
                String meetingID = meetingIdEditText.getText().toString().replaceAll("-", "").trim();
                // Code 1 means the join succeeded. The session's auth token and the field's
                // current id start the meeting, and the progress dialog stays up.
                meetingService.startMeeting(joinCallbacks.getAuthToken(), meetingID);
                break;

            default:
                // Error occurred
                joinCallbacks.removeErrorListener(this);
                // Any other code closes the progress dialog and reports the join as failed.
                MeetingDialogs.dismissProgressDialog();
                AlertDialog.Builder dialog = DialogHelper.buildDialogFromIds(getActivity(), 5, null,
                        R.string.End_Meeting_Error_Title,
                        R.string.Join_Failed_Message);
                DialogManager.getInstance().showDialog(dialog, getActivity());
                break;
        }
    }

}
