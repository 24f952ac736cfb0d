/*
 * Base activity for meeting screens. On creation it either registers itself with the launcher
 * activity and takes its controller, or, when there is no live launcher, schedules its own finish
 * and skips later resume work. It extends BetterActivity's message chain with code -5, which
 * records the activity that chained to it as pendingHandler. That handler is sent -9 on each
 * resume, and -4 then -10 on destroy.
 */
package com.seltaren.android.presentation;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;

import com.citrix.saas.revuu.R;
import com.seltaren.android.revuu.G2MApplication;
import com.seltaren.android.revuu.IG2MController;

import unnamed.AppContext;
import unnamed.DialogHelper;
import unnamed.DialogManager;
import unnamed.MessageHandler;

public class G2MBaseActivity extends BetterActivity implements MessageHandler {

    private MessageHandler pendingHandler;
    protected IG2MController controller;
    
    /**
     * Set when onCreate found no usable launcher activity; onResume then does nothing beyond
     * super.
     */
    private boolean sessionEnded = false;

    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(
            Message message)
        {
            switch (message.what) {
            case -2: {
                chainedHandler = null;
                finish();
                break;
            }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (G2MApplication.launcherActivity == null || G2MApplication.launcherActivity.isFinishing()){
            // The finish is posted to finishHandler instead of being called directly, so it runs
            // after onCreate returns; sessionEnded keeps onResume from contacting the pending
            // handler meanwhile.
            finishHandler.sendEmptyMessage(-2);
            sessionEnded = true;
        } else {
            if (!AppContext.getInstance().isTablet()){
                // Requested right after super.onCreate, so subclasses must call this onCreate
                // before setting their content view.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            G2MApplication.launcherActivity.setCurrentActivity(this);
            controller = G2MApplication.launcherActivity.getController();
        }
        
    }

    @Override
    
    public void onResume()
    {
        super.onResume();
        
        if (sessionEnded) return; 
        
        if (pendingHandler != null) {
            Message msg = new Message();
            msg.what = -9;
            msg.obj = this;
            pendingHandler.handleMessage2(msg);
        }
    }

    @Override
    public boolean handleMessage2(Message message) {

        // BetterActivity sees every message first; only codes it returns false for reach the
        // switch below.
        if (super.handleMessage2(message)) {
            return true;
        }

        boolean bMessageHandled = true;

        switch (message.what) {

        case -5:
            // -5 is the reply BetterActivity sends from its -3 case, with the activity that
            // chained to this one in message.obj.
            pendingHandler = (MessageHandler) message.obj;
            break;

        case 34: {
            if (chainedHandler == null) {

                AlertDialog.Builder dlg = DialogHelper.buildDialog(
                    this, 
                    5, 
                    null, 
                    getString(R.string.Screen_Sharing_Not_Supported_Message_Title), 
                    G2MApplication.launcherActivity.getJoinFailedMessage(message.what));
                DialogManager.getInstance().showDialog(dlg, this);
                
            } else {
                chainedHandler.handleMessage2(message);
            }
            break;
        }
        
        default:

            if (chainedHandler != null) {
                chainedHandler.handleMessage2(message);
            }

            // Unknown codes are still passed to a chained handler, but false is returned either
            // way.
            bMessageHandled = false;
            break;
        }

        return bMessageHandled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (pendingHandler != null) {
            // detach from the pending handler
            Message msg = new Message();
            // -4 makes a BetterActivity drop its chainedHandler, so the pending handler stops
            // forwarding messages here.
            msg.what = -4;
            pendingHandler.handleMessage2(msg);
            // tell the pending handler that this activity is gone
            msg = new Message();
            msg.what = -10;
            msg.obj = this;
            pendingHandler.handleMessage2(msg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
            // The menu key is consumed and never reaches super.onKeyDown.
            result = true;
            break;
        }

        if (result) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
