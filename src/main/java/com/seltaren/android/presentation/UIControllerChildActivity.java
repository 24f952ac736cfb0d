/*
 * Finishes itself during creation unless the launcher activity exists and is not finishing. If the
 * launcher is usable, the activity registers itself with the launcher as the current activity and
 * takes the launcher's controller. If not, the finish is posted to the handler as message -2, so
 * it runs after onCreate returns; finishRequested is set and controller stays null. The menu key
 * is swallowed.
 */
package com.seltaren.android.presentation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;

import com.seltaren.android.revuu.G2MApplication;
import com.seltaren.android.revuu.IG2MController;

import unnamed.AppContext;
import unnamed.Logger2;
import unnamed.MessageHandler;

public class UIControllerChildActivity extends BetterActivity implements MessageHandler
{
    protected IG2MController        controller;
    protected boolean finishRequested = false;
    
    
    /**
     * On message -2 it clears chainedHandler before calling finish.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                // Forced finish request
                case -2:                          
                    chainedHandler = null;
                    finish();
                    break;
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The title feature is requested here, before any content is set, because Android rejects
        // window features requested after content is added.
        if (G2MApplication.launcherActivity != null && !G2MApplication.launcherActivity.isFinishing())
        {
            // Only  for Phone layout, use window feature to hide the title bar
            if (!AppContext.getInstance().isTablet())
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            
            G2MApplication.launcherActivity.setCurrentActivity(this);
            controller = G2MApplication.launcherActivity.getController();
        }
        else
        {
            handler.sendEmptyMessage(-2);
            finishRequested = true;
        }
    }
    
    @Override
    public void onDestroy()
    {
        Logger2.debug("UIControllerChildActivity.onDestroy()");
        
        super.onDestroy();
    }
    
    @Override
    public boolean handleMessage2(Message msg)
    {
        return super.handleMessage2(msg);
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_MENU:
                // Returning true consumes the menu key so no options menu opens; every other key
                // goes to the base class.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
