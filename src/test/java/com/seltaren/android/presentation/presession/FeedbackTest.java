package com.seltaren.android.presentation.presession;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.SeekBar;

import com.citrix.saas.revuu.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AnalyticsServiceStandIn;
import unnamed.AnalyticsTracker;

/** The feedback page sends its rating, email and comments as the "feedback" analytics event. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @After
    public void tearDown() {
        AnalyticsTracker.setService(null);
    }

    @Test
    public void submittedFeedbackIsTracked() throws Exception {
        AnalyticsServiceStandIn analytics = new AnalyticsServiceStandIn();
        AnalyticsTracker.setService(analytics);
        FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        page.findViewById(R.id.FeedbackEmail).performClick();
        ((EditText) page.findViewById(R.id.FeedbackEmail)).setText("ann.lee@example.com");
        ((EditText) page.findViewById(R.id.FeedbackExperience)).setText("Clear audio");
        ((SeekBar) page.findViewById(R.id.revuu_feedback_slider)).setProgress(90);
        page.findViewById(R.id.revuu_feedback_phone_submit).performClick();

        JSONObject sent = analytics.last("feedback");
        assertEquals("ann.lee@example.com", sent.getString("email"));
        assertEquals("Clear audio", sent.getString("feedback"));
        assertEquals(9, sent.getInt("rating"));
    }
}
