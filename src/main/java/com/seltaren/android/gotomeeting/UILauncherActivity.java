/*
 * Starts and binds G2MService, takes its IG2MController binder, registers messageHandler with it,
 * and then acts as the router for controller messages. Each message either switches screens
 * through launchActivity and setAppState, or is forwarded to the screen registered through
 * setCurrentActivity. appState and the MeetingNotificationManager state are kept in step by
 * routing every stage change through setAppState. One instance is kept in
 * G2MApplication.launcherActivity, and a later launch finishes itself after posting message 100 to
 * bring the running screen forward. Start-up runs in this order: onCreate, message 0,
 * startAndBindService, onServiceConnected, registerMessageHandler, then the home or setup screen.
 */
package com.seltaren.android.gotomeeting;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;

import com.citrix.saas.revuu.R;
import com.seltaren.android.presentation.InSessionActivityPhone;
import com.seltaren.android.presentation.InSessionActivityTablet;
import com.seltaren.android.presentation.PhoneCallActivity;
import com.seltaren.android.presentation.PostMeetingActivity;
import com.seltaren.android.presentation.presession.CalendarEventReceiver;
import com.seltaren.android.presentation.presession.HomeScreenActivityPhone;
import com.seltaren.android.presentation.presession.HomeScreenActivityTablet;
import com.seltaren.android.presentation.presession.SetupActivity;
import com.seltaren.android.revuu.G2MApplication;
import com.seltaren.android.revuu.G2MService;
import com.seltaren.android.revuu.IG2MController;

import roboguice.activity.RoboActivity;

import unnamed.AppContext;
import unnamed.AudioInfo2;
import unnamed.LeaveReasonProvider;
import unnamed.LocaleManager;
import unnamed.Logger2;
import unnamed.MeetingModelImpl;
import unnamed.MeetingNotificationManager;
import unnamed.MeetingNotificationManager.NotificationState;
import unnamed.MeetingSessionState;
import unnamed.MessageHandler;
import unnamed.PhoneStateMonitor;

public class UILauncherActivity extends RoboActivity {
	
    private static final String logTag = UILauncherActivity.class.getName();
    
