/*
 * Collects the user's name and an optional email before a session and passes them to the meeting
 * model. onCreate wires both input fields to this activity as focus, editor, text and key
 * listener, queues them in a FocusCycler, picks a phone or landscape layout from a layout-supplied
 * text, and sends a "Setup" analytics event describing the device. Every edit runs
 * afterTextChanged, which re-checks isInputValid and keeps canSaveInfo, the save buttons and the
 * email IME action in step. The save buttons, the IME GO action and Enter in the email field all
 * lead to saveInfo, which validates the email, stores both values and calls the launcher's
 * doOperation(4).
 */
package com.seltaren.android.presentation.presession;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.citrix.saas.revuu.R;
import com.seltaren.android.presentation.UIControllerChildActivity;
import com.seltaren.android.presentation.util.ClearableEditText;
import com.seltaren.android.revuu.G2MApplication;

import org.json.JSONObject;

import unnamed.AnalyticsTracker;
import unnamed.AppContext;
import unnamed.CloudConfig;
import unnamed.DialogHelper;
import unnamed.DialogManager;
import unnamed.EmailValidator;
import unnamed.FocusCycler;
import unnamed.MeetingDialogs;
import unnamed.MeetingModelImpl;

public class SetupActivity extends UIControllerChildActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, TextView.OnEditorActionListener, PreSessionLayout.ScreenFilledListener {

	private Boolean unusedFlag = false;
	private final int activeColor = Color.rgb(3, 56, 54);
	private final int inactiveColor = Color.rgb(76, 108, 107);
	private Button nameClearButton, emailClearButton, saveInfoButtonTablet;

	/**
	 * Mirrors the last isInputValid result from afterTextChanged; it is false until the first
	 * edit, and the click and IME paths check it before saving.
	 */
	private Boolean canSaveInfo; // Track information state for button
	private ClearableEditText	nameField, emailField;
	private boolean emailFocused = false;

	// UI components
	private LinearLayout welcomeContainer;
	private LinearLayout saveInfoContainer;
	private RelativeLayout welcomeButton;
	private RelativeLayout saveInfoButton;

