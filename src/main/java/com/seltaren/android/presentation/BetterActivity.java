/*
 * Base for the app's fragment activities. It keeps ActivityProvider pointing at the activity in
 * the foreground, strips drawables from the content view tree when destroyed, and turns numeric
 * model messages into dialogs. Messages are dispatched in handleMessage2. When another
 * MessageHandler has been chained in with message -3, most dialog messages are forwarded to it
 * instead of being shown here, and -4 or -2 clear that link. Codes not handled here return false,
 * so subclasses such as G2MBaseActivity can handle them after calling super.
 */
package com.seltaren.android.presentation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.citrix.saas.revuu.R;
import com.seltaren.android.revuu.G2MApplication;

import roboguice.activity.RoboFragmentActivity;

import unnamed.ActivityProvider;
import unnamed.AppContext;
import unnamed.ConnectionLostDialog;
import unnamed.DialogHelper;
import unnamed.DialogManager;
import unnamed.Logger2;
import unnamed.LocaleManager;
import unnamed.MeetingDialogs;
import unnamed.MeetingPasswordDialog;
import unnamed.MessageHandler;
import unnamed.MeetingPasswordHandler;

public abstract class BetterActivity extends RoboFragmentActivity implements MessageHandler {

    /**
     * Receives forwarded messages; set by -3 and cleared by -4 and -2. It is protected so
     * subclasses can forward to it too.
     */
    protected MessageHandler chainedHandler = null;
    /**
     * Root passed to setContentView, kept only so onDestroy can recycle its view tree.
     */
    private ViewGroup contentRoot = null;

