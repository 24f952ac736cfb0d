/*
 * Debug settings screen that lets a tester point the app at a chosen server environment. onCreate
 * fills the url fields, two spinners and the rate app fields from the current ServiceUrls and
 * CloudConfig values. Picking an environment in the system spinner resets every url field to the
 * ServiceUrls defaults and then overwrites some of them for that environment. Nothing is written
 * until OK is pressed with text equal, ignoring case, to the passkey constant. Then the fields go
 * to both CloudConfig and ServiceUrls and the activity finishes. A second button asks UserAuthApi
 * to verify the session's token and reports the outcome in a toast.
 */
package com.seltaren.android.presentation;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.G2MDebugSetting;
import com.google.inject.Inject;

import roboguice.activity.RoboActivity;

import unnamed.CloudConfig;
import unnamed.DialogHelper;
import unnamed.DialogManager;
import unnamed.MeetingSession;
import unnamed.Logger2;
import unnamed.OrganizerToken;
import unnamed.ServiceResponseListener;
import unnamed.ServiceUrls;
import unnamed.UserAuthApi;
import unnamed.VersionCheck;

/**
 * Activity for debug menu.
 */
public class G2MDebugActivity extends RoboActivity implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener
{

    /**
     * Injected by RoboGuice and read only by the expire-token branch of ButtonClickListener, which
     * needs the login state and the current token.
     */
    @Inject MeetingSession meetingSession;
    /**
     * Used only to send the verify request for the session's expired token.
     */
    @Inject UserAuthApi userAuthApi;

    /**
     * applyEnvironmentDefaults selects by index, so positions refer to the order of
     * CloudConfig.CertType.names(), which populateSpinner uses as the item list.
     */
    private Spinner certSpinner;
    private EditText brokerField;
    private EditText globalAuthField;
    private EditText globalMeetingField;
    private EditText globalWebinarField;
    private EditText videoField;
    private EditText mobileField;
    private EditText loggingField;
    /**
     * Items come from CloudConfig.Environment.names(). On OK its selected name is stored through
     * G2MDebugSetting.setDebugValue.
     */
    private Spinner systemSpinner;
    /**
     * Only drives the visibility of the rate app criteria group through onCheckedChanged. The OK
     * handler never reads it.
     */
    private CheckBox rateAppCheck;
    /**
     * These three fields must each parse with Integer.parseInt on OK, or no setting at all is
     * written.
     */
    private EditText minSuccessfulMeetingsField;
    private EditText minMeetingDurationField;
    private EditText rateIntervalField;

    /**
     * Both strings are passed to showErrorDialog when the passkey check fails.
     */
    private final String passkeyMismatchMessage = "Provided passkey does not match";
    private final String errorTitle = "Error";
    /**
     * make the value stored in "passkey" as the passkey to enter debug menu.
     */
    private final String passkey = "COLPASSKEY";

