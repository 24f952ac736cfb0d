/*
 * Drives the pre-session home screen: onCreate inflates the homescreen layout, wires click and
 * touch listeners to this activity, and starts with the join-meeting fragment shown and the
 * recorded-meeting list hidden. Clicks on the toggle views swap those two fragments. The settings
 * and recent-meetings containers are opened and closed through recycleViews and hideContainers,
 * and releaseBackground then enables or disables the join button to match. The activity is an auth
 * listener from onCreate to onDestroy, and a meeting-database listener only between onResume and
 * onPause. If onCreate returns early it sets finishRequested, and onResume then skips all of its
 * work.
 */
package com.seltaren.android.presentation.presession;

import android.content.Intent;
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

import com.citrix.saas.revuu.R;
import com.seltaren.android.presentation.RecentMeetingsFragment;
import com.seltaren.android.presentation.UIControllerChildActivity;
import com.seltaren.android.revuu.G2MApplication;
import com.google.inject.Inject;

import roboguice.inject.InjectView;

import unnamed.CloudConfig;
import unnamed.MeetingDatabase;
import unnamed.MeetingDialogs;
import unnamed.MeetingModelImpl;
import unnamed.MeetingSession;
import unnamed.Logger2;
import unnamed.SettingsNavigator;

public class HomeScreenActivityPhoneJoinMeeting extends UIControllerChildActivity
                                                implements View.OnClickListener, View.OnTouchListener,
                                                           MeetingSession.AuthListener,
                                                           MeetingDatabase.MeetingListener {
	
	@InjectView(R.id.settings_container)
	private View settingsContainer;
	
	@InjectView(R.id.recent_meetings_container)
	private View recentMeetingsContainer;

	private JoinMeetingFragment joinMeetingFragment;
	
	private RecordedMeetingListFragment recordedMeetingListFragment;
	
	@Inject
	private RecentMeetingsFragment recentMeetingsFragment;
    
    @Inject
    private MeetingSession sessionManager; 
    
    @Inject
    private SettingsNavigator startupHelper;
    
    @Inject
    private FragmentManager fragmentManager;
    
    /**
     * Tracks which of the join and recorded-list fragments is showing. It starts false to match
     * the visibility set in onCreate and is flipped on each toggle click.
     */
    private boolean recordedListShown = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Logger2.debug("HomeScreeinActivityTablet.onCreate() called");
        
        // Without a live launcher activity, the -2 message goes to the superclass handler and
        // finishRequested is set, so onResume does nothing. The layout is never inflated on this
        // path.
        if(G2MApplication.launcherActivity == null || G2MApplication.launcherActivity.isFinishing()) { 
        	Message msg = new Message();
        	msg.what = -2;
        	handleMessage2(msg);
        	finishRequested = true;
            return;
        }
        
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.homescreen);
        startupHelper.showRoot();
        // The settings container starts hidden, so the first Settings click sees GONE in
        // recycleViews and opens it.
        settingsContainer.setVisibility(View.GONE);
        MeetingDialogs.hideKeyboard(this);
        
        //Set the on touch listener on the joint meeting layout so we can close the keyboard when
        // we click outside of the edit text.
        RelativeLayout homeScreenLayout = (RelativeLayout) findViewById(R.id.TabletHomeScreen);
        homeScreenLayout.setOnTouchListener(this);
        
        //Load and initialize the fragment which contains the join meeting widgets.
        joinMeetingFragment = (JoinMeetingFragment) getSupportFragmentManager().findFragmentById(R.id.joinmeeting_fragment);

        // Switch event handling to mobile layout
        joinMeetingFragment.switchToPhoneLayout();
        // Touches inside the join fragment also reach onTouch, so they close open containers as
        // well.
        joinMeetingFragment.setTouchListener(this);
        
        recordedMeetingListFragment = (RecordedMeetingListFragment) getSupportFragmentManager().findFragmentById(R.id.recordedmeetinglist_fragment);
        
        ImageView _settings = (ImageView)findViewById(R.id.Prejoin_Settings);
    	_settings.setOnClickListener(this);
    	
    	ImageView _organizer = (ImageView)findViewById(R.id.Host_Organizer);
    	_organizer.setOnClickListener(this);

    	// Paired with removeAuthListener in onDestroy.
    	sessionManager.addAuthListener(this);
    	
    	ImageView _joinToggle = (ImageView)findViewById(R.id.Homescreen_toggle_join);
    	_joinToggle.setOnClickListener(this);
    	LinearLayout _recToggle = (LinearLayout)findViewById(R.id.Homescreen_toggle_recorded);
    	ImageView _recClover = (ImageView)findViewById(R.id.Homescreen_toggle_recorded_clover);
    	ImageView _recArrow = (ImageView)findViewById(R.id.Homescreen_toggle_recorded_arrow);
    	// The recorded toggle row and its two images all route to the same onClick case, so
    	// tapping any of them flips the fragments.
    	_recToggle.setClickable(true);
    	_recToggle.setOnClickListener(this);
    	_recArrow.setOnClickListener(this);
    	_recClover.setOnClickListener(this);
    	_recToggle.setOnClickListener(this);
    	//Initially joinmeeting frag is top, display it, and recordedfrag reverse
    	findViewById(R.id.joinmeeting_fragment).setVisibility(View.VISIBLE);
    	findViewById(R.id.recordedmeetinglist_fragment).setVisibility(View.GONE);
    	
        int value;
        if (Build.VERSION.SDK_INT < 17) {
        	// Reads the developer setting that destroys activities when they leave the foreground,
        	// defaulting to 0 when it is unset.
        	value =  Settings.System.getInt(getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
        }
        else {
        	value =  Settings.System.getInt(getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
        }
        // A value of 1 means the setting is on, so the user is warned with a dialog.
        if(value == 1){
        	MeetingDialogs.showDontKeepActivitiesDialog(this);
        }
	}
	
	@Override
	public void onPause() {
		super.onPause();
        // Mirrors addListener in onResume, so onMeetingsChanged only fires while the screen is in
        // the foreground.
        MeetingDatabase.getInstance().removeListener(this);
        CloudConfig.setInitialView(CloudConfig.INITIAL_VIEW_NORMAL);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if( !finishRequested ){
			MeetingDatabase.getInstance().addListener(this);
			Intent intent = getIntent();
			if( intent != null && intent.getExtras() != null ){
				// Bundle.getInt returns 0 when the key is absent. The value is passed on as
				// msg.what.
				int passedData = intent.getExtras().getInt("android.intent.action.VIEW");
				Message msg = new Message();
				msg.what = passedData;
				handleMessage2(msg);
			}
			// Reset the value in the extras before calling setIntent
        	intent.putExtra("android.intent.action.VIEW", -1);
        	setIntent(intent);
		}
	}

	//Hides the keyboard if the settings container is visible.
    //Returns true if the user was viewing the settings container when this method was called. False otherwise.
    private boolean dismissSettingsIfVisible() {
    	// The result is true only when the settings container is visible. Callers use it to skip
    	// saveRecentMeetingId.
    	boolean z;
    	if( settingsContainer.getVisibility() == View.VISIBLE ){
    		MeetingDialogs.hideKeyboard(this);
    		z = true;
    	} else {
    		z = false;
    	}
    	return z;
    }
	
	// Switch from settings or recent meetin to join/recorded and back
    private void recycleViews(View fragmentContainer) {
    	// The visibility is captured before hideContainers hides everything, which makes a click
    	// toggle the container. For example, if settings is open and Settings is clicked, the
    	// saved value is VISIBLE, so settings stays hidden. If recent meetings is open instead,
    	// settings was GONE, so it is shown while recent meetings closes.
    	int settingsVisibile = fragmentContainer.getVisibility();
    	hideContainers();
        if( settingsVisibile == View.GONE ) {
            fragmentContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideContainers(){
    	settingsContainer.setVisibility(View.GONE);
    	recentMeetingsContainer.setVisibility(View.GONE);
    }
    
    private void releaseBackground(View view){
    	// The join button stays disabled while the given container covers the screen. Otherwise
    	// refreshButtonState recomputes its state.
    	if(view.getVisibility() == View.VISIBLE){
    		joinMeetingFragment.disableJoinButton();
    	} else {
    		joinMeetingFragment.refreshButtonState();
    	}
    }

    /**
     * Handles UI controller message
     * @return true if |msg| is handled
     */
    @Override
    public boolean handleMessage2(Message msg)
    {
        // Always reports the message as handled, whatever the superclass does with it.
        super.handleMessage2(msg);
        return true;
    }
	
	@Override
	public void onClick(View view) {
	    int id = view.getId();

	    switch( id ){
	    case R.id.Homescreen_toggle_recorded:
	    case R.id.Homescreen_toggle_recorded_arrow:
	    case R.id.Homescreen_toggle_recorded_clover:
	    case R.id.Homescreen_toggle_join:
	    	{
	    	//Reverse recorded list and join visibility
	    	int oldVis = findViewById(R.id.Homescreen_toggle_recorded).getVisibility();
            		findViewById(R.id.Homescreen_toggle_recorded).setVisibility(findViewById(R.id.Homescreen_toggle_join).getVisibility());
            		findViewById(R.id.Homescreen_toggle_join).setVisibility(oldVis);
            		
            		View _JoinFrag = findViewById(R.id.joinmeeting_fragment);
            		View _ListFrag = findViewById(R.id.recordedmeetinglist_fragment);
            		// The flag is flipped first, and the new value decides which fragment is
            		// shown.
            		recordedListShown = !recordedListShown;
            		if(recordedListShown){
            			//Recorded list shown
            			_JoinFrag.setVisibility(View.GONE);
            			_ListFrag.setVisibility(View.VISIBLE);
            		}else{
            			_JoinFrag.setVisibility(View.VISIBLE);
            			_ListFrag.setVisibility(View.GONE);
            		}
	    	}
            break;
	        case R.id.Prejoin_Settings:
                // Order matters here. recycleViews toggles settings, the keyboard is hidden if
                // settings is now open, and releaseBackground reads the new visibility. For
                // example, opening settings hides the keyboard and disables the join button.
                recycleViews(settingsContainer);
                dismissSettingsIfVisible();
                releaseBackground(settingsContainer);
	            break;
	        case R.id.Host_Organizer:
                // hideContainers has just hidden settings, so dismissSettingsIfVisible returns
                // false here and saveRecentMeetingId runs on each click.
                hideContainers();
                if(!dismissSettingsIfVisible()){
                	joinMeetingFragment.saveRecentMeetingId();
                }
	            break;
	        case R.id.JoinMeetingRecentMeetingsButton:
	            // The injected fragment is attached on first use only; isAdded stops a second
	            // replace.
	            if( !recentMeetingsFragment.isAdded() ){
	            	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	                fragmentTransaction.replace(recentMeetingsContainer.getId(), recentMeetingsFragment);
	                fragmentTransaction.commit();
	            }
	            recycleViews(recentMeetingsContainer);
	            break;
	        default:
	            // A new Exception is logged so the stack trace of the unexpected click is
	            // recorded.
	            Logger2.error("Default case for onClick() reached, this should not happen.", new Exception());
	            break;
	     }

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean z;
	    switch( keyCode ){
	    // Back is always consumed, so the activity is never closed by it. A logged-in session gets
	    // no further action. Not logged in and idle refreshes the join button. A login in progress
	    // calls the launcher operation instead.
	    case KeyEvent.KEYCODE_BACK:
	        if( !sessionManager.isLoggedIn() ){
	            if( !sessionManager.isLoggingIn() ){
	                joinMeetingFragment.refreshButtonState();
	            } else {
	                G2MApplication.launcherActivity.doOperation(2);
	            }
	        }
	        z = true;
	        break;
	    default:
	        z = false;
	        break;
	    }
	    return z;
	}
	
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean z;
        // During login the touch is consumed, so the views under it do not react. Otherwise the
        // method returns false and the touch carries on after containers are closed.
        if( sessionManager.isLoggingIn() ){
            z = true;
        }else{
        	hideContainers();
            joinMeetingFragment.refreshButtonState();
            //We want to hide the keyboard if we have tapped the layout
            if( (v instanceof PreSessionLayout) || v.getId() == R.id.TabletHomeScreen ){
                MeetingDialogs.hideKeyboard(this);
            }
            z = false;
        }
        return z;
    }
	
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	MeetingDialogs.dismissProgressDialog();
    	MeetingDialogs.dismissUpgradeDialog();
    	// Pairs with addAuthListener in onCreate.
    	sessionManager.removeAuthListener(this);
    	Logger2.debug("HomeScreenActivityTablet.onDestroy() called");
    }

    // Empty on purpose
	@Override
	public void onLoggedIn() {
	    // Posts an empty task.
	    runOnUiThread(new Runnable(){
            @Override
            public void run(){
                
            }
        });
	}

	@Override
	public void onLoggedOut() {
		// Auth callbacks may arrive off the main thread, so the view changes are run through
		// runOnUiThread.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				hideContainers();
				// Settings was just hidden, so this check returns false and the recent meeting id
				// is saved.
				if( !dismissSettingsIfVisible() ){
					joinMeetingFragment.saveRecentMeetingId();
				}
			}
		});
	}

	@Override
	public void onMeetingSelected(String meetingId) {
	    // Dashes are stripped before the id is stored, for example 123-456-789 becomes 123456789.
	    // Then the join fragment joins that meeting.
	    MeetingModelImpl.getInstance().setMeetingId( meetingId.replaceAll("-", "") );
	    joinMeetingFragment.joinRecentMeeting();
	}

	@Override
	public void onMeetingsChanged() {
	    // The recent-meetings fragment is attached lazily in onClick, so there is nothing to
	    // reload until then.
	    if( recentMeetingsFragment.isAdded() ){
	        recentMeetingsFragment.reloadMeetings();
	    }
	}
	
}
