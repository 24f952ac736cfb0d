/*
 * An Android service that creates a VoIP session in onCreate and returns it, cast to IBinder, for
 * every bind request. It also registers the headset monitor for as long as the service lives and
 * unregisters it in onDestroy.
 */
package com.seltaren.android.revuu;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.seltaren.gotomeeting.VoipSession;
import com.seltaren.revuu.IVoiceSession;

import unnamed.HeadsetMonitor;

public class VoiceService extends Service {

    private IVoiceSession voiceSession;

    public VoiceService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        voiceSession = new VoipSession();

        HeadsetMonitor headsetMonitor = HeadsetMonitor.getInstance();
        headsetMonitor.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HeadsetMonitor.getInstance().unregister();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return (IBinder) voiceSession;
    }

}
