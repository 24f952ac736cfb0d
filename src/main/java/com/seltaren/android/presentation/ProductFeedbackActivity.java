/*
 * Shows a feedback web page in a WebView. Meeting, device and network details are appended as
 * query parameters to a URL taken from string resources. onCreate builds the parameter string,
 * starts the load and shows a progress dialog. The FeedbackWebViewClient created in the
 * constructor dismisses that dialog when the page finishes or fails. On a load error it queues an
 * alert whose button closes the activity through DismissClickListener, and the Home action also
 * closes it.
 */
package com.seltaren.android.presentation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.citrix.saas.revuu.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import unnamed.AppContext;
import unnamed.DeviceIdentifier;
import unnamed.DialogHelper;
import unnamed.DialogManager;
import unnamed.LocaleManager;
import unnamed.Logger2;
import unnamed.MeetingDialogs;
import unnamed.MeetingSessionState;
import unnamed.NetworkStatus;
import unnamed.VersionCheck;

public class ProductFeedbackActivity extends G2MBaseActivity
{
    /**
     * One client per activity instance, created before onCreate attaches it; its callbacks reach
     * the activity through ProductFeedbackActivity.this.
     */
    private FeedbackWebViewClient feedbackClient;

    public ProductFeedbackActivity()
    {
        super();

        feedbackClient = new FeedbackWebViewClient();
    }

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.productfeedback);
        WebView mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setWebViewClient(feedbackClient);
        // Scripts on the feedback page run only because JavaScript is enabled here.
        mWebView.getSettings().setJavaScriptEnabled(true);

        // prd is one of two fixed product names, chosen by whether the session is a webinar.
        String prd = encodeParam(MeetingSessionState.getInstance().isWebinar()
                ? "GoToWebinar"
                : "GoToMeeting");

        String amid = encodeParam(MeetingSessionState.getInstance().getAmid());
        String sid = MeetingSessionState.getInstance().getSessionId();
        // Encoding is skipped for an empty or null session id.
        if (!TextUtils.isEmpty(sid))
        {
            sid = encodeParam(sid);
        }
        String stid = encodeParam(MeetingSessionState.getInstance().getSessionTrackingId());
        String role = encodeParam(MeetingSessionState.getInstance().getRole());
        String audio = encodeParam(MeetingSessionState.getInstance().getAudioMode());
        String mid = encodeParam(DeviceIdentifier.getDeviceId());
        String osversion = encodeParam(Build.VERSION.RELEASE);
        String appversion = encodeParam(VersionCheck.getInstance().getInstalledVersion());
        String carrier = encodeParam(NetworkStatus.getInstance().getCarrierName());
        String radio = encodeParam(NetworkStatus.getInstance().getConnectionType());
        String formfactor = encodeParam(AppContext.getInstance().isTablet() ? "Tablet" : "Phone");
        String manufacturer = encodeParam(Build.MANUFACTURER);
        String model = encodeParam(Build.MODEL);
        String country = encodeParam(NetworkStatus.getInstance().getCountryCode());
        // The language code is upper-cased before encoding, so "en" becomes "EN".
        String locale = encodeParam(LocaleManager.getLocale().getLanguage().toUpperCase());
        String URL = getString(R.string.Product_Feedback_URL);
        // Each value is joined as &name=value, and the whole string, starting with "&", is
        // appended straight to the resource URL. A null value becomes the text "null" through
        // string concatenation, and an empty sid gives "&sid=".
        String postData = "&prd=" + prd + "&amid=" + amid +
                "&sid=" + sid + "&stid=" + stid +
                "&mid=" + mid + "&role=" + role +
                "&audio=" + audio + "&osversion=" + osversion +
                "&appversion=" + appversion + "&carrier=" + carrier +
                "&radio=" + radio + "&formfactor=" + formfactor +
                "&manufacturer=" + manufacturer + "&model=" + model +
                "&country=" + country + "&locale=" + locale;

        postData = postData.replaceAll(" ", "+");

        Logger2.debug("findme: " + URL + postData);
        // loadUrl carries the parameters in the URL itself, so nothing is sent as a request body.
        mWebView.loadUrl(URL + postData);

        // Shown after the load starts; the client's onPageFinished or onReceivedError dismisses
        // it.
        MeetingDialogs.showProgressDialog(this, getString(R.string.Product_FeedBack_Page_Loading), null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        switch (item.getItemId())
        {
            // The action bar's Home action closes the activity; other items go to the parent
            // class.
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * URL-encodes a value as UTF-8, so a space becomes '+'. A null value (no meeting held) is
     * returned as it is, as the session id is. If the encoding were ever unsupported, the raw
     * value would be returned.
     */
    private String encodeParam(String param)
    {
        try
        {
            param = param == null ? null : URLEncoder.encode(param, "UTF-8");
        }
        catch (UnsupportedEncodingException ex)
        {
        }

        return param;
    }

    /**
     * Listener for the load-error dialog's button. It dismisses the dialog and then finishes the
     * activity, returning the user to the screen below.
     */
    class DismissClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
            ProductFeedbackActivity.this.finish();
        }
    }

    class FeedbackWebViewClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            Logger2.debug("FeedbackWebViewClient :: onPageStarted()");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            Logger2.debug("FeedbackWebViewClient :: onPageFinished()");
            // Dismisses the progress dialog opened in onCreate once the page has loaded.
            MeetingDialogs.dismissProgressDialog();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            Logger2.debug("FeedbackWebViewClient :: onReceivedError()");

            MeetingDialogs.dismissProgressDialog();

            // Because this dialog's listener finishes the activity, a failed load takes the user
            // back to the previous screen once they tap the button.
            AlertDialog.Builder alertDialog = DialogHelper.buildDialogFromIds(
                    ProductFeedbackActivity.this, 2, 
                    new DismissClickListener(), 
                    R.string.Product_FeedBack_Page_Load_Error_Title, 
                    R.string.Product_FeedBack_Page_Load_Error_Message);

            DialogManager.getInstance().enqueueDefault(alertDialog.create(), ProductFeedbackActivity.this);
            
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
