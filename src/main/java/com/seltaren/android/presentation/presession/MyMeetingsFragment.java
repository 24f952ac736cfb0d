/*
 * Shows the user's meetings in a list and runs the start, join, end, edit, invite and delete
 * actions offered through each row's context menu. The meeting session pushes list updates and
 * login errors through listener callbacks, which move their UI work onto the UI thread with
 * runOnUiThread(). User actions pass through sendMessage() and the private Handler, which
 * dispatches to startSession(), endSession(), joinMeeting() and startMeetingAfterEnding(). Start
 * requests go to the end-controller, and their outcome returns through onError() and onFailure().
 * The fragment registers itself as error listener just before a start request, and both callbacks
 * unregister it on entry. The shared field selectedMeeting is set by the context menu and cleared
 * by meet-now, and both callbacks read it to decide which meeting to start next.
 */
package com.seltaren.android.presentation.presession;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.citrix.saas.revuu.R;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import roboguice.fragment.RoboFragment;
import roboguice.inject.ContextSingleton;

import unnamed.DialogHelper;
import unnamed.DialogManager;
import unnamed.CalendarQuickJoin;
import unnamed.MeetingListAdapter;
import unnamed.MeetingEndController;
import unnamed.MeetingListItem;
import unnamed.MeetingDialogs;
import unnamed.InviteEmailSender;
import unnamed.NetworkStatus;
import unnamed.UserInfo;
import unnamed.MeetingModel;
import unnamed.MeetingSession;
import unnamed.MeetingModelImpl;
import unnamed.ServiceResponseListener;
import unnamed.SessionLogger;
import unnamed.MeetingServiceImpl;
import unnamed.Logger2;
import unnamed.JoinMeetingFlow;
import unnamed.WebinarRegistration;

/**
 * Displays the user's meetings. Clicking a meeting opens a context menu with
 * the actions available for it.
 */