    /**
     * Created by message 16 and reused by 15 and 17; message 4 dismisses and clears it.
     */
    private MeetingPasswordDialog dialogController = null;

    
    /**
     * Told which activity is current: set in onCreate and onResume, cleared in onPause.
     */
    private ActivityProvider appStateTracker;
    
    
    public BetterActivity() {
        appStateTracker = ActivityProvider.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the provider already points at this activity while
        // super.onCreate runs.
        appStateTracker.setActivity(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // tell dalvik (VM) manager to cleanup memory
        System.gc();
        super.onResume();
        appStateTracker.setActivity(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Listeners are notified only when focus is gained, not when it is lost.
            appStateTracker.notifyListeners();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause, so the provider holds no reference to this activity until the next
        // onResume sets it again.
        appStateTracker.setActivity(null);
        System.gc();
    }

    @Override
    public void setContentView(final View view) {
        super.setContentView(view);
        // The cast requires the root to be a ViewGroup; any other view type throws
        // ClassCastException here.
        contentRoot = (ViewGroup) view;
    }

    @Override
    public void setContentView(final View view, final ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        contentRoot = (ViewGroup) view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, and only when a root was recorded by one of the
        // setContentView overrides above.
        if (contentRoot != null) {
            recycleViews(contentRoot);
        }
        contentRoot = null;

        // tell dalvik (VM) manager to cleanup memory
        System.gc();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleManager.onConfigurationChanged(newConfig);
    }

    /**
     * Free up the resources used by the views by nulling their drawable resources.
     *
     * Avoid exception issues with a try/catch block.
     *
     * @param view
     *     The view that needs to be recycled.
     */
    private void recycleViews(View view) {
        // Children returned as null end their branch here without further work.
        if (view == null) {
            return;
        }
        try {
            // Recursion is depth-first, so every child is released before its parent. A leaf view
            // fails this cast and skips straight to releasing its own background.
            ViewGroup viewgroup = (ViewGroup) view;
            int childcount = viewgroup.getChildCount();
            int i = 0;
            for (i = 0; i < childcount; i++) {
                View tempView = viewgroup.getChildAt(i);
                recycleViews(tempView);
            }
        } catch (ClassCastException e) {
            // Ignore ClassCastException. It only fails
            // if the view is not a ViewGroup and therefor has no childcount.
        } catch (Exception e) {
            Logger2.error("BetterActivity_nullViewDrawablesRecursive()", e);
        }

        // Reached whether or not the cast or loop threw, so each view's own drawables are released
        // even when it has no children.
        releaseBackground(view);
    }

    private void releaseBackground(View view) {
        view.setBackgroundDrawable(null);

        // isAssignableFrom also matches subclasses of ImageView, so their image drawable is
        // cleared too.
        Boolean result = ImageView.class.isAssignableFrom(view.getClass());
        if (result) {
            ImageView imgView = (ImageView) view;

            imgView.setImageDrawable(null);
            imgView.setBackgroundDrawable(null);
        }
    }

    /*
     * This is where we process our custom messages from our models.
     * 
     * @see unnamed.MessageHandler#handleMessage2(android.os.Message)
     */
    @Override
    public boolean handleMessage2(Message message) {

        // Cases that return handle the message fully, cases that break go on to the shared
        // join-failure block after the switch, and unknown codes return false.
        switch (message.what) {

        // Remove chained handler
        case -4: {
            chainedHandler = null;
            return true;
        }

        // New chained handler
        case -3: {
            // The first handler sent with -3 is kept and answered with -5 carrying this activity,
            // so it learns who forwards to it. Later -3 messages are passed down to the existing
            // handler instead of replacing it.
            if (chainedHandler == null) {
                chainedHandler = (MessageHandler) message.obj;
                Message newMessage = new Message();
                newMessage.what = -5;
                newMessage.obj = this;
                chainedHandler.handleMessage2(newMessage);
            } else {
                chainedHandler.handleMessage2(message);
            }
            return true;
        }

        // Exit this activity and clean up
        // any chained objects.
        case -2: {
            // The chained handler is told to exit first, then dropped, and only then does this
            // activity finish.
            if (chainedHandler != null) {
                chainedHandler.handleMessage2(message);
                chainedHandler = null;
            }
            finish();
            return true;
        }

        // Lost connection: offer a retry while in the hallway or waiting room,
        // otherwise handle it like a failed join below
        case 1:
        case 29:
        case 32: {
            G2MApplication.MeetingStage enumAppstate = G2MApplication.launcherActivity.getAppState();

            // Example: code 32 arriving in WaitingRoom queues the retry dialog at one above
            // default priority and returns. The same code in any other stage breaks to the shared
            // failure block.
            if (enumAppstate == G2MApplication.MeetingStage.Hallway ||
                enumAppstate == G2MApplication.MeetingStage.WaitingRoom) {

                final DialogInterface.OnClickListener listener = new ConnectionLostDialog.HallwayConnectionLostListener();

                AlertDialog.Builder bldBuilder = new AlertDialog.Builder(this);
                bldBuilder.setTitle(R.string.Lost_Connection_Title);
                bldBuilder.setMessage(R.string.Lost_Connection);
                bldBuilder.setPositiveButton(R.string.Try_Again, listener);
                bldBuilder.setNegativeButton(R.string.Disconnect, listener);
                bldBuilder.setOnKeyListener(new ConnectionLostDialog.DialogKeyFilter());

                DialogManager.getInstance().enqueue(bldBuilder.create(), DialogManager.PRIORITY_DEFAULT + 1, this);

                return true;
            }
            break;
        }

        case 2:
        case 8:
        case 9:
        case 10:
        case 25:
        case 26:
        case 27:
        case 28:
        case 35:
        case 42:
        case 9006:
        case 9008:
        case 9009:
        case 9010:
        case 9011:
        case 9012:
            // These codes need no extra steps and go straight to the shared failure block below.
            break;

        case 3: {
            // As with 41 and 9007, the dialog is shown here only without a chained handler;
            // otherwise the chained handler alone deals with the message.
            if (chainedHandler == null) {
                AlertDialog.Builder dlg = DialogHelper.buildDialog(
                    this,
                    5,
                    null,
                    getString(R.string.Voice_service_start_failed_Error_Title),
                    G2MApplication.launcherActivity.getJoinFailedMessage(message.what)
                );
                DialogManager.getInstance().showDialog(dlg, this);
            } else {
                chainedHandler.handleMessage2(message);
            }

            return true;
        }

        case 4: {
            if (chainedHandler == null) {
                if (null != dialogController) {
                    dialogController.dismissDialog();
                    dialogController = null;
                }
            } else {
                chainedHandler.handleMessage2(message);
            }
            return true;
        }

        case 15: {
            if (chainedHandler == null) {
                // Expects dialogController from an earlier 16 message that a 4 has not since
                // cleared.
                dialogController.showMaxAttemptsDialog();
            } else {
                chainedHandler.handleMessage2(message);
            }
            return true;
        }

        case 16: {
            if (chainedHandler == null) {
                // Each 16 message builds a new controller with the MeetingPasswordHandler carried
                // in message.obj, replacing the stored reference.
                dialogController = new MeetingPasswordDialog(this, (MeetingPasswordHandler) message.obj);
                dialogController.showPasswordDialog(message.what);
            } else {
                chainedHandler.handleMessage2(message);
            }
            return true;
        }

        case 17: {
            if (chainedHandler == null) {
                dialogController.showPasswordDialog(message.what);
            } else {
                chainedHandler.handleMessage2(message);
            }

            return true;
        }

        case 37:
            // 37 sets the ignore flag and then runs the same steps as 38; unlike most cases,
            // neither checks for a chained handler.
            AppContext.getInstance().setIgnoreNewEPVersions(true);
            // fall through
        case 38: {
            // The progress dialog is dismissed before the upgrade dialog is shown, and message.obj
            // must be a MeetingDialogs.UpgradeSource.
            G2MApplication.launcherActivity.doOperation(1);
            MeetingDialogs.dismissProgressDialog();
            MeetingDialogs.showUpgradeDialog(this, message.what, (MeetingDialogs.UpgradeSource) message.obj);
            return true;
        }

        case 41: {
            if (chainedHandler == null) {

                AlertDialog.Builder dlg = DialogHelper.buildDialog(
                    this,
                    5,
                    null,
                    getString(R.string.G2W_Session_Title),
                    G2MApplication.launcherActivity.getJoinFailedMessage(message.what)
                );
                DialogManager.getInstance().showDialog(dlg, this);

            } else {
                chainedHandler.handleMessage2(message);
            }

            return true;
        }

        case 9007: {
            if (chainedHandler == null) {

                MeetingDialogs.dismissProgressDialog();

                AlertDialog.Builder dlg = DialogHelper.buildDialog(
                    this,
                    5,
                    null,
                    getString(R.string.Unable_To_Join_Session_Title),
                    G2MApplication.launcherActivity.getJoinFailedMessage(message.what)
                );
                DialogManager.getInstance().showDialog(dlg, this);

                // Unlike the shared block, this path runs operation 12 after showing the dialog,
                // instead of operation 1 before it.
                G2MApplication.launcherActivity.doOperation(12);
            } else {
                chainedHandler.handleMessage2(message);
            }

            return true;
        }

        default:
            // Returning false lets a subclass handle codes this class does not know.
            return false;
        }

        // Unable to join the session
        if (chainedHandler == null) {
            // Operation 1 runs before the dialog is built, and the progress dialog is dismissed
            // only after it is shown; with a chained handler, none of this runs here.
            G2MApplication.launcherActivity.doOperation(1);

            AlertDialog.Builder dlg = DialogHelper.buildDialog(
                this,
                5,
                null,
                getString(R.string.Unable_To_Join_Session_Title),
                G2MApplication.launcherActivity.getJoinFailedMessage(message.what)
            );
            DialogManager.getInstance().showDialog(dlg, this);

            MeetingDialogs.dismissProgressDialog();
        } else {
            chainedHandler.handleMessage2(message);
        }

        return true;
    }
}
