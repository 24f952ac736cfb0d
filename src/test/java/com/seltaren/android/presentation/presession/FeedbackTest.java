package com.seltaren.android.presentation.presession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.AppStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AnalyticsServiceStandIn;
import unnamed.AnalyticsTracker;

/** The feedback page shows the rating it sends, and sends its rating, email and comments as the "feedback" analytics event. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private final AnalyticsServiceStandIn analytics = new AnalyticsServiceStandIn();
    private FeedbackActivity page;

    @Before
    public void setUp() {
        AnalyticsTracker.setService(analytics);
        page = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        AnalyticsTracker.setService(null);
    }

    @Test
    public void anUntouchedSliderShowsTheRatingItSends() throws Exception {
        assertEquals(70, ((SeekBar) page.findViewById(R.id.revuu_feedback_slider)).getProgress());
        assertEquals("7\n", shownRating());
        tap(R.id.FeedbackEmail);
        tap(R.id.revuu_feedback_phone_submit);

        assertEquals(7, analytics.last("feedback").getInt("rating"));
    }

    @Test
    public void submittedFeedbackIsTracked() throws Exception {
        tap(R.id.FeedbackEmail);
        ((EditText) page.findViewById(R.id.FeedbackEmail)).setText("ann.lee@example.com");
        ((EditText) page.findViewById(R.id.FeedbackExperience)).setText("Clear audio");
        ((SeekBar) page.findViewById(R.id.revuu_feedback_slider)).setProgress(90);
        assertEquals("9\n", shownRating());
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
