/*
 * Builds the main settings screen and keeps it in step with login state. onCreateView sets up the
 * default-audio toggles (outside restricted mode only), the logout row, the mute-on-join and
 * notify-before-session rows, and navigation rows whose clicks go to the injected
 * SettingsNavigator, hiding rows that do not fit the current meeting stage. Setting changes are
 * written straight to CloudConfig. The fragment registers with the MeetingSession as auth listener
 * in onCreateView and unregisters in onDestroyView; login and logout callbacks become messages to
 * uiHandler, which changes the logout row on the handler's thread.
 */
package com.seltaren.android.presentation.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.citrix.saas.revuu.R;
import com.seltaren.android.presentation.ApplicationSettingsActivity;
import com.seltaren.android.presentation.presession.CalendarEventReceiver;
import com.seltaren.android.revuu.G2MApplication;
import com.seltaren.android.revuu.G2MApplication.MeetingStage;
import com.google.inject.Inject;

import roboguice.inject.ContextSingleton;

import unnamed.AppContext;
import unnamed.CloudConfig;
import unnamed.DialogHelper;
import unnamed.DialogManager;
import unnamed.MeetingModelImpl;
import unnamed.MeetingSession;
import unnamed.SessionSettings;
import unnamed.SettingsNavigator;
import unnamed.UserRoleManager;
import unnamed.Logger2;

@ContextSingleton
public class ApplicationSettingsFragment extends BaseSettingsFragment implements View.OnClickListener, View.OnTouchListener, MeetingSession.AuthListener {

	@Inject
	private SettingsNavigator navigator;
    @Inject
    private MeetingSession settingsController;

    private LinearLayout logoutRow;
    @SuppressWarnings ("unused")
	private TextView logoutText;
    private ImageView internetToggle, phoneToggle;
    private TextView muteText;
    private CheckBox muteCheckbox, notifyCheckbox;
    private RelativeLayout muteLayout, notifyLayout;

    /**
     * Holds the last built logout dialog builder; a new one is created on every logout click.
     */
    private AlertDialog.Builder logoutDialog = null;

	/**
	 * Handles both default-audio toggles: each click stores the choice in CloudConfig, selects one
	 * toggle and deselects the other, and enables mute-on-join only when internet audio is the
	 * default; any other id is only logged.
	 */
	public class AudioToggleClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch(view.getId()) {
			case R.id.settings_audio_toggle_default_internet:
				CloudConfig.setVoipDefault(true);
				internetToggle.setSelected(true);
				phoneToggle.setSelected(false);

				// Re-enable mute on join
				muteText.setEnabled(true);
				muteCheckbox.setEnabled(true);
				muteLayout.setEnabled(true);
				break;
			case R.id.settings_audio_toggle_default_phone:
				CloudConfig.setVoipDefault(false);
				internetToggle.setSelected(false);
				phoneToggle.setSelected(true);