    /**
     * load the last values for the server urls and the other debug settings
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Runs first so the framework setup, including RoboGuice member injection, is done before
        // any view work below.
        super.onCreate(savedInstanceState);

        // Must come before every findViewById below, since the views only exist once this layout
        // is inflated.
        setContentView(R.layout.g2m_debug);
        setTitle("Debug Settings");

        // Read once here and used below to preselect the matching entry in the certificate
        // spinner.
        String currentCertType = G2MDebugSetting.getCertType();
        Logger2.debug("Current Certificate Type= " + currentCertType);

        G2MDebugSetting.getDebugValue();

        systemSpinner = (Spinner) findViewById(R.id.systems);
        // The system spinner is preselected from G2MDebugSetting.getStoredCert(). A name not found
        // among the environment names gives position -1 from ArrayAdapter.getPosition.
        populateSpinner(systemSpinner, CloudConfig.Environment.names(), G2MDebugSetting.getStoredCert());

        certSpinner = (Spinner) findViewById(R.id.certificate);
        populateSpinner(certSpinner, CloudConfig.CertType.names(), currentCertType);

        // Each url field starts with the value ServiceUrls currently uses, not its default. The OK
        // handler writes these fields back to ServiceUrls, so reopening the screen shows what was
        // saved last.
        String legacyBrokerUrl = ServiceUrls.getInstance().getBrokerUrl();
        brokerField = (EditText) findViewById(R.id.default_broker);
        brokerField.setText(legacyBrokerUrl);

        String currentDefaultGlobalMeetingService = ServiceUrls.getInstance().getGlobalMeetingUrl();
        globalMeetingField = (EditText) findViewById(R.id.default_global_meeting_service);
        globalMeetingField.setText(currentDefaultGlobalMeetingService);

        String currentDefaultGlobalWebinarService = ServiceUrls.getInstance().getGlobalWebinarUrl();
        globalWebinarField = (EditText) findViewById(R.id.default_global_webinar_service);
        globalWebinarField.setText(currentDefaultGlobalWebinarService);

        String currentDefaultVideoService = ServiceUrls.getInstance().getVideoUrl();
        videoField = (EditText) findViewById(R.id.default_video_service);
        videoField.setText(currentDefaultVideoService);

        String currentDefaultMobileService = ServiceUrls.getInstance().getMobileUrl();
        mobileField = (EditText) findViewById(R.id.default_mobile_service);
        mobileField.setText(currentDefaultMobileService);

        String currentDefaultLoggingService = ServiceUrls.getInstance().getLoggingUrl();
        loggingField = (EditText) findViewById(R.id.default_logging_service);
        loggingField.setText(currentDefaultLoggingService);

        Button okButton = (Button) findViewById(R.id.Ok_button);
        // The same listener class serves both buttons and tells them apart by view id.
        okButton.setOnClickListener(new ButtonClickListener());

        CheckBox disableVersionCheckCheckBox = (CheckBox) findViewById(R.id.disable_version_check);
        // No listener is attached. The checkbox state is read only when OK is pressed.
        disableVersionCheckCheckBox.setChecked(CloudConfig.isDefaultDisableVersionCheck());

        Button expireAuthTokenButton = (Button) findViewById(R.id.expire_auth_token);
        expireAuthTokenButton.setOnClickListener(new ButtonClickListener());

        String currentDefaultGlobalAuth = ServiceUrls.getInstance().getAuthUrl();
        globalAuthField = (EditText) findViewById(R.id.default_global_auth_service);
        globalAuthField.setText(currentDefaultGlobalAuth);

        rateAppCheck = (CheckBox) findViewById(R.id.rate_app_check);
        // onCheckedChanged is not called for the initial state, so the criteria group keeps its
        // layout visibility until the box is first toggled.
        rateAppCheck.setOnCheckedChangeListener(this);

        minSuccessfulMeetingsField = (EditText) findViewById(R.id.default_min_successful_meetings);
        // Each number is shown as a decimal string so it parses back with Integer.parseInt when OK
        // is pressed.
        minSuccessfulMeetingsField.setText(String.valueOf(CloudConfig.getMinSuccessfulMeeting()));

        minMeetingDurationField = (EditText) findViewById(R.id.default_min_meeting_duration);
        minMeetingDurationField.setText(String.valueOf(CloudConfig.getMinMeetingDuration()));

        rateIntervalField = (EditText) findViewById(R.id.default_rate_interval);
        rateIntervalField.setText(String.valueOf(CloudConfig.getRateInterval()));
    }

    /**
     * Populate the given spinner with list of items and select the current value.
     * 
     * @param spinner
     * @param items
     * @param value
     */
    private void populateSpinner(final Spinner spinner, String[] items, String value)
    {
        // The stock Android spinner layouts are used for both the closed and the drop-down views.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(spinner.getContext(),
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Returns -1 when value is not among items, for example when it is null.
        int currentItemPos = adapter.getPosition(value);

        spinner.setAdapter(adapter);
        spinner.setSelection(currentItemPos);
        // The selection listener is attached in a posted runnable rather than here. This keeps the
        // setSelection above from reaching onItemSelected, where it would replace the urls loaded
        // in onCreate with environment defaults.
        spinner.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Both spinners get this activity as listener. The selected text is also recolored
                // black.
                spinner.setOnItemSelectedListener(G2MDebugActivity.this);
                ((TextView) spinner.getSelectedView()).setTextColor(Color.BLACK);
            }
        });
    }

    /**
     * Shows the rate app criteria only while the rate app box is checked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The group is looked up on every toggle. GONE removes it from the layout, not just from
        // view.
        View parent = findViewById(R.id.rate_app_criteria);

        if(isChecked)
            parent.setVisibility(View.VISIBLE);
        else
            parent.setVisibility(View.GONE);
    }

    /**
     * Empty Nothing Select.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0)
    {
    }

    /**
     * Display the system errors
     * 
     * @param status error title
     * @param message error message
     */
    private void showErrorDialog(String status, String message)
    {
        // status becomes the dialog title and message its body. The other arguments go to
        // DialogHelper unchanged.
        AlertDialog.Builder dialog = DialogHelper.buildDialog(this, 5, null, status, message);

        DialogManager dialogManager = DialogManager.getInstance();
        // The dialog is shown through the DialogManager singleton, not by calling show on the
        // builder.
        dialogManager.showDialog(dialog, this);
    }

    /**
     * react on the selected system by filling in its service urls and certificate
     */
    @Override
    public void onItemSelected(AdapterView<?> adapter, View view, int position, long id)
    {
        String sel = "";

        // Both spinners call this method, so it switches on the spinner id. Only the system
        // spinner rewrites fields; a certificate change just recolors the text.
        switch (adapter.getId())
        {
        case R.id.systems:
            // The item's display name is compared against the enum names in
            // applyEnvironmentDefaults.
            sel = adapter.getItemAtPosition(position).toString();
            applyEnvironmentDefaults(sel);
            break;
        }
        ((TextView) adapter.getChildAt(0)).setTextColor(Color.BLACK);
    }

    /**
     * Resets the url fields to their defaults, then applies the urls of the selected system.
     * 
     * @param sel
     */
    private void applyEnvironmentDefaults(String sel)
    {
        // Resetting first means any field the chosen branch leaves alone gets its default rather
        // than the previous environment's value. For example, choosing i2 after Stage sets the
        // broker to the i2 url while the auth field returns to the default instead of keeping the
        // Stage auth url.
        restoreDefaultUrls();
        // Matching is by the enum's toString. A name that matches no branch leaves all url
        // defaults and does not move the certificate spinner.
        if (sel.equals(CloudConfig.Environment.GlobalED1.toString()))
        {
            globalAuthField.setText("http://auth-ed1.qa.corp.example");
            globalMeetingField.setText("https://global-ed1.meetings.example");
            globalWebinarField.setText("https://global-ed1.webinars.example");
            videoField.setText("video-ed1.qa.corp.example");
            loggingField.setText("https://logging-ed1.online.example:443");
            // Position 2 of the certificate list, counted in CloudConfig.CertType.names() order.
            certSpinner.setSelection(2);
        }
        else if (sel.equals(CloudConfig.Environment.GlobalRC1.toString()))
        {
            // This branch leaves the webinar, broker and mobile fields at the defaults set by
            // restoreDefaultUrls.
            globalAuthField.setText("http://auth-rc1.qa.corp.example");
            globalMeetingField.setText("https://global-rc1.meetings.example");
            videoField.setText("video-rc1.qa.corp.example");
            loggingField.setText("https://logging-rc1.online.example:443");
            certSpinner.setSelection(2);
        }
        else if (sel.equals(CloudConfig.Environment.Stage.toString()))
        {
            // Stage sets the broker and all global urls, and selects certificate position 0.
            brokerField.setText("https://stage.meetings.example");
            globalAuthField.setText("https://auth-stage.online.example");
            globalMeetingField.setText("https://global-stage.meetings.example");
            globalWebinarField.setText("https://global-stage.webinars.example");
            videoField.setText("video-stage.stage.corp.example");
            loggingField.setText("https://logging-stage.online.example:443");
            certSpinner.setSelection(0);
        }
        else if (sel.equals(CloudConfig.Environment.GlobalQA3.toString()))
        {
            // The logging, broker and mobile fields stay at their defaults for this environment.
            globalAuthField.setText("http://auth-qa3.qa.corp.example");
            globalMeetingField.setText("https://global-qa3.meetings.example");
            globalWebinarField.setText("https://global-qa3.webinars.example");
            videoField.setText("https://global-qa3.meetings.example");
            certSpinner.setSelection(2);
        }
        else if (sel.equals(CloudConfig.Environment.Live.toString()))
        {
            // Live changes no url, so every field keeps the default restored above.
            certSpinner.setSelection(0);
        }
        else if (sel.equals(CloudConfig.Environment.i2.toString()))
        {
            // The i2, i3, i5 and qa3 branches change only the broker url and select certificate
            // position 2.
            brokerField.setText("https://i2.meetings.example");
            certSpinner.setSelection(2);
        }
        else if (sel.equals(CloudConfig.Environment.i3.toString()))
        {
            brokerField.setText("https://i3.meetings.example");
            certSpinner.setSelection(2);
        }
        else if (sel.equals(CloudConfig.Environment.i5.toString()))
        {
            brokerField.setText("https://i5.meetings.example");
            certSpinner.setSelection(2);
        }
        else if (sel.equals(CloudConfig.Environment.qa3.toString()))
        {
            brokerField.setText("https://qa3.meetings.example");
            certSpinner.setSelection(2);
        }
    }

    /**
     * Restores default urls from service urls to the url fields in the debug menu.
     */
    private void restoreDefaultUrls()
    {
        // Uses the default getters of ServiceUrls, unlike onCreate, which shows the current
        // values. The certificate spinner and the rate app fields are not touched.
        globalAuthField.setText(ServiceUrls.getInstance().getDefaultAuthUrl());
        brokerField.setText(ServiceUrls.getInstance().getDefaultBrokerUrl());
        globalMeetingField.setText(ServiceUrls.getInstance().getDefaultMeetingUrl());
        globalWebinarField.setText(ServiceUrls.getInstance().getDefaultWebinarUrl());
        mobileField.setText(ServiceUrls.getInstance().getDefaultMobileUrl());
        videoField.setText(ServiceUrls.getInstance().getDefaultVideoUrl());
        loggingField.setText(ServiceUrls.getInstance().getDefaultLoggingUrl());
    }

    /**
     * Button click listener
     */
    class ButtonClickListener implements View.OnClickListener
    {
        /**
         * perform the respective action for which button clicked
         */
        @Override
        public void onClick(View v)
        {
            // Shared by the two toast paths of the expire-token case.
            Toast toast = null;

            switch (v.getId())
            {
            case R.id.Ok_button:
                // The entered text is compared with equalsIgnoreCase, so a different letter case
                // is accepted too.
                TextView t = (TextView) findViewById(R.id.passKey);
                String passKey = t.getText().toString();

                if (passKey.equalsIgnoreCase(passkey))
                {
                    // All values are read from the views before anything is stored, so every
                    // setting comes from the same snapshot of the form.
                    String defaultBroker = brokerField.getText().toString();
                    String defaultGlobalAuthService = globalAuthField.getText().toString();
                    String defaultGlobalMeetingService = globalMeetingField.getText().toString();
                    String defaultGlobalWebinarService = globalWebinarField.getText().toString();
                    String defaultMobileService = mobileField.getText().toString();
                    String defaultVideoService = videoField.getText().toString();
                    String defaultLoggingService = loggingField.getText().toString();
                    String cert = (String) certSpinner.getSelectedItem();
                    String selectedEnv = (String) systemSpinner.getSelectedItem();
                    CheckBox disableVersionCheckCheckBox = (CheckBox) findViewById(R.id.disable_version_check);
                    boolean disableVersionCheckCheck = disableVersionCheckCheckBox.isChecked();
                    int minSucessfulMeetings;
                    int minMeetingLength;
                    int rateAgainAfter;
                    // All three numbers are parsed before any setting is written. Empty text or
                    // text like "3.5" throws here, and the break below leaves the switch with
                    // nothing saved and the screen still open.
                    try
                    {
                        minSucessfulMeetings = Integer.parseInt(minSuccessfulMeetingsField.getText().toString());
                        minMeetingLength = Integer.parseInt(minMeetingDurationField.getText().toString());
                        rateAgainAfter = Integer.parseInt(rateIntervalField.getText().toString());
                    }
                    catch (NumberFormatException e)
                    {
                        showErrorDialog(errorTitle, "Rate app values must be whole numbers");
                        break;
                    }

                    Logger2.debug(" certificate type " + cert);
                    Logger2.debug(" Default broker   " + defaultBroker);
                    Logger2.debug(" minSucessfulMeetings      " + minSucessfulMeetings);
                    Logger2.debug(" minMeetingLength " + minMeetingLength);
                    Logger2.debug(" minRecurrenceMeetingTime  " + rateAgainAfter);

                    // The certificate type is applied before the urls are written.
                    G2MDebugSetting.initCertificate(cert);

                    // general urls
                    CloudConfig.setDefaultBroker(defaultBroker);
                    // Each url is written to CloudConfig and to the ServiceUrls singleton. The
                    // singleton is what onCreate reads back, so skipping it would show the old
                    // value the next time the screen opens.
                    ServiceUrls.getInstance().setBrokerUrl(defaultBroker);

                    CloudConfig.setDefaultGlobalAuth(defaultGlobalAuthService);
                    ServiceUrls.getInstance().setAuthUrl(defaultGlobalAuthService);

                    CloudConfig.setDefaultGlobalMeetingServiceKey(defaultGlobalMeetingService);
                    ServiceUrls.getInstance().setGlobalMeetingUrl(defaultGlobalMeetingService);

                    CloudConfig.setDefaultGlobalWebinarServiceKey(defaultGlobalWebinarService);
                    ServiceUrls.getInstance().setGlobalWebinarUrl(defaultGlobalWebinarService);

                    CloudConfig.setDefaultVideoServiceKey(defaultVideoService);
                    ServiceUrls.getInstance().setVideoUrl(defaultVideoService);

                    CloudConfig.setDefaultLoggingService(defaultLoggingService);
                    ServiceUrls.getInstance().setLoggingUrl(defaultLoggingService);

                    CloudConfig.setDefaultMobileServiceKey(defaultMobileService);
                    ServiceUrls.getInstance().setMobileUrl(defaultMobileService);

                    // The version check flag goes to CloudConfig and, on the next line, to the
                    // running VersionCheck instance.
                    CloudConfig.setDisableVersionCheck(disableVersionCheckCheck);
                    VersionCheck.getInstance().setDisabled(disableVersionCheckCheck);

                    // Stores the selected environment name.
                    G2MDebugSetting.setDebugValue(selectedEnv);

                    // The three rate app values are stored only after parsing succeeded above.
                    CloudConfig.setMinSuccessfulMeeting(minSucessfulMeetings);
                    CloudConfig.setMinMeetingDuration(minMeetingLength);
                    CloudConfig.setRateInterval(rateAgainAfter);

                    // Finishing only on this success path keeps the screen open after a parse
                    // error or a passkey mismatch.
                    finish();
                }
                else
                {
                    // On a wrong passkey no field value is applied.
                    showErrorDialog(errorTitle, passkeyMismatchMessage);
                }
                break;
            case R.id.expire_auth_token:
                // The token is read once. A logged-out session or a null token falls through to
                // the "No Auth Token" toast.
                OrganizerToken authToken = meetingSession.getAuthToken();
                if (meetingSession.isLoggedIn() && authToken != null)
                {
                    // Only an expired token is sent for verification. A token that has not expired
                    // just gets an informational toast.
                    if (authToken.isExpired())
                    {
                        userAuthApi.verifyAuthToken(meetingSession.getAuthToken(), new ServiceResponseListener()
                        {

                            @Override
                            public void onResponse(final int responseCode, Object result)
                            {
                                // The response is moved to the UI thread with runOnUiThread before
                                // any toast is built.
                                runOnUiThread(new Runnable()
                                {

                                    @Override
                                    public void run()
                                    {
                                        Toast toast = null;
                                        // Response code 1 is reported as success. Every other code
                                        // reports failure.
                                        if (responseCode == 1)
                                        {
                                            toast = Toast.makeText(G2MDebugActivity.this, "Authtoken expires succesfully!", Toast.LENGTH_LONG);
                                        }
                                        else
                                        {
                                            toast = Toast.makeText(G2MDebugActivity.this, "Failed to expire authtoken!", Toast.LENGTH_LONG);
                                        }
                                        // Each toast on this screen is centered with zero offset.
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                });
                            }
                        });
                    }
                    else
                    {
                        // Shown when the token exists but isExpired returns false.
                        toast = Toast.makeText(G2MDebugActivity.this, "Not Yet Supported On Global!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                else
                {
                    // Covers both a logged-out session and a missing token.
                    toast = Toast.makeText(G2MDebugActivity.this, "No Auth Token to Expire!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
            }
        }
    }
}
