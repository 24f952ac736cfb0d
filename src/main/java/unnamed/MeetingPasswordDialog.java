/*
 * Runs the password step of joining. It queues a password prompt with DialogManager, submits the
 * entered password on a background thread, shows a processing dialog until dismissDialog is
 * called, and can also show a notice that the attempt limit is reached. OK stays disabled while
 * the field is empty. OK, or Enter/Go on the keyboard, dismisses the prompt, shows the processing
 * dialog and passes the password to the MeetingPasswordHandler. Cancel and Back dismiss the prompt
 * and call launcherActivity.doOperation(7).
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.citrix.saas.revuu.R;
import com.seltaren.android.revuu.G2MApplication;

/**
 * This class implements the creation and event handling for modal dialogs informing the user that
 * password is required to join the meeting.
 */
public class MeetingPasswordDialog {

    /**
     * Non-null only between showProcessingDialog and dismissDialog, which tells dismissDialog
     * whether there is a processing dialog to remove.
     */
    private Dialog progressDialog = null;
    private MeetingPasswordHandler passwordHandler = null;
    private PasswordDialogClickListener clickListener = null;
    private EditText passwordField = null;
    private AlertDialog passwordDialog = null;
   	private boolean passwordSubmitted = false;
	private Context context;

    public MeetingPasswordDialog(Context context, MeetingPasswordHandler passwordHandler) {
    	this.context = context;
    	this.passwordHandler = passwordHandler;
    }
    