				// Disable mute on join
				muteText.setEnabled(false);
				muteCheckbox.setEnabled(false);
				muteLayout.setEnabled(false);
				break;
			default:
				Logger2.info(view.getId() + ": Invalid case reached in onClick");
				break;
			}
		}
	}

	/**
	 * Created with the no-argument constructor, so it runs messages on the looper of the thread
	 * that builds the fragment. Message 1 shows the logout row; message 0 hides it and, when
	 * hosted by ApplicationSettingsActivity, resets the initial view in CloudConfig and backs out
	 * of the activity; other values do nothing.
	 */
	private Handler uiHandler = new Handler() {
    	@Override
		public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case 1:
        		logoutRow.setVisibility(View.VISIBLE);
        		break;
    		case 0:
    			logoutRow.setVisibility(View.GONE);
    			logoutRow.setVisibility(View.GONE);
	    		Activity parentActivity = getActivity();
	    		if (parentActivity != null && parentActivity instanceof ApplicationSettingsActivity) {
	    			// Reset initial view state
	    			CloudConfig.setInitialView(1);
	    			parentActivity.onBackPressed();
	    		}
	    	}
		}
	};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.settingspage, container, false);

        // Audio settings exist only outside restricted mode; in restricted mode both toggles stay
        // null.
        if (!AppContext.getInstance().isRestrictedMode()) {
			view.findViewById(R.id.settings_audio_layout).setVisibility(View.VISIBLE);
			view.findViewById(R.id.settings_audio_divider).setVisibility(View.VISIBLE);

	        // Hookup audio toggles
	        internetToggle = (ImageView)view.findViewById(R.id.settings_audio_toggle_default_internet);
	        phoneToggle = (ImageView)view.findViewById(R.id.settings_audio_toggle_default_phone);
			if (CloudConfig.isVoipDefault()) {
				internetToggle.setSelected(true);
				phoneToggle.setSelected(false);
			} else {
				internetToggle.setSelected(false);
				phoneToggle.setSelected(true);
			}
			View.OnClickListener defaultAudioButtonListener = new AudioToggleClickListener();
			internetToggle.setOnClickListener(defaultAudioButtonListener);
			phoneToggle.setOnClickListener(defaultAudioButtonListener);
        }

        logoutRow = (LinearLayout)view.findViewById(R.id.logout);
        logoutText = (TextView)logoutRow.findViewById(R.id.logout_text);
        logoutRow.setOnClickListener(this);

        //Hide Logout row button when user is already logged out.
        if (settingsController.isLoggedIn() && !UserRoleManager.getInstance().isInWaitingState()) {
    		// Shown only when logged in and not in the waiting state; later login and logout
    		// callbacks change it through uiHandler.
    		logoutRow.setVisibility(View.VISIBLE);
        }

        // Paired with removeAuthListener in onDestroyView.
        settingsController.addAuthListener(this);

        // Get mute on join UI handles
        muteText = (TextView) view.findViewById(R.id.mute_upon_joining_text);
        muteLayout = (RelativeLayout) view.findViewById(R.id.mute_upon_joining_layout);
        muteLayout.setOnTouchListener(this);
        muteCheckbox = (CheckBox) view.findViewById(R.id.mute_checkbox);
        // Both checkboxes start from the stored CloudConfig values; their rows take raw touches,
        // which onTouch handles.
        muteCheckbox.setChecked(CloudConfig.isMuteOnJoin());

        notifyLayout = (RelativeLayout) view.findViewById(R.id.notify_before_session_layout);
        notifyLayout.setOnTouchListener(this);
        notifyCheckbox = (CheckBox) view.findViewById(R.id.notify_checkbox);
        notifyCheckbox.setChecked(CloudConfig.isNotifyBeforeSession());
        // Disable "Mute on join" when phone audio is the default
    	if (phoneToggle != null && phoneToggle.isSelected()) {
			// phoneToggle is null in restricted mode, so there mute-on-join stays enabled.
			muteText.setEnabled(false);
			muteCheckbox.setEnabled(false);
			muteLayout.setEnabled(false);
		}

        // Set up information rows
        LinearLayout sessionInfo = (LinearLayout) view.findViewById(R.id.session_info);
        sessionInfo.setOnClickListener(navigator);

   	    LinearLayout personalInfo = (LinearLayout) view.findViewById(R.id.personal_info);
   	    // Personal info is hidden only for a webinar in the Hallway or WaitingRoom stage; with no
   	    // meeting info it is shown and clickable.
   	    SessionSettings meetingInfo = MeetingModelImpl.getInstance().getMeetingInfo();
   	    MeetingStage appState = G2MApplication.launcherActivity.getAppState();
        if (meetingInfo != null && meetingInfo.isWebinar() &&
        		(appState == MeetingStage.Hallway || appState == MeetingStage.WaitingRoom)) {
   	    	personalInfo.setVisibility(View.GONE);
   	    } else {
   	    	personalInfo.setVisibility(View.VISIBLE);
   	    	personalInfo.setOnClickListener(navigator);
        }

        LinearLayout aboutG2M = (LinearLayout) view.findViewById(R.id.about_g2m);
        aboutG2M.setOnClickListener(navigator);

        // Hide Session Info view when not in session
        MeetingStage enumAppState = G2MApplication.launcherActivity.getAppState();
        if (enumAppState == MeetingStage.PreMeeting || enumAppState == MeetingStage.PostMeeting) {
        	sessionInfo.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.settings_title)).setText(R.string.Settings);
    }

    @Override
    public void onDestroyView() {
        settingsController.removeAuthListener(this);
        super.onDestroyView();
    }



	@Override
	public void onClick(View v) {
		// A logout click builds a fresh two-button confirmation and enqueues it with DialogManager
		// rather than showing it directly; other ids are ignored.
		switch (v.getId()) {
		case R.id.logout:
        	 logoutDialog = DialogHelper.buildTwoButtonDialogFromIds(getActivity(), 2,
        			R.string.LogOut, new LogOutDialogListener(), R.string.LogOut, R.string.LogOut_Message);
        	 DialogManager.getInstance().enqueueDefault(logoutDialog.create(), getActivity());
             break;
		 default:
			 break;

		}
	}

	/**
	 * Confirmation buttons: negative cancels the dialog, positive asks the session to log out, and
	 * any other button is logged as a warning.
	 */
	public class LogOutDialogListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			switch(which){
				case DialogInterface.BUTTON_NEGATIVE:{
					dialog.cancel();
					break;
				}
				case DialogInterface.BUTTON_POSITIVE:{
		        	settingsController.logout();
					break;
				}
				default:{
					Logger2.warn("LogOutDialog: Invalid case reached in onClick");
					break;
				}
			}
		}
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true for both rows consumes every touch, so the check changes only through
		// handleToggleTouch. It must run before the ACTION_UP check so isChecked already returns
		// the flipped value: an unchecked box becomes checked on release and true is saved.
		if (v.getId() == R.id.mute_upon_joining_layout) {
			handleToggleTouch(muteCheckbox, event, muteLayout);
			if (event.getAction() == MotionEvent.ACTION_UP) {
				CloudConfig.setMuteOnJoin(muteCheckbox.isChecked());
			}
		} else if (v.getId() == R.id.notify_before_session_layout) {
			handleToggleTouch(notifyCheckbox, event, notifyLayout);
			if (event.getAction() == MotionEvent.ACTION_UP) {
				boolean value = notifyCheckbox.isChecked();
				CloudConfig.setNotifyBeforeSession(value);

				// Turning reminders on schedules them through CalendarEventReceiver; turning them
				// off cancels the alarm.
				if (value) {
					CalendarEventReceiver.scheduleReminders(getActivity());
				} else {
					CalendarEventReceiver.cancelAlarm(getActivity());
				}
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Mimics a button press on the row and checkbox: DOWN presses both, CANCEL releases them
	 * unchanged, UP flips the check and releases; moves and other actions change nothing.
	 */
	private void handleToggleTouch(CheckBox checkBox, MotionEvent event, View parentLayout) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			parentLayout.setPressed(true);
			checkBox.setPressed(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			parentLayout.setPressed(false);
			checkBox.setPressed(false);
			break;
		case MotionEvent.ACTION_UP:
			checkBox.setChecked(checkBox.isChecked() ? false : true);
			checkBox.setPressed(false);
			parentLayout.setPressed(false);
			break;
		}

	}

	@Override
	public void onLoggedIn() {
		// Posts message 1, so uiHandler shows the logout row on its own thread rather than in this
		// callback.
		Message msg = Message.obtain(uiHandler, 1);
		msg.sendToTarget();
	}

	@Override
	public void onLoggedOut() {
		// Posts message 0, which hides the logout row and can leave the settings activity.
		Message msg = Message.obtain(uiHandler, 0);
		msg.sendToTarget();
	}

}