	/**
	 * Moves focus from the name field to the email field, in the order the fields are added in
	 * onCreate; the NEXT action and the Enter key both use it.
	 */
	private FocusCycler inputHelper;
	private PreSessionLayout	presessionLayout;
	private String version = "";
	@SuppressWarnings ("unused")
	private int densityDpi = 0;
	private String uiType;
	@SuppressWarnings ("unused")
	private String displayInches = "";
	@SuppressWarnings ("unused")
	private int osVersion = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Publishes the installed version name to CloudConfig; if the package lookup throws, the
		// trace is printed and setup goes on without it.
		try {
			CloudConfig.setScreencapVersion( getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		}
		catch (Exception errorCode) {
			errorCode.printStackTrace();
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Portrait is requested only outside restricted mode; the non-phone branch further down
		// requests landscape afterwards, which overrides this.
		if(!AppContext.getInstance().isRestrictedMode()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.setup_layout);

		presessionLayout = (PreSessionLayout)findViewById(R.id.SetupLayout);
		saveInfoContainer = (LinearLayout) findViewById(R.id.SaveInfoContainer);
		welcomeContainer = (LinearLayout) findViewById(R.id.WelcomeContainer);
		welcomeButton = (RelativeLayout)findViewById(R.id.WelcomeButton);
		// The device class is the text of a view in the inflated layout, so whichever layout
		// resource is loaded decides it; it is matched with contains("PHONE") below and sent to
		// analytics.
		uiType = ((TextView)findViewById(R.id.SetupLayoutDeviceTypeText)).getText().toString();
		nameField = (ClearableEditText)findViewById(R.id.SetupName);

		nameClearButton = (Button)findViewById(R.id.SetupNameClearButton);
		nameField.setClearButton(nameClearButton);
		// disabling autosuggestions on the name field
		nameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		nameField.setOnFocusChangeListener(this);
		nameField.setOnEditorActionListener(this);
		nameField.addTextChangedListener(this);
		nameField.setOnKeyListener(this);

		emailField = (ClearableEditText)findViewById(R.id.SetupEmail);
		emailClearButton = (Button)findViewById(R.id.SetupEmailClearButton);
		emailField.setClearButton(emailClearButton);
		emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		emailField.setOnFocusChangeListener(this);
		emailField.setOnEditorActionListener(this);
		emailField.addTextChangedListener(this);
		emailField.setOnKeyListener(this);

		inputHelper = new FocusCycler();
		inputHelper.addField(nameField);
		inputHelper.addField(emailField);

		saveInfoButton = (RelativeLayout)findViewById(R.id.SaveInformationButton);
		saveInfoButton.setOnClickListener(this);

		saveInfoButtonTablet = (Button) findViewById(R.id.SaveInformationButtonTablet);
		saveInfoButtonTablet.setOnClickListener(this);

		welcomeButton.setOnClickListener(this);

		// Reads the always-finish-activities setting with the key constant chosen by API level; a
		// value of 1 shows a warning dialog, and a missing value defaults to 0 and shows nothing.
		int enabled = 0;
		if (Build.VERSION.SDK_INT < 17) {
			enabled = Settings.System.getInt(getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
		} else {
			enabled = Settings.System.getInt(getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
		}

		if (enabled == 1) {
			MeetingDialogs.showDontKeepActivitiesDialog(this);
		}

		// The email field is hidden, so its text stays empty unless set elsewhere, and an empty
		// email still counts as valid input.
		emailField.setVisibility(View.GONE);
		// On phones the save controls stay hidden until the welcome button is clicked; other
		// devices get the keyboard hidden and landscape orientation.
		if (uiType.contains("PHONE")) {
			saveInfoContainer.setVisibility(View.GONE);
		} else {
			MeetingDialogs.hideKeyboard(this);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// Save starts off until a text change proves the input valid.
		canSaveInfo = false;
		saveInfoButton.setBackgroundColor(inactiveColor);

		// If the version lookup fails, "Err" is reported to analytics instead.
		try {
			version = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (Exception errorCode) {
			version = "Err";
		}

		DisplayMetrics dispMetrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dispMetrics);
		densityDpi = dispMetrics.densityDpi;

		// Screen size in inches per axis: 1080 by 1920 pixels at 480 dpi gives 2.25 and 4.00,
		// which after the swap below become "4.00,2.25", long side first.
		float lAxis = dispMetrics.widthPixels / (float)densityDpi;
		float sAxis = dispMetrics.heightPixels / (float)densityDpi;

		if (sAxis > lAxis) {
			float tAxis = lAxis;
			lAxis = sAxis;
			sAxis = tAxis;
		}

		 displayInches = String.format("%.2f", lAxis) + "," + String.format("%.2f", sAxis);
		 osVersion = Build.VERSION.SDK_INT;

		// Builds the analytics payload; if any put throws, the event is not sent and onCreate
		// still completes.
		JSONObject feedback = new JSONObject();
		try {
			feedback.put("version", version);
			feedback.put("os_version", osVersion);
			feedback.put("ui_type", uiType);
			feedback.put("device_dpi", densityDpi);
			feedback.put("display_inches", displayInches);
			 AnalyticsTracker.trackEvent("Setup", feedback);
    	 }
		catch (Exception errorCode) {}
	}

	public void onSessionResume() {
	}

	/**
	 * Stops layout callbacks while paused; onResume adds the listener again, so registrations stay
	 * paired.
	 */
	@Override
	public void onPause() {
		super.onPause();
		presessionLayout.removeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		MeetingDialogs.hideKeyboard(this);

		onSessionResume();

		presessionLayout.addListener(this);
	}

	public void onLayoutRefresh() {

	}

	@Override
	public void onClick(View view) {
		// Save clicks do nothing while the input is invalid; the other registered view, the
		// welcome button, swaps the welcome container for the save container.
		if (view.getId() == R.id.SaveInformationButton || view.getId() == R.id.SaveInformationButtonTablet) {
			if(canSaveInfo)
				saveInfo();
		} else {
			saveInfoContainer.setVisibility(View.VISIBLE);
			welcomeContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {		
		// Any EditText gaining focus brings the name field to the front and sets emailFocused; a
		// later focus loss clears it.
		if (v instanceof EditText && hasFocus) {
			nameField.bringToFront();
			emailFocused = true;
		}
		else if (emailFocused) {
			emailFocused = false;
		}
	}

	@Override
	public void onHeightFilled() {
		onLayoutRefresh();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;

		// Acts only for the focused field and for soft keyboard actions (null event) or key-down
		// events. GO is consumed even when the input is invalid, NEXT moves to the next field, and
		// other actions return false.
		if (v.hasFocus() && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
			switch (actionId) {
				case EditorInfo.IME_ACTION_GO:
					if (canSaveInfo == true) {
						saveInfo();
					}
					handled = true;
					break;
				case EditorInfo.IME_ACTION_NEXT:
					inputHelper.focusNext(v);
					handled = true;
					break;
				default:
					break;
			}
		}
		return handled;
	}

	@Override
	public void afterTextChanged(Editable field) {
		// Runs after every edit in either field. Valid input switches the email IME action to GO
		// and enables both save buttons with the active color; invalid input reverts to NEXT,
		// disabled buttons and the inactive color.
		if (isInputValid() == true) {
			emailField.setImeOptions(EditorInfo.IME_ACTION_GO);
			MeetingDialogs.enableView(saveInfoButton);
			MeetingDialogs.enableView(saveInfoButtonTablet);
			canSaveInfo = true;
			saveInfoButton.setBackgroundColor(activeColor);
		}
		else {
			emailField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			MeetingDialogs.disableView(saveInfoButton);
			MeetingDialogs.disableView(saveInfoButtonTablet);
			canSaveInfo = false;
			saveInfoButton.setBackgroundColor(inactiveColor);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		// This method is unused
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		// This method is unused
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
			// Enter is handled on key-up only; key-down returns false. With the email field
			// focused and the save button enabled it saves, otherwise it moves focus to the next
			// field.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (emailField.hasFocus() && saveInfoButton.isEnabled()) {
					saveInfo();
				}
				else {
					inputHelper.focusNext(v);
				}
				handled = true;
			}
			break;
		default:
			break;
		}
		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean handled = false;
		switch (keyCode){
		// Back is consumed and handed to the launcher's doOperation(2); every other key returns
		// false without calling the superclass.
		case KeyEvent.KEYCODE_BACK:
			G2MApplication.launcherActivity.doOperation(2);
			handled = true;
			break;
		}
		return handled;
	}

	private void saveInfo() {
		MeetingDialogs.hideKeyboard(this);

		String name = nameField.getText().toString().trim();
		String email = emailField.getText().toString().trim();

		// An empty email skips validation and is saved as an empty string. Each of the three
		// failure results shows its own error dialog and returns before anything is stored; other
		// results fall through to the save.
		if (TextUtils.isEmpty(email) == false) {
			EmailValidator.EmailValidationResult result = EmailValidator.validateEmail(email);

			switch (result) {
			case ILLEGAL_FORMAT:
				showErrorDialog(R.string.Provide_Valid_Email_Title, R.string.Email_Message1);
				return;
			case ILLEGAL_CHARS:
				showErrorDialog(R.string.Provide_Valid_Email_Title, R.string.Email_Message2);
				return;
			case INVALID_DOMAIN:
				showErrorDialog(R.string.Provide_Valid_Email_Title, R.string.Email_Message3);
				return;
			default:
				break;
			}
		}

		// Stores the trimmed values in the meeting model before the launcher is told to continue
		// with doOperation(4).
		MeetingModelImpl.getInstance().setUserName(name);
		MeetingModelImpl.getInstance().setUserEmail(email);

		G2MApplication.launcherActivity.doOperation(4);
	}

	private boolean isInputValid() {
		String name = nameField.getText().toString().trim();
		String email = emailField.getText().toString().trim();

		// True when the trimmed name is non-empty and the trimmed email is either empty or VALID;
		// for example a name of "  " fails, while "Ann" with no email passes.
		return ((!TextUtils.isEmpty(name)) && (TextUtils.isEmpty(email)
				|| EmailValidator.validateEmail(email) == EmailValidator.EmailValidationResult.VALID));
	}

	private void showErrorDialog(int errorTitleID, int errorDescID) {
		// Builds the dialog from the two string ids with no button listener and lets DialogManager
		// show it.
		AlertDialog.Builder dialog = DialogHelper.buildDialogFromIds(this, 3, null, errorTitleID, errorDescID);
		DialogManager.getInstance().showDialog(dialog, this);
	}
}
