/*
 * Drives the pre-session home screen, with an organizer bubble as a third overlay beside the
 * settings and recent-meetings containers. onCreate first sends a load analytics event, and an
 * upgrade event when the stored version name differs from the installed one, then records the
 * installed version. It then initializes ScreenInfo before the launcher check and layout setup.
 * The bubble is closed by hideContainers and counted as open by dismissSettingsIfVisible, and the
 * join button is disabled on pause and resume while it shows. The auth listener spans onCreate to
 * onDestroy, the database listener spans onResume to onPause, and finishRequested makes onResume
 * skip its work after an early return from onCreate.
 */
package com.seltaren.android.presentation.presession;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.citrix.saas.revuu.R;
import com.seltaren.android.presentation.RecentMeetingsFragment;
import com.seltaren.android.presentation.UIControllerChildActivity;
import com.seltaren.android.revuu.G2MApplication;
import com.google.inject.Inject;

import org.json.JSONObject;

import roboguice.inject.InjectView;

import unnamed.AnalyticsTracker;
import unnamed.CloudConfig;
import unnamed.MeetingDatabase;
import unnamed.MeetingDialogs;
import unnamed.MeetingModelImpl;
import unnamed.MeetingSession;
import unnamed.Logger2;
import unnamed.ScreenInfo;
import unnamed.SettingsNavigator;

