package com.seltaren.android.presentation.presession;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.IBinder;
import com.seltaren.android.revuu.G2MService;
import com.seltaren.android.revuu.IG2MController;
import org.robolectric.RuntimeEnvironment;
import android.content.Intent;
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
import org.robolectric.annotation.Config;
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
    private FragmentActivity home;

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
        WebServices.Account ann = services.addAccount("ann.lee@example.com", "s3cret!", "Ann", "Lee");
        services.addMeeting(ann, "Budget review", "2030-01-07T10:00:00Z", "2030-01-07T11:00:00Z");
        CloudConfig.setUserName("Ann Lee");

        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(IG2MController.class.getName()).setClass(app, G2MService.class);
        IBinder binder = Robolectric.buildService(G2MService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, G2MService.class), binder);
        Robolectric.buildActivity(UILauncherActivity.class).setup();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the launcher opens the home screen", next);
        home = (FragmentActivity) Robolectric.buildActivity(HomeScreenActivityTablet.class, next).setup().get();
    }

    @After
    public void stop() {
        services.stop();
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

    private void signIn(String password) throws Exception {
        home.findViewById(R.id.Host_Organizer).performClick();
        ShadowLooper.idleMainLooper();
        Fragment login = bubble();
        assertTrue(String.valueOf(login), login instanceof LoginFragment);
        ((EditText) login.getView().findViewById(R.id.LoginEmail)).setText("ann.lee@example.com");
        ((EditText) login.getView().findViewById(R.id.LoginPassword)).setText(password);
        login.getView().findViewById(R.id.LoginButton).performClick();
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
