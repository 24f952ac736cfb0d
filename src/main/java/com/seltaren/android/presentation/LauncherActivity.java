/*
 * Relays a launch intent to UILauncherActivity. onCreate queues message 100. Its handler picks
 * task flags from the current app stage, stores the join URL and two launch extras in
 * MeetingModelImpl, and starts UILauncherActivity. It then queues message 101, which finishes this
 * activity about 2000 ms later.
 */
package com.seltaren.android.presentation;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.seltaren.android.gotomeeting.UILauncherActivity;
import com.seltaren.android.revuu.G2MApplication;

import unnamed.LocaleManager;
import unnamed.MeetingModelImpl;

/**
 * Relays the incoming launch request to UILauncherActivity and then finishes
 * itself shortly afterwards.
 */
public class LauncherActivity extends Activity {

    /**
     * Message dispatcher for the LauncherActivity. Message 100 launches
     * UILauncherActivity and queues message 101, which finishes this activity.
     */
    public android.os.Handler msgDispatcher = new android.os.Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 100:

                Intent nextIntent = new Intent(LauncherActivity.this, UILauncherActivity.class);
                // Stays null when no launcher activity exists yet, and in that case the intent
                // only gets FLAG_ACTIVITY_NEW_TASK.
                G2MApplication.MeetingStage appStateWhenLaunched = null;
                // Bring an existing task to the front before or after a meeting,
                // otherwise start the activity as a new task.
                if (G2MApplication.launcherActivity != null) {
                    appStateWhenLaunched = G2MApplication.launcherActivity.getAppState();
                    // In PreMeeting or PostMeeting, FLAG_ACTIVITY_CLEAR_TOP closes any activities
                    // above an existing UILauncherActivity in its task. Any other stage only adds
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (appStateWhenLaunched == G2MApplication.MeetingStage.PostMeeting
                            || appStateWhenLaunched == G2MApplication.MeetingStage.PreMeeting)
                        nextIntent
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    else
                        nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // The launch intent must carry a data URI, since it is read and converted to a
                // string unconditionally.
                String url = LauncherActivity.this.getIntent().getData().toString();
                // The match ignores case. For example, a URL containing "Download.tmpl" lowercases
                // to a match and stores an empty join URL, while any other URL is stored
                // unchanged.
                if (url.toLowerCase().contains("download.tmpl")) {
                    MeetingModelImpl.getInstance().setJoinUrl("");
                }
                else {
                    MeetingModelImpl.getInstance().setJoinUrl(url);
                }
                // Missing extras default to false. WidgetJoin feeds setAudioEnabled and
                // NotificationJoin feeds setVideoEnabled.
                boolean isWidgetJoin = LauncherActivity.this.getIntent().getBooleanExtra("WidgetJoin", false);                
                MeetingModelImpl.getInstance().setAudioEnabled(isWidgetJoin);  
                
                boolean isNotificationJoin = LauncherActivity.this.getIntent().getBooleanExtra("NotificationJoin", false);
                MeetingModelImpl.getInstance().setVideoEnabled(isNotificationJoin); 
                startActivity(nextIntent);
                // The message is obtained with what 0 and then set to 101, so finish runs about
                // two seconds after startActivity instead of immediately.
                Message msg2Send = Message.obtain(msgDispatcher, 0);
                msg2Send.what = 101;
                msgDispatcher.sendMessageDelayed(msg2Send, 2000);
                break;
            case 101:
                // Finish LauncherActivity
                finish();
                break;
            default:
                break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sendToTarget queues the message rather than handling it inline, so the launch work runs
        // after onCreate has returned.
        Message msg2Send = Message.obtain(msgDispatcher, 0);
        msg2Send.what = 100;
        msg2Send.sendToTarget();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Passes the new configuration to LocaleManager so the app's locale is refreshed when the
        // configuration changes.
        super.onConfigurationChanged(newConfig);
        // refresh locale here
        LocaleManager.onConfigurationChanged(newConfig);
    }
}
