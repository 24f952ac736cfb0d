/*
 * Joins a running meeting, waits for its session to report JOINED, dismisses the audio notice,
 * then leaves through the title bar and confirms. On the post-meeting screen it taps product
 * feedback. The URL last loaded in the feedback page's web view is checked for a fixed prefix
 * carrying the meeting and session ids, for device and role parameters anywhere in it, and for the
 * locale at its end.
 */
package com.seltaren.android.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.presentation.presession.RunningMeetingJoin;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WebServices;
import unnamed.DeviceIdentifier;
import unnamed.MCSConnector;
import unnamed.Peer;

/**
 * After leaving a meeting, the post-meeting screen's product feedback opens the feedback page, which
 * loads in the web view with the meeting left and the device's details appended.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductFeedbackTest extends RunningMeetingJoin {
    @Test
    public void feedbackAfterAMeetingCarriesItsDetails() throws Exception {
        WebServices.Meeting meeting = runningMeeting(null);
        joinById(meeting.id);
        InSessionActivityPhone screen = opened(InSessionActivityPhone.class);
        // Waits on the connector's session state, so the audio notice and the leave button are
        // looked for only after the join has gone through.
        Peer.await("joined", () -> "JOINED".equals(MCSConnector.getInstance().getSession().getState()));
        String audioNotice = screen.getString(R.string.voip_not_supported_dialog_title);
        awaitDialog(null, dialog -> audioNotice.equals(String.valueOf(shadowOf(dialog).getTitle())))
                .getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        View leave = screen.findViewById(R.id.insession_titlebar_leave_button);
        assertEquals(View.VISIBLE, leave.getVisibility());
        leave.performClick();
        String title = screen.getString(R.string.Leave_Session);
        awaitDialog(null, dialog -> title.equals(String.valueOf(shadowOf(dialog).getTitle())))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        PostMeetingActivity post = opened(PostMeetingActivity.class);
        View feedback = post.findViewById(R.id.ProductFeedbackBarButton);
        assertEquals(View.VISIBLE, feedback.getVisibility());
        feedback.performClick();
        ProductFeedbackActivity page = (ProductFeedbackActivity) AppStart.next();
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // The prefix fixes the order of the first parameters. With a meeting id of 42 and a
        // session id of s1, the URL would have to begin with the feedback URL followed by
        // &prd=GoToMeeting&amid=42&sid=s1&.
        assertTrue(url, url.startsWith(page.getString(R.string.Product_Feedback_URL) + "&prd=GoToMeeting&amid=" + meeting.id
                + "&sid=" + meeting.session.getString("sessionId") + "&"));
        // Each detail has & on both sides so that it matches a whole parameter: &model=X& is not
        // satisfied by &model=X2&. The device id is URL-encoded as UTF-8 because the page URL is
        // expected to carry it in encoded form.
        for (String detail : new String[] {"&mid=" + URLEncoder.encode(DeviceIdentifier.getDeviceId(), "UTF-8") + "&role=Attendee&",
                "&osversion=" + Build.VERSION.RELEASE + "&", "&formfactor=Phone&", "&manufacturer=" + Build.MANUFACTURER + "&",
                "&model=" + Build.MODEL + "&", "&country=US&"}) {
            assertTrue(detail + " in " + url, url.contains(detail));
        }
        assertTrue(url, url.endsWith("&locale=EN"));
    }
}