    /**
     * The Handler is built with the no-argument constructor while the activity is constructed on
     * the main thread, so handleMessage runs on the UI thread. The controller posts here once
     * registerMessageHandler has run, and onCreate itself posts messages 0 and 100 here.
     */
    private Handler 								messageHandler = new Handler()
    {
    	@Override
        public void handleMessage(Message msg)
        {
            // Each case either changes appState and switches screens, or passes the message
            // unchanged to the current screen; any code not listed goes to default and is
            // forwarded.
            switch(msg.what){
                case 0: // Links up this Activity to its Service Controller
                	startAndBindService();
                	break;
                case 4:
                	// Only the first 4 that arrives while Joining launches the in-session screen.
                	// Once WaitingRoom is set, later 4s fall through and are forwarded to the
                	// screen already showing.
                	if (appState == G2MApplication.MeetingStage.Joining) { // launch the next Activity
                		setAppState(G2MApplication.MeetingStage.WaitingRoom);
                		launchActivity(tabletMode ? InSessionActivityTablet.class : InSessionActivityPhone.class, msg.what);
                		break;
                	}
                	setAppState(G2MApplication.MeetingStage.WaitingRoom);
                	forwardMessage(msg);
                	break;
          		case 7:
	           		// Works like case 4: the first 7 outside Hallway switches to the in-session
	           		// screen, and repeated 7s that arrive while already in Hallway are forwarded.
	           		if(appState != G2MApplication.MeetingStage.Hallway) 
	           		{
	           			setAppState(G2MApplication.MeetingStage.Hallway);
                        launchActivity(tabletMode ? InSessionActivityTablet.class : InSessionActivityPhone.class, msg.what);
                        break;
                	}
	           		forwardMessage(msg);
            		break;
			   	case 8:
			  	case 9:
			  		// The code is passed to launchActivity, which puts it on the intent as an
			  		// extra so the home screen receives 8 or 9.
			  		setAppState(G2MApplication.MeetingStage.PreMeeting);
			  		launchActivity(tabletMode ? HomeScreenActivityTablet.class : HomeScreenActivityPhone.class, msg.what);
            		break;
                case 22:
                	forwardMessage(msg);
                	break;
                case 34:
                	// While this is false, isReady returns false; only leaveMeeting sets it back
                	// to true.
                	messagesEnabled = false;
                	forwardMessage(msg);
                	break;
                case 100:
                {
                	// Bring the running instance's current screen to the front.
                	G2MApplication.MeetingStage prevAppState = G2MApplication.launcherActivity.getAppState();
                	// This runs on the new instance that onCreate is finishing, but it reads the
                	// stage of the running instance in G2MApplication.launcherActivity. The class
                	// chosen here uses this instance's tabletMode.
                	if (prevAppState.equals(G2MApplication.MeetingStage.PreMeeting)) {
                		Intent intent = new Intent();
                		intent.setClass(getApplicationContext(), tabletMode ? HomeScreenActivityTablet.class : HomeScreenActivityPhone.class);
                		startActivity(intent);
                		break;
                	}
                	if (prevAppState.equals(G2MApplication.MeetingStage.PostMeeting)) {
                		// With a null class, launchActivity on the running instance starts
                		// nothing; it only sends -2 to that instance's current screen before the
                		// home screen is started.
                		G2MApplication.launcherActivity.launchActivity(null, -1);
                		Intent intent = new Intent();
                		intent.setClass(getApplicationContext(), tabletMode ? HomeScreenActivityTablet.class : HomeScreenActivityPhone.class);
                		startActivity(intent);
                		break;
                	}
                	if (prevAppState.equals(G2MApplication.MeetingStage.CallInProgress)) {
                		Intent intent = new Intent();
                		intent.setClass(getApplicationContext(), PhoneCallActivity.class);
                		startActivity(intent);
                		break;
                	}
                	// Stages such as Joining start no screen at all; only Hallway and WaitingRoom
                	// reach the in-session screen below.
                	if (!prevAppState.equals(G2MApplication.MeetingStage.Hallway)
                			&& !prevAppState.equals(G2MApplication.MeetingStage.WaitingRoom)) {
                		break;
                	}
                	Intent intent = new Intent();
                	intent.setClass(getApplicationContext(), tabletMode ? InSessionActivityTablet.class : InSessionActivityPhone.class);
                	startActivity(intent);
                	break;
                }
            	case 2001:
			   		// leaveMeeting sets appState to PostMeeting before it checks the stage, so
			   		// this path always ends on PostMeetingActivity carrying extra 2001.
			   		leaveMeeting(false, G2MApplication.MeetingStage.PostMeeting, 2001);
	                break;
                default:  
                	forwardMessage(msg);
                    break;
            }
        }

    	// Passes the message on to the current activity, if there is one.
    	private void forwardMessage(Message msg) {
    		// Messages that arrive before a screen registers, or after onDestroy clears
    		// currentActivity, are logged and dropped.
    		if (currentActivity == null) {
    			Logger2.error("CurrentActivity is null (cannot handle message). Dropping message [" + msg.toString() + "]");
    		} else {
    			currentActivity.handleMessage2(msg);
    		}
    	}
    };

    /**
     * Null until onServiceConnected and again after onServiceDisconnected; doOperation cases 0,
     * 2001-driven leaves, 7, 10 and 12 need it connected.
     */
    private IG2MController   						controller; 
    /**
     * Screens register themselves here; every message they receive goes through handleMessage2.
     */
    private MessageHandler   						currentActivity = null;
    /**
     * Starts at PreMeeting and should change only through setAppState, so that the notification
     * state follows it.
     */
    private G2MApplication.MeetingStage                         appState = G2MApplication.MeetingStage.PreMeeting;
    /**
     * Assigned only in the branch of onCreate that registers the first instance; setAppState,
     * onResume and setSessionState all depend on it.
     */
    private MeetingNotificationManager              stateManager;

    /**
     * Set only when bindService returns true, so onDestroy unbinds only a connection that was
     * actually made.
     */
    private boolean                         serviceBound = false;
    /**
     * Becomes true in onCreate when AppContext reports a tablet, and it chooses between the Tablet
     * and Phone screen classes everywhere below.
     */
    private Boolean							tabletMode = false;
    
    // Whether the UI is ready for messages; cleared by message 34, set again on leave.
    private boolean                         messagesEnabled = true;

    private boolean hasStarted = false;
    
    public IG2MController getController() {
        return controller;
    }

    public void setCurrentActivity(Activity currentActivity){
        // The cast throws ClassCastException for any activity that does not implement
        // MessageHandler.
        this.currentActivity = (MessageHandler) currentActivity;
    }