    /**
     * Create a dialog with meeting password field
     */
    public void showPasswordDialog(int reason) {
    	
    	// Both progress dialogs are cleared before the prompt appears: the shared one from
    	// MeetingDialogs and this object's processing dialog. dismissDialog also re-arms the
    	// keyboard submit path.
    	MeetingDialogs.dismissProgressDialog();	
    	
        // Make sure no progress dialog is still being shown.
        this.dismissDialog();

        LayoutInflater factory = LayoutInflater.from(context);
        final View root = factory.inflate(R.layout.alert_dialog_meeting_password, null);
        TextView passwordText = (TextView)root.findViewById(R.id.meeting_pwd_text);
        // passwordField and passwordDialog are replaced on every call, and the listeners read
        // these fields, so they act on the newest prompt.
        passwordField = (EditText)root.findViewById(R.id.meeting_pwd);
        passwordField.addTextChangedListener(new PasswordTextWatcher());
        passwordField.setOnEditorActionListener(new PasswordEditorActionListener());
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        clickListener = new PasswordDialogClickListener();
        String okButtonText = context.getString(R.string.Ok_Button);
        String cancelButtonText = context.getString(R.string.Cancel_Button);
        builder.setPositiveButton(okButtonText, clickListener);
        builder.setNegativeButton(cancelButtonText, clickListener);
        passwordDialog = builder.create();
        // Forces the soft keyboard open whenever the field gains focus.
        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            	if(hasFocus) {        		
    				passwordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }            	
            }                 	
        });
        
        // 16: password required, 17: incorrect password
        int titleId = 0;
        int textId = 0;
        if (reason == 17)  {
        	titleId = R.string.InCorrect_Pwd_Title;
            textId = R.string.InCorrect_Pwd_Msg;  
        } else if (reason == 16) {
        	titleId = R.string.Meeting_Pwd_Title;
            textId = R.string.Enter_Meeting_Pwd;    
        }
        
        passwordDialog.setIcon(android.R.drawable.ic_dialog_alert);
        passwordDialog.setTitle(titleId);
        passwordText.setText(textId);
        passwordDialog.setView(root);
        passwordDialog.setOnKeyListener(clickListener);
        // The OK button exists only once the dialog is shown, so it is disabled here;
        // PasswordTextWatcher enables it once the field holds text.
        passwordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				passwordDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				
			}
		});
        // Queued at the highest priority instead of shown directly, so DialogManager decides when
        // it appears.
        DialogManager.getInstance().enqueue(passwordDialog,DialogManager.PRIORITY_HIGHEST, context);
    }
    
    public void dismissDialog() {
    	
		// progressDialog is null if no progress dialog is being shown.
		if (progressDialog != null) {
			
			DialogManager.getInstance().dismiss(progressDialog);
		}
		
		// Clearing the flag lets the next prompt accept Enter/Go again. The password prompt itself
		// is not dismissed here.
		passwordSubmitted = false;
		
		progressDialog = null;
    }
    
    public void showMaxAttemptsDialog() {
        /*
         * maximum number of attempts to enter password has reached
         * So show a Dialog explaining user that number of attempts 
         * has reached max.
         */
        this.dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String buttonText = context.getString(R.string.Ok_Button);
        // Reuses the listener from the last showPasswordDialog. Its only button is the negative
        // one, so OK here takes the cancel path, as Back does.
        builder.setNegativeButton(buttonText, clickListener); 
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(R.string.Max_attempt_reached_Title);
        String message = context.getString(R.string.Max_attempt_reached_Msg);
        alertDialog.setMessage(message);
        alertDialog.setIcon(android.R.drawable.ic_dialog_info);
        alertDialog.setOnKeyListener(clickListener);
        
        DialogManager.getInstance().enqueueDefault(alertDialog, context);
    }
    
	public void showProcessingDialog() {
		
		// Stored so that dismissDialog can remove it through DialogManager. SearchKeyBlocker keeps
		// the search key from acting on it.
		progressDialog = ProgressDialogFactory.createProgressDialog(context, 
				context.getString(R.string.Processing_Meeting_Pwd), new SearchKeyBlocker());
		DialogManager.getInstance().enqueue(progressDialog,DialogManager.PRIORITY_HIGHEST, context);
	}
    
    private void submitPassword(final String password) {
		
		// Runs the handler's submitPassword off the UI thread. The handler arrives as the task
		// parameter, and the Integer result is always null.
		new AsyncTask<MeetingPasswordHandler, Integer, Integer>() {

			@Override
			protected Integer doInBackground(MeetingPasswordHandler ... params) {
				
				if (params != null && params.length > 0) {
					
					params[0].submitPassword(password);
				}
				
				return null;
			}
			
		}.execute(passwordHandler);
	}
    
    class PasswordDialogClickListener implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener {

        private PasswordDialogClickListener() {}

        @Override
        public void onClick(DialogInterface dialog, int which) {
        	
        	switch (which) {
	        	case AlertDialog.BUTTON_POSITIVE:
	        		// The text is read before the dismiss, and the processing dialog is queued
	        		// before the background submit starts.
	        		String strPassword = passwordField.getText().toString();
	                dialog.dismiss();
	        		showProcessingDialog();
	        		submitPassword(strPassword);
	        		break;
	        		
	        	case AlertDialog.BUTTON_NEGATIVE:
	        		dialog.dismiss();
	        		G2MApplication.launcherActivity.doOperation(7);
	        	
	        	default:
	        		break;
        	}
        }

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			
			boolean handled = false;
			
			switch (keyCode) {
				// Back behaves like Cancel. Any other key returns false and gets the dialog's
				// normal handling.
				case KeyEvent.KEYCODE_BACK:
	            	dialog.dismiss();
	            	G2MApplication.launcherActivity.doOperation(7);
	            	handled = true;
	            	break;
			}
			
			return handled;
		}
    }
    
    class SearchKeyBlocker implements DialogInterface.OnKeyListener {

		private SearchKeyBlocker() {}

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			
			boolean handled = false;
			
			switch (keyCode) {
			
				// Only the search key is consumed; every other key returns false.
				case KeyEvent.KEYCODE_SEARCH:
					handled = true;
					break;
				
			}
			
			return handled;
		}
		
	}
    
    class PasswordTextWatcher  implements TextWatcher {

        private PasswordTextWatcher() {}

        @Override
        public void afterTextChanged(Editable s) {
        	
        	// The OK button follows whether the text is empty. Typing one character enables it;
        	// deleting that character disables it again.
        	String strPassword = passwordField.getText().toString();
    
            if(strPassword == null || strPassword.length() == 0) {        		
				passwordDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        	} else {
        		
        		passwordDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        	}
    		
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        
    }
    
    class PasswordEditorActionListener implements   TextView.OnEditorActionListener
    {
		private PasswordEditorActionListener() {}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			
			boolean handled = false;
			
			// Acts only while the field has focus. After a submit, further actions are consumed
			// with no effect until dismissDialog resets the flag.
			if (passwordField.hasFocus()) {
				
	            if (passwordSubmitted) {
	                return true;
	            }
	            
				// Fires on a hardware Enter key event or the IME Go action. Any other action
				// returns false.
				if ((event != null) && 
						(event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
							(actionId == EditorInfo.IME_ACTION_GO)) {
					
	            	String strPassword = passwordField.getText().toString();
	            	
	            	// Empty text is consumed but submits nothing. Otherwise the flag is set first
	            	// and focus is cleared, so a second Enter cannot submit again.
	            	if (strPassword.length() != 0) {
	            		
	            		passwordSubmitted = true;
	            		passwordField.clearFocus();
	            		
		            	if (passwordDialog != null) {
		                    passwordDialog.dismiss();
		            	}
		            	
		            	showProcessingDialog();
		            	submitPassword(strPassword);
	            	}
	            	handled = true;
				}

			}
			
			return handled;
		}
    	
    }
}
