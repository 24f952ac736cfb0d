package com.seltaren.android.presentation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.webkit.WebView;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.gotomeeting.UILauncherActivity;

import java.net.URLEncoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.DeviceIdentifier;

/** The product feedback page loads in the web view with the session and device details appended. */
@RunWith(RobolectricTestRunner.class)
public class ProductFeedbackTest {
    private ActivityController<UILauncherActivity> launcher;

    @After
    public void tearDown() throws Exception {
        launcher.destroy();
        AppStart.stopStandIns();
    }

    @Test
    public void feedbackPageLoadsWithTheDetails() throws Exception {
        AppStart.startStandIns();
        launcher = AppStart.launch();
        ProductFeedbackActivity page = Robolectric.buildActivity(ProductFeedbackActivity.class).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(page.getString(R.string.Product_Feedback_URL) + "&prd=GoToMeeting&"));
        for (String detail : new String[] {"&mid=" + URLEncoder.encode(DeviceIdentifier.getDeviceId(), "UTF-8") + "&", "&osversion=" + Build.VERSION.RELEASE + "&",
                "&formfactor=Phone&", "&manufacturer=" + Build.MANUFACTURER + "&", "&model=" + Build.MODEL + "&", "&country=US&"}) {
            assertTrue(detail + " in " + url, url.contains(detail));
        }
        assertTrue(url, url.endsWith("&locale=EN"));
    }
}