public class HomeScreenActivityTablet extends UIControllerChildActivity 
                                      implements View.OnClickListener, View.OnTouchListener,
                                                 MeetingSession.AuthListener,
                                                 MeetingDatabase.MeetingListener {

    /**
     * A dropdown overlay whose visible state keeps the join button disabled and decides whether
     * the recent meeting id is saved.
     */
    @InjectView(R.id.OrganizerDropDown)
    private OrganizerBubble organizerBubble;
    
	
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
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Logger2.debug("HomeScreeinActivityTablet.onCreate() called");
        
        // Analytics failures are caught and printed so they never stop onCreate.
        try{
        	JSONObject obj = new JSONObject();
           	AnalyticsTracker.trackEvent("HomescreenLoaded", obj);
        }catch(Exception e){
        	e.printStackTrace();
        }
       
        String ver = CloudConfig.getScreencapVersion();
        try{
        
        	// TextUtils.equals also accepts a null stored version, so that case is treated as a
        	// mismatch and reported.
        	if (!TextUtils.equals(ver, getPackageManager().getPackageInfo(getPackageName(), 0).versionName)){
        		
        		JSONObject jOb = new JSONObject();
        		if("".equals(ver)){
        			ver = "1.0.0.2";
        		}
        		// The stored and installed version names go into the event as its two properties.
        		jOb.put("Old Version", ver);
        		jOb.put("Current Version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
				AnalyticsTracker.trackEvent("Upgrade", jOb);
				// Saving the installed version means the upgrade event is sent once per version
				// change.
				CloudConfig.setScreencapVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        	} 
               	
           
        }catch(Exception e){
        	e.printStackTrace();
        }
         
        // This runs before the launcher check, so ScreenInfo is initialized even when the activity
        // finishes at once.
        ScreenInfo.init(getApplicationContext(), getPackageName(), getWindowManager());
        
        // Without a live launcher activity, -2 goes to the superclass handler and finishRequested
        // is set. The layout is not inflated and onResume does nothing.
        if(G2MApplication.launcherActivity == null || G2MApplication.launcherActivity.isFinishing()) { 
        	Message msg = new Message();
        	msg.what = -2;
        	handleMessage2(msg);
        	finishRequested = true;
            return;
        }
        
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.homescreen);
        startupHelper.showRoot();
        settingsContainer.setVisibility(View.GONE);
        MeetingDialogs.hideKeyboard(this);
        
        //Set the on touch listener on the joint meeting layout so we can close the keyboard when
        // we click outside of the edit text.
        RelativeLayout homeScreenLayout = (RelativeLayout) findViewById(R.id.TabletHomeScreen);
        homeScreenLayout.setOnTouchListener(this);
        
        //Load and initialize the fragment which contains the join meeting widgets.
        joinMeetingFragment = (JoinMeetingFragment) getSupportFragmentManager().findFragmentById(R.id.joinmeeting_fragment);
        // Touches in the join fragment also reach onTouch, which closes overlays.
        joinMeetingFragment.setTouchListener(this);
        
        recordedMeetingListFragment = (RecordedMeetingListFragment) getSupportFragmentManager().findFragmentById(R.id.recordedmeetinglist_fragment);
        
        ImageView _settings = (ImageView)findViewById(R.id.Prejoin_Settings);
    	_settings.setOnClickListener(this);
    	
    	ImageView _organizer = (ImageView)findViewById(R.id.Host_Organizer);
    	_organizer.setOnClickListener(this);

    	// Pairs with removeAuthListener in onDestroy.
    	sessionManager.addAuthListener(this);
    	
        int value;
        if (Build.VERSION.SDK_INT < 17) {
        	// Reads the developer setting that destroys activities on leaving the foreground,
        	// defaulting to 0. A value of 1 shows a warning dialog.
        	value =  Settings.System.getInt(getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
        }
        else {
        	value =  Settings.System.getInt(getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
        }
        if(value == 1){
        	MeetingDialogs.showDontKeepActivitiesDialog(this);
        }

	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The finishRequested check comes first. After an early return from onCreate, the bubble
		// and fragment were never set up.
		if (!finishRequested && organizerBubble.isPlainBubbleVisible()) {
		    joinMeetingFragment.disableJoinButton();
		}
        MeetingDatabase.getInstance().removeListener(this);
        CloudConfig.setInitialView(CloudConfig.INITIAL_VIEW_NORMAL);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if( !finishRequested ){
			// Keeps the join button disabled when the screen returns with the bubble still open.
			if (organizerBubble.isPlainBubbleVisible()) {
			    joinMeetingFragment.disableJoinButton();
			}
			MeetingDatabase.getInstance().addListener(this);
			Intent intent = getIntent();
			if( intent != null && intent.getExtras() != null ){
				// getInt gives 0 when the key is absent.
				int passedData = intent.getExtras().getInt("android.intent.action.VIEW");
				Message msg = new Message();
				msg.what = passedData;
				handleMessage2(msg);
			}
			// Reset to Not Used.
        	intent.putExtra("android.intent.action.VIEW", -1);
        	setIntent(intent);
		}

	}

	//Hides the keyboard if the settings container or the organizer bubble is visible.
    //Returns true if the user was viewing the settings container when this method was called. False otherwise.
    private boolean dismissSettingsIfVisible() {
    	boolean z;
    	// Returns true when either settings or the bubble is open.
    	if( settingsContainer.getVisibility() == View.VISIBLE || organizerBubble.isPlainBubbleVisible() ){
    		MeetingDialogs.hideKeyboard(this);
    		z = true;
    	} else {
    		z = false;
    	}
    	return z;
    }
	
	// Switch from settings or recent meetin to join/recorded and back
    private void recycleViews(View fragmentContainer) {
    	// Visibility is captured before everything is hidden, so the click toggles this container
    	// and closes the others.
    	int settingsVisibile = fragmentContainer.getVisibility();
    	hideContainers();
        if( settingsVisibile == View.GONE ) {
            fragmentContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideContainers(){
    	settingsContainer.setVisibility(View.GONE);
    	recentMeetingsContainer.setVisibility(View.GONE);
    	// The bubble is closed along with both containers.
    	organizerBubble.hide();
    }
    
    private void releaseBackground(View view){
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
        // Reports every message as handled.
        super.handleMessage2(msg);
        return true;
    }
	
	@Override
	public void onClick(View view) {
		
	    int id = view.getId();

	    switch( id ){
	        case R.id.Prejoin_Settings:
	        	// The bubble is closed first. Then settings toggles, the keyboard is hidden if
	        	// settings is open, and the join button follows settings visibility.
	        	organizerBubble.hide();
                recycleViews(settingsContainer);
                dismissSettingsIfVisible();
                releaseBackground(settingsContainer);
	            break;
	        case R.id.Host_Organizer:
        		// Bubble state is read before hideContainers closes it, so the click toggles the
        		// bubble. If it was closed, it is reopened, dismissSettingsIfVisible returns true,
        		// and the id is not saved. If it was open, it stays closed and the id is saved.
        		boolean organizerVisibility = organizerBubble.isPlainBubbleVisible();
	            hideContainers();
	            if( !organizerVisibility ){
	            	organizerBubble.toggle();
	            }
	            if(!dismissSettingsIfVisible()){
	            	joinMeetingFragment.saveRecentMeetingId();
	            }
	            // Sets the join button from the bubble view's visibility.
	            releaseBackground(organizerBubble);
	            break;
	        case R.id.JoinMeetingRecentMeetingsButton:
	            if( !recentMeetingsFragment.isAdded() ){
	            	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	                fragmentTransaction.replace(recentMeetingsContainer.getId(), recentMeetingsFragment);
	                fragmentTransaction.commit();
	            }
	            recycleViews(recentMeetingsContainer);
	            break;
	        default:
	            Logger2.error("Default case for onClick() reached, this should not happen.", new Exception());
	            break;
	     }

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean z;
	    switch( keyCode ){
	    case KeyEvent.KEYCODE_BACK:
	        // Back always calls the launcher operation and is consumed.
	        G2MApplication.launcherActivity.doOperation(2);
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
        // During login the touch is consumed. Otherwise overlays close, the join button is
        // refreshed, and false lets the touch continue.
        if( sessionManager.isLoggingIn() ){
            z = true;
        }else{
            if (organizerBubble.isPlainBubbleVisible()) {
                organizerBubble.hide();
            }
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
		// Runs on the main thread because it changes views.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// toggle runs first, then hideContainers calls hide on the bubble.
				// dismissSettingsIfVisible then decides whether the recent meeting id is saved,
				// and releaseBackground sets the join button from the bubble.
				organizerBubble.toggle();
				hideContainers();
				if( !dismissSettingsIfVisible() ){
					joinMeetingFragment.saveRecentMeetingId();
				}
				releaseBackground(organizerBubble);
			}
		});
	}

	@Override
	public void onMeetingSelected(String meetingId) {
	    // Dashes are removed, for example 123-456-789 becomes 123456789, before the join fragment
	    // joins that meeting.
	    MeetingModelImpl.getInstance().setMeetingId( meetingId.replaceAll("-", "") );
	    joinMeetingFragment.joinRecentMeeting();
	}

	@Override
	public void onMeetingsChanged() {
	    // The recent-meetings fragment is only attached after the recent-meetings button is first
	    // clicked, so reloads are skipped before that.
	    if( recentMeetingsFragment.isAdded() ){
	        recentMeetingsFragment.reloadMeetings();
	    }
	}
	
}
