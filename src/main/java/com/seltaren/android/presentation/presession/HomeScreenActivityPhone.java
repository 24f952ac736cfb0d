/*
 * Drives the phone home screen, switching between a join-meeting view and a saved-recordings list
 * and keeping the action-bar icons in step with the recordings list fragment. onCreate records
 * analytics, exits early when there is no live launcher activity, and otherwise inflates the
 * layout, wires each icon to onClick and starts in list mode or join mode depending on whether the
 * recordings adapter is empty. The listMode flag and the visibility of the views form the screen
 * state; toggleMode, showJoinMode, onClick and the back key change both together, and the list
 * fragment is driven by forwarding simulated clicks with its own button ids. The database listener
 * lives from onResume to onPause, and the auth listener from onCreate to onDestroy.
 */
package com.seltaren.android.presentation.presession;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.citrix.saas.revuu.R;
import com.seltaren.android.presentation.RecentMeetingsFragment;
import com.seltaren.android.presentation.UIControllerChildActivity;
import com.seltaren.android.revuu.G2MApplication;
import com.google.inject.Inject;

import org.json.JSONObject;

import roboguice.inject.InjectView;

import unnamed.AnalyticsTracker;
import unnamed.CloudConfig;
import unnamed.Logger2;
import unnamed.MeetingDatabase;
import unnamed.MeetingDialogs;
import unnamed.MeetingModelImpl;
import unnamed.MeetingSession;
import unnamed.ScreenInfo;
import unnamed.SettingsNavigator;

/**
 * This class represents the HomeScreenActivity for the phone
 */
public class HomeScreenActivityPhone extends UIControllerChildActivity implements View.OnClickListener, View.OnTouchListener, MeetingSession.AuthListener, MeetingDatabase.MeetingListener
{
	/**
	 * Settings panel; the back key and the settings icon check its visibility to decide whether to
	 * close it.
	 */
	@InjectView(R.id.settings_container) private View settingsContainer; 
	/**
	 * Holds the recent meetings fragment, which onClick places here with a replace transaction the
	 * first time it is opened.
	 */
	@InjectView(R.id.recent_meetings_container) private View recentMeetingsContainer;
	
	/**
	 * Both fragments are looked up from the layout in onCreate, so they stay null on the
	 * early-exit path.
	 */
	private JoinMeetingFragment joinMeetingFragment;
	private RecordedMeetingListFragment recordedMeetingListFragment;

	@Inject private RecentMeetingsFragment recentMeetingsFragment;
	@Inject private MeetingSession homeController;
	@Inject private SettingsNavigator screenController; 
	@Inject private FragmentManager fragmentManager;
	
	/**
	 * Each icon has an image view and a separate click-target view; both go to the same onClick
	 * case and are shown and hidden together.
	 */
	@InjectView(R.id.trashImageView_phone) private ImageView trashImage;
	@InjectView(R.id.trashImageView_phone_click) private View trashImageClick;
	@InjectView(R.id.editImageView_phone) private ImageView editImage;
	@InjectView(R.id.editImageView_phone_click) private View editImageClick;
	@InjectView(R.id.backArrowImageView_phone) private ImageView backArrowImage;
	@InjectView(R.id.backArrowImageView_phone_click) private View backArrowImageClick;
	@InjectView(R.id.phoneHomeRecMeetControlBar) private LinearLayout controlBar;
	@InjectView(R.id.HomeScreenActionBar) private RelativeLayout actionBar;
	
