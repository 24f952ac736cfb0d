/*
 * Robolectric tests that drive the tablet home screen as a meeting organizer against the
 * in-process WebServices and meeting server. Before each test, an account and one scheduled
 * meeting are added to the services, and then the launcher and the home activity it opens are
 * started. The tests act through views, context-menu items and dialogs, and check the results both
 * in the UI and in the services' records. The services answer on their own threads, so every check
 * goes through waitFor, which sleeps and idles the main looper in turn. stop() resets process-wide
 * singletons so that each test starts signed out.
 */
package com.seltaren.android.presentation.presession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.app.TimePickerDialog;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.gotomeeting.UILauncherActivity;
import com.seltaren.android.presentation.InSessionActivityTablet;
import com.seltaren.android.presentation.settings.ApplicationSettingsFragment;
import com.seltaren.android.revuu.G2MApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.WebServices;
import unnamed.CloudConfig;
import unnamed.DateFormatUtils;
import unnamed.FileUtils;
import unnamed.MCSConnector;
import unnamed.MeetingListItem;
import unnamed.MeetingSession;
import unnamed.SessionSettings;
import unnamed.MeetingModelImpl;
import unnamed.Participant;
import unnamed.ParticipantModel;
import unnamed.MeetingSessionProvider;
import unnamed.UserRoleController;
import unnamed.UserRoleManager;
import unnamed.UserInfo;

