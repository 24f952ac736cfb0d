/*
 * Shows the dialogs for losing and regaining the meeting connection and for leaving after a failed
 * connection. handleReconnectMessage is driven by Message codes: code 22 builds a non-cancelable
 * spinner dialog whose button leaves the session, and code 40 dismisses it. The reconnectDialog
 * field is the only state carried between those two calls, so a code 40 that arrives without an
 * earlier 22 does nothing. handleRoomState shows a failure dialog when the launcher activity is
 * not ready, and joins audio while in the waiting room. The nested listeners either leave with
 * LOST_CONNECTION recorded or retry the join, and the key filter keeps back, search and menu from
 * closing the progress dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.citrix.saas.revuu.R;
import com.seltaren.android.revuu.G2MApplication;
import com.google.inject.Inject;
import com.google.inject.Injector;

import roboguice.RoboGuice;

public class ConnectionLostDialog {

    /** Used to show unified progress indicator */
    private ProgressDialog reconnectDialog;

    /**
     * The injected context is cast to Activity in handleRoomState and handleReconnectMessage, so
     * it must be an Activity for those paths to work.
     */
    @Inject
    private Context context;

    /*
     * Handles transition into another room
     */
    public void handleRoomState() {
        // The two checks are independent: a launcher that is not ready gets the failure dialog,
        // and if the app stage is also WaitingRoom, audio is still joined.
        if (!G2MApplication.launcherActivity.isReady()) {
            AlertDialog.Builder dialog = DialogHelper.buildDialog(context, 5, null,
                    context.getString(R.string.Screen_Sharing_Not_Supported_Message_Title),
                    G2MApplication.launcherActivity.getJoinFailedMessage(34));
            DialogManager.getInstance().showDialog(dialog, (Activity) context);
        }

        if (G2MApplication.launcherActivity.getAppState() == G2MApplication.MeetingStage.WaitingRoom) {
            VoiceModel.getInstance().joinAudio();
        }
    }

    /**
     * A null view is ignored; otherwise the soft keyboard is hidden from that view's window, with
     * no flags.
     */
    public void hideKeyboard(Activity activity, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /*
     * Handles re-connect messages.
     */
    public boolean handleReconnectMessage(Message lMessage) {
        // The method returns true only for codes 22 and 40, so a caller can pass any other message
        // on to further handlers.
        boolean handled = true;

        switch (lMessage.what) {
        case 22:
            // Connection lost, show the reconnect progress dialog
            reconnectDialog = new ProgressDialog(context);
            reconnectDialog.setTitle(context.getString(R.string.Reconnection_Title));
            reconnectDialog.setMessage(context.getString(R.string.Reconnection_Message));
            // Because the dialog is not cancelable and the key filter consumes back, search and
            // menu, the button set below is the user's only way out.
            reconnectDialog.setCancelable(false);
            reconnectDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
            reconnectDialog.setOnKeyListener(new DialogKeyFilter());
            // setButton with only a label and a listener assigns the positive button, which is the
            // one case InSessionConnectionLostListener acts on, so pressing Cancel leaves the
            // session.
            reconnectDialog.setButton(context.getString(R.string.Cancel_Button), new InSessionConnectionLostListener());
            reconnectDialog.setIcon(null);
            // All UI operations must be done on the UI thread
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    DialogManager.getInstance().enqueue(reconnectDialog, DialogManager.PRIORITY_HIGHEST,
                            context);
                }
            });
            break;
        case 40:
            // Dismiss reconnecting dialog
            if (reconnectDialog != null) {
                DialogManager.getInstance().dismiss(reconnectDialog);
                reconnectDialog = null;
            }
            break;
        default:
            handled = false;
            break;
        }

        return handled;

    }

    /**
     * Handles the dialog that notifies the user that waiting room cannot be connected to.
     */
    public static class HallwayConnectionLostListener implements DialogInterface.OnClickListener {
        
        @Inject
        private JoinMeetingFlow sessionHelper;

        
        public HallwayConnectionLostListener() {

            Injector injector = RoboGuice.getInjector(AppContext.getInstance().getContext());
            injector.injectMembers(this);
            
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Negative gives up and leaves with LOST_CONNECTION recorded; positive dismisses the
            // dialog and retries through sessionHelper; any other button only logs a warning.
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();

                    // Give up and leave the session
                    MeetingSessionState.getInstance().setLeaveReason(MeetingSessionState.LeaveReason.LOST_CONNECTION);

                    G2MApplication.launcherActivity.doOperation(0);
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    dialog.dismiss();

                    // Try joining again
                    Logger2.debug("** JOIN FLOWS ** 1. InsessionHelper joinMeeting() call");
                    // Retrying goes through retryJoin on the injected handler.
                    sessionHelper.retryJoin();
                    break;
                default:
                    Logger2.warn("HallwayNetworkLostConfirmationDialog: Invalid case reached in onClick");
            }
        }
    }

    /**
     * Handles the dialog that notifies the user that they have lost connection to the in session.
     */
    public static class InSessionConnectionLostListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button, which the reconnect dialog's Cancel label is attached to,
            // is handled; any other button only logs a warning.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    dialog.dismiss();

                    // Leave the session
                    MeetingSessionState.getInstance().setLeaveReason(MeetingSessionState.LeaveReason.LOST_CONNECTION);

                    G2MApplication.launcherActivity.doOperation(0);
                    break;
                default:
                    Logger2.warn("InSessionNetworkLostConfirmationDialog: Invalid case reached in onClick");
            }
        }
    }

    /**
     * Filter all key events related to progress loading dialog
     */
    public static class DialogKeyFilter implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true consumes the key. Every key code other than back, search and menu
            // returns false, so the dialog handles it normally.
            boolean consumeEvent = false;

            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    // Swallow back so the progress dialog stays
                    consumeEvent = true;
                    break;
                }
                case KeyEvent.KEYCODE_SEARCH:
                case KeyEvent.KEYCODE_MENU: {
                    // Do nothing, prevent progress loading dialog dismissal
                    consumeEvent = true;
                    break;
                }
            }

            return consumeEvent;
        }
    }

}
