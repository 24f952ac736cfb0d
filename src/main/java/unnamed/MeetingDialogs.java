/*
 * Holds one progress dialog and one upgrade dialog in static fields and shows or dismisses them
 * through DialogManager. It also provides keyboard, view-enable and tracking-ID helpers. Each show
 * method first dismisses the previous dialog of its kind, so at most one of each is held at a
 * time. The upgrade dialog's buttons go to UpgradeClickListener, which either opens the store link
 * or, for a skipped upgrade, resumes the join with a new progress dialog whose back key is handled
 * by KeyDismissListener. Both listeners get their dependencies by RoboGuice member injection in
 * their constructors.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.citrix.saas.revuu.R;
import com.seltaren.android.revuu.G2MApplication;
import com.google.inject.Inject;

import roboguice.RoboGuice;

/**
 * Utility functions used by controllers to manage progress/upgrade dialogs and the keyboard.
 *
 */
public class MeetingDialogs {

    /**
     * Static and shared by all callers: set by showProgressDialog, cleared by
     * dismissProgressDialog, and read by JoinMeetingController to attach its key listener.
     */
    private static Dialog progressDialog;
    private static Dialog upgradeDialog;

    private static enum KeypadMode {
        SHOW, HIDE
    }

    public static enum UpgradeSource{
        JOIN,
        LOGIN
    }


    public static synchronized void hideKeyboard(Activity activity) {
        // Hides the keyboard using the window token of the activity's root content view.
        setKeyboardVisibility(activity, activity.findViewById(android.R.id.content), KeypadMode.HIDE);
    }

