package com.seltaren.android.presentation.presession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.gotomeeting.UILauncherActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.AnalyticsServiceStandIn;
import unnamed.AnalyticsTracker;
import unnamed.MeetingModelImpl;
import unnamed.SavedRecordingTest;

/**
 * The home screen's feedback control opens the feedback page, which shows the rating it sends and
 * sends its rating, email and comments as the "feedback" analytics event.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private final AnalyticsServiceStandIn analytics = new AnalyticsServiceStandIn();
    private ActivityController<UILauncherActivity> launcher;
    /** The screen the user sees. */
    private Activity page;

    @Before
    public void setUp() throws Exception {
        AnalyticsTracker.setService(analytics);
        AppStart.startStandIns();
        MeetingModelImpl.getInstance().setUserName("Bob Stone");
        // The feedback control is under the saved meetings, which the phone's home screen lists once a meeting is kept.
        SavedRecordingTest.keep("Quarterly plan", 1700000000000L, 40);
        launcher = AppStart.launch();
        page = AppStart.next();
    }

    @After
    public void tearDown() throws Exception {
        launcher.destroy();
        AppStart.stopStandIns();
        AnalyticsTracker.setService(null);
    }

    @Test
    public void theHomeScreensFeedbackShowsAndSendsTheRating() throws Exception {
        tap(R.id.RecordedLeaveFeedbackButton);
        page = AppStart.next();
        assertEquals(FeedbackActivity.class, page.getClass());
        SeekBar slider = (SeekBar) page.findViewById(R.id.revuu_feedback_slider);
        assertEquals(70, slider.getProgress());
        assertEquals("7\n", shownRating());

        slider.setProgress(90);
        assertEquals("9\n", shownRating());
        tap(R.id.FeedbackEmail);
        ((EditText) page.findViewById(R.id.FeedbackEmail)).setText("ann.lee@example.com");
        ((EditText) page.findViewById(R.id.FeedbackExperience)).setText("Clear audio");
        tap(R.id.revuu_feedback_phone_submit);

        JSONObject sent = analytics.last("feedback");
        assertEquals("ann.lee@example.com", sent.getString("email"));
        assertEquals("Clear audio", sent.getString("feedback"));
        assertEquals(9, sent.getInt("rating"));
    }

    /** The rating that the indicators under the slider show. */
    private String shownRating() {
        return AppStart.shownText((View) page.findViewById(R.id.revvu_feedback_indicator_0).getParent());
    }

    private void tap(int id) {
        View view = page.findViewById(id);
        assertTrue("the control shows", view.isShown());
        view.performClick();
    }
}
