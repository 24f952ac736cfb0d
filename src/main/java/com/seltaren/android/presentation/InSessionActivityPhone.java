/*
 * Phone screen for a running session: it logs that the join flow finished, fixes the orientation
 * by screen size, inflates the in-session layout and registers itself as the body controller's
 * full-screen listener. BACK first tries to pop a fragment from SettingsNavigator, then asks for
 * confirmation when the app is in the Hallway or WaitingRoom stage, and otherwise defers to the
 * base activity. Messages go to ConnectionLostDialog first, and full-screen mode hides the title
 * bar and footer while setting system UI flags chosen by API level. Listeners registered in
 * onCreate are cleared in onDestroy.
 */
package com.seltaren.android.presentation;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.citrix.saas.revuu.R;
import com.seltaren.android.revuu.G2MApplication;
import com.google.inject.Inject;

import roboguice.inject.InjectView;

import unnamed.AudioInfo2;
import unnamed.ConnectionLostDialog;
import unnamed.DialerDialog;
import unnamed.InSessionBodyController;
import unnamed.LeaveMeetingDialog;
import unnamed.Logger2;
import unnamed.ScreenInfo;
import unnamed.SessionLogger;
import unnamed.SettingsNavigator;
import unnamed.VoiceModel;

public class InSessionActivityPhone extends G2MBaseActivity implements InSessionBodyController.FullScreenToggleListener
{
    @Inject private SettingsNavigator sessionFragment;
    @Inject private LeaveMeetingDialog waitingRoomHandler;
    @Inject private ConnectionLostDialog messageHandler;
    @InjectView(R.id.insession_body) private View bodyView;
    @InjectView(R.id.insession_titlebar) private InSessionTitleBar titleBar;
    @InjectView(R.id.insession_footer) private InSessionFooter footerView;
    @Inject private InSessionBodyController sessionController;
    /**
     * Built once in onCreate to post the join-finished log entry.
     */
    private SessionLogger.SessionLogParams tracker = new SessionLogger.SessionLogParams();

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        Logger2.debug("InSessionActivity.onCreate");

        // The log entry is posted before super.onCreate runs.
        tracker.source("InSessionActivity");
        tracker.message("Join session flow finished");
        tracker.availableAudio(AudioInfo2.getInstance().getAudioMode().getLabel());
        SessionLogger.getInstance().postLog(tracker.build(), null);

        super.onCreate(savedInstanceState);
        
        // requestWindowFeature must come before setContentView, which is called below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        String screenSizeString = ScreenInfo.getScreenSizeName();
        // Screens named SMALL are locked to portrait; every other size name gives landscape.
        if (screenSizeString == "SMALL") 
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        
        // Set new contentView
        setContentView(R.layout.insession);

        // These calls come after setContentView, so the layout is already in place when the voice
        // model, room state and listener are set up.
        VoiceModel.getInstance().init(this);
        messageHandler.handleRoomState();
        sessionController.setFullScreenToggleListener(this);        
    }

    /**
     * If the user is attempting to leave a meeting while in the "Hallway" or in
     * the "Waiting Room", then these conditions require us to prompt the user to confirm
     * their intent to leave the session. 
     */
    private boolean leaveSessionIfInLobby() 
    {
        boolean isLobby = false;
        // The stage is read from the application's launcher activity, not from this activity.
        G2MApplication.MeetingStage state = G2MApplication.launcherActivity.getAppState();
        if (state == G2MApplication.MeetingStage.Hallway || state == G2MApplication.MeetingStage.WaitingRoom)
        {
            waitingRoomHandler.showLeaveDialog(this);
            isLobby = true;
        }
        return isLobby;
    }

    /**
     * Look for BACK key presses and determine what kind of load leaving the session 
     * should entail. If a fragment can be popped, the key press pops it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        boolean keyHandled = false;
        
        switch (keyCode) 
        {
            case KeyEvent.KEYCODE_BACK:
                if (sessionFragment.getCurrentFragment().isAdded()) 
                {
                    // if popping fragment, consume back event
                    if (sessionFragment.popFragment()) 
                    {
                        return true;
                    }
                } 

                // Otherwise, if the user is in a lobby they will be asked
                // to confirm their intent to leave the session; if not in a lobby
                // leaveSessionIfInLobby() will return false.
                keyHandled = leaveSessionIfInLobby();

                break;
        }

        // Keys other than BACK, or BACK outside a lobby, go to the base class.
        if (!keyHandled) 
        {
            keyHandled = super.onKeyDown(keyCode, event);
        }

        return keyHandled;
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();
        // Registered again on every start so the launcher activity points at this screen.
        G2MApplication.launcherActivity.setCurrentActivity(this);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    	// Dismiss Dialer Window
      	DialerDialog.getInstance().dismiss();
    }
    
    @Override
    public void onDestroy() {
    	// Unregister myself from View Listeners
	    sessionController.clearFullScreenToggleListener();
    	// Listeners are detached before super.onDestroy, undoing the setFullScreenToggleListener
    	// call in onCreate.
    	sessionController.unregisterListeners();
    	footerView.detachListeners();
    	super.onDestroy();
    }
   
    @Override
    public boolean handleMessage2(Message message) {
        // The base handler runs only when the reconnect handler returns false.
        return messageHandler.handleReconnectMessage(message) || super.handleMessage2(message);
    }

    @Override
    public void setFullScreen(boolean fullscreen) {
        titleBar.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        footerView.setVisibility(fullscreen ? View.GONE : View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The conditional binds looser than |, so fullscreen true gives IMMERSIVE | FULLSCREEN
            // | HIDE_NAVIGATION together, and false gives VISIBLE alone.
            int visibility = fullscreen ? View.SYSTEM_UI_FLAG_IMMERSIVE 
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_VISIBLE;

            bodyView.setSystemUiVisibility(visibility);
        } else {
            // Before Kitkat
            getWindow().clearFlags(fullscreen ? WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN : WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(fullscreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Below KitKat only low-profile mode is available, which dims the system bars
                // rather than hiding them.
                int visibility = fullscreen ? View.SYSTEM_UI_FLAG_LOW_PROFILE : View.SYSTEM_UI_FLAG_VISIBLE;
                bodyView.setSystemUiVisibility(visibility);
            }
        }
    }
    
    @Override
    public boolean isFullScreen() {
        // Either bar being GONE counts as full screen, matching setFullScreen, which hides both
        // together.
        return titleBar.getVisibility() == View.GONE || footerView.getVisibility() == View.GONE;
    }
}
