/*
 * Offers a dialog for joining the meeting audio by phone. The user picks a country number and can
 * edit it; pressing Dial stores it as the dial number, switches the voice model to PSTN and starts
 * the dialer. A single shared instance is rebuilt on each show, so the views, the adapter and the
 * dialog fields always belong to the latest call. show does the build on the given Activity's UI
 * thread and hands the dialog to DialogManager. Selecting a country copies its number into the
 * field, and each text change re-validates it to enable or disable Dial. When there is no default
 * number, the dialog has only an OK button and hides both the picker and the field.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.net.rest.meeting.audio.PhoneNumber;
import com.seltaren.gotomeeting.models.IVoiceModel;

/**
 * The class acts as its own button, text and spinner-selection listener, so every callback works
 * on the fields that the latest buildDialog set.
 */
public class DialerDialog implements DialogInterface.OnClickListener,
        TextWatcher, AdapterView.OnItemSelectedListener {

    private Spinner countrySpinner;
    private EditText phoneNumberField;
    private TextView infoText;
    private View dialerView;
    private ArrayAdapter<PhoneNumber> countryAdapter;
    private IVoiceModel voiceModel;

    private Context context;
    private AlertDialog dialog;

    /**
     * getInstance is synchronized on the class, so concurrent first calls still create only one
     * instance.
     */
    private static DialerDialog instance = null;
    
    private DialerDialog() {
    }
    
    public synchronized static DialerDialog getInstance() {
        if (instance == null) {
            instance = new DialerDialog();
        }
        
        return instance;
    }

    /**
     * context must be set before this runs; show assigns it just before calling. Every field is
     * replaced on each call, so references from an earlier show no longer point at the dialog on
     * screen.
     */
    private void buildDialog() {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dialerView = inflater.inflate(R.layout.dialer_dialog, null, false);

        voiceModel = VoiceModel.getInstance();

        // Setup the views and the text change listener
        countrySpinner = (Spinner) dialerView.findViewById(R.id.dialer_dialog_spinner);
        phoneNumberField = (EditText) dialerView.findViewById(R.id.dialer_dialog_phonenumber_text);
        // Registering the watcher here means that numbers written into the field from a spinner
        // selection are validated in the same way as typed ones.
        phoneNumberField.addTextChangedListener(this);
        infoText = (TextView) dialerView.findViewById(R.id.dialer_info_text);

        // Fill the spinner with data
        countryAdapter = new ArrayAdapter<PhoneNumber>(context, R.layout.dialer_dialog_country_list_item, AudioInfo2.getInstance().getPhoneNumbers());
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setOnItemSelectedListener(this);

        // Setup the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.Audio_Dialer_Dialog_Title);
        builder.setCancelable(true);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setView(dialerView);

        // The buttons depend on whether a default number exists. With none, there is only a
        // neutral OK, which the click handler treats as a plain dismiss; with one, there are Dial
        // (positive) and Cancel (negative).
        if (AudioInfo2.getInstance().getDefaultPhoneNumber() == null) {
            builder.setNeutralButton(R.string.Ok_Button, this);
        } else {
            builder.setPositiveButton(R.string.Audio_Dialer_Dial_Button, this);
            builder.setNegativeButton(R.string.Cancel_Button, this);
        }

        dialog = builder.create();
    }

    /**
     * The context is cast to Activity to post the work to its UI thread, so it must be an
     * Activity. Because the build and the enqueue happen inside the Runnable, the method's lock
     * covers only the posting, not the build.
     */
    public synchronized void show(final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                // Build a new dialog for each show.
            	DialerDialog.this.context = context;
            	DialerDialog.this.buildDialog();

                // This repeats the default-number check from buildDialog to set up the views. With
                // no number, the picker and field are hidden and the text explains why; otherwise
                // the spinner is preselected at the adapter position of the default number.
                PhoneNumber suggestedPhoneNumber = AudioInfo2.getInstance().getDefaultPhoneNumber();
                if (suggestedPhoneNumber == null) {
                    // No phone number available, tell the user
                    countrySpinner.setVisibility(View.GONE);
                    phoneNumberField.setVisibility(View.GONE);
                    infoText.setText(R.string.Audio_No_Phone_Numbers_Available);
                } else {
                    countrySpinner.setSelection(countryAdapter.getPosition(suggestedPhoneNumber));

                    // Use CDMA message if we can't surf and talk at the same time
                    if (NetworkStatus.getInstance().canSurfAndTalk()) {
                        infoText.setText(R.string.Audio_Dialer_GSM_Message);
                    } else {
                        infoText.setText(R.string.Audio_Dialer_CDMA_Message);
                    }
                }

                DialogManager.getInstance().enqueue(dialog, DialogManager.PRIORITY_HIGHEST, DialerDialog.this.context);
            }
        });
    }

    /**
     * countrySpinner is null until the first show, in which case the focus step is skipped.
     * Dismissal goes through DialogManager, just as show enqueued the dialog there.
     */
    public synchronized void dismiss() {
    	if (countrySpinner != null && countrySpinner.hasFocus()) {
    		countrySpinner.clearFocus();
    	}
        DialogManager.getInstance().dismiss(dialog);
    }

    public void onClick(DialogInterface dialog, int button) {

        // Only the positive Dial button acts, and only while a network is available; Cancel, OK
        // and Dial without a network all fall through to dismiss.
        switch (button) {
        case DialogInterface.BUTTON_POSITIVE:

            if (NetworkStatus.getInstance().isNetworkAvailable()) {
            	
                // Set the number to dial
                AudioInfo2.getInstance().setDialNumber(phoneNumberField.getText().toString());

                // Disconnect the audio and set the audio type
                voiceModel.disconnect();
                // By the time the dialer starts, the dial number is already stored and the audio
                // type is already PSTN; DialHelper is given only the context.
                voiceModel.setAudioType(IVoiceModel.AudioType.PSTN);

                // Now launch the dialer.
                DialHelper dialHelper = new DialHelper(context);
                dialHelper.dial();
            }

            break;
        default:
            break;
        }

        dismiss();
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The adapter holds PhoneNumber items, which is why this cast matches them. Writing the
        // number into the field fires afterTextChanged, which re-validates it.
        String number = (((PhoneNumber) parent.getItemAtPosition(position))).getNumber();
        phoneNumberField.setText(number);														  
    }

    public void onNothingSelected(AdapterView<?> arg0) {
        // No need to do anything
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Nothing to do here. We do validation after the text has changed
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Nothing to do here. We do validation after the text has changed
    }

    public void afterTextChanged(Editable s) {
        // Validate the number whenever the text changes, whether typed in
        // or set from the dropdown box.
        String enteredPhoneNumber = phoneNumberField.getText().toString();
        // dialog here is the field set by buildDialog, not a callback parameter; getButton returns
        // its positive Dial button.
        Button dialButton = (dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        // Linkify's phone-number filter judges the whole string and accepts it when it holds at
        // least five digits. For example, "555-12" has five digits and enables Dial, while "1234"
        // disables it.
        if (Linkify.sPhoneNumberMatchFilter.acceptMatch(enteredPhoneNumber, 0, enteredPhoneNumber.length())) {
            dialButton.setEnabled(true);
        } else {
            dialButton.setEnabled(false);
        }
    }
}