	/**
	 * True while the recordings list is shown; onCreate moves it to false through
	 * refreshRecordedState when there are no recordings.
	 */
	private boolean listMode = true;
	/**
	 * Dark grey applied to both the control bar and the action bar.
	 */
	private final int backgroundColor = Color.rgb(34, 34, 34);
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger2.debug("HomeScreeinActivityTablet.onCreate() called");
		try {
			// Analytics failures are caught and printed so they cannot stop the screen from
			// loading.
			AnalyticsTracker.trackEvent("HomescreenLoaded", new JSONObject());
		} catch(Exception e) {
			e.printStackTrace();
		}
		// The stored version is compared with the installed versionName; on a mismatch an Upgrade
		// event is sent and the stored value is updated, so the event fires once per change.
		// Example: stored "2.0", installed "2.1" gives Old 2.0 and Current 2.1, then stores 2.1,
		// and the next launch sends nothing.
		String ver = CloudConfig.getScreencapVersion();
		try{
			if(ver == null || !ver.equals(getPackageManager().getPackageInfo(getPackageName(), 0).versionName))
			{
				JSONObject upgradeEvent = new JSONObject();
				if("".equals(ver)){
					// Put default value
					ver = "1.0.0.2";
				}
				upgradeEvent.put("Old Version", ver);
				upgradeEvent.put("Current Version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
				AnalyticsTracker.trackEvent("Upgrade", upgradeEvent);
				CloudConfig.setScreencapVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			}
		}catch (Exception e){
			// A failed package lookup or JSON put is only printed; the screen still loads.
			e.printStackTrace();
		}
		
		// Runs before the launcher check, so screen info is set up on both paths.
		ScreenInfo.init(getApplicationContext(), getPackageName(), getWindowManager());
		// Without a live launcher activity the activity only sends message -2 and returns, before any
		// layout is set. Injected views stay unused, and onResume checks finishRequested so it
		// does not register listeners.
		if ((G2MApplication.launcherActivity == null) || (G2MApplication.launcherActivity.isFinishing()))
		{
			Message msg = new Message();
            msg.what = -2;
            handleMessage2(msg);
            finishRequested = true;
            return;
		}		
		// Must come before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.homescreen);				
		
		screenController.showRoot();
		
		settingsContainer.setVisibility(View.GONE);
		
		// Hide the keyboard as we enter the home screen
		MeetingDialogs.hideKeyboard(HomeScreenActivityPhone.this);	
		
		this.controlBar.setBackgroundColor(this.backgroundColor);
		this.actionBar.setBackgroundColor(this.backgroundColor);
		
		// Touches on the root layout reach onTouch, which closes panels and hides the keyboard.
		final RelativeLayout homeScreenLayout = (RelativeLayout)findViewById(R.id.TabletHomeScreen);
		homeScreenLayout.setOnTouchListener(this);
		
		
		// Find the fragments and switch them to the correct version.
		this.joinMeetingFragment = (JoinMeetingFragment) getSupportFragmentManager().findFragmentById(R.id.joinmeeting_fragment);
		this.joinMeetingFragment.switchToPhoneLayout();
		this.joinMeetingFragment.setTouchListener(this);
		
		this.recordedMeetingListFragment = (RecordedMeetingListFragment) getSupportFragmentManager().findFragmentById(R.id.recordedmeetinglist_fragment);
		this.recordedMeetingListFragment.hideControlBar();
		
		backArrowImage.setOnClickListener(this);
		trashImage.setOnClickListener(this);
		editImage.setOnClickListener(this);
		backArrowImageClick.setOnClickListener(this);
		trashImageClick.setOnClickListener(this);
		editImageClick.setOnClickListener(this);
		
		// The settings icon and its larger click area both reach the Prejoin_Settings case.
		ImageView _settings = (ImageView) findViewById(R.id.Prejoin_Settings);
		_settings.setOnClickListener(this);
		
		View _settings_click = (View) findViewById(R.id.Prejoin_Settings_Click);
		_settings_click.setOnClickListener(this);
		
		ImageView _organizer = (ImageView) findViewById(R.id.Host_Organizer);
		_organizer.setOnClickListener(this);
		
		// Removed again in onDestroy.
		this.homeController.addAuthListener(this);		
		
		ImageView _joinToggle = (ImageView) findViewById(R.id.Homescreen_toggle_join);
		_joinToggle.setOnClickListener(this);
		
		// The toggle layout and its arrow and clover images all map to one onClick case, so a tap
		// on any of them switches to the list.
		LinearLayout _recToggle = (LinearLayout) findViewById(R.id.Homescreen_toggle_recorded);
		ImageView _recClover = (ImageView) findViewById(R.id.Homescreen_toggle_recorded_clover);
		ImageView _recArrow = (ImageView) findViewById(R.id.Homescreen_toggle_recorded_arrow);
		_recToggle.setClickable(true);
		_recToggle.setOnClickListener(this);
		_recArrow.setOnClickListener(this);
		_recClover.setOnClickListener(this);
		
		// Start with the join fragment hidden.
		this.findViewById(R.id.joinmeeting_fragment).setVisibility(View.GONE);
		
		// Reads the system setting with a default of 0 when it is not set.
		int value;
		if (Build.VERSION.SDK_INT < 17) {
			value = Settings.System.getInt(getContentResolver(),Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
		} else {
			value = Settings.System.getInt(getContentResolver(),Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
		}

		// Check to see if the user has "Don't keep activities" selected before we launch.
		if(value==1)
		{
			MeetingDialogs.showDontKeepActivitiesDialog(this);
		}
		// May switch to join mode; afterwards the trash icon is hidden when there are no
		// recordings to delete.
		this.refreshRecordedState();
		if(this.recordedMeetingListFragment.adapter.getCount() == 0){
			this.trashImage.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Does nothing when recordings exist; with none it forces join mode and removes the toggle to
	 * the list. Called from onCreate and from the join branch of toggleMode.
	 */
	private void refreshRecordedState(){
		// If there isn't a recording, switch to join mode. (ie), set up the configuration as follows:
		// Show the join mode
		// Hide the changer
		// Switch bottoms
		if(this.recordedMeetingListFragment.adapter.getCount() == 0){
			this.showJoinMode();
			
			// Remove the switcher
			findViewById(R.id.Homescreen_toggle_recorded).setVisibility(View.GONE);
			
			// Show the join fragment
			findViewById(R.id.joinmeeting_fragment).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Stops onMeetingsChanged and onMeetingSelected callbacks while paused, and resets the
		// initial view setting to normal.
		MeetingDatabase.getInstance().removeListener(this);
		CloudConfig.setInitialView(CloudConfig.INITIAL_VIEW_NORMAL);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Skipped on the early-exit path, where no layout was set.
		if (!finishRequested)
		{
			MeetingDatabase.getInstance().addListener(this);
			Intent intent = getIntent();
			if(intent != null && intent.getExtras() != null)
			{
				// A missing key reads as 0; the value is passed as the message code to
				// handleMessage2.
				int passedData = intent.getExtras().getInt(Intent.ACTION_VIEW);
				Message msg = new Message();
				msg.what = passedData;
				handleMessage2(msg);
			}
			// Overwrites the extra with -1 so a later resume with the same intent does not replay
			// the original code.
			intent.putExtra(Intent.ACTION_VIEW, -1);
			this.setIntent(intent);			
		}
	}
	
	/**
	 * Hide the keyboard if the settings view is showing.
	 * @return boolean true if the settings view is visible, otherwise, return false
	 */
	private boolean hideSettingsIfShown()
	{
		// Leaves the container's visibility unchanged; callers use the return value to decide
		// follow-up steps.
		boolean settings = false;
		if(this.settingsContainer.getVisibility() == RelativeLayout.VISIBLE)
		{
			MeetingDialogs.hideKeyboard(this);
			settings = true;
		}
		return settings;
	}
	
	/**
	 * This will hide all sub containers currently displayed,
	 * and capture the visibility and set the opponent to visible.
	 * 
	 * (IE) if the settings screen is showing and is clicking settings,
	 * it will hide the settings screen.
	 * 
	 * @param fragmentContainer The view to attempt to toggle.
	 */
	private void recycleViews(View fragmentContainer)
	{
		// Visibility is captured before hideContainers so the panel toggles: a visible panel ends
		// hidden, a GONE panel ends visible. INVISIBLE is not GONE, so it also ends hidden.
		final int settingsVisibile = fragmentContainer.getVisibility();
		hideContainers();		
		
		if(settingsVisibile == View.GONE)
		{
			fragmentContainer.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Hides all sub containers
	 */
	private void hideContainers()
	{
		settingsContainer.setVisibility(View.GONE);
		this.recentMeetingsContainer.setVisibility(View.GONE);
	}
	
	/**
	 * 
	 * Phone allows you to press different buttons that covers the JoinMeeting button. This function will give
	 * the background back to focus.
	 * 
	 * @param view The view whose visibility decides the join button state.
	 */
	private void releaseBackground(View view)
	{
		// A visible panel disables the join button beneath it; otherwise the join fragment
		// recomputes the button's state.
		if(view.getVisibility() == View.VISIBLE){
			this.joinMeetingFragment.disableJoinButton();
		}else{
			this.joinMeetingFragment.refreshButtonState();
		}
	}
	
	@Override
	public boolean handleMessage2(final Message msg)
	{
		// Delegates to the parent and reports the message as handled in every case.
		super.handleMessage2(msg);
		return true;
	}
	
	private void toggleMode()
	{
		// listMode is flipped first, and the branch below lays out views for the new mode.
		this.listMode = !this.listMode;
		View joinFrag = findViewById(R.id.joinmeeting_fragment);
		View listFrag = findViewById(R.id.recordedmeetinglist_fragment);
		View controllFrag = findViewById(R.id.phoneHomeRecMeetControlBar);
		View editButton = findViewById(R.id.editImageView_phone);
		View editButtonClick = findViewById(R.id.editImageView_phone_click);
		View deleteButton = findViewById(R.id.trashImageView_phone);
		View deletebuttonClick = findViewById(R.id.trashImageView_phone_click);
		View backButton = findViewById(R.id.backArrowImageView_phone);
		View backButtonClick = findViewById(R.id.backArrowImageView_phone_click);
		View modeText = findViewById(R.id.modeMessageText_phone);
		View menuImage = findViewById(R.id.Prejoin_Settings);
		View menuImageClick = findViewById(R.id.Prejoin_Settings_Click);
		
		if (listMode){
			joinFrag.setVisibility(View.GONE);
			listFrag.setVisibility(View.VISIBLE);
			controllFrag.setVisibility(View.GONE);
			((TextView)modeText).setText("Saved meetings");
			editButton.setVisibility(View.GONE);
			editButtonClick.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
			deletebuttonClick.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
			menuImage.setVisibility(View.VISIBLE);
			menuImageClick.setVisibility(View.VISIBLE);
		}else{
			// Emulate a click on the back arrow to reset the fragment
			if(deleteButton.getVisibility() == View.GONE){
				this.recordedMeetingListFragment.handleButtonClick(R.id.backArrowImageView);
			}
			
			joinFrag.setVisibility(View.VISIBLE);
			// With no recordings this also runs showJoinMode and hides the toggle to the list.
			this.refreshRecordedState();
			listFrag.setVisibility(View.GONE);
			controllFrag.setVisibility(View.GONE);
			((TextView)modeText).setText("Join a meeting");
			editButton.setVisibility(View.GONE);
			editButtonClick.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			deletebuttonClick.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
			backButtonClick.setVisibility(View.GONE);
			// In join mode the settings icon appears only when there are no recordings.
			if(this.recordedMeetingListFragment.adapter.getCount() == 0){
				menuImage.setVisibility(View.VISIBLE);
				menuImageClick.setVisibility(View.VISIBLE);
			}else{
				menuImage.setVisibility(View.GONE);
				menuImageClick.setVisibility(View.GONE);
			}
		}
	}
	
	private void showJoinMode(){
		// Sets join mode directly instead of flipping, and also hides the join toggle; when called
		// from refreshRecordedState both toggles end hidden.
		this.listMode = false;
		final View joinFrag = findViewById(R.id.joinmeeting_fragment);
		final View listFrag = findViewById(R.id.recordedmeetinglist_fragment);
		final View controllFrag = findViewById(R.id.phoneHomeRecMeetControlBar);
		final View editButton = findViewById(R.id.editImageView_phone);
		final View editButtonClick = findViewById(R.id.editImageView_phone_click);
		final View deleteButton = findViewById(R.id.trashImageView_phone);
		final View deletebuttonClick = findViewById(R.id.trashImageView_phone_click);
		final View backButton = findViewById(R.id.backArrowImageView_phone);
		final View backButtonClick = findViewById(R.id.backArrowImageView_phone_click);
		final View modeText = findViewById(R.id.modeMessageText_phone);
		final View menuImage = findViewById(R.id.Prejoin_Settings);
		final View menuImageClick = findViewById(R.id.Prejoin_Settings_Click);
		final View joinToggle = findViewById(R.id.Homescreen_toggle_join);
		
		// Same reset as in toggleMode: a GONE trash icon means the list is in its delete or edit
		// state.
		if(deleteButton.getVisibility() == View.GONE){
			this.recordedMeetingListFragment.handleButtonClick(R.id.backArrowImageView);
		}
		
		joinFrag.setVisibility(View.VISIBLE);
		listFrag.setVisibility(View.GONE);
		controllFrag.setVisibility(View.GONE);
		((TextView)modeText).setText("Join a meeting");
		editButton.setVisibility(View.GONE);
		editButtonClick.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		deletebuttonClick.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		backButtonClick.setVisibility(View.GONE);
		menuImage.setVisibility(View.VISIBLE);
		menuImageClick.setVisibility(View.VISIBLE);
		joinToggle.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
		// hideContainers runs first, so hideSettingsIfShown then sees the panel GONE and returns
		// false, and saveRecentMeetingId runs.
		case R.id.Host_Organizer:
			this.hideContainers();
			boolean settingsWasVisible = hideSettingsIfShown();
			if(!settingsWasVisible)
			{
				joinMeetingFragment.saveRecentMeetingId();
			}		
			break;
			
		case R.id.JoinMeetingRecentMeetingsButton:
			// The isAdded check keeps the fragment from being placed twice; recycleViews then
			// toggles its container.
			if(!recentMeetingsFragment.isAdded())
			{
				final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(this.recentMeetingsContainer.getId(), recentMeetingsFragment);
				fragmentTransaction.commit();
			}
			recycleViews(recentMeetingsContainer);
			break;
			
		// Swaps which toggle is visible before toggleMode changes the views.
		case R.id.Homescreen_toggle_join:
			findViewById(R.id.Homescreen_toggle_join).setVisibility(View.GONE);
			findViewById(R.id.Homescreen_toggle_recorded).setVisibility(View.VISIBLE);
			this.toggleMode();
			break;
		case R.id.Homescreen_toggle_recorded:
		case R.id.Homescreen_toggle_recorded_arrow:
		case R.id.Homescreen_toggle_recorded_clover:
			findViewById(R.id.Homescreen_toggle_join).setVisibility(View.VISIBLE);
			findViewById(R.id.Homescreen_toggle_recorded).setVisibility(View.GONE);
			this.toggleMode();
			
			break;
		// Returns the list to its normal state and shows the trash icon again unless the list is
		// empty; the edit icon is not restored here.
		case R.id.backArrowImageView_phone:
		case R.id.backArrowImageView_phone_click:
			// Back button was clicked, so emulate that click
			this.recordedMeetingListFragment.handleButtonClick(R.id.backArrowImageView);
			((TextView)findViewById(R.id.modeMessageText_phone)).setText("Saved Meetings");
			
			this.trashImage.setVisibility(View.VISIBLE);
			this.trashImageClick.setVisibility(View.VISIBLE);
			this.backArrowImage.setVisibility(View.GONE);
			this.backArrowImageClick.setVisibility(View.GONE);
			
			if(this.recordedMeetingListFragment.adapter.getCount() == 0){
				this.trashImage.setVisibility(View.GONE);
				this.trashImageClick.setVisibility(View.GONE);
			}
			
			break;
			
		// Enters the list's delete state; only the back arrow stays visible, so back is the only
		// way out.
		case R.id.trashImageView_phone:
		case R.id.trashImageView_phone_click:
			// trash can was clicked, so emulate that click
			this.recordedMeetingListFragment.handleButtonClick(R.id.trashImageView);
			((TextView)findViewById(R.id.modeMessageText_phone)).setText("Delete Meetings");
			
			this.backArrowImage.setVisibility(View.VISIBLE);
			this.trashImage.setVisibility(View.GONE);
			this.editImage.setVisibility(View.GONE);
			this.backArrowImageClick.setVisibility(View.VISIBLE);
			this.trashImageClick.setVisibility(View.GONE);
			this.editImageClick.setVisibility(View.GONE);
			break;
			
		// Enters the list's rename state with the same icon layout as delete.
		case R.id.editImageView_phone:
		case R.id.editImageView_phone_click:
			// edit button was clicked, so emulate that click
			this.recordedMeetingListFragment.handleButtonClick(R.id.editImageView);
			((TextView)findViewById(R.id.modeMessageText_phone)).setText("Edit Meeting Names");
			
			this.backArrowImage.setVisibility(View.VISIBLE);
			this.trashImage.setVisibility(View.GONE);
			this.editImage.setVisibility(View.GONE);
			this.backArrowImageClick.setVisibility(View.VISIBLE);
			this.trashImageClick.setVisibility(View.GONE);
			this.editImageClick.setVisibility(View.GONE);
			break;
		// Toggles the settings panel, hides the keyboard if the panel is now showing, then
		// disables or refreshes the join button to match.
		case R.id.Prejoin_Settings:
		case R.id.Prejoin_Settings_Click:
			recycleViews(settingsContainer);
			this.hideSettingsIfShown();
			releaseBackground(settingsContainer);
			break;			
			
			default:
			// Unknown ids are logged with a new Exception so the log carries a stack trace.
			Logger2.error("Default case for onClick() reached, this should not happen.", new Exception());
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Only the back key is handled; other keys return false and are left to the system.
		boolean retValue = false;
		switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	if (settingsContainer.getVisibility() == RelativeLayout.VISIBLE) 
            	{
            		// Back closes the settings panel before anything else.
            		recycleViews(settingsContainer);
            		this.hideSettingsIfShown();
            		releaseBackground(settingsContainer);
            	}
            	else 
            	{            		
            		// In join mode with recordings, back returns to the list and swaps the
            		// visibility of the two toggle views; otherwise the launcher activity handles
            		// it through doOperation(2).
            		if(!this.listMode && this.recordedMeetingListFragment.adapter.getCount() != 0){
            			this.toggleMode();
                    	int oldVis = this.findViewById(R.id.Homescreen_toggle_recorded).getVisibility();
                    	this.findViewById(R.id.Homescreen_toggle_recorded).setVisibility(this.findViewById(R.id.Homescreen_toggle_join).getVisibility());
                    	this.findViewById(R.id.Homescreen_toggle_join).setVisibility(oldVis);
            		} else {
            			G2MApplication.launcherActivity.doOperation(2);
            		}
            	}
            	retValue =  true;		          
		}
		return retValue; 
	}
		
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// While logging in, the touch is consumed by returning true and nothing is hidden;
		// otherwise false lets the touch go on to the view.
		boolean isActivity = false;
		if(homeController.isLoggingIn()) {
			isActivity = true;
		}
		else
		{
			hideContainers();
			// If they just touched the screen, we make sure the join meeting button is enabled
			this.joinMeetingFragment.refreshButtonState();
			
			// Only hide the keyboard if its a fragment or the
			// home screen itself
			if(v instanceof PreSessionLayout || v.getId() == R.id.TabletHomeScreen)
			{
				MeetingDialogs.hideKeyboard(HomeScreenActivityPhone.this);
			}
		}
		return isActivity;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Release any dialogs that are present
		MeetingDialogs.dismissProgressDialog();
		MeetingDialogs.dismissUpgradeDialog();
		// This pairs with addAuthListener in onCreate.
		homeController.removeAuthListener(this);
		Logger2.debug("HomeScreenActivityTablet.onDestroy() called");
	}

	@Override
	public void onLoggedIn()
	{
		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				
			}
		});
	}

	@Override
	public void onLoggedOut() {
		// Posted with runOnUiThread because the work below changes views.
		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				hideContainers();
				// As in the Host_Organizer case, hideContainers runs first, so the panel reads
				// GONE and saveRecentMeetingId runs.
				boolean settingsWasVisible = hideSettingsIfShown();
				if(!settingsWasVisible)
				{
					joinMeetingFragment.saveRecentMeetingId();
				}
			}
		});
	}
	
	@Override
	public void onMeetingSelected(final String meetingId) 
	{
		// Dashes are stripped before the id is stored, so "123-456-789" becomes "123456789", and
		// then the join fragment starts joining that meeting.
		MeetingModelImpl.getInstance().setMeetingId(meetingId.replaceAll("-", ""));
		joinMeetingFragment.joinRecentMeeting();
	}

	@Override
	public void onMeetingsChanged() 
	{
		// Reloads only when the recent meetings fragment is attached; before its first opening,
		// changes are ignored here.
		if(recentMeetingsFragment.isAdded()) 
		{
			recentMeetingsFragment.reloadMeetings();
		}
	}
}