    public Context getActivityContext() {
        // Falls back to the application context when no screen is registered, so callers always
        // get a non-null Context.
        return (currentActivity != null) ? (Context) currentActivity : this.getApplicationContext();
    }
    
	// We've just requested a meeting leave, so set the appropriate app state and
	// launch the appropriate activity.
	private void leaveMeeting(boolean orgEndedMeeting, G2MApplication.MeetingStage newAppState, int msgId) 
	{
		Logger2.debug("UILauncherActivity.leave()");
		enableMessages();
    	this.setAppState(newAppState);
    	
    	// Let the controller do all the state sensitive work required to clean up during a leave.
    	Logger2.debug("call to G2MController.leaveMeeting");
    	
		// The new stage is set before the controller cleans up, so the notification manager
		// already shows that stage during the leave.
		controller.leaveMeeting(orgEndedMeeting);
        	
    	// Then update UI accordingly.
        if(this.appState.equals(G2MApplication.MeetingStage.PreMeeting)) { 
        	// appState was just set to newAppState, so the screen chosen here depends only on the
        	// caller; the callers shown here pass PostMeeting and therefore reach
        	// PostMeetingActivity.
        	launchActivity(tabletMode ? HomeScreenActivityTablet.class : HomeScreenActivityPhone.class, msgId);
        } else {
        	launchActivity(PostMeetingActivity.class, msgId);
        } 
	}

	// Re-enables message processing.
	private void enableMessages() {
    	messagesEnabled = true;        
    }
	    
	/**
	 * Screens call this to request stage changes by operation code; codes without a case are
	 * logged and ignored.
	 */
	public void doOperation(int operation)
	{
		switch ( operation ) {
			
			case 0:
			{
				// The organizer is assumed to have ended the meeting unless the session reports
				// LEFT; for example, LEFT gives leaveMeeting(false, ...).
				boolean orgEndedMeeting = true;
				MeetingSessionState.LeaveReason leaveReason = MeetingSessionState.getInstance().getLeaveReason();
				if (leaveReason == MeetingSessionState.LeaveReason.LEFT) {
					orgEndedMeeting = false;
				}
				leaveMeeting(orgEndedMeeting, G2MApplication.MeetingStage.PostMeeting, -1);
				break;
			}
				
			case 1:
				this.setAppState(G2MApplication.MeetingStage.PreMeeting);
				break;
				
			case 2:
				this.setAppState(G2MApplication.MeetingStage.PreMeeting);
				LocaleManager.reapplyConfig();
                // A null class only sends -2 to the current screen. finish() then destroys the
                // launcher, and onDestroy unbinds the service.
                launchActivity(null, -1);
                finish();
                break;

            case 3:
                // This keeps a Hallway stage from being replaced by Joining.
                if(this.appState != G2MApplication.MeetingStage.Hallway) { 
                    this.setAppState(G2MApplication.MeetingStage.Joining);
                }
                break;

            case 4:
            	launchActivity(tabletMode ? HomeScreenActivityTablet.class : HomeScreenActivityPhone.class, -1);
                break;

            case 7:
            	controller.leaveMeeting(false);
                if(this.appState == G2MApplication.MeetingStage.PreMeeting) {
					Message message = new Message();
					message.what = 43;
					// In PreMeeting no screen switch happens and the current screen gets 43
					// instead, so a screen must be registered here.
					currentActivity.handleMessage2(message);
                } else {
                    // The join type is reset before the home screen starts, so that screen sees
                    // Normal.
                    G2MApplication.joinType = G2MApplication.JoinType.Normal;
                    this.setAppState(G2MApplication.MeetingStage.PreMeeting);
                    launchActivity(tabletMode ? HomeScreenActivityTablet.class : HomeScreenActivityPhone.class, -1);
                }
                break;
                            
			case 10:
				this.setAppState(G2MApplication.MeetingStage.CallInProgress);
				// The stage and the call screen are set up before the controller leaves, so
				// notifications already show the call.
				launchActivity(PhoneCallActivity.class, -1);	
				controller.leaveMeeting(false);
				break;
                
            case 11:
                // ReJoin is set before the home screen is launched so the new screen can read it.
                G2MApplication.joinType = G2MApplication.JoinType.ReJoin;
				this.setAppState(G2MApplication.MeetingStage.PreMeeting);
				launchActivity(tabletMode ? HomeScreenActivityTablet.class : HomeScreenActivityPhone.class, -1);		
				break;
                
            case 12:
                controller.leaveMeeting(true);
                break;
                
            case 13:
			    Message viewscreenMsg = new Message();
                viewscreenMsg.what = -8;
			    // Like case 7, this needs a registered screen to receive -8.
			    currentActivity.handleMessage2(viewscreenMsg);
                break;

            default:
                Logger2.info(logTag + ": Invalid case reached in doOperation");
                break;
        }
	}
	