    private static void setKeyboardVisibility(Activity activity,
                                              View pinTextField,
                                              KeypadMode keypadMode) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                if (keypadMode == KeypadMode.HIDE) {
                    imm.hideSoftInputFromWindow(pinTextField.getWindowToken(), 0);
                } else if (keypadMode == KeypadMode.SHOW) {
                    imm.showSoftInput(pinTextField, InputMethodManager.SHOW_FORCED);
                }
            }
        } catch (Exception e) {
            // Any failure while showing or hiding is logged and not rethrown.
            Logger2.error("Unable to show or hide keyboard.", e);
        }
    }

    public static synchronized void enableView(View view) {
        // Focusability follows the enabled state, so a disabled view also cannot take focus.
        view.setEnabled(true);
        view.setFocusable(true);
    }

    public static synchronized void disableView(View view) {
        view.setEnabled(false);
        view.setFocusable(false);
    }

    public static void showProgressDialog(Context context, String message, DialogInterface.OnKeyListener keyListener) {
        // The old dialog is dismissed first so its reference is not overwritten while it is still
        // showing.
        dismissProgressDialog();
        progressDialog = ProgressDialogFactory.createProgressDialog(context, message, keyListener);
        // Queued at the highest priority in DialogManager.
        DialogManager.getInstance().enqueue(progressDialog, DialogManager.PRIORITY_HIGHEST, context);
    }

    public static void dismissProgressDialog() {
        DialogManager.getInstance().dismiss(progressDialog);
        // Cleared after dismissing, so getProgressDialog returns null until the next show.
        progressDialog = null;
    }

    public static void dismissUpgradeDialog() {
        DialogManager.getInstance().dismiss(upgradeDialog);
        upgradeDialog = null;
    }

    public static Dialog getProgressDialog() {
        return progressDialog;
    }

    /*
     * Upgrade Dialog start
     */
    public static void showUpgradeDialog(final Activity activity, int messageCode,
                                         UpgradeSource upgradeDialogSource) {
        dismissUpgradeDialog();
        String title = null;
        String message = null;
        // -1 means "no button"; the checks below add a button only when its resource ID was set.
        int upgradeButton = -1;
        int noUpgradeButton = -1;
        MeetingDialogs.UpgradeClickListener listener = new UpgradeClickListener(activity,
                upgradeDialogSource);

        // Code 38 gives the mandatory text with one button. Code 37 gives the optional text plus a
        // negative button. Any other code leaves title and message null and adds no buttons.
        if (messageCode == 38) {
            // Mandatory upgrade
            title = activity.getString(R.string.Mandatory_Upgrade_Title);
            switch (VersionCheck.getInstance().getMarketplace()) {
                case PLAY:
                    message = activity.getString(R.string.Mandatory_Upgrade_Play_Store_Message);
                    upgradeButton = R.string.Mandatory_Upgrade_Play_Store_Positive_Button;
                    break;
                case AMAZON:
                    message = activity.getString(R.string.Mandatory_Upgrade_Amazon_Store_Message);
                    upgradeButton = R.string.Mandatory_Upgrade_Amazon_Store_Positive_Button;
                    break;
                case UNKNOWN:
                    // An unknown store has no link, so this button only closes the dialog; the
                    // listener also skips the store launch for UNKNOWN.
                    message = activity.getString(R.string.Mandatory_Upgrade_Other_Store_Message);
                    upgradeButton = R.string.Close_button;

                default:
            }
        } else if (messageCode == 37) {
            // Optional upgrade
            title = activity.getString(R.string.Optional_Upgrade_Title);
            switch (VersionCheck.getInstance().getMarketplace()) {
                case PLAY:
                    message = activity.getString(R.string.Optional_Upgrade_Play_Store_Message);
                    upgradeButton = R.string.Optional_Upgrade_Play_Store_Positive_Button;
                    break;
                case AMAZON:
                    message = activity.getString(R.string.Optional_Upgrade_Amazon_Store_Message);
                    upgradeButton = R.string.Optional_Upgrade_Amazon_Store_Positive_Button;
                    break;
                case UNKNOWN:
                    message = activity.getString(R.string.Optional_Upgrade_Other_Store_Message);
                    upgradeButton = R.string.Ok_Button;
                    break;
            }
            // Two buttons, since the upgrade can be skipped
            noUpgradeButton = R.string.Optional_Upgrade_Negative_Button;

        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        if (upgradeButton != -1) {
            builder.setPositiveButton(upgradeButton, listener);
        }
        if (noUpgradeButton != -1) {
            builder.setNegativeButton(noUpgradeButton, listener);
        }

        // Kept in the static field so that dismissUpgradeDialog can remove it later.
        upgradeDialog = builder.create();
        DialogManager.getInstance().enqueueDefault(upgradeDialog, activity);
    }

    public static void launchApkUrl(String marketplaceUrl, Context context) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(marketplaceUrl));
            // Required because the listener passes an application context, which has no task of
            // its own. Any failure is logged and ignored.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Exception e) {
            Logger2.error("Exception while launching APK URL: " + marketplaceUrl + " : " + e.getMessage());
        }
    }

    /*
     * Upgrade Dialog end
     */
    /**
     * Shows a dialog telling the user that the "don't keep activities" developer setting
     * is enabled, and opens the developer settings when confirmed.
     *
     * @param context Context that is used to start the system's activity to show developer settings
     */
    public static void showDontKeepActivitiesDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.Dont_Keep_Activities_Enabled_Message);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.Ok_Button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                // Also dismisses the current progress dialog, but leaves the static field set.
                DialogManager.getInstance().dismiss(getProgressDialog());
            }
        });
        DialogManager.getInstance().enqueueDefault(builder.create(), context);
    }

    public static void setSessionTrackingId(String trackingIdIn){
        // Example: null or "" becomes the device ID, an underscore, and the current time in
        // milliseconds; any other value is used as given.
        String trackingId = (trackingIdIn == null || trackingIdIn.equals("")) ?
                DeviceIdentifier.getDeviceId() + "_" + System.currentTimeMillis() : trackingIdIn;
        MeetingModelImpl.getInstance().setSessionTrackingId(trackingId);
    }


    /**
     * Handles both upgrade buttons. The source decides whether skipping an upgrade logs the user
     * out or resumes the join.
     */
    static class UpgradeClickListener implements DialogInterface.OnClickListener {
        @Inject private JoinMeetingFlow joinFlow;
        @Inject private MeetingSession sessionManager;
        private Context context;
        private UpgradeSource upgradeSource;

        public UpgradeClickListener(Context context, UpgradeSource upgradeDialogSource) {
            this.context = context;
            this.upgradeSource = upgradeDialogSource;
            // Members are injected here because the listener is created with new, not by the
            // injector.
            RoboGuice.getInjector(AppContext.getInstance().getContext()).injectMembers(this);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE: {
                    dismissUpgradeDialog();

                    // The store URL is opened only for a known marketplace.
                    if (VersionCheck.getInstance().getMarketplace() != VersionCheck.MarketplaceType.UNKNOWN) {
                        MeetingDialogs.launchApkUrl(
                                VersionCheck.getInstance().getMarketplaceUrl(),
                                G2MApplication.launcherActivity.getApplicationContext());
                    }
                }
                break;

                //This is "negative button"
                case DialogInterface.BUTTON_NEGATIVE: {
                    dismissUpgradeDialog();

                    // When a forced upgrade is on, the negative button only dismisses the dialog
                    // and nothing continues.
                    if (!VersionCheck.getInstance().isForceUpgrade()) {
                        //Force upgrade not enabled,
                        if (upgradeSource == UpgradeSource.LOGIN) {
                            //Login flow: clear the entered credentials and session data
                            sessionManager.cancelLogin();
                            sessionManager.logout();
                        } else {
                            //Reactivate the progress dialog and continue joining
                            KeyDismissListener l = new KeyDismissListener();
                            // Resumes the join with a new progress dialog whose BACK key cancels
                            // it.
                            MeetingDialogs.showProgressDialog(context, context.getString(R.string.Joining_Session_Progress), l);
                            joinFlow.startJoin();
                        }
                    }
                }
                break;

                //Only positive or negative buttons are set on the dialog
                default:
                    Logger2.warn("UpgradeDialog: Invalid case reached in onClick");
                    break;
            }

        }
    }

    /**
     * MENU and SEARCH are consumed and do nothing. BACK cancels the join and dismisses the
     * progress dialog. Other keys return false and are passed on.
     */
    static class KeyDismissListener implements DialogInterface.OnKeyListener {

        @Inject private JoinMeetingFlow joinFlow;

        public KeyDismissListener(){
            RoboGuice.getInjector(AppContext.getInstance().getContext()).injectMembers(this);
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean result = true;
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_SEARCH:
                    break;
                case KeyEvent.KEYCODE_BACK:
                    joinFlow.cancelJoin();
                    MeetingDialogs.dismissProgressDialog();
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }
    }

}
