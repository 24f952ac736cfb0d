/*
 * Shows a form for creating a new meeting or editing the one passed to setMeetingItem, sends it to
 * the meeting service and reports the outcome. onCreateView finds and wires the views. Each
 * onResume rebuilds the defaults: the date and time pickers, the audio spinner from the organizer
 * settings and the phone-number selection flags, all overlaid with the edited meeting's values
 * when there is one. Date and times are kept only as formatted text in the dropdowns; a schedule
 * click parses that text back with the same formats, joins date and clock times and sends ISO 8601
 * strings. Service replies go to the inner listener classes, which either close the screen through
 * the meeting session or queue an error dialog whose button undims the form.
 */
package com.seltaren.android.presentation.presession;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.net.rest.meeting.audio.AudioInfoDataAdapter;
import com.seltaren.android.gotomeeting.net.rest.meeting.audio.PhoneNumber;
import com.seltaren.android.revuu.G2MApplication;
import com.google.inject.Inject;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.fragment.RoboFragment;

import unnamed.AudioSettings;
import unnamed.SessionSettings;
import unnamed.OrganizerSettings;
import unnamed.MeetingInfoParser;
import unnamed.InviteEmailSender;
import unnamed.MeetingListItem;
import unnamed.NetworkStatus;
import unnamed.MeetingSession;
import unnamed.ServiceResponseListener;
import unnamed.MeetingServiceImpl;
import unnamed.Logger2;
import unnamed.DialogHelper;
import unnamed.DialogManager;

/**
 * Acts as its own listener for dropdown and button clicks, date picks, spinner choices and the
 * recurring checkbox; the two time pickers, the service calls and the error dialog button use
 * inner classes instead.
 */