	/**
	 * Does nothing when the current screen already has the requested class. Otherwise the current
	 * screen is told -2 and the new one is started. For example, with the home screen showing,
	 * (PostMeetingActivity.class, 2001) sends -2 to the home screen and starts PostMeetingActivity
	 * with extra 2001.
	 */
	private void launchActivity(Class<?> activity, int msgId) {
		
		if(currentActivity == null || !currentActivity.getClass().equals(activity))
        {
			if(currentActivity != null) {
				Message message = new Message();
				message.what = -2;
				currentActivity.handleMessage2(message);
			}
			if( activity != null )
			{
				Intent intent = new Intent();
				intent.setClass(this.getApplicationContext(), activity);
	        	if(msgId != -1) {            		
	        		// The extra's key is the string constant Intent.ACTION_VIEW, holding an int,
	        		// so receiving screens must read it with the same key; -1 means no extra is
	        		// added.
	        		intent.putExtra(Intent.ACTION_VIEW, msgId);
	        	}
				startActivity(intent);	        	
			}			
		}
	}
	
	/**
	 *  Set the Application state
	 *  The MeetingNotificationManager is updated to handle notifications based on current UI state
	 */
	private void setAppState(G2MApplication.MeetingStage newState){
		appState = newState;
		Logger2.debug("Application state set to : " + appState);
        switch(appState) {
            case PreMeeting:
            case PostMeeting:
                stateManager.setState(NotificationState.IDLE);
                break;
            case WaitingRoom:
                
                // The GSM call notification is used only when a phone call is active and VoIP is
                // available; any other combination shows INSESSION.
                boolean isPhonecallActive = PhoneStateMonitor.getInstance().isPhoneCallActive();
                boolean isVoipAvailable = AudioInfo2.getInstance().isVoipAvailable();
                
                if(isPhonecallActive && isVoipAvailable)
                    stateManager.setState(NotificationState.GSM_CALL_IN_PROGRESS);
                else
                    stateManager.setState(NotificationState.INSESSION);
                break;
            case Hallway:
                stateManager.setState(NotificationState.HALLWAY);
                break;
            case CallInProgress:
                stateManager.setState(NotificationState.CDMA_CALL_IN_PROGRESS);
                break;
            case Joining:
                stateManager.setState(NotificationState.IDLE);
                break;
            default: 
                Logger2.info(logTag + ": Invalid case reached in updateApplicationState");
                break;
        } 
	}
	
	private void registerMessageHandler(){
        // From here on the controller's messages reach handleMessage above.
        controller.setHandler(messageHandler);
	}
	
