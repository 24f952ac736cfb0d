package unnamed;

import android.app.Application;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.WebServices;

/**
 * Starts the stand-in web services and points the app's server settings at them, the way
 * G2MDebugActivity does; answers arrive on the request threads and are awaited here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class RestTestBase {
    /** Where the stand-in meeting server would listen; sessions must point here. */
    static final int MEETING_PORT = 47001;
    static final String PASSWORD = "s3cret!";

    WebServices services;
    WebServices.Account organizer;

    @Before
    public void startServices() throws Exception {
        AppContext.getInstance().setContext(RuntimeEnvironment.getApplication());
        CloudConfig.init(RuntimeEnvironment.getApplication());
        services = new WebServices("127.0.0.1", MEETING_PORT);
        String url = services.start();
        // Without the app's start no launcher is there for the country of a dial-in number
        // (NetworkStatus), so these meetings get none.
        services.dialInCountries.clear();
        CloudConfig.setDefaultBroker(url);
        ServiceUrls.getInstance().setBrokerUrl(url);
        CloudConfig.setDefaultGlobalAuth(url);
        ServiceUrls.getInstance().setAuthUrl(url);
        CloudConfig.setDefaultGlobalMeetingServiceKey(url);
        ServiceUrls.getInstance().setGlobalMeetingUrl(url);
        CloudConfig.setDefaultGlobalWebinarServiceKey(url);
        ServiceUrls.getInstance().setGlobalWebinarUrl(url);
        CloudConfig.setDefaultVideoServiceKey(url);
        ServiceUrls.getInstance().setVideoUrl(url);
        CloudConfig.setDefaultLoggingService(url);
        ServiceUrls.getInstance().setLoggingUrl(url);
        CloudConfig.setDefaultMobileServiceKey(url);
        ServiceUrls.getInstance().setMobileUrl(url);
        organizer = services.addAccount("ann.lee@example.com", PASSWORD, "Ann", "Lee");
    }

    @After
    public void stopServices() {
        services.stop();
    }

    /** A listener that keeps each answer: code and object. */
    static class Answers implements ServiceResponseListener {
        private final BlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();

        @Override
        public void onResponse(int responseCode, Object response) {
            answers.add(new Object[] {responseCode, response});
        }

        Object[] next() throws InterruptedException {
            Object[] answer = answers.poll(30, TimeUnit.SECONDS);
            if (answer == null) {
                throw new AssertionError("no answer from the service");
            }
            return answer;
        }
    }

    /** Signs the organizer in through the app's authenticator and returns the token. */
    OrganizerToken signIn(String email, String password) throws InterruptedException {
        Answers answers = new Answers();
        new UserAuthenticator().authenticate(email, password, answers);
        return (OrganizerToken) answers.next()[1];
    }
}