@ContextSingleton
public class MyMeetingsFragment extends RoboFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, MeetingSession.MyMeetingsLoadListener, MeetingSession.StartEndListener,
        MeetingSession.LoginFailureListener {

    /**
     * Faded out by showLoadingState() and back in by hideLoadingState() through alpha animations.
     */
    private LinearLayout meetingsContainer;
    /**
     * Hint text that is cleared when the list is empty or loading failed, and otherwise set to the
     * tap-to-start string.
     */
    private TextView tapToStartText;
    private ListView meetingsList;
    /**
     * Text inside the list's empty view. reloadMeetings() picks its text from network and token
     * state, and the two loading methods toggle its visibility.
     */
    private TextView emptyMessage;
    private Button refreshButton;
    private FrameLayout progressBar;
    /**
     * Created in onCreateView() under lock. onMeetingsChanged() and hideLoadingState() still check
     * it for null before use.
     */
    private MeetingListAdapter meetingsAdapter;

    @Inject
    private MeetingSession meetingsManager;

    @Inject
    private MeetingEndController flowManager;

    @Inject
    private JoinMeetingFlow flowFactory;

    /**
     * Set in onCreateContextMenu() to the row under the menu and set to null by the meet-now
     * button. In onError() and onFailure(), null means an instant meeting rather than a listed
     * one.
     */
    private MeetingListItem selectedMeeting;

    /**
     * Reused by every dialog path, so it only ever holds the most recently built dialog.
     */
    private AlertDialog.Builder dialogBuilder = null;

    /**
     * Orders the listener registration and adapter creation in onCreateView() against the UI post
     * in onMeetingsChanged(), and guards row clicks.
     */
    private final Object lock = new Object();
    /**
     * Codes for messageHandler. ON_START_AFTER_END carries two strings (the id to end, then the id
     * to start), ON_NETWORK_ERROR carries none, and the rest carry one meeting id.
     */
    private final static int ON_NETWORK_ERROR = 0;
    private final static int ON_MEETING_STARTED = 1;
    private final static int ON_MEETING_ENDED = 2;
    private final static int ON_MEETING_JOINED = 3;
    private final static int ON_START_AFTER_END = 4;

    /**
     * One builder reused for every log event posted by this fragment. Its message is set again
     * before each build().
     */
    private SessionLogger.SessionLogParams flowTracker = new SessionLogger.SessionLogParams();

    /**
     * Handles the messages sent through sendMessage() on the UI thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Each case except ON_NETWORK_ERROR reads the "MESSAGEDATA" array attached by
            // sendMessage(), taking index 0 as the meeting id. ON_START_AFTER_END also reads index
            // 1, which may be null when an instant meeting follows the end.
            switch (message.what) {
            case ON_NETWORK_ERROR:
                dialogBuilder = DialogHelper.buildDialogFromIds(getActivity(), 
                        3, null, R.string.Lost_Connection_Title, R.string.Lost_Connection);
                DialogManager.getInstance().enqueueDefault(
                        dialogBuilder.create(), getActivity());
                break;
            case ON_MEETING_STARTED: {
                    String[] startMeetingDetail = message.getData().getStringArray("MESSAGEDATA");
                    startSession(startMeetingDetail[0]);
                    break;
            }
            case ON_MEETING_ENDED:
                    String[] endMeetingDetail = message.getData().getStringArray("MESSAGEDATA");
                    endSession(endMeetingDetail[0]);
                break;
            case ON_MEETING_JOINED:
                    String[] joinMeetingDetail = message.getData().getStringArray("MESSAGEDATA");
                    joinMeeting(joinMeetingDetail[0]);
                break;
            case ON_START_AFTER_END:
                    String[] startAfterEndDetail = message.getData().getStringArray("MESSAGEDATA");
                    startMeetingAfterEnding(startAfterEndDetail[0], startAfterEndDetail[1]);
                break;
            default:
                break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // set the source of the logged flows
        flowTracker.source("MyMeetingsFragment");

        // onMeetingsChanged() takes the same lock, so its UI post waits until the listener is
        // registered and the adapter exists.
        synchronized (lock) {
            meetingsManager.addMyMeetingsListener(this);

            // getMyMeetings() may return null before any load has finished; an empty list keeps
            // the adapter usable until onMeetingsChanged() supplies rows.
            List<MeetingListItem> items = meetingsManager.getMyMeetings();
            meetingsAdapter = new MeetingListAdapter(getActivity(),R.id.meetingSubject,
                    (items != null) ? items : new ArrayList<MeetingListItem>());
        }
        View view = inflater.inflate(R.layout.mymeetings, container, false);
        meetingsContainer = (LinearLayout) view.findViewById(R.id.MyMeetingsContainer);
        tapToStartText = (TextView) view.findViewById(R.id.tapToStart);
        meetingsList = (ListView) view.findViewById(R.id.myMeetingsList);
        // The ListView shows this view in place of rows whenever the adapter is empty, so
        // emptyMessage is what the user sees when there are no meetings.
        LinearLayout emptyView = (LinearLayout) view.findViewById(android.R.id.empty);
        emptyMessage = (TextView) emptyView.findViewById(R.id.emptyView);

        LinearLayout infoBar = (LinearLayout)view.findViewById(R.id.infoBar);

        refreshButton = (Button)infoBar.findViewById(R.id.refreshMeetings);
        refreshButton.setOnClickListener(this);

        meetingsList.setOnItemClickListener(this);
        meetingsList.setAdapter(meetingsAdapter);
        meetingsList.setEmptyView(emptyView);

        // Registering lets onItemClick() open the per-row menu through openContextMenu(); a long
        // press opens the same menu.
        registerForContextMenu(meetingsList);

        progressBar = (FrameLayout) view.findViewById(R.id.myMeetingsRefreshProgressBar);
        progressBar.setOnClickListener(this);

        LinearLayout globalOnlyLayout = (LinearLayout) view.findViewById(R.id.global_only_layout);
        // The meet-now and schedule buttons are shown and wired only when the auth token is not
        // expired. Otherwise the layout keeps its inflated visibility and no click listener is set
        // on them.
        if (! meetingsManager.getAuthToken().isExpired()) {
            globalOnlyLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.meetnow_btn).setOnClickListener(this);
            view.findViewById(R.id.schedule_btn).setOnClickListener(this);
        }

        // The error listener is not added here; it is added per start request, in onClick(),
        // startSession() and startMeetingAfterEnding().
        meetingsManager.addSessionListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume triggers a server reload, so the list is refreshed each time the fragment
        // comes back to the foreground.
        reloadMeetings();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // make sure meetingsManager is not null
        if (meetingsManager != null) {
            // The error listener is removed as well, so a start request still pending when the
            // view goes away does not call back into this fragment.
            meetingsManager.removeMyMeetingsListener(this);
            meetingsManager.removeErrorListener(this);
            meetingsManager.removeSessionListener(this);

            // Undoes registerForContextMenu() from onCreateView() on the same list view.
            unregisterForContextMenu(meetingsList);
            Logger2.debug("MyMeetingsFragment.onDestroyView() called");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        case R.id.refreshMeetings:
            reloadMeetings();
            break;

        case R.id.meetnow_btn:
            // Offline, nothing is sent to the server; only the lost-connection dialog is queued
            // through the handler.
            if(NetworkStatus.getInstance().isNetworkAvailable() == false){
                sendMessage(ON_NETWORK_ERROR);
                break;
            } 
            // Dismissing first leaves at most one progress dialog on screen when the new one
            // appears.
            MeetingDialogs.dismissProgressDialog();
            MeetingDialogs.showProgressDialog(getActivity(),
                    getString(R.string.Start_Meeting_ProgressDialogMessage), null);
            MeetingDialogs.setSessionTrackingId(null);
            // Clearing the selection marks the request as an instant meeting, which onError()
            // status 6 and onFailure() status 1 rely on.
            selectedMeeting = null;
            // Registered just before the request so that its outcome reaches onError() or
            // onFailure().
            meetingsManager.addErrorListener(this);
            flowManager.startInstantMeeting(meetingsManager.getAuthToken());

            // log flow start event
            flowTracker.message("Start impromptu session flow started");
            SessionLogger.getInstance().postLog(flowTracker.build(), null);
            break;

        case R.id.schedule_btn:
            if(NetworkStatus.getInstance().isNetworkAvailable() == false){
                sendMessage(ON_NETWORK_ERROR);
                break;
            } 
            // The schedule button makes no server call here; it only triggers
            // notifyMeetingsChanged() on the session.
            meetingsManager.notifyMeetingsChanged();
            break;

        default:
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // a click opens the context menu of the meeting
        synchronized (lock) {
            // A row view with no parent is no longer attached to the list, so no context menu is
            // opened for it.
            if (view.getParent() != null) {
                getActivity().openContextMenu(view);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // info.position indexes the adapter directly. The stored row is what
        // onContextItemSelected() and the later start callbacks act on.
        selectedMeeting = meetingsAdapter.getItem(info.position);

        menu.setHeaderTitle(selectedMeeting.getMeetingInfo().getSubject());
        MenuInflater inflater = getActivity().getMenuInflater();

        inflater.inflate(R.menu.mymeetings_menu, menu);

        // hide items for legacy accounts
        if (meetingsManager.getAuthToken().isExpired() == true) {
            menu.findItem(R.id.MyMeetingsMenuEditMeeting).setVisible(false);
            menu.findItem(R.id.MyMeetingsMenuDeleteMeeting).setVisible(false);
            menu.findItem(R.id.MyMeetingsMenuInviteOthers).setVisible(false);
        }

        if (selectedMeeting.getMeetingInfo().getInSession()) {
            menu.findItem(R.id.MyMeetingsMenuStartMeeting).setVisible(false);
            menu.findItem(R.id.MyMeetingsMenuEditMeeting).setVisible(false);
            menu.findItem(R.id.MyMeetingsMenuDeleteMeeting).setVisible(false);
        }
        else {
            menu.findItem(R.id.MyMeetingsMenuJoinMeeting).setVisible(false);
            menu.findItem(R.id.MyMeetingsMenuEndMeeting).setVisible(false);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Only items of the meetings group act, and only after a row was selected; any other item
        // goes straight to the superclass.
        if ((item.getGroupId() == R.id.MyMeetingsGroup) && (selectedMeeting != null)) {
            getActivity().closeContextMenu();

            // The menu is closed before this check, so an offline tap closes it and only queues
            // the lost-connection dialog.
            if(NetworkStatus.getInstance().isNetworkAvailable() == false){
                sendMessage(ON_NETWORK_ERROR);
                return super.onContextItemSelected(item);
            }

            switch (item.getItemId()) {
            case R.id.MyMeetingsMenuStartMeeting:
                // Start and join are posted to the handler rather than called directly, with the
                // meeting id string as the only payload.
                sendMessage(ON_MEETING_STARTED, selectedMeeting
                        .getMeetingInfo().getMeetingId().toString());
                break;

            case R.id.MyMeetingsMenuJoinMeeting:
                sendMessage(ON_MEETING_JOINED, selectedMeeting
                        .getMeetingInfo().getMeetingId().toString());
                break;

            case R.id.MyMeetingsMenuEndMeeting:
                // One listener serves both buttons. It acts only on BUTTON_POSITIVE, so Cancel
                // just dismisses the dialog.
                DialogInterface.OnClickListener endMeetingDialogClickListener = new EndMeetingListener(
                        selectedMeeting.getMeetingInfo().getMeetingId()
                        .toString());
                dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle(R.string.End_Meeting_Dialog_Title);
                // The dialog's format string receives the meeting subject as its single argument.
                dialogBuilder.setMessage(String.format(getString(R.string.End_Meeting_Dialog_Message), selectedMeeting.getMeetingInfo().getSubject()));
                dialogBuilder.setPositiveButton(R.string.End_Button,
                        endMeetingDialogClickListener);
                dialogBuilder.setNegativeButton(R.string.Cancel_Button,
                        endMeetingDialogClickListener);
                // No need to display the icon
                dialogBuilder.setIcon(0);
                DialogManager.getInstance().enqueueDefault(dialogBuilder.create(), getActivity());
                break;

            case R.id.MyMeetingsMenuEditMeeting:
                // Editing is handed to the session via notifyActiveMeetingChanged(); no request is
                // made from here.
                meetingsManager.notifyActiveMeetingChanged(selectedMeeting);
                break;

            case R.id.MyMeetingsMenuInviteOthers:
                InviteEmailSender sender = new InviteEmailSender(getActivity(), 
                        selectedMeeting);
                sender.sendInvite();
                break;

            case R.id.MyMeetingsMenuDeleteMeeting:
                DialogInterface.OnClickListener deleteMeetingDialogClickListener = new DeleteMeetingListener(
                        selectedMeeting.getMeetingInfo().getMeetingId()
                        .toString());
                dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle(R.string.Delete_Meeting_Dialog_Title);
                dialogBuilder.setMessage(String.format(
                        getString(R.string.Delete_Meeting_Dialog_Message),
                        selectedMeeting.getMeetingInfo().getSubject()));
                dialogBuilder.setPositiveButton(
                        R.string.Delete_Meeting_Menu_Item,
                        deleteMeetingDialogClickListener);
                dialogBuilder.setNegativeButton(R.string.Cancel_Button,
                        deleteMeetingDialogClickListener);
                // No need to display the icon
                dialogBuilder.setIcon(0);
                DialogManager.getInstance().enqueueDefault(dialogBuilder.create(), getActivity());
                break;
            }
            return super.onContextItemSelected(item);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Shows the loaded meeting list.
     */
    @Override
    public void onMeetingsChanged() {

        // Holding lock while posting makes this wait for the registration block in onCreateView().
        // The Runnable itself runs later on the UI thread, without the lock.
        synchronized (lock) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    List<MeetingListItem> meetings = meetingsManager
                            .getMyMeetings();
                    // A null result is treated like an empty list, so the adapter is cleared and
                    // the empty view appears.
                    if (meetings == null) {
                        meetings = new ArrayList<MeetingListItem>();
                    }

                    if (meetingsAdapter != null) {
                        meetingsAdapter.setMeetings(meetings);

                        // With no meetings the hint is cleared, and hideLoadingState() below makes
                        // emptyMessage visible because the adapter is now empty.
                        if (meetings.isEmpty())
                            tapToStartText.setText("");
                        else
                            tapToStartText
                                    .setText(R.string.TapToStartMeeting);
                    }

                    hideLoadingState();
                }
            });
        }
    }

    /**
     * Clears the hint text when the meeting list could not be loaded.
     */
    @Override
    public void onMeetingsFailed() {
        // Unlike onMeetingsChanged(), this leaves the adapter untouched, so earlier rows stay.
        // hideLoadingState() shows emptyMessage only if there are none.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                tapToStartText.setText("");
                hideLoadingState();
            }
        });
    }

    /**
     * Reloads the MyMeetings list from server.
     */
    private synchronized void reloadMeetings() {

        // synchronized locks the fragment instance, not lock, so it does not order against
        // onMeetingsChanged(). It only serialises the posting, while the Runnable runs later on
        // the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The loading state is shown before the network check. The online branch leaves it
                // shown; it is cleared by hideLoadingState() from onMeetingsChanged(),
                // onMeetingsFailed() or DeleteMeetingCallback.
                showLoadingState();

                if(NetworkStatus.getInstance().isNetworkAvailable()){
                    
                    // Set appropriate hint message depending on account type
                    if(meetingsManager.getAuthToken().isExpired() == true)
                        emptyMessage.setText(R.string.NoScheduledMeetingsOnLegacy);
                    else
                        emptyMessage.setText(R.string.NoScheduledMeetingsOnGlobal);

                    flowManager.reloadMyMeetings();
                } else {
                    // Offline, the rows are cleared, so once hideLoadingState() runs the empty
                    // view shows the not-connected text.
                    meetingsAdapter.clear();
                    emptyMessage.setText(R.string.NotConnectedToInternet);
                    hideLoadingState();
                }
            }
        });
    }

    private void showLoadingState() {

        // Fades from full to 0.25 opacity. fillAfter keeps 0.25 after the animation ends, until
        // hideLoadingState() attaches the reverse fade.
        AlphaAnimation fade = new AlphaAnimation(1.0f, .25f);
        fade.setFillAfter(true);

        meetingsContainer.setAnimation(fade);

        progressBar.setVisibility(View.VISIBLE);
        // Hidden while loading. Only hideLoadingState() makes it visible again, and only when the
        // adapter has no rows.
        emptyMessage.setVisibility(View.GONE);
    }

    private void hideLoadingState() {

        // Set emptyMessage to visible if the meetings adapter is null or empty
        if (meetingsAdapter == null || meetingsAdapter.isEmpty())
            emptyMessage.setVisibility(View.VISIBLE);

        // Reverses showLoadingState(): 0.25 back to 1.0, held at the end by fillAfter.
        AlphaAnimation fadeIn = new AlphaAnimation(.25f, 1.0f);
        fadeIn.setFillAfter(true);

        meetingsContainer.setAnimation(fadeIn);

        progressBar.setVisibility(View.GONE);
    }

    /*
     * Displays the dialog asking the user to end the other active session and
     * start this one. If the user confirms, the start is handled by
     * startMeetingAfterEnding().
     */
    private void showStartConflictDialog(String organizerKey, String startMeetingId) {
        // onError() returns for status 6 before reaching its own dismiss, so the start request's
        // progress dialog is dismissed here.
        MeetingDialogs.dismissProgressDialog();
        // The listener keeps both ids, so a positive click can post ON_START_AFTER_END with them
        // in that order.
        DialogInterface.OnClickListener startConflictDialogListener = new StartConflictListener(
                organizerKey, startMeetingId);

        dialogBuilder = DialogHelper.buildTwoButtonDialogFromIds(getActivity(), 
                2, R.string.Start_Button, startConflictDialogListener,
                R.string.Start_Session, R.string.Start_session_end_other_sessions);

        DialogManager.getInstance().showDialog(dialogBuilder, getActivity());
    }

    @Override
    public void onError(int statusCode) {
        // Unregistering first means each new start request must register again to receive its
        // outcome.
        meetingsManager.removeErrorListener(this);

        // Status 1 returns without any dialog and leaves the progress dialog shown. Status 6
        // returns after the conflict dialog, which dismisses it first. Every other status ends in
        // one error dialog, and status 3 also calls reloadMyMeetings().
        String errorTitle = "";
        String errorMsg = "";
        switch (statusCode) {
            case 1:
                return;
            case 0:
                errorTitle = getString(R.string.Unable_to_start_meeting);
                errorMsg = getString(R.string.StartMeeting_SessionExpired); // session expired
                break;
            case 3:
                flowManager.reloadMyMeetings();
                errorTitle = getString(R.string.Unable_to_start_meeting);
                errorMsg = getString(R.string.Meeting_expired);
                break;
            case 6:
                // start session conflict
                if (selectedMeeting == null) {
                    // if starting impromptu session
                    showStartConflictDialog(
                            meetingsManager.getAuthToken().getUserId().toString(), 
                            null);
                } else {
                    // if resuming session
                    showStartConflictDialog(
                            meetingsManager.getAuthToken().getUserId().toString(),
                            selectedMeeting.getMeetingInfo().getMeetingId().toString());
                }
                return;
            case 20:
                errorTitle = getString(R.string.Unable_to_start_meeting);
                errorMsg = getString(R.string.Webinar_Already_Running_On_Account);
                break;
            default:
                errorTitle = getString(R.string.Unable_to_start_meeting);
                errorMsg = getString(R.string.Unexpected_error_try_again);
                break;
        }

        // Every status that reaches this point replaces the progress dialog with one error dialog
        // built from the chosen title and message.
        MeetingDialogs.dismissProgressDialog();
        dialogBuilder = DialogHelper.buildDialog(getActivity(),
                5, null, errorTitle, errorMsg);
        DialogManager.getInstance().showDialog(dialogBuilder, getActivity());
    }

    @Override
    public void onFailure(int statusCode) {
        meetingsManager.removeErrorListener(this);

        switch (statusCode) {
            case 1: // success
                // if selected meeting is null then start the impromptu session
                if (selectedMeeting == null ) {
                    // START IMPROMPTU SESSION
                    flowManager.startInstantMeeting(meetingsManager.getAuthToken());
                } else {
                    // RESUME SELECTED SESSION
                    flowManager.startMeeting(meetingsManager.getAuthToken(),
                            selectedMeeting.getMeetingInfo().getMeetingId().toString());
                }
                break;
            default:
                meetingsManager.removeErrorListener(this);
                // Any other status dismisses the progress dialog, reloads the list and shows the
                // join-failed message, then logs the unknown code.
                MeetingDialogs.dismissProgressDialog();
                flowManager.reloadMyMeetings();
                dialogBuilder = DialogHelper.buildDialogFromIds(getActivity(), 
                        5, null, R.string.End_Meeting_Error_Title, 
                        R.string.Join_Failed_Message);
                DialogManager.getInstance().showDialog(dialogBuilder, getActivity());
                Logger2.error("MyMeetingsFragment.onFailure(): Unknown response code");
        }
    }

    /**
     * Sends the message to the handler, it switches the processing to UI thread and handles the messages.
     * @param messageInt Message code.
     * @param messageObject Message object (optional).
     */

    private void sendMessage(int messageInt, String... messageObject){
        // Message.obtain() takes a pooled message already targeted at messageHandler.
        // sendToTarget() queues it, so the handler runs it later, not during this call.
        Message message = Message.obtain(messageHandler, messageInt);
        // Called without strings, varargs passes an empty array, not null, so a bundle is still
        // attached. Codes other than ON_NETWORK_ERROR index into it and need at least one entry.
        if(messageObject != null){
            Bundle bundle = new Bundle();
            bundle.putStringArray("MESSAGEDATA",messageObject);
            message.setData(bundle);
        }
        message.sendToTarget();
    }

    private void startSession(String selectedMeetingId){
        MeetingDialogs.dismissProgressDialog();
        MeetingDialogs.showProgressDialog(getActivity(),
                getString(R.string.Start_Meeting_ProgressDialogMessage), null);
        MeetingDialogs.setSessionTrackingId(null);
        // Registered before the start request so its outcome reaches onError() or onFailure().
        meetingsManager.addErrorListener(this);

        // Copies the signed-in email into the shared meeting model before the start request is
        // made.
        MeetingModelImpl.getInstance().setUserEmail(meetingsManager.getAuthEmail());
        flowManager.startMeeting(meetingsManager.getAuthToken(), selectedMeetingId);

        // log flow start event
        flowTracker.message("Start session flow started");
        SessionLogger.getInstance().postLog(flowTracker.build(), null);
    }

    private void endSession(String selectedMeetingId){
        MeetingDialogs.dismissProgressDialog();
        // show progress while the meeting is being ended
        MeetingDialogs.showProgressDialog(getActivity(),
                getString(R.string.Ending_Session), null);

        if (meetingsManager.getAuthToken().isExpired() == true) {
            flowManager.requestEndMeeting(meetingsManager.getAuthToken(), 
                    selectedMeetingId);
        } else {
            flowManager.requestEndMeeting(meetingsManager.getAuthToken(), 
                    selectedMeetingId);
        }
    }

    /**
     * Starts a meeting after ending the active session.
     * @param endMeetingId id used to end the active session, may be null.
     * @param startMeetingId meeting id to start.
     */
    private void startMeetingAfterEnding(String endMeetingId, String startMeetingId) {
        MeetingDialogs.dismissProgressDialog();
        MeetingDialogs.showProgressDialog(
                getActivity(), getString(R.string.Start_Meeting_ProgressDialogMessage), null);
        MeetingDialogs.setSessionTrackingId(null);
        meetingsManager.addErrorListener(this);

        // In the start-conflict flow endMeetingId is always the user id, so this first branch
        // runs. Its result reaches onFailure(), which on status 1 starts the selected
        // meeting, or an impromptu session when selectedMeeting is null.
        if (endMeetingId != null) {
            // end the active session
            meetingsManager.addErrorListener(this);
            flowManager.endMeetingAsOrganizer(meetingsManager.getAuthToken(), endMeetingId);
        } else {
            // start the selected meeting
            flowManager.startMeeting(meetingsManager.getAuthToken(), startMeetingId);
        }
    }

    /**
     * Sets up the join flow data for the selected meeting and starts the
     * join flow.
     */
    private void joinMeeting(String selectedMeetingId) {
        MeetingDialogs.dismissProgressDialog();
        MeetingDialogs.showProgressDialog(
                getActivity(), getString(R.string.Joining_Session_Progress), null);

        // getAuthEmail() must be non-null here, because the email is trimmed further down and a
        // null value would throw.
        String userEmail = meetingsManager.getAuthEmail();

        MeetingDialogs.setSessionTrackingId(null);
        String userName = "";

        // The meeting id, an empty user name and the email go into the shared model. The
        // registration below gets the same id and email and is flagged as one of the user's own
        // meetings.
        MeetingModel model = MeetingModelImpl.getInstance();
        model.setMeetingId(selectedMeetingId);
        model.setUserName(userName);
        model.setUserEmail(userEmail);

        WebinarRegistration flowSession = flowFactory.getRegistration();
        flowSession.setMeetingId(selectedMeetingId);   
        flowSession.setEmail(userEmail);
        flowSession.setMyMeeting(true);

        UserInfo users = UserInfo.getInstance();
        users.setEmail(userEmail.trim());

        Logger2.error("** JOIN FLOWS ** 4. " +
        "MyMeetingsFragment joinMeeting() call");

        // Called only after the model, the registration and the user info have all been filled in
        // above.
        flowFactory.startJoin();

        // log event
        flowTracker.calendarCount(CalendarQuickJoin.getQuickJoinCount());
        flowTracker.message("Join session flow started");
        flowTracker.joinMethod(SessionLogger.SessionLogParams.JoinMethod.manual);
        SessionLogger.getInstance().postLog(flowTracker.build(), null);
    }

    /**
     * Shows the invalid credentials error.
     */
    @Override
    public void onLoginFailed() {

        // The builder is made on the calling thread; only create() and enqueueing are moved to the
        // UI thread. The other login callbacks follow the same pattern.
        final AlertDialog.Builder dialog = DialogHelper.buildDialogFromIds(getActivity(), 
                3, new CommerceDialogListener(), R.string.Login_Error_Title,
                R.string.Login_Invalid_Credentials);

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                DialogManager.getInstance().enqueueDefault(dialog.create(), getActivity());
            }
        });
    }

    /**
     * Shows the unrecoverable login error.
     */
    @Override
    public void onLoginUnrecoverable() {
        // Logged before the dialog so the failure is recorded even if no dialog is ever shown.
        Logger2.error("getMeetings failed MyMeetingsFragment onLoginUnrecoverableError");
        final AlertDialog.Builder dialog = DialogHelper.buildDialogFromIds(getActivity(), 
                3, new CommerceDialogListener(), 
                R.string.Login_Error_Title, R.string.Join_Failed_Message);
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                DialogManager.getInstance().enqueueDefault(dialog.create(), getActivity());
            }
        });
    }

    /**
     * Shows the locked account error.
     */
    @Override
    public void onAccountLocked() {

        final AlertDialog.Builder dialog = DialogHelper.buildDialogFromIds(getActivity(), 
                3, new CommerceDialogListener(), R.string.Login_Error_Title,
                R.string.Login_Account_Locked);

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                DialogManager.getInstance().enqueueDefault(dialog.create(), getActivity());
            }
        });
    }

    /**
     * Displays user friendly message for the commerce error.
     */
    @Override
    public void onLoginRoleMissing() {

        // Same pattern as the other login errors, with a different style argument and the
        // missing-plan message.
        final AlertDialog.Builder dialog = DialogHelper.buildDialogFromIds(getActivity(), 
                4, new CommerceDialogListener(), R.string.Login_Error_Title,
                R.string.Account_Doesnt_Have_G2M_Plan_Message);

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                DialogManager.getInstance().enqueueDefault(dialog.create(), getActivity());
            }
        });
    }

    // Opens the account purchase url
    class CommerceDialogListener implements DialogInterface.OnClickListener {
        private CommerceDialogListener() {
        }

        /**
         * Only the positive button opens the purchase URL read from resources. Without a browser
         * to handle the intent, a toast is shown instead. The dialog is dismissed for every
         * button.
         */
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            // User clicked OK, open the browser for account purchase
            case DialogInterface.BUTTON_POSITIVE:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.Global_Commerce_URL))));
                } catch (ActivityNotFoundException activityNotFound){
                    Toast.makeText(getActivity(), R.string.Failed_To_Open_URL_Toast, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
            }
            dialog.dismiss();
        }
    }

    class DeleteMeetingCallback implements ServiceResponseListener {
        private DeleteMeetingCallback() {
        }

        @Override
        public void onResponse(int statusCode, Object response) {
            // The list is reloaded for every status, status 1 included. Status 1 then returns
            // without a dialog and leaves clearing the loading state to the reload.
            reloadMeetings();

            int message;
            // Status 0 and status 3 map to their own messages; any other status apart from 1 gets
            // the generic try-again message.
            switch (statusCode) {
                case 1:
                    return;
                case 0:
                    message = R.string.StartMeeting_SessionExpired;
                    break;
                case 3:
                    message = R.string.Meeting_Does_Not_Exist;
                    break;
                default:
                    message = R.string.Unexpected_error_try_again;
            }

            final AlertDialog.Builder dialog = DialogHelper.buildDialogFromIds(getActivity(), 
                    5, null, R.string.Delete_Meeting_Failed_Title, message);

            // hideLoadingState() undoes the loading state set by DeleteMeetingListener before the
            // failure dialog is queued.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    hideLoadingState();
                    DialogManager.getInstance().enqueueDefault(dialog.create(), getActivity());
                }
            });
        }
    }

    class DeleteMeetingListener implements DialogInterface.OnClickListener {

        /**
         * Captured when the dialog is built, so a later change to selectedMeeting does not change
         * which meeting gets deleted.
         */
        private String meetingId;

        private DeleteMeetingListener(String selectedMeetingId) {
            meetingId = selectedMeetingId;
        }

        /**
         * Dismisses for either button. Only the positive button shows the loading state and sends
         * the delete request, whose result goes to DeleteMeetingCallback.
         */
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                showLoadingState();
                MeetingServiceImpl.getInstance().deleteMeeting(meetingsManager.getAuthToken(), meetingId, 
                        new DeleteMeetingCallback());
                break;
            }
        }
    }

    class EndMeetingListener implements DialogInterface.OnClickListener {

        /**
         * Captured when the dialog is built, so a later change to selectedMeeting does not change
         * which meeting is ended.
         */
        private String meetingId;

        private EndMeetingListener(String selectedMeetingId) {
            meetingId = selectedMeetingId;
        }

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Posted as ON_MEETING_ENDED, so endSession() runs through the handler.
                sendMessage(ON_MEETING_ENDED, meetingId);
                break;
            }
        }
    }

    /**
     * Listener of the start conflict dialog. When the user confirms, the
     * active session is ended and the requested meeting is started.
     */
    class StartConflictListener implements DialogInterface.OnClickListener {

        /**
         * The id to end is the user id taken from the auth token; the id to start is null when the
         * conflict came from an instant meeting.
         */
        private String endMeetingId;
        private String startMeetingId;

        private StartConflictListener(String endMeetingId, String startMeetingId) {
            this.endMeetingId = endMeetingId;
            this.startMeetingId = startMeetingId;
        }

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // start requested meeting after ending active meeting
                sendMessage(ON_START_AFTER_END, endMeetingId, startMeetingId);
                break;
            }
        }
    }
}
