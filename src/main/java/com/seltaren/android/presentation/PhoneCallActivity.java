/*
 * Shows a call-in-progress screen while a phone call interrupts the session, then switches to
 * rejoin and cancel buttons once the call is idle. While resumed it listens to PhoneStateMonitor.
 * onResume feeds the current state into updateCallState, and onCallStateChanged latches callEnded
 * on IDLE before doing the same. The back key and Cancel call
 * G2MApplication.launcherActivity.doOperation(0), and Rejoin calls doOperation(11).
 */
package com.seltaren.android.presentation;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.citrix.saas.revuu.R;
import com.seltaren.android.revuu.G2MApplication;

import unnamed.CallStateListener;
import unnamed.Logger2;
import unnamed.MeetingNotificationManager;
import unnamed.PhoneStateMonitor;

/**
 * An activity to put up the phone call notification to the user.
 * When the call is over, it offers to rejoin or cancel the session.
 */
public class PhoneCallActivity extends UIControllerChildActivity
implements CallStateListener {
    
    /**
     * Prefix for this class's log lines.
     */
    private static final String TAG = PhoneCallActivity.class.getName();
    private TextView statusText = null;
    private Button rejoinButton = null;
    private Button cancelButton = null;
    /**
     * Latched true on the first IDLE callback and never reset. After that, updateCallState shows
     * the rejoin options even if a later onResume reads a non-IDLE state.
     */
    private boolean callEnded = false;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.phonecall);
        // When the base class has finishRequested set, the views are not wired, and onResume skips
        // its work as well.
        if(!finishRequested) {
            statusText = (TextView)this.findViewById(R.id.phonecallstatus);
            statusText.setText(getString(R.string.Call_in_progress));
            rejoinButton = (Button)this.findViewById(R.id.rejoin);
            cancelButton = (Button)this.findViewById(R.id.Cancel);
            ButtonClickListener buttonClickListener = new ButtonClickListener();
            this.rejoinButton.setOnClickListener(buttonClickListener);
            this.cancelButton.setOnClickListener(buttonClickListener);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and removing in onPause limits call-state callbacks to the time
        // the activity is in the foreground. Reading the state right away covers any change made
        // while paused.
        if(!this.finishRequested) {
            PhoneStateMonitor phoneCallModel = PhoneStateMonitor.getInstance();
            // Listen so that the rejoin options can be shown once the call ends.
            phoneCallModel.addListener(this);
            CallState phoneState = phoneCallModel.getPhoneState();
            this.updateCallState(phoneState);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        PhoneStateMonitor.getInstance().removeListener(this);
    }
    /**
     * Drops the view references after super.onDestroy.
     */
    public void onDestroy() {
        super.onDestroy();
        statusText = null;
        rejoinButton = null;
        cancelButton = null;
    }
    /**
     * Shows either the call-in-progress state or the rejoin options.
     * 
     * @param phoneState
     */
    private void updateCallState(CallState phoneState) {
        /* 
         * The rejoin options are shown only once the phone state is IDLE
         * or the end of the call has been reported.
         */
        LinearLayout btnlayout = (LinearLayout)this.findViewById(R.id.phonecallbuttons);
        LinearLayout subtitleLayout = (LinearLayout) this.findViewById(R.id.subtitle_layout);
        ImageView logo = (ImageView) this.findViewById(R.id.logo_g2m_splash);
        ProgressBar progressbar = (ProgressBar)this.findViewById(R.id.callprogressbar);
        // Any state other than IDLE shows the logo, progress bar and in-progress text, unless
        // callEnded is already set. Otherwise the buttons and subtitle are shown.
        if(phoneState != CallState.IDLE && !callEnded) {
            logo.setVisibility(View.VISIBLE);
            progressbar.setVisibility(View.VISIBLE);
            statusText.setText(getString(R.string.Call_in_progress));
            btnlayout.setVisibility(View.GONE); 
            subtitleLayout.setVisibility(View.GONE); 
        }
        else {
            logo.setVisibility(View.GONE);
            progressbar.setVisibility(View.GONE);
            statusText.setText(getString(R.string.Rejoin_Session_MSG));
            btnlayout.setVisibility(View.VISIBLE);
            subtitleLayout.setVisibility(View.VISIBLE);
            // Showing the rejoin options also sets the launcher's session state to
            // NotificationState.IDLE. This requires G2MApplication.launcherActivity to be
            // non-null.
            G2MApplication.launcherActivity.setSessionState(MeetingNotificationManager.NotificationState.IDLE);
        }
    }
    /**
     * Only IDLE is acted on. Other states leave the screen as it was set by the last
     * updateCallState.
     */
    public void onCallStateChanged(CallState phoneState) {
        if(phoneState == CallState.IDLE) {
            this.callEnded = true;
            updateCallState(phoneState);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch(keyCode) {
        // Back does not reach the default handling, so the activity is not simply finished. It
        // instead sends the same doOperation(0) as the Cancel button.
        case KeyEvent.KEYCODE_BACK: {
            G2MApplication.launcherActivity.doOperation(0);
            handled = true;
        } break;
            default: {
                handled = super.onKeyDown(keyCode, event);
            } break;
        }
        return handled;
    }
    /**
     * One instance serves both buttons and dispatches on the view id. Any exception from
     * doOperation is logged here rather than propagated.
     */
    class ButtonClickListener implements View.OnClickListener {
        public void onClick(View view)
        {
            try {
                switch(view.getId()) {
                case R.id.rejoin: {
                    G2MApplication.launcherActivity.doOperation(11);
                } break;
                case R.id.Cancel: {
                    G2MApplication.launcherActivity.doOperation(0);
                } break;
                default: {
                    Logger2.info(PhoneCallActivity.TAG + ": Invalid case reached in onClick");  
                } break;
                }
            }  catch (Exception ex) {
                Logger2.error(PhoneCallActivity.TAG + "Error in ButtonClickListener..", ex);
            }
        }
    }
}