public class ScheduleMeetingFragment extends RoboFragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Supplies the auth token and organizer settings for every service call, and closes the screen
     * through notifyMeetingsEnded on success or cancel.
     */
    @Inject
    private MeetingSession meetingController;

    private View rootView;

    private TextView titleView;

    private EditText subjectEditText;

    private TextView dateTitleView;

    private TextView dateDropdown;

    private TextView startTimeTitleView;

    private TextView startTimeDropdown;

    private TextView endTimeTitleView;

    private TextView endTimeDropdown;

    private CheckBox recurringCheckBox;

    private Spinner audioSpinner;

    private EditText customAudioEditText;

    private TextView voipTextView;

    private TextView pstnCountriesTextView;

    private Button scheduleButton;

    private Button cancelButton;

    private ProgressBar progressBar;

    /**
     * Used both to display the date in dateDropdown and to parse it back on schedule, so display
     * and parsing share one format; it is set in onResume before the pickers are built.
     */
    private DateFormat longDateFormat;

    /**
     * Formats and later parses both time dropdowns, so the text written by the pickers is always
     * read back with the same pattern.
     */
    private DateFormat timeFormat;

    /**
     * Rebuilt on every onResume from the current default or edited values, and shown by onClick.
     */
    private DatePickerDialog datePickerDialog;

    private TimePickerDialog startTimePickerDialog;

    private TimePickerDialog endTimePickerDialog;

    /**
     * Null means a new meeting is scheduled; non-null switches the form to edit mode and prefills
     * it. Its audio info may be filled in later by MeetingInfoResponseListener.
     */
    private MeetingListItem meetingItem;

    /**
     * Holds the selectable dial-in numbers; their selected flags are set in loadPhoneNumbers,
     * changed by the phone numbers dialog that receives this same list, and read by
     * collectCountryCodes.
     */
    private List<PhoneNumber> phoneNumbers;

    /**
     * Country codes of selected numbers that are not toll-free, sent with the schedule or update
     * request; recreated empty in loadPhoneNumbers and refilled by collectCountryCodes.
     */
    private List<String> selectedCountryCodes;

    /**
     * Country codes of selected toll-free numbers, kept apart from selectedCountryCodes so the
     * service receives the two kinds as separate lists.
     */
    private List<String> tollFreeCountryCodes;

    /**
     * Sets the MeetingListItem (containing a MeetingInfo and possibly AudioInfo) that we will be
     * editing.
     */
    public void setMeetingItem(MeetingListItem myMeetingsItem) {
        // Must be called before onResume runs for edit mode to take effect, since every prefill
        // happens there.
        meetingItem = myMeetingsItem;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without attaching to the container; this root is also the view that
        // showProgress and hideProgress dim and restore.
        rootView = inflater.inflate(R.layout.schedulemeeting, container, false);

        titleView = (TextView) rootView.findViewById(R.id.ScheduleMeetingTitle);

        subjectEditText = (EditText) rootView.findViewById(R.id.ScheduleMeetingSubject);

        dateTitleView = (TextView) rootView.findViewById(R.id.ScheduleMeetingDateTitle);
        dateDropdown = (TextView) rootView.findViewById(R.id.ScheduleMeetingDateDropdown);

        startTimeTitleView = (TextView) rootView.findViewById(R.id.ScheduleMeetingStartTimeTitle);
        startTimeDropdown = (TextView) rootView.findViewById(R.id.ScheduleMeetingStartTimeDropdown);

        endTimeTitleView = (TextView) rootView.findViewById(R.id.ScheduleMeetingEndTimeTitle);
        endTimeDropdown = (TextView) rootView.findViewById(R.id.ScheduleMeetingEndTimeDropdown);

        recurringCheckBox = (CheckBox) rootView.findViewById(R.id.ScheduleMeetingRecurringCheckBox);
        // Registered before onResume sets the checked state, so prefilling a recurring meeting
        // also disables the date and time views.
        recurringCheckBox.setOnCheckedChangeListener(this);

        audioSpinner = (Spinner) rootView.findViewById(R.id.ScheduleMeetingAudioSpinner);

        voipTextView = (TextView) rootView.findViewById(R.id.ScheduleMeetingVoipTextView);

        pstnCountriesTextView = (TextView) rootView.findViewById(R.id.ScheduleMeetingPSTNChooseCountriesClickableTextView);
        pstnCountriesTextView.setOnClickListener(this);
        // Wraps the localized link text in an underline tag so it reads as a clickable link.
        pstnCountriesTextView.setText(Html.fromHtml("<u>" + getString(R.string.Schedule_Meeting_PSTN_Select_Country_Link) + "</u>"));

        customAudioEditText = (EditText) rootView.findViewById(R.id.ScheduleMeetingCustomAudioEditText);

        scheduleButton = (Button) rootView.findViewById(R.id.ScheduleMeetingScheduleButton);
        scheduleButton.setOnClickListener(this);

        cancelButton = (Button) rootView.findViewById(R.id.ScheduleMeetingCancelButton);
        cancelButton.setOnClickListener(this);

        progressBar = (ProgressBar) rootView.findViewById(R.id.ScheduleMeetingProgressBar);
        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();

        // These formats follow the device locale and must be ready before the setup methods below,
        // which write the dropdown text with them.
        longDateFormat = android.text.format.DateFormat.getLongDateFormat(getActivity());
        timeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());

        // Subject and custom audio text are cleared on every resume, then refilled from
        // meetingItem when editing.
        subjectEditText.setText("");

        setupDatePicker();
        setupStartTimePicker();
        setupEndTimePicker();
        setupAudioOptions();

        // Runs after setupAudioOptions, though neither depends on the other; both read the
        // organizer settings from the session.
        loadPhoneNumbers();

        customAudioEditText.setText("");

        // If we're editing an existing meeting, overwrite defaults with the existing meeting details
        if (meetingItem != null) {
            // Set the texts that should read "Edit" instead of "Schedule"
            titleView.setText(R.string.Edit_Meeting_Title);
            scheduleButton.setText(R.string.Edit_Meeting_Button);

            // Fill in the existing meeting details
            subjectEditText.setText(meetingItem.getMeetingInfo().getSubject());
            // Note: Setting this triggers onCheckedChanged() which will enable/disable the date/time views as appropriate
            recurringCheckBox.setChecked(meetingItem.getMeetingInfo().isRecurring());
        }

        // If we lack the AudioInfo for the meeting being edited, request it from the service
        if (meetingItem != null && meetingItem.getAudioInfo() == null) {
            // The meeting id is sent as text; showProgress dims the form until
            // MeetingInfoResponseListener hides it again.
            MeetingServiceImpl.getInstance().getMeeting(meetingController.getAuthToken(), meetingItem.getMeetingInfo().getMeetingId().toString(), new MeetingInfoResponseListener());
            showProgress();
        }
    }

    private void setupDatePicker() {
        // Defaults to the current day when there is no meeting or it has no start time.
        Calendar calendar = Calendar.getInstance();

        dateDropdown.setOnClickListener(this);

        // If an existing meeting is loaded then use its date instead of the default to-day date
        if (meetingItem != null) {
            if (meetingItem.getMeetingInfo().getStartTime() != null) {
                calendar.setTime(meetingItem.getMeetingInfo().getStartTime());
            }
        }

        dateDropdown.setText(longDateFormat.format(calendar.getTime()));
        // The picker's initial day matches the text shown, and this fragment receives the result
        // in onDateSet.
        datePickerDialog = new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // getDatePicker exists only from API level 11; the limit is one second before now so today
        // itself stays selectable. On older versions onDateSet alone keeps past dates out.
        if (Build.VERSION.SDK_INT >= 11) {
            // Don't allow the selection of a date in the past
            datePickerDialog.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis() - 1000);
        }
    }

    private void setupStartTimePicker() {
        Calendar calendar = Calendar.getInstance();
        if (meetingItem != null && meetingItem.getMeetingInfo().getStartTime() != null) {
            calendar.setTime(meetingItem.getMeetingInfo().getStartTime());
        }
        else {
            // By default, the start time is the next full hour after the current hour
            calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + 1);
            // Worked example: at 14:37 the hour becomes 15 and the minutes 0, giving 15:00; at
            // 23:xx the lenient Calendar rolls hour 24 to midnight of the next day, but only the
            // time is shown.
            calendar.set(Calendar.MINUTE, 0);
        }

        startTimeDropdown.setOnClickListener(this);
        startTimeDropdown.setText(timeFormat.format(calendar.getTime()));

        // Uses the device's 12 or 24 hour setting; the picker starts at the same time shown in the
        // dropdown.
        startTimePickerDialog = new TimePickerDialog(getActivity(), new StartTimeSetListener(), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), android.text.format.DateFormat.is24HourFormat(getActivity()));
    }

    private void setupEndTimePicker() {
        Calendar calendar = Calendar.getInstance();
        if (meetingItem != null && meetingItem.getMeetingInfo().getEndTime() != null) {
            calendar.setTime(meetingItem.getMeetingInfo().getEndTime());
        }
        else {
            // By default, the end time is two hours after the current hour, on the hour
            calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + 2);
            // Worked example: at 14:37 this gives 16:00, one hour after the default start of
            // 15:00.
            calendar.set(Calendar.MINUTE, 0);
        }

        endTimeDropdown.setOnClickListener(this);
        endTimeDropdown.setText(timeFormat.format(calendar.getTime()));

        endTimePickerDialog = new TimePickerDialog(getActivity(), new EndTimeSetListener(), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), android.text.format.DateFormat.is24HourFormat(getActivity()));
    }

    private void setupAudioOptions() {
        // When the session has no organizer settings the adapter stays empty and no default is
        // chosen below.
        OrganizerSettings organizerSettingsInfo = meetingController.getOrganizerSettings();
        ArrayAdapter<AudioMode> audioAdapter = new ArrayAdapter<ScheduleMeetingFragment.AudioMode>(getActivity(),
                R.layout.schedule_meeting_audio_spinner_item);

        if (organizerSettingsInfo != null) {
            List<String> allowedAudioModes = organizerSettingsInfo.getAllowedAudioModes();

            // Worked example: allowed modes VOIP and TOLL give the entries VoIP, PSTN and both, in
            // that order; adding PRIVATE appends the custom entry. BOTH is offered only when a
            // phone mode and VOIP are both allowed.
            if (allowedAudioModes.contains("VOIP")) {
                audioAdapter.add(AudioMode.VOIP);
            }
            if (allowedAudioModes.contains("TOLL") || allowedAudioModes.contains("TOLLFREE")) {
                audioAdapter.add(AudioMode.PSTN);

                if (allowedAudioModes.contains("VOIP")) {
                    audioAdapter.add(AudioMode.BOTH);
                }
            }
            if (allowedAudioModes.contains("PRIVATE")) {
                audioAdapter.add(AudioMode.CUSTOM);
            }
        }

        audioSpinner.setAdapter(audioAdapter);
        // Lets onItemSelected show the VoIP note, country link or custom text field that belongs
        // to the chosen mode.
        audioSpinner.setOnItemSelectedListener(this);

        String defaultAudioSelection = null;

        // If we're editing an existing meeting for which we have AudioInfo, show the audio options that are included in that info
        if (meetingItem != null && meetingItem.getAudioInfo() != null) {
            // The stored audio type is compared below with each mode's API value, such as voip or
            // voipAndPstn.
            defaultAudioSelection = meetingItem.getAudioInfo().getAudioType();
        }
        else if (organizerSettingsInfo != null) {
            List<String> defaultAudioModes = organizerSettingsInfo.getDefaultAudioModes();
            // Worked example: defaults TOLLFREE and VOIP pick BOTH, TOLL alone picks PSTN, a list
            // whose first entry is PRIVATE picks CUSTOM, and anything else falls back to VOIP.
            if (defaultAudioModes.contains("TOLL") || defaultAudioModes.contains("TOLLFREE")) {
                if (defaultAudioModes.contains("VOIP")) {
                    defaultAudioSelection = AudioMode.BOTH.getApiValue();
                }
                else {
                    defaultAudioSelection = AudioMode.PSTN.getApiValue();
                }
            }
            else if ("PRIVATE".equals(defaultAudioModes.get(0))) {
                defaultAudioSelection = AudioMode.CUSTOM.getApiValue();
            }
            else {
                defaultAudioSelection = AudioMode.VOIP.getApiValue();
            }
        }

        if (defaultAudioSelection != null) {
            // Selects the spinner row whose API value matches; the values are distinct, so at most
            // one row matches. If none does, for instance because that mode is not allowed, the
            // spinner keeps its first row.
            for (int i = 0; i < audioAdapter.getCount(); i++) {
                if (audioAdapter.getItem(i).getApiValue().equals(defaultAudioSelection)) {
                    audioSpinner.setSelection(i);
                }
            }
        }
    }

    private void loadPhoneNumbers() {
        OrganizerSettings organizerSettingsInfo = meetingController.getOrganizerSettings();
        // Without organizer settings an empty list is used, so the dialog and collectCountryCodes
        // see no numbers.
        phoneNumbers = organizerSettingsInfo != null ? organizerSettingsInfo.getPhoneNumbers() : new ArrayList<PhoneNumber>();

        selectedCountryCodes = new ArrayList<String>();
        tollFreeCountryCodes = new ArrayList<String>();

        // If we're editing an existing meeting that has audioInfo, make sure the selected phone numbers correspond
        // to those in the audio info
        if (meetingItem != null && meetingItem.getAudioInfo() != null) {
            // For edited meetings whose audio is not PSTN neither branch runs, so the flags keep
            // whatever values the PhoneNumber objects already had.
            if (meetingItem.getAudioInfo().isPstn()) {
                List<PhoneNumber> currentNumbers = meetingItem.getAudioInfo().getPhoneNumbers();
                for (PhoneNumber number : phoneNumbers) {
                    // Matching relies on PhoneNumber equality between the organizer's numbers and
                    // those stored with the meeting.
                    number.setSelected(currentNumbers.contains(number));
                }
            }
        }
        // Else we just select the defaults
        else {
            for (PhoneNumber number : phoneNumbers) {
                number.setSelected(number.isDefault());
            }
        }
    }

    @Override
    public void onClick(final View view) {
        // Dispatches on the clicked view's id, so each view registered with this listener must
        // carry one of these ids.
        switch (view.getId()) {
            case R.id.ScheduleMeetingDateDropdown:
                datePickerDialog.show();
                break;
            case R.id.ScheduleMeetingStartTimeDropdown:
                startTimePickerDialog.show();
                break;
            case R.id.ScheduleMeetingEndTimeDropdown:
                endTimePickerDialog.show();
                break;
            case R.id.ScheduleMeetingPSTNChooseCountriesClickableTextView:
                // The dialog receives the same list, so selections made there are the flags
                // collectCountryCodes reads later.
                new EditPhoneNumbersDialogFragment().showPhoneNumbersDialog(getFragmentManager(), phoneNumbers);
                break;
            case R.id.ScheduleMeetingScheduleButton:
                // Stops before any request when the network is down, leaving the form undimmed.
                if (!NetworkStatus.getInstance().isNetworkAvailable()) {
                    AlertDialog.Builder dialog = DialogHelper.buildDialogFromIds(getActivity(), 3,
                            null, R.string.Lost_Connection_Title, R.string.Lost_Connection);
                    DialogManager.getInstance().enqueueDefault(dialog.create(), getActivity());
                    return;
                }

                String subject = subjectEditText.getText().toString();

                // A blank or whitespace-only subject is replaced by the localized default subject.
                if (subject == null || subject.trim().equals("")) {
                    subject = getString(R.string.Schedule_Meeting_Default_Subject);
                }

                // The spinner item is the AudioMode itself; its API value is what the service
                // receives.
                AudioMode audioType = (AudioMode) audioSpinner.getSelectedItem();
                String privateMessage = "";

                if (audioType == AudioMode.CUSTOM) {
                    privateMessage = customAudioEditText.getText().toString();
                }
                else if (audioType != AudioMode.VOIP) {
                    // Only PSTN and BOTH gather country codes; for VOIP and CUSTOM the lists are
                    // sent as loadPhoneNumbers or an earlier click left them.
                    collectCountryCodes();
                }

                // Recurring meetings pass null start and stop times to both scheduleMeeting and
                // updateMeeting, so the date and time dropdowns are ignored.
                if (recurringCheckBox.isChecked()) {
                    if (meetingItem == null) {
                        // A recurring meeting is created without start and end times
                        MeetingServiceImpl.getInstance().scheduleMeeting(meetingController.getAuthToken(), subject, null, null,
                                audioType.getApiValue(), privateMessage, selectedCountryCodes, tollFreeCountryCodes, new ScheduleMeetingResponseListener());
                    }
                    else {
                        MeetingServiceImpl.getInstance().updateMeeting(meetingController.getAuthToken(), meetingItem.getMeetingInfo().getMeetingId().toString(), subject,
                                null, null, audioType.getApiValue(), privateMessage, selectedCountryCodes, tollFreeCountryCodes, new EditMeetingResponseListener());
                    }
                }
                else {
                    // The pattern gives minute precision plus a numeric zone offset such as +0200,
                    // taken from the formatter's default time zone.
                    final String iso8601DateFormatPattern = "yyyy-MM-dd'T'HH:mmZ";
                    SimpleDateFormat iso8601DateFormatter = new SimpleDateFormat(iso8601DateFormatPattern);

                    // Parses the displayed text back with the same formats used to write it; the
                    // time calendars hold only clock fields until the date is copied in below.
                    Calendar dateCalendar = stringToCalendar(dateDropdown.getText().toString(), longDateFormat);
                    Calendar startTimeCalendar = stringToCalendar(startTimeDropdown.getText().toString(), timeFormat);
                    Calendar endTimeCalendar = stringToCalendar(endTimeDropdown.getText().toString(), timeFormat);

                    // Set the year/month/day of the start/end times to match that of the date dropdown (since the
                    // time components we have contain no year/month/day info
                    startTimeCalendar.set(Calendar.YEAR, dateCalendar.get(Calendar.YEAR));
                    startTimeCalendar.set(Calendar.MONTH, dateCalendar.get(Calendar.MONTH));
                    startTimeCalendar.set(Calendar.DAY_OF_MONTH, dateCalendar.get(Calendar.DAY_OF_MONTH));
                    endTimeCalendar.set(Calendar.YEAR, dateCalendar.get(Calendar.YEAR));
                    endTimeCalendar.set(Calendar.MONTH, dateCalendar.get(Calendar.MONTH));
                    endTimeCalendar.set(Calendar.DAY_OF_MONTH, dateCalendar.get(Calendar.DAY_OF_MONTH));

                    // If the end time on the clock comes before the start time on the clock, the meeting ends the next day
                    if (endTimeCalendar.getTimeInMillis() < startTimeCalendar.getTimeInMillis()) {
                        // Worked example: start 23:00 and end 01:00 on the same day compare as end
                        // before start, so the end moves to the following day; the lenient
                        // Calendar carries an overflowing day into the next month.
                        endTimeCalendar.set(Calendar.DAY_OF_MONTH, endTimeCalendar.get(Calendar.DAY_OF_MONTH) + 1);
                    }

                    String iso8601StartTime = iso8601DateFormatter.format(startTimeCalendar.getTime());
                    String iso8601StopTime = iso8601DateFormatter.format(endTimeCalendar.getTime());

                    // A null meetingItem creates a meeting; otherwise the existing meeting id is
                    // updated with the same fields.
                    if (meetingItem == null) {
                        // Create a new meeting
                        MeetingServiceImpl.getInstance().scheduleMeeting(meetingController.getAuthToken(), subject, iso8601StartTime, iso8601StopTime,
                                audioType.getApiValue(), privateMessage, selectedCountryCodes, tollFreeCountryCodes, new ScheduleMeetingResponseListener());
                    }
                    else {
                        MeetingServiceImpl.getInstance().updateMeeting(meetingController.getAuthToken(), meetingItem.getMeetingInfo().getMeetingId().toString(), subject,
                                iso8601StartTime, iso8601StopTime, audioType.getApiValue(), privateMessage, selectedCountryCodes, tollFreeCountryCodes, new EditMeetingResponseListener());
                    }
                }

                // Dims the form while the request runs; the response listeners close the screen or
                // show an error whose button undims it.
                showProgress();

                break;
            case R.id.ScheduleMeetingCancelButton:
                // Cancelling sends nothing and ends the screen through the session.
                meetingController.notifyMeetingsEnded();
                break;
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.ScheduleMeetingRecurringCheckBox:
                // When checked, the date and time controls are disabled, which matches the
                // schedule path that sends no times for recurring meetings.
                dateTitleView.setEnabled(!isChecked);
                dateDropdown.setEnabled(!isChecked);

                startTimeTitleView.setEnabled(!isChecked);
                startTimeDropdown.setEnabled(!isChecked);

                endTimeTitleView.setEnabled(!isChecked);
                endTimeDropdown.setEnabled(!isChecked);

                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Starts from now, so the chosen day keeps the current time of day.
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // Don't allow the selection of a date in the past
        if (calendar.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
            calendar = Calendar.getInstance();
            view.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        dateDropdown.setText(longDateFormat.format(calendar.getTime()));
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Reads the adapter's current item; exactly one of the three extra views is shown for each
        // mode, and BOTH shares the country link with PSTN.
        AudioMode audioType = (AudioMode) parent.getSelectedItem();

        voipTextView.setVisibility(audioType == AudioMode.VOIP ? View.VISIBLE : View.GONE);
        pstnCountriesTextView.setVisibility((audioType == AudioMode.PSTN || audioType == AudioMode.BOTH) ? View.VISIBLE : View.GONE);
        customAudioEditText.setVisibility(audioType == AudioMode.CUSTOM ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {}

    private void collectCountryCodes() {
        // Clearing first keeps repeated schedule clicks from piling up codes. Worked example: a
        // selected toll-free number goes into tollFreeCountryCodes, a selected toll number into
        // selectedCountryCodes, and unselected numbers are skipped; two selected numbers with the
        // same country code add it twice.
        selectedCountryCodes.clear();
        tollFreeCountryCodes.clear();

        for (PhoneNumber number : phoneNumbers) {
            if (number.isSelected()) {
                if (number.isTollFree()) {
                    tollFreeCountryCodes.add(number.getCountryCode());
                }
                else {
                    selectedCountryCodes.add(number.getCountryCode());
                }
            }
        }
    }

    /**
     * Returns a calendar set to the parsed instant, or null after logging when the text does not
     * match the format. A time-only format yields that clock time on the format's base day, which
     * callers overwrite with the chosen date.
     */
    private Calendar stringToCalendar(String dateTimeString, DateFormat dateFormatter) {
        Calendar calendar;

        try {
            final Date date = dateFormatter.parse(dateTimeString);
            calendar = Calendar.getInstance();
            calendar.setTime(date);
        }
        catch (final ParseException e) {
            Logger2.error("ScheduleMeetingFragment.stringToCalendar: Failed to convert String date/time to Calendar", e);
            calendar = null;
        }

        return calendar;
    }

    private void showProgress() {
        // A zero-duration animation with fill-after applies at once and keeps the root at a
        // quarter opacity until hideProgress runs the reverse animation.
        AlphaAnimation alpha = new AlphaAnimation(1F, .25F);
        alpha.setDuration(0);
        alpha.setFillAfter(true);
        rootView.startAnimation(alpha);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        AlphaAnimation alpha = new AlphaAnimation(.25F, 1F);
        alpha.setDuration(0);
        alpha.setFillAfter(true);
        rootView.startAnimation(alpha);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Updates the start text and, when the new start is not before the current end, pushes the end
     * to one hour after the start.
     */
    class StartTimeSetListener implements TimePickerDialog.OnTimeSetListener {

        private StartTimeSetListener() {}

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar startTimecalendar = Calendar.getInstance();
            startTimecalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            startTimecalendar.set(Calendar.MINUTE, minute);
            startTimeDropdown.setText(timeFormat.format(startTimecalendar.getTime()));

            // The end is read back from the dropdown text rather than from the picker.
            Calendar endTimeCalendar = stringToCalendar(endTimeDropdown.getText().toString(), timeFormat);
            int endTimeHour = endTimeCalendar.get(Calendar.HOUR_OF_DAY);
            int endTimeMinute = endTimeCalendar.get(Calendar.MINUTE);

            //If the start time is after the end time, update the end time picker display to one hour after the new
            //start time
            if ((hourOfDay > endTimeHour) || ((hourOfDay == endTimeHour) && (minute >= endTimeMinute))) {

                // Worked example: end 10:00 and a new start of 10:30 give an end of 11:30 in both
                // the picker and the text; an equal start and end also triggers the push.
                endTimeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay + 1);
                endTimeCalendar.set(Calendar.MINUTE, minute);
                endTimePickerDialog.updateTime(hourOfDay + 1, minute);
                endTimeDropdown.setText(timeFormat.format(endTimeCalendar.getTime()));
            }
        }
    }

    /**
     * Only updates the end text; an end earlier than the start is handled on schedule by moving it
     * to the next day.
     */
    class EndTimeSetListener implements TimePickerDialog.OnTimeSetListener {

        private EndTimeSetListener() {}

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            endTimeDropdown.setText(timeFormat.format(calendar.getTime()));
        }
    }

    /**
     * Handles scheduleMeeting replies: on code 1 with a body it parses the new meeting and audio
     * details, closes the screen and sends the invite; every other path picks an error string and
     * queues a dialog.
     */
    class ScheduleMeetingResponseListener implements ServiceResponseListener {

        private ScheduleMeetingResponseListener() {}

        @Override
        public void onResponse(final int responseCode, Object responseObject) {
            int errorMsg = -1;
            switch (responseCode) {
                case 1:
                    // The meeting was created; read its details from the response body and send the invite
                    if (responseObject != null) {
                        try {
                            // Extract information from the JSON and stick it into MeetingInfo and AudioInfo objects
                            MeetingInfoParser meetingInfoParser = new MeetingInfoParser();
                            // The body is parsed as JSON twice, once for the meeting fields and
                            // once for its audio object.
                            meetingInfoParser.parseMeetingInfo(new JSONObject((String) responseObject));
                            SessionSettings meetingInfo = meetingInfoParser.getMeetingInfo();

                            AudioInfoDataAdapter audioInfoDataAdapter = new AudioInfoDataAdapter();
                            audioInfoDataAdapter.setAudioInfo(new JSONObject((String) responseObject).getJSONObject("audio"), false);
                            AudioSettings audioInfo = audioInfoDataAdapter.getAudioInfo();

                            // The screen closes before the invite is sent, and only when both
                            // parses succeed.
                            meetingController.notifyMeetingsEnded();
                            // Send the invite for a MeetingListItem built from the new meeting's info
                            new InviteEmailSender(getActivity(), new MeetingListItem(meetingInfo, audioInfo)).sendInvite();
                        }
                        catch (JSONException e) {
                            Logger2.error("ScheduleMeetingFragment$ScheduleMeetingResponseListener.processResponse: error creating JSON object from response body", e);
                            errorMsg = R.string.Unexpected_error_try_again;
                        }
                        catch (IOException e) {
                            Logger2.error("ScheduleMeetingFragment$ScheduleMeetingResponseListener.processResponse: error parsing MeetingInfo and/or AudioInfo from response body", e);
                            errorMsg = R.string.Unexpected_error_try_again;
                        }
                    }
                    else {
                        // An OK code with no body is reported as an unexpected error; the new
                        // Exception only supplies a stack trace for the log.
                        Logger2.error("ScheduleMeetingFragment$ScheduleMeetingResponseListener.processResponse: got OK response but empty response body", new Exception());
                        errorMsg = R.string.Unexpected_error_try_again;
                    }
                    break;
                case 0:
                    errorMsg = R.string.StartMeeting_SessionExpired;
                    break;
                case 25:
                    errorMsg = R.string.Schedule_Meeting_Bad_Request_Invalid_Time;
                    break;
                case 26:
                    errorMsg = R.string.Schedule_Meeting_Bad_Request_Invalid_Subject;
                    break;
                case 27:
                    errorMsg = R.string.Schedule_Meeting_Bad_Request_Invalid_Custom_Info;
                    break;
                default:
                    errorMsg = R.string.Unexpected_error_try_again;
                    break;
            }

            // errorMsg stays -1 only when the success path finished without a parse error.
            if (errorMsg != -1) {
                final AlertDialog.Builder dialog = DialogHelper.buildDialogFromIds(getActivity(), 5,
                        new HideProgressClickListener(), R.string.Schedule_Meeting_Failed_Title, errorMsg);
                // Posting to the UI thread lets the dialog be created and queued there, whichever
                // thread delivers the reply.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        DialogManager.getInstance().enqueueDefault(dialog.create(), getActivity());
                    }
                });
            }
        }
    }

    /**
     * Handles updateMeeting replies like the schedule listener, but success only closes the
     * screen, and code 3 maps to the message that the meeting does not exist.
     */
    class EditMeetingResponseListener implements ServiceResponseListener {

        private EditMeetingResponseListener() {}

        @Override
        public void onResponse(final int responseCode, Object responseObject) {
            int errorMsg = -1;
            switch (responseCode) {
                case 1:
                    meetingController.notifyMeetingsEnded();
                    break;
                case 0:
                    errorMsg = R.string.StartMeeting_SessionExpired;
                    break;
                case 3:
                    errorMsg = R.string.Meeting_Does_Not_Exist;
                    break;
                case 25:
                    errorMsg = R.string.Schedule_Meeting_Bad_Request_Invalid_Time;
                    break;
                case 26:
                    errorMsg = R.string.Schedule_Meeting_Bad_Request_Invalid_Subject;
                    break;
                case 27:
                    errorMsg = R.string.Schedule_Meeting_Bad_Request_Invalid_Custom_Info;
                    break;
                default:
                    errorMsg = R.string.Unexpected_error_try_again;
                    break;
            }

            if (errorMsg != -1) {
                final AlertDialog.Builder dialog = DialogHelper.buildDialogFromIds(getActivity(), 5,
                        new HideProgressClickListener(), R.string.Edit_Meeting_Failed_Title, errorMsg);
                // As in the schedule listener, the dialog is created and queued on the UI thread.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        DialogManager.getInstance().enqueueDefault(dialog.create(), getActivity());
                    }
                });
            }
        }
    }

    /**
     * A response listener for when I'm editing an existing meeting and the MeetingListItem that was
     * passed to me only contains MeetingInfo and no AudioInfo. I must fetch my AudioInfo before I
     * can show anything in the UI for audio info.
     */
    class MeetingInfoResponseListener implements ServiceResponseListener {

        private MeetingInfoResponseListener() {}

        @Override
        public void onResponse(final int responseCode, Object responseObject) {
            switch (responseCode) {
                case 1:
                    // The response object is cast to MeetingListItem and only its audio info is
                    // kept; the meeting info already in meetingItem stays.
                    meetingItem.setAudioInfo(((MeetingListItem) responseObject).getAudioInfo());
                    // Selection flags are recomputed now that the audio info and its phone numbers
                    // are known.
                    loadPhoneNumbers();

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The spinner is rebuilt so its default now comes from the fetched
                            // audio type instead of the organizer defaults.
                            setupAudioOptions();

                            if (meetingItem != null && meetingItem.getAudioInfo() != null) {
                                customAudioEditText.setText(meetingItem.getAudioInfo().getPrivateMessage());
                            }

                            hideProgress();
                        }
                    });
                    break;
                default:
                    // On any other code the form is only undimmed, leaving the audio controls on
                    // organizer defaults.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                        }
                    });
                    break;
            }
        }

    }

    /**
     * Passed as the error dialog's button listener, so dismissing the error undims the form for
     * another try.
     */
    class HideProgressClickListener implements DialogInterface.OnClickListener {

        private HideProgressClickListener() {}

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            hideProgress();
        }
    }

    /**
     * Spinner entries for the audio choice; their display names are read through
     * G2MApplication.launcherActivity once, when the enum is first initialized, and then stay
     * fixed.
     */
    enum AudioMode {

        VOIP(G2MApplication.launcherActivity.getString(R.string.Schedule_Meeting_Audio_Mode_VoIP)), PSTN(G2MApplication.launcherActivity
                .getString(R.string.Schedule_Meeting_Audio_Mode_PSTN)), BOTH(G2MApplication.launcherActivity
                .getString(R.string.Schedule_Meeting_Audio_Mode_Both)), CUSTOM(G2MApplication.launcherActivity
                .getString(R.string.Schedule_Meeting_Audio_Mode_Custom));

        private String displayName;

        AudioMode(String displayString) {
            displayName = displayString;
        }

        /**
         * Maps each mode to the string sent to the service and compared with a stored audio type;
         * the empty default is never returned since every constant has a case.
         */
        private String getApiValue() {
            String value = "";
            switch (this) {
                case VOIP:
                    value = "voip";
                    break;
                case PSTN:
                    value = "pstn";
                    break;
                case BOTH:
                    value = "voipAndPstn";
                    break;
                case CUSTOM:
                    value = "private";
                    break;
            }
            return value;
        }

        @Override
        public String toString() {
            return displayName;
        }
    }
}
