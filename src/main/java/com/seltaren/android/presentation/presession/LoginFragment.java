/*
 * Drives a sign-in screen that collects an email and a password and enables the login button only
 * while the validator accepts both. When the network is up it passes them to the injected session
 * object, which reports back through the progress and failure callbacks. Those callbacks show or
 * dismiss a progress dialog and queue error dialogs on the UI thread, and one click listener
 * handles the buttons of every error dialog. Focusing a text field slides the layout up, and the
 * layout's filled-height callback slides it back down; a lock-guarded flag lets each direction run
 * only once per change. The email is saved on pause and restored on start, while the password is
 * cleared on each start.
 */
package com.seltaren.android.presentation.presession;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.citrix.saas.revuu.R;
import com.seltaren.android.presentation.util.ClearableEditText;
import com.google.inject.Inject;

import roboguice.fragment.RoboFragment;
import roboguice.inject.ContextSingleton;

import unnamed.CloudConfig;
import unnamed.CredentialValidator;
import unnamed.MeetingDialogs;
import unnamed.FocusCycler;
import unnamed.DialogHelper;
import unnamed.LocaleManager;
import unnamed.NetworkStatus;
import unnamed.DialogManager;
import unnamed.AppContext;
import unnamed.MeetingSession;
import unnamed.Logger2;

/**
 * The injection framework keeps one instance of this fragment per context, so the listener
 * registrations below belong to that single instance.
 */