	private void stopController() {
		if (controller != null) {
			// Detaching the handler stops the controller posting to this instance once it is being
			// destroyed.
			controller.clearHandler();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger2.debug("UILauncherActivity.onCreate()");
		super.onCreate(savedInstanceState);
		// AppContext must hold this context before isTablet is asked.
		AppContext.getInstance().setContext(UILauncherActivity.this);
		
		if (AppContext.getInstance().isTablet())  {
			tabletMode = true;
		}
	    	    	    
	    // Window features have to be requested before any content view is set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    // check to see if activity instance is already running, if so, bring it to front and finish()
	    if( G2MApplication.launcherActivity != null &&
	    	G2MApplication.launcherActivity.isFinishing() != true &&
	    	(G2MApplication.launcherActivity.getAppState() != G2MApplication.MeetingStage.PreMeeting &&
	    	 G2MApplication.launcherActivity.getAppState() != G2MApplication.MeetingStage.PostMeeting) )
	    {
			// bring to front code
			messageHandler.sendEmptyMessage(100);
		    // A running instance that is not finishing and is mid-meeting takes over: message 100
		    // brings its screen forward and this copy closes. With no instance, this one registers
		    // itself. In every other case it also forwards through 100 and closes.
		    finish();
		}
	    else if (G2MApplication.launcherActivity == null)
	    {
	    	// onDestroy clears this static reference only when it still points at this instance.
	    	G2MApplication.launcherActivity = this;	        
	        stateManager = MeetingNotificationManager.getInstance(getApplicationContext());
	        
	        // Initialize join type.
	        String user_joinUrl = MeetingModelImpl.getInstance().getJoinUrl();
	        // A non-empty join URL marks the join as ViaURL; an empty or null URL gives Normal.
	        if (!TextUtils.isEmpty(user_joinUrl)) {
	            G2MApplication.joinType = G2MApplication.JoinType.ViaURL;
	        }
	        else
	            G2MApplication.joinType = G2MApplication.JoinType.Normal;
	    
	        Configuration config = getBaseContext().getResources().getConfiguration();
	        
	        // Set our locale before anything's created.
	        LocaleManager.setLocale(config.locale);
	
	        // Start and bind the controller service from the message handler.
			Message msg = Message.obtain(messageHandler, 0);
	        // Sending message 0 through the handler defers binding until after onCreate returns.
	        msg.sendToTarget();
	    } else {
	        // A link opened before or after a meeting is joined by the home screen brought forward.
	        if (!TextUtils.isEmpty(MeetingModelImpl.getInstance().getJoinUrl())) {
	            G2MApplication.joinType = G2MApplication.JoinType.ViaURL;
	        }
			messageHandler.sendEmptyMessage(100);
			finish();
		}
	}

	private void startAndBindService() {
		String user_joinUrl = MeetingModelImpl.getInstance().getJoinUrl();
        if (!TextUtils.isEmpty(user_joinUrl)) {
            G2MApplication.joinType = G2MApplication.JoinType.ViaURL;
        }
		
        // The service is started before it is bound, so it keeps running after unbindService until
        // it is stopped; BIND_AUTO_CREATE creates it for the binding.
        this.startService(new Intent(IG2MController.class.getName()).setClass(this, G2MService.class));
        if (!this.bindService(new Intent(IG2MController.class.getName()).setClass(this, G2MService.class), controllerConnection, Context.BIND_AUTO_CREATE))
        {
            Logger2.info("Unable to launch G2MService.\n");
        }else{
            serviceBound = true;
        }	
	}
	
	// -------------------------- Activity Override methods ----------------------------- // 
	
	@Override
	protected void onResume(){
		Logger2.debug("UILauncherActivity.onResume()");
		super.onResume();
        // The notification state goes back to IDLE each time the launcher itself comes to the
        // front.
        stateManager.setState(NotificationState.IDLE);
	}
    
	@Override
	protected void onDestroy()
	{
		Logger2.debug("UILauncherActivity.ononDestroy()");
		// Cleared first so that any late message is dropped by forwardMessage instead of reaching
		// a dead screen.
		currentActivity = null;
		super.onDestroy();
		
		if (G2MApplication.launcherActivity != null) {
	        // Only the registered instance clears the shared reference and stateManager. A
	        // duplicate copy that finished in onCreate has no binding or controller, so it leaves
	        // the running instance untouched.
	        synchronized(G2MApplication.launcherActivity) {
				if(serviceBound)
	                unbindService(controllerConnection);
	            stopController();
				
		        if (G2MApplication.launcherActivity == this) {
					G2MApplication.launcherActivity = null;	
					stateManager = null;
	            }
	        }
		} else {
			Logger2.error("Unable to properly destroy UILauncherActivity because G2MApplication.uiControllerActivity was null.");
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// LocaleManager gets every configuration change so it can keep the app locale it set in
		// onCreate.
		LocaleManager.onConfigurationChanged(newConfig);
	}

	public G2MApplication.MeetingStage getAppState()
	{
		return appState;
	}

	private final ServiceConnection controllerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, 
        							   IBinder service) {
        	// The binder must implement IG2MController; anything else throws
        	// IllegalArgumentException naming the component.
        	if (!(service instanceof IG2MController)) {
        		Logger2.info("Expected type IG2MController");
                throw new IllegalArgumentException("Expected type IG2MController, got " + className.flattenToString());
            }
            controller = (IG2MController)service;
            // The controller is also published through G2MApplication so other code can reach it
            // without this activity.
            G2MApplication.setController(controller);

            registerMessageHandler();
            String userName = MeetingModelImpl.getInstance().getUserName();
            // A non-null, non-empty user name opens the home screen; otherwise setup opens, and
            // reminders are scheduled here only below API level 14 (ICE_CREAM_SANDWICH).
            if  ((userName != null && !"".equals(userName)))
            {
				launchActivity(tabletMode ? HomeScreenActivityTablet.class : HomeScreenActivityPhone.class, -1);
			}
			else
			{
            	launchActivity(SetupActivity.class, -1);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					CalendarEventReceiver.scheduleReminders(UILauncherActivity.this);
				}
			}
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        	controller = null;
            // The shared reference is cleared as well, so no caller keeps a dead controller.
            G2MApplication.setController(null);
        }
    };
	
	public void notifyActivityAttached(Activity activity) {
        Message message = new Message();
        message.what = -3;
        message.obj = activity;
        // The attached activity travels in obj with code -3 to the current screen, which must
        // already be registered.
        currentActivity.handleMessage2(message);		
	}
	
    public String getJoinFailedMessage(int statusCode) {
   		String strJoinFailedMessage = null;
    	// Several codes share a string: 1, 10, 26 and 9009 to 9012 give Join_Failed_Message, 27
    	// and 32 give the timeout text, and 35 and 42 give Session_Not_Supported.
    	switch(statusCode)
    	{
        	case 1:
        	case 10:
        	case 9009:
        	case 9010:
        	case 9011:
        	case 9012:
        		strJoinFailedMessage = getString(R.string.Join_Failed_Message);
				break;
				
			// Could not start in-session service.
        	case 2:
				strJoinFailedMessage = getString(R.string.In_session_service_start_failed_Error_Message);
				break;
				
			// could not start VoIP service
        	case 3:			
				strJoinFailedMessage = getString(R.string.Voice_service_start_failed_Error_Message);
				break;

        	case 8:
        		strJoinFailedMessage = getString(R.string.No_Such_Meeting_Message);
				break;

        	case 9:
				strJoinFailedMessage = getString(R.string.Meeting_Is_Expired_Message);			
				break;

        	case 25:
        		strJoinFailedMessage = getString(R.string.Server_Error_Message);
        		break;

        	case 26:
        		strJoinFailedMessage = getString(R.string.Join_Failed_Message);
        		break;

        	case 27:
                strJoinFailedMessage = getString(R.string.Join_timeout_Error_Message);
                break;
			
			// Generic security error.
			case 28:
				strJoinFailedMessage = getString(R.string.Security_Error_Message);
				break;

			case 29:
				strJoinFailedMessage = getString(R.string.Lost_Connection);
				break;

			case 32:
                strJoinFailedMessage = getString(R.string.Join_timeout_Error_Message);
                break;

			case 34:
				strJoinFailedMessage = getString(R.string.Screen_Sharing_Not_Supported_Message);
				break;

			case 35:
				strJoinFailedMessage = getString(R.string.Session_Not_Supported_Message);
				break;
				
        	case 41:
				strJoinFailedMessage = getString(R.string.G2W_Session);
				break;

        	case 42:
        		strJoinFailedMessage = getString(R.string.Session_Not_Supported_Message);
        		break;
			
			case 45:
				strJoinFailedMessage = getString(R.string.Email_Required);
				break;
				
        	case 47:
				strJoinFailedMessage = getString(R.string.G2T_Session);
				break;

			case 9006:
				strJoinFailedMessage = getString(R.string.Participant_Gone_Message);
				break;
			
			case 9007:
				strJoinFailedMessage = getString(R.string.Session_Is_Full_Message);
				break;

        	default: // No message for unhandled status codes.
        		break;
        }
        // Null for any code with no case, so callers must handle a missing message.
        return strJoinFailedMessage;
    }

    public boolean isReady()
    {
        // Reflects messagesEnabled: false after message 34, true again after leaveMeeting.
        return messagesEnabled;
    }
	
	/**
	 * Wraps access to the state manager so Activities will have a consistent interface.
	 */
	public void setSessionState(NotificationState state)
	{
		// Screens change the notification state here without touching appState.
		stateManager.setState(state);
	}
	
	/**
	 * Adds dashes to the provided phone number.
	 */
    public String formatPhoneNumber(String phone) {
    	//strip out dashes
    	phone=phone.replaceAll("-", "");
    	// phone must not be null, since replaceAll is called on it.
    	StringBuilder sb = new StringBuilder(phone);
    	// add dashes where appropriate
    	if (sb.length()>=3) 
		{
    		// The second position is checked after the first dash is added. "5551234567" becomes
    		// "555-1234567" (11 characters) and then "555-123-4567"; input shorter than 3
    		// characters is returned as it is.
    		sb.insert(3, '-');
    		if (sb.length()>=7)	{sb.insert(7, '-');}
		}
		
    	return sb.toString();   	
    }
    
}
