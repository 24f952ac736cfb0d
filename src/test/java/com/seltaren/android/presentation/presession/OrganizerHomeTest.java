package com.seltaren.android.presentation.presession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.IBinder;
import com.seltaren.android.revuu.G2MService;
import com.seltaren.android.revuu.IG2MController;
import org.robolectric.RuntimeEnvironment;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.UILauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import standin.WebServices;
import unnamed.CloudConfig;
import unnamed.ServiceUrls;

/** The organizer's jobs on the tablet home screen, against the stand-in web services. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-land")
public class OrganizerHomeTest {
    private WebServices services;
    private ActivityController<UILauncherActivity> launcher;
    private ActivityController<HomeScreenActivityTablet> homeController;
    private FragmentActivity home;
    private WebServices.Account ann;

    @Before
    public void startHome() throws Exception {
        services = new WebServices("127.0.0.1", 47001);
        String url = services.start();
        ServiceUrls urls = ServiceUrls.getInstance();
        urls.setBrokerUrl(url);
        urls.setAuthUrl(url);
        urls.setGlobalMeetingUrl(url);
        urls.setMobileUrl(url);
        urls.setLoggingUrl(url);
        ann = services.addAccount("ann.lee@example.com", "s3cret!", "Ann", "Lee");
        services.addMeeting(ann, "Budget review", "2030-01-07T10:00:00Z", "2030-01-07T11:00:00Z");
        CloudConfig.setUserName("Ann Lee");

        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(IG2MController.class.getName()).setClass(app, G2MService.class);
        IBinder binder = Robolectric.buildService(G2MService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, G2MService.class), binder);
        launcher = Robolectric.buildActivity(UILauncherActivity.class).setup();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the launcher opens the home screen", next);
        homeController = Robolectric.buildActivity(HomeScreenActivityTablet.class, next).setup();
        home = homeController.get();
    }

    @After
    public void stop() {
        homeController.pause().stop().destroy();
        launcher.pause().stop().destroy();
        services.stop();
        // CloudConfig keeps its preferences for the process; the next test starts signed out.
        CloudConfig.setOrganizerAuthToken("");
    }

    @Test
    public void signInShowsMyMeetings() throws Exception {
        signIn("s3cret!");
        final Fragment shown = bubble();
        assertTrue(String.valueOf(shown), shown instanceof MyMeetingsFragment);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) shown.getView().findViewById(R.id.myMeetingsList);
                return list.getAdapter().getCount() == 1;
            }
        });
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        signInRefused("wrong", R.string.Login_Invalid_Credentials);
    }

    @Test
    public void lockedAccountIsRefused() throws Exception {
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
        home.findViewById(R.id.Prejoin_Settings).performClick();
        ShadowLooper.idleMainLooper();
        View logout = home.findViewById(R.id.logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return bubble() instanceof LoginFragment;
            }
        });
        assertEquals(View.GONE, logout.getVisibility());
    }

    private void signInRefused(String password, int message) throws Exception {
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        if (!(bubble() instanceof LoginFragment)) {
            home.findViewById(R.id.Host_Organizer).performClick();
            ShadowLooper.idleMainLooper();
        }
        typeAndSend(password);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                return latest != null && latest != before && latest.isShowing() && !(latest instanceof ProgressDialog);
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(message), shadowOf(dialog).getMessage().toString());
        assertTrue(bubble() instanceof LoginFragment);
        dialog.dismiss();
    }

    private void typeAndSend(String password) {
        Fragment login = bubble();
        assertTrue(String.valueOf(login), login instanceof LoginFragment);
        ((EditText) login.getView().findViewById(R.id.LoginEmail)).setText("ann.lee@example.com");
        ((EditText) login.getView().findViewById(R.id.LoginPassword)).setText(password);
        login.getView().findViewById(R.id.LoginButton).performClick();
    }

    private void signIn(String password) throws Exception {
        home.findViewById(R.id.Host_Organizer).performClick();
        ShadowLooper.idleMainLooper();
        typeAndSend(password);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !(bubble() instanceof LoginFragment);
            }
        });
    }

    private Fragment bubble() {
        return home.getSupportFragmentManager().findFragmentById(R.id.OrganizerDropDown);
    }

    /** Runs the main looper until the condition holds; the services answer on their own threads. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.call());
    }
}