@ContextSingleton
public class LoginFragment extends RoboFragment implements 
    DialogInterface.OnKeyListener, TextWatcher, View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener,
    TextView.OnEditorActionListener, PreSessionLayout.ScreenFilledListener, MeetingSession.LoginFailureListener,
    MeetingSession.LoginProgressListener {

    /**
     * Listeners are added to this object in onCreateView and removed in onDestroy, and the two
     * must stay paired so that login callbacks do not reach a destroyed fragment.
     */
    @Inject private MeetingSession loginManager;

    /**
     * Cached in onCreateView and used by the later callbacks; onDestroy also treats a non-null
     * value as proof that the listeners were registered.
     */
    private Activity activity;

    private PreSessionLayout preSessionLayout;
    private ClearableEditText emailField;
    private ClearableEditText passwordField;
    private Button loginButton;
    private CredentialValidator credentialValidator;
    private FocusCycler keyboardHelper;
    
    private Button emailClearButton;
    private Button passwordClearButton;

    /**
     * True while the layout is slid up. It is read and written only under progressShownLock, so
     * showProgress and hideProgress never slide the same way twice in a row.
     */
    private Boolean progressShown = false;
    private final Object progressShownLock = new Object();
    /**
     * Read from the app context once per view creation; when true, showProgress and hideProgress
     * leave both the layout and the flag untouched.
     */
    private Boolean restrictedMode = false;
    
    private DialogClickListener dialogClickListener;
    
    /*********************************************/
    /**** Lifecycle methods *******/
    /*********************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login, container, false);
        if(AppContext.getInstance().isRestrictedMode()){
            restrictedMode = true;      
        }
        activity = getActivity();
        credentialValidator = new CredentialValidator();

        emailField = (ClearableEditText) view.findViewById(R.id.LoginEmail);
        emailField.setOnFocusChangeListener(this);
        emailField.setOnEditorActionListener(this);
        emailField.addTextChangedListener(this);
        emailClearButton = (Button) view.findViewById(R.id.LoginEmailClearButton);
        emailField.setClearButton(emailClearButton);
        emailField.setOnKeyListener(this);

        passwordField = (ClearableEditText) view.findViewById(R.id.LoginPassword);
        passwordField.setOnFocusChangeListener(this);
        passwordField.setOnEditorActionListener(this);
        passwordField.addTextChangedListener(this);
        passwordClearButton = (Button) view.findViewById(R.id.LoginPasswordClearButton);
        passwordField.setClearButton(passwordClearButton);
        passwordField.setOnKeyListener(this);

        loginButton = (Button) view.findViewById(R.id.LoginButton);
        loginButton.setOnClickListener(this);
        // The button starts disabled, and afterTextChanged enables it only once the validator
        // accepts the current email and password pair.
        MeetingDialogs.disableView(loginButton);

        // The fields are added in this order, so focusNext moves from the email field to the
        // password field.
        keyboardHelper = new FocusCycler();
        keyboardHelper.addField(emailField);
        keyboardHelper.addField(passwordField);

        preSessionLayout = (PreSessionLayout) view.findViewById(R.id.LoginLayout);
        
        TextView forgotPassword = (TextView) view.findViewById(R.id.ForgotPassword);
        forgotPassword.setOnClickListener(this);

        Button freeTrialButton = (Button) view.findViewById(R.id.LoginFreeTrialButton);
        // The free-trial button is wired only if the inflated layout contains it.
        if (freeTrialButton != null) {
            freeTrialButton.setOnClickListener(this);
        }

        dialogClickListener = new DialogClickListener();

        // These registrations are undone in onDestroy, which uses the activity set above to tell
        // whether this point was reached.
        loginManager.addOrganizerListener(this);
        loginManager.addSessionListener(this);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Adding the layout listener in onResume and removing it here means height callbacks
        // arrive only while the fragment is visible; both sides skip restricted mode, so the add
        // and the remove stay balanced.
        if (!AppContext.getInstance().isRestrictedMode()) {
            preSessionLayout.removeListener(this);
        }
        MeetingDialogs.hideKeyboard(activity);
        // The email is stored here so that onStart can refill it the next time the screen is
        // shown.
        String email = emailField.getText().toString();
        CloudConfig.setOrganizerEmailName(email);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!AppContext.getInstance().isRestrictedMode()) {
            preSessionLayout.addListener(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        emailField.setText(CloudConfig.getOrganizerEmailName());
        // The password is never restored and is cleared on every start.
        passwordField.setText("");
    }

    @Override
    public void onHeightFilled() {
        hideProgress();
    }

    /**
     * Slides up only when not already shown and not in restricted mode. If the email field gains
     * focus and then the password field does, this is called twice but slides only once.
     */
    public void showProgress() {
        synchronized (progressShownLock) {
            if (!progressShown) {
                if (!restrictedMode) {
                    preSessionLayout.slideUp();
                    progressShown = true;
                }
            }
        }
    }

    /**
     * The mirror of showProgress: it slides down only after a slide-up has happened, and it does
     * nothing in restricted mode.
     */
    public void hideProgress() {
        synchronized (progressShownLock) {
            if (progressShown) {
                if (!restrictedMode) {
                    preSessionLayout.slideDown();
                    progressShown = false;
                }
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            handled = true;
            break;
        case KeyEvent.KEYCODE_ENTER:
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (passwordField.hasFocus() && loginButton.isEnabled()) {
                    loginButton.setFocusableInTouchMode(true);
                    loginButton.requestFocus();
                } else {
                    keyboardHelper.focusNext(v);
                }
                handled = true;
            }
            break;
        default:
            break;
            
        }
        return handled;
    }

    /**
     * Used by the neutral dialog button to clear the password, focus it and force the soft
     * keyboard open so the user can retype at once.
     */
    private void resetPasswordField(){
        passwordField.setText("");
        passwordField.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity
        .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Hides the keyboard first. With a network, it hands the current text of both fields to the
     * session object, and the result comes back through the listener callbacks below; without one,
     * it queues a lost-connection dialog that shares the same click listener.
     */
    private void attemptLogin() {
        MeetingDialogs.hideKeyboard(activity);
        if (NetworkStatus.getInstance().isNetworkAvailable()){
            loginManager.login(emailField.getText().toString(), passwordField.getText().toString());
        } else{
        	AlertDialog.Builder dialog = DialogHelper.buildDialogFromIds(getActivity(), 3, 
                    dialogClickListener, R.string.Lost_Connection_Title,
                    R.string.Lost_Connection);
            DialogManager.getInstance().enqueueDefault(dialog.create(), getActivity());
        }
    }

    /*********************************************/
    /**** User input handlers ****/
    /*********************************************/

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.LoginButton:
            attemptLogin();
            break;
        case R.id.ForgotPassword:
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse(getString(R.string.Forgot_Password_URL))));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(v.getContext(), R.string.Failed_To_Open_URL_Toast, Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.LoginFreeTrialButton:
            String country = NetworkStatus.getInstance().getCountryCode();
            String language = LocaleManager.getLocale().getLanguage();
            // For a language of en and a country code of US, this gives en_US, which is formatted
            // into the sign-up URL string.
            String c_mark = language+"_"+country;
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.Sign_Up_URL, c_mark))));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(v.getContext(), R.string.Failed_To_Open_URL_Toast, Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            // Only views registered in onCreateView reach this method, so any other id is logged
            // as an error.
            Logger2.error("Default case for onClick() reached, this should not happen.", new Exception());
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus matters here; losing focus does not slide the layout down, because
        // that waits for onHeightFilled.
        if (v instanceof EditText) {
            if (hasFocus){
                showProgress();
            }
        }
    }

    /**************************************************/
    /**** Soft keyboard input handling ****/
    /**************************************************/

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        // The event is null for actions raised by the soft keyboard. For key events only
        // ACTION_DOWN is accepted, so one hardware press triggers at most one action, and only the
        // focused view can act.
        if (v.hasFocus()
                && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
            switch (actionId) {
            // The password field carries GO only while afterTextChanged judges the credentials
            // valid, and NEXT otherwise.
            case EditorInfo.IME_ACTION_GO:
                attemptLogin();
                handled = true;
                break;
            case EditorInfo.IME_ACTION_NEXT:
                keyboardHelper.focusNext(v);
                handled = true;
                break;
            default:
                Logger2.warn("LoginFragment: Unhandled case in onEditorAction");
            }
        }

        return handled;
    }

    /*********************************************/
    /**** Text field validation ****/
    /*********************************************/

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields register this watcher, so an edit to either one checks the whole pair. The
        // IME option chosen here decides whether the password field's action key logs in or just
        // moves focus.
        if (credentialValidator.isValid(emailField.getText().toString(), passwordField.getText().toString())){
            passwordField.setImeOptions(EditorInfo.IME_ACTION_GO);
            MeetingDialogs.enableView(loginButton);
        } else{
            passwordField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            MeetingDialogs.disableView(loginButton);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        // Do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing
    }

    /*********************************************/
    /**** Dialog key handling ****/
    /*********************************************/

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_SEARCH:
            handled = true;
            break;
        case KeyEvent.KEYCODE_BACK:
            loginManager.cancelLogin();
            MeetingDialogs.dismissProgressDialog();
            handled = true;
            break;
        default:
        }
        return handled;
    }

    /*********************************************/
    /**** MeetingSession listener methods ****/
    /*********************************************/

    @Override
    public void onLoginStarted() {
        // Passing this fragment as the key listener lets Back cancel the login while the dialog is
        // showing.
        MeetingDialogs.showProgressDialog(activity, getString(R.string.Logging_In), this);
    }

    @Override
    public void onLoginEnded() {
        MeetingDialogs.dismissProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        //the fact that activity is set at all means that onCreateView was called
        if (activity != null){
            loginManager.removeOrganizerListener(this);
            loginManager.removeSessionListener(this);
            Logger2.info("LoginFragment.onDestroy() called");
        }
    }
        
    @Override
    public void onLoginFailed() {
        // The builder is made on the calling thread, but creating and queueing the dialog is
        // posted to the UI thread with runOnUiThread, so this works whichever thread the session
        // object calls from.
        final AlertDialog.Builder dialog = DialogHelper.buildDialogFromIds(activity,
                3, dialogClickListener, R.string.Login_Error_Title,
                R.string.Login_Invalid_Credentials);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DialogManager.getInstance().enqueueDefault(dialog.create(), activity);
            }         
            
        });
    }

    @Override
    public void onLoginUnrecoverable() {
        // Follows the same pattern as onLoginFailed, but with the unrecoverable-join message.
        final AlertDialog.Builder dialog = DialogHelper.buildDialogFromIds(activity,
                3, dialogClickListener, R.string.Login_Error_Title,
                R.string.Join_Failed_Message);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DialogManager.getInstance().enqueueDefault(dialog.create(), activity);
            }         
            
        });
    }

    @Override
    public void onAccountLocked() {
        // Follows the same pattern as onLoginFailed, but with the account-locked message.
        final AlertDialog.Builder dialog = DialogHelper.buildDialogFromIds(activity,
                3, dialogClickListener, R.string.Login_Error_Title,
                R.string.Login_Account_Locked);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DialogManager.getInstance().enqueueDefault(dialog.create(), activity);
            }         
            
        });
    }

    @Override
    public void onLoginRoleMissing() {
        // Follows the same pattern, but passes 4 rather than 3 as the second argument to the
        // builder, along with the missing-plan message.
        final AlertDialog.Builder dialog = DialogHelper.buildDialogFromIds(activity,
                4, dialogClickListener, R.string.Login_Error_Title,
                R.string.Account_Doesnt_Have_G2M_Plan_Message);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DialogManager.getInstance().enqueueDefault(dialog.create(), activity);
            }         
            
        });
    }
    
    /**
     * One instance, made in onCreateView, handles the buttons of every dialog this fragment
     * queues.
     */
    class DialogClickListener implements DialogInterface.OnClickListener{
        private DialogClickListener() {}

        @Override
        public void onClick(DialogInterface dialog, int button) {
            switch (button) {
            case DialogInterface.BUTTON_NEUTRAL:
                // Unlike the negative button, the neutral one also refocuses the field and forces
                // the keyboard open before falling through.
                resetPasswordField();
            case DialogInterface.BUTTON_NEGATIVE:
                // Fall through: Neutral and negative cases both
                // need to clear the password field
                passwordField.setText("");
                break;
            case DialogInterface.BUTTON_POSITIVE:
                // Opens a URL taken from a string resource, and shows the same toast if no app can
                // handle it.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse(getString(R.string.Global_Commerce_URL))));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), R.string.Failed_To_Open_URL_Toast, Toast.LENGTH_SHORT)
                            .show();
                }
            }
            // Runs after every button, including any button that matched no case above.
            dialog.dismiss();
        }
    }
}