/** The organizer's jobs on the tablet home screen, against the stand-in web services and meeting server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-land")
public class OrganizerHomeTest {
    /**
     * Comes from AppStart once the services run; tests add accounts and meetings here and read
     * back what the app changed.
     */
    private WebServices services;
    private ActivityController<UILauncherActivity> launcher;
    /**
     * Destroyed in stop() before the launcher, the reverse of the order start() creates them in.
     */
    private ActivityController<HomeScreenActivityTablet> homeController;
    /**
     * Reassigned after recreate(), because the controller then holds a new activity instance.
     */
    private FragmentActivity home;
    /**
     * Tests change this account's token, lock, organizerPlan and settings to steer what the
     * services answer at sign-in.
     */
    private WebServices.Account ann;
    /**
     * Every test's list already holds this meeting, which is why lists with one added meeting are
     * awaited at a count of 2.
     */
    private WebServices.Meeting budgetReview;

    @Before
    public void startHome() throws Exception {
        // Must run before services is read, because the services object is created here.
        AppStart.startStandIns();
        services = AppStart.services;
        // The account and meeting are added before start(), so the first load of the meetings list
        // already sees them.
        ann = services.addAccount("ann.lee@example.com", "s3cret!", "Ann", "Lee");
        budgetReview = services.addMeeting(ann, "Budget review", "2030-01-07T10:00:00Z", "2030-01-07T11:00:00Z");
        // personalInformationIsChangedAndKept expects this name in the personal-info form.
        CloudConfig.setUserName("Ann Lee");
        start();
    }

    /** Starts the app as Android does: the controller service, the launcher, then the home screen it opens. */
    private void start() {
        launcher = AppStart.launch();
        // getNextStartedActivity takes the intent off the queue, so the home screen is built from
        // the launcher's own intent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the launcher opens the home screen", next);
        // setup() takes the activity through create, start and resume with that intent.
        homeController = Robolectric.buildActivity(HomeScreenActivityTablet.class, next).setup();
        home = homeController.get();
    }

    @After
    public void stop() throws Exception {
        homeController.pause().stop().destroy();
        launcher.pause().stop().destroy();
        // A session is left only if one is still open; passing true ends the meeting rather than
        // only leaving it.
        if (MCSConnector.getInstance().hasSession()) {
            G2MApplication.getController().leaveMeeting(true); // the organizer ends the meeting
        }
        AppStart.stopStandIns();
        // CloudConfig and the session model live as long as the process; the next test starts
        // as a new process, signed out.
        CloudConfig.setOrganizerAuthToken("");
        UserInfo.getInstance().setName("");
        Field model = MeetingSessionProvider.class.getDeclaredField("instance");
        model.setAccessible(true);
        model.set(null, null);
    }

    @Test
    public void signInShowsMyMeetings() throws Exception {
        signIn("s3cret!");
        final Fragment shown = bubble();
        // The fragment is named in the message so that a failure shows which screen was up
        // instead.
        assertTrue(String.valueOf(shown), shown instanceof MyMeetingsFragment);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) shown.getView().findViewById(R.id.myMeetingsList);
                // A count of 1 means only the meeting added in startHome.
                return list.getAdapter().getCount() == 1;
            }
        });
    }

    @Test
    public void aMeetingWithoutAStartTimeIsListedToo() throws Exception {
        // With no start or end time, the meeting must still be listed next to budgetReview, for a
        // count of 2.
        services.addMeeting(ann, "Quick sync", null, null);
        signIn("s3cret!");
        final Fragment shown = bubble();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) shown.getView().findViewById(R.id.myMeetingsList);
                return list.getAdapter().getCount() == 2;
            }
        });
    }

    @Test
    public void savedCredentialsSignInAgainAtTheNextStart() throws Exception {
        signIn("s3cret!");
        // Destroying both activities and calling start() again stands for a fresh app start with
        // the saved credentials kept.
        homeController.pause().stop().destroy();
        launcher.pause().stop().destroy();
        ann.token = null; // the service no longer takes the stored token
        start();
        // No fields are typed here: the tap alone has to sign in with the stored credentials.
        home.findViewById(R.id.Host_Organizer).performClick();
        ShadowLooper.idleMainLooper();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A non-null token shows that the services issued a new one, because the old one
                // was cleared above.
                return ann.token != null;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) bubble().getView().findViewById(R.id.myMeetingsList);
                // The child count is checked as well, so the row is laid out and not only held by
                // the adapter.
                return list.getAdapter().getCount() == 1 && list.getChildCount() == 1;
            }
        });
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        AlertDialog refused = signInRefused("wrong", R.string.Login_Invalid_Credentials);
        refused.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // its OK
        ShadowLooper.idleMainLooper();
        EditText password = (EditText) bubble().getView().findViewById(R.id.LoginPassword);
        // After OK, the password field is emptied and focused for a new try.
        assertEquals("", password.getText().toString());
        assertTrue(password.hasFocus());
    }

    @Test
    public void lockedAccountIsRefused() throws Exception {
        // A locked account gets its own message, distinct from a wrong password.
        ann.lock = "LOCKOUT_SOFT";
        signInRefused("s3cret!", R.string.Login_Account_Locked);
    }

    @Test
    public void accountWithoutOrganizerPlanIsRefused() throws Exception {
        ann.organizerPlan = false;
        signInRefused("s3cret!", R.string.Account_Doesnt_Have_G2M_Plan_Message);
    }

    @Test
    public void signOutFromTheSettingsPage() throws Exception {
        signIn("s3cret!");
        // Settings are opened after sign-in because the logout entry is checked for VISIBLE, and
        // after sign-out for GONE on the same view.
        home.findViewById(R.id.Prejoin_Settings).performClick();
        ShadowLooper.idleMainLooper();
        View logout = home.findViewById(R.id.logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        ShadowLooper.idleMainLooper();
        // The positive button confirms the sign-out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return bubble() instanceof LoginFragment;
            }
        });
        assertEquals(View.GONE, logout.getVisibility());
    }

    @Test
    public void personalInformationIsChangedAndKept() throws Exception {
        // No sign-in is needed: the personal info is read from CloudConfig, set in startHome.
        home.findViewById(R.id.Prejoin_Settings).performClick();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.personal_info).performClick();
        ShadowLooper.idleMainLooper();
        EditText name = (EditText) home.findViewById(R.id.PersonalInfoName);
        assertEquals("Ann Lee", name.getText().toString());
        // Focus moves from the name field to the email field, as a user's next tap would, before
        // the back button returns to the settings list.
        name.requestFocus();
        name.setText("Ann Stone");
        home.findViewById(R.id.PersonalInfoEmail).requestFocus();
        home.findViewById(R.id.settings_backbutton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.settings_container)
                instanceof ApplicationSettingsFragment);
        // The edited name must reach CloudConfig, not only stay in the field.
        assertEquals("Ann Stone", CloudConfig.getUserName());
    }

    @Test
    public void deleteAMeetingAfterConfirming() throws Exception {
        // The local name is budget, but it holds the meeting titled Offsite, which is the row
        // chooseFromMenu picks.
        WebServices.Meeting budget = services.addMeeting(ann, "Offsite", "2030-02-07T10:00:00Z", "2030-02-07T11:00:00Z");
        signIn("s3cret!");
        final ListView list = chooseFromMenu(2, R.id.MyMeetingsMenuDeleteMeeting);
        // The confirmation dialog must be the latest one shown, titled for deletion.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.Delete_Meeting_Dialog_Title), shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        // The services return null for a deleted meeting id.
        assertEquals(null, services.getMeeting(budget.id));
    }

    @Test
    public void startAMeetingAsksTheServiceThenJoins() throws Exception {
        final WebServices.Meeting budget = services.addMeeting(ann, "Offsite", "2030-02-07T10:00:00Z", "2030-02-07T11:00:00Z");
        signIn("s3cret!");
        chooseFromMenu(2, R.id.MyMeetingsMenuStartMeeting);
        // the join that follows may already have shown its own dialog: find the progress dialog among those shown
        ProgressDialog progress = null;
        // The loop keeps the last ProgressDialog among all shown dialogs.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof ProgressDialog) {
                progress = (ProgressDialog) shown;
            }
        }
        assertNotNull(progress);
        assertEquals(home.getString(R.string.Start_Meeting_ProgressDialogMessage), shadowOf(progress).getMessage().toString());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The services set session only once the start request reached them.
                return budget.session != null;
            }
        });
        assertEquals("ann.lee@example.com", MeetingModelImpl.getInstance().getUserEmail());
        inSessionAsOrganizer();
        // The participant's shown name is the user name followed by the recorder title suffix.
        assertEquals("Ann Lee" + FileUtils.getRecorderTitleSuffix(), ParticipantModel.getInstance().getMe().getName());
    }

    @Test
    public void startingWhileAnotherOfTheAccountRunsEndsItAndStarts() throws Exception {
        final WebServices.Meeting offsite = services.addMeeting(ann, "Offsite", "2030-02-07T10:00:00Z", "2030-02-07T11:00:00Z");
        // With budgetReview already running, starting Offsite has to ask about ending the other
        // session.
        services.setMeetingRunning(budgetReview, true);
        signIn("s3cret!");
        chooseFromMenu(2, R.id.MyMeetingsMenuStartMeeting);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                // ProgressDialog is an AlertDialog, so it is excluded to reach the conflict
                // prompt.
                return latest != null && latest.isShowing() && !(latest instanceof ProgressDialog);
            }
        });
        AlertDialog conflict = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.Start_Session), shadowOf(conflict).getTitle().toString());
        assertEquals(home.getString(R.string.Start_session_end_other_sessions), shadowOf(conflict).getMessage().toString());
        Button start = conflict.getButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(start.isShown());
        assertEquals(home.getString(R.string.Start_Button), start.getText().toString());
        start.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return offsite.session != null;
            }
        });
        // Confirming ends budgetReview's session before Offsite runs.
        assertEquals(null, budgetReview.session);
        inSessionAsOrganizer();
        assertEquals(String.valueOf(offsite.id), MeetingModelImpl.getInstance().getMeetingId());
    }

    @Test
    public void inviteByEmailFromMyMeetings() throws Exception {
        WebServices.Meeting offsite = services.addMeeting(ann, "Offsite", "2030-02-07T10:00:00Z", "2030-02-07T11:00:00Z");
        // The PSTN audio, with its access code and a single number, supplies the phone details the
        // invite must carry.
        offsite.details.put("audio", new JSONObject().put("audioType", "pstn").put("accessCode", "246813579")
                .put("phoneNumbers", new JSONArray().put(new JSONObject().put("country", "default")
                        .put("tollFree", false).put("number", "+1 555 0100"))));
        signIn("s3cret!");
        chooseFromMenu(2, R.id.MyMeetingsMenuInviteOthers);
        Intent email = awaitEmail();
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).contains("Offsite"));
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        Date start = new Date(1896688800000L); // 2030-02-07T10:00:00Z
        // The body must hold the start time as DateFormatUtils formats it, the join link made of
        // the base URL and the meeting id, the number, and the access-code line.
        for (String part : new String[] {DateFormatUtils.formatTime(start), services.getBaseUrl() + "/join/" + offsite.id,
                "+1 555 0100", home.getString(R.string.AccessCode, "246813579")}) {
            assertTrue(part + " in " + body, body.contains(part));
        }
    }

    @Test
    public void meetNowCreatesARunningMeetingAndJoinsIt() throws Exception {
        signIn("s3cret!");
        bubble().getView().findViewById(R.id.meetnow_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The meeting id stays an empty string until the app has a meeting, so a length
                // check is enough.
                return MeetingModelImpl.getInstance().getMeetingId().length() > 0;
            }
        });
        // The id the app holds is the services' numeric meeting id as a string.
        WebServices.Meeting now = services.getMeeting(Long.parseLong(MeetingModelImpl.getInstance().getMeetingId()));
        assertEquals("impromptu", now.details.getString("meetingType"));
        assertEquals(home.getString(R.string.MeetNow), now.details.getString("subject"));
        assertNotNull(now.session);
        inSessionAsOrganizer();
    }

    @Test
    public void joinARunningMeetingAsItsOrganizer() throws Exception {
        WebServices.Meeting offsite = services.addMeeting(ann, "Offsite", "2030-02-07T10:00:00Z", "2030-02-07T11:00:00Z");
        // The meeting must run for the join entry to apply.
        services.setMeetingRunning(offsite, true);
        signIn("s3cret!");
        chooseFromMenu(2, R.id.MyMeetingsMenuJoinMeeting);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return UserRoleManager.getInstance().getRole() == UserRoleController.UserRole.ORGANIZER;
            }
        });
        assertEquals(String.valueOf(offsite.id), MeetingModelImpl.getInstance().getMeetingId());
        inSessionAsOrganizer();
    }

    @Test
    public void endARunningMeeting() throws Exception {
        final WebServices.Meeting budget = services.addMeeting(ann, "Offsite", "2030-02-07T10:00:00Z", "2030-02-07T11:00:00Z");
        services.setMeetingRunning(budget, true);
        signIn("s3cret!");
        chooseFromMenu(2, R.id.MyMeetingsMenuEndMeeting);
        // The positive button confirms ending the meeting.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return budget.session == null;
            }
        });
    }

    @Test
    public void scheduleAMeetingWithPhoneCountries() throws Exception {
        // The audio settings must be in place before sign-in, because the settings are fetched
        // after it.
        allowPhone();
        signIn("s3cret!");
        // The schedule form reads the organizer's settings when it opens, so they are awaited
        // first.
        awaitSettings();
        AlertDialog countries = openCountries();
        View form = bubble().getView();
        ((EditText) form.findViewById(R.id.ScheduleMeetingSubject)).setText("Planning");
        // The countries dialog's view is a ListView with one row per allowed country.
        ListView rows = (ListView) shadowOf(countries).getView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            rows.getAdapter().getView(i, null, rows).performClick(); // Germany on, United States off
        }
        countries.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Scheduling creates the meeting, and meetingShown then waits for it in the list and gives
        // its id.
        form.findViewById(R.id.ScheduleMeetingScheduleButton).performClick();
        JSONObject audio = services.getMeeting(meetingShown("Planning")).details.getJSONObject("audio");
        assertEquals("voipAndPstn", audio.getString("audioType"));
        // Only DE stays chosen, because toggling every row turns off the default US.
        assertEquals("[\"DE\"]", audio.getJSONArray("tollCountries").toString());
        // the invite goes out with the meeting's number in Germany
        Intent email = awaitEmail();
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).contains("Planning"));
        // The first number the services gave the meeting must appear in the invite text.
        String number = audio.getJSONArray("phoneNumbers").getJSONObject(0).getString("number");
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(number));
    }

    /** A turn of the device with the countries open closes them, and the form opens them again. */
    @Test
    public void aTurnWithTheCountriesOpenClosesThem() throws Exception {
        allowPhone();
        signIn("s3cret!");
        awaitSettings();
        openCountries();
        // recreate() rebuilds the activity as a device turn would, so home has to be fetched
        // again.
        homeController.recreate();
        home = homeController.get();
        ShadowLooper.idleMainLooper();
        // The countries dialog fragment must not come back by itself after the rebuild.
        assertEquals(null, home.getSupportFragmentManager().findFragmentByTag("EditPhoneNumbersDialogFragment"));
        home.findViewById(R.id.Host_Organizer).performClick();
        ShadowLooper.idleMainLooper();
        ListView rows = (ListView) shadowOf(openCountries()).getView();
        // Both countries allowed by allowPhone are offered again.
        assertEquals(2, rows.getAdapter().getCount());
    }

    @Test
    public void editAMeeting() throws Exception {
        // The end moves from 11:00 to 12:00 UTC.
        WebServices.Meeting offsite = editOffsite(12);
        assertEquals(home.getString(R.string.Edit_Meeting_Title), ((TextView) home.findViewById(R.id.ScheduleMeetingTitle)).getText().toString());
        ((EditText) home.findViewById(R.id.ScheduleMeetingSubject)).setText("Offsite, moved");
        home.findViewById(R.id.ScheduleMeetingScheduleButton).performClick();
        meetingShown("Offsite, moved");
        // 1896688800000 + 2 × 3600000 = 1896696000000, which is 12:00 UTC; the pattern reads the
        // offset with Z.
        assertEquals(1896696000000L, new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ").parse(offsite.details.getString("scheduledEndTime")).getTime());
    }

    @Test
    public void aRejectedTimeShowsTheCodesError() throws Exception {
        WebServices.Meeting offsite = editOffsite(10); // ends as it starts
        // The dialog shown before is kept so that the wait can tell the server's error dialog
        // apart from it.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        home.findViewById(R.id.ScheduleMeetingScheduleButton).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != before;
            }
        });
        assertEquals(home.getString(R.string.Schedule_Meeting_Bad_Request_Invalid_Time),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the refusal, the stored end time is still the original 11:00.
        assertEquals("2030-02-07T11:00:00Z", offsite.details.getString("scheduledEndTime"));
    }

    /** Opens the edit form of a meeting from 10:00 to 11:00 UTC and sets its end to 'hour' UTC on the end-time picker. */
    private WebServices.Meeting editOffsite(int hour) throws Exception {
        allowPhone();
        WebServices.Meeting offsite = services.addMeeting(ann, "Offsite", "2030-02-07T10:00:00Z", "2030-02-07T11:00:00Z");
        signIn("s3cret!");
        awaitSettings();
        chooseFromMenu(2, R.id.MyMeetingsMenuEditMeeting);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The form has loaded once its progress bar is GONE; until then the fields may be
                // empty.
                return bubble() instanceof ScheduleMeetingFragment && bubble().getView() != null
                        && bubble().getView().findViewById(R.id.ScheduleMeetingProgressBar).getVisibility() == View.GONE;
            }
        });
        assertEquals("Offsite", ((EditText) home.findViewById(R.id.ScheduleMeetingSubject)).getText().toString());
        home.findViewById(R.id.ScheduleMeetingEndTimeDropdown).performClick();
        // Tapping the end-time dropdown shows a TimePickerDialog, the latest dialog shown.
        TimePickerDialog end = (TimePickerDialog) ShadowDialog.getLatestDialog();
        Calendar local = Calendar.getInstance();
        // The picker takes local time, so the wanted UTC instant is computed first and then read
        // in the default zone; with hour 12 that is 1896688800000 + 7200000.
        local.setTimeInMillis(1896688800000L + (hour - 10) * 3600000L);
        end.updateTime(local.get(Calendar.HOUR_OF_DAY), local.get(Calendar.MINUTE));
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return offsite;
    }

    /** Opens the schedule form from my meetings, then its countries; returns the countries' dialog. */
    private AlertDialog openCountries() {
        // Each tap is followed by idling the looper, so the next view already exists when it is
        // looked up.
        bubble().getView().findViewById(R.id.schedule_btn).performClick();
        ShadowLooper.idleMainLooper();
        bubble().getView().findViewById(R.id.ScheduleMeetingPSTNChooseCountriesClickableTextView).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for the in-session screen, and for the app to be in its roster as the session's organizer. */
    private void inSessionAsOrganizer() throws Exception {
        // awaitStarted gives the next started intent, which must be the tablet in-session screen.
        Intent shown = AppStart.awaitStarted();
        assertNotNull("the in-session screen opens", shown);
        assertEquals(InSessionActivityTablet.class.getName(), shown.getComponent().getClassName());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Participant me = ParticipantModel.getInstance().getMe();
                // The roster entry for the app must exist and hold the organizer role.
                return me != null && me.getRole() == Participant.Role.eOrganizer;
            }
        });
    }

    /** Waits for the email chooser that an invite opens, and returns its email. */
    private Intent awaitEmail() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous Callable hand its result back.
        final Intent[] chooser = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll takes one started intent off the queue, and any that is not a chooser
                // is dropped.
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction())) {
                    chooser[0] = next;
                }
                return chooser[0] != null;
            }
        });
        // The chooser wraps the email intent in EXTRA_INTENT, and that intent must be ACTION_SEND.
        Intent email = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        return email;
    }

    /** The organizer's settings allow internet and phone audio, with US and DE numbers, US by default. */
    private void allowPhone() throws Exception {
        // org.json reads unquoted names such as VOIP and US in these arrays as strings.
        ann.settings.put("audio", new JSONObject().put("allowedModes", new JSONArray("[VOIP,TOLL]"))
                .put("defaultModes", new JSONArray("[VOIP,TOLL]")).put("allowedTollCountries", new JSONArray("[US,DE]"))
                .put("defaultTollCountries", new JSONArray("[US]")));
    }

    /** Waits for the organizer's settings, which the schedule form reads when it opens. */
    private static void awaitSettings() throws Exception {
        // This is the same static field that stop() nulls, read here without changing it.
        final Field model = MeetingSessionProvider.class.getDeclaredField("instance");
        model.setAccessible(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((MeetingSession) model.get(null)).getOrganizerSettings() != null;
            }
        });
    }

    /** Waits for my meetings to show a meeting with that subject, and returns its id. */
    private long meetingShown(final String subject) throws Exception {
        // A one-element array carries the id out of the Callable.
        final Long[] id = new Long[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The fragment or its view may still be changing, so the list is read only once
                // the meetings fragment has a view.
                if (bubble() instanceof MyMeetingsFragment && bubble().getView() != null) {
                    ListView list = (ListView) bubble().getView().findViewById(R.id.myMeetingsList);
                    for (int i = 0; i < list.getAdapter().getCount(); i++) {
                        SessionSettings info = ((MeetingListItem) list.getAdapter().getItem(i)).getMeetingInfo();
                        if (subject.equals(info.getSubject())) {
                            // When several rows match, the last matching row's id is kept.
                            id[0] = Long.valueOf(info.getMeetingId().toString());
                        }
                    }
                }
                return id[0] != null;
            }
        });
        return id[0];
    }

    /** Waits for the list to show 'count' meetings, opens the running or last meeting's menu and picks 'item'. */
    private ListView chooseFromMenu(final int count, int item) throws Exception {
        final Fragment shown = bubble();
        final ListView list = (ListView) shown.getView().findViewById(R.id.myMeetingsList);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The child count must match too, so getChildAt returns a view for the chosen row.
                return list.getAdapter().getCount() == count && list.getChildCount() == count;
            }
        });
        int row = 0;
        // The row is found by the subject Offsite, not by its position.
        while (!"Offsite".equals(((MeetingListItem) list.getAdapter().getItem(row)).getMeetingInfo().getSubject())) {
            row++;
        }
        View view = list.getChildAt(row);
        // The row is clicked as a tap would, and the looper is idled before the menu choice.
        list.performItemClick(view, row, list.getAdapter().getItemId(row));
        ShadowLooper.idleMainLooper();
        // A RoboMenuItem with the given item id and the MyMeetingsGroup group id is passed
        // straight to the fragment's onContextItemSelected.
        RoboMenuItem choice = new RoboMenuItem(item);
        choice.setGroupId(R.id.MyMeetingsGroup);
        shown.onContextItemSelected(choice);
        ShadowLooper.idleMainLooper();
        return list;
    }

    private AlertDialog signInRefused(String password, int message) throws Exception {
        // The latest dialog from before is kept so that an earlier refusal is not taken for this
        // one.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // After a refusal the login form stays up, so the organizer button is tapped only when it
        // is not shown.
        if (!(bubble() instanceof LoginFragment)) {
            home.findViewById(R.id.Host_Organizer).performClick();
            ShadowLooper.idleMainLooper();
        }
        typeAndSend(password);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                // The ProgressDialog shown while signing in is skipped, so only the refusal ends
                // the wait.
                return latest != null && latest != before && latest.isShowing() && !(latest instanceof ProgressDialog);
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(message), shadowOf(dialog).getMessage().toString());
        // After a refusal, the login form is still the shown fragment.
        assertTrue(bubble() instanceof LoginFragment);
        return dialog;
    }

    private void typeAndSend(String password) {
        Fragment login = bubble();
        assertTrue(String.valueOf(login), login instanceof LoginFragment);
        type((EditText) login.getView().findViewById(R.id.LoginEmail), "ann.lee@example.com");
        type((EditText) login.getView().findViewById(R.id.LoginPassword), password);
        login.getView().findViewById(R.id.LoginButton).performClick();
    }

    /** Focuses the shown field, as the user's tap does, then types into it. */
    private static void type(EditText field, String text) {
        assertTrue(field.isShown());
        // requestFocus must succeed, otherwise the field could not take the user's input.
        assertTrue(field.requestFocus());
        ShadowLooper.idleMainLooper();
        field.setText(text);
    }

    private void signIn(String password) throws Exception {
        home.findViewById(R.id.Host_Organizer).performClick();
        ShadowLooper.idleMainLooper();
        typeAndSend(password);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Success is seen only as the login fragment being replaced; after a refusal this
                // wait runs out and fails.
                return !(bubble() instanceof LoginFragment);
            }
        });
    }

    private Fragment bubble() {
        // Every screen in the organizer flow is shown as a fragment in the OrganizerDropDown
        // container.
        return home.getSupportFragmentManager().findFragmentById(R.id.OrganizerDropDown);
    }

    /** Runs the main looper until the condition holds; the services answer on their own threads. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is tested before each round, for at most 200 rounds of 50 ms, about 10
        // seconds, plus the looper's own time.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // A final call decides the outcome, so a condition that became true during the last idle
        // still passes.
        assertTrue(condition.call());
    }
}
