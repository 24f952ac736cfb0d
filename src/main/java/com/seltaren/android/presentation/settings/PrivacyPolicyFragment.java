/*
 * Displays a fixed privacy statement, held as a string constant, in one text view of the privacy
 * layout, and hides the layout's three other text views. onViewCreated then sets the header title.
 */
package com.seltaren.android.presentation.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.citrix.saas.revuu.R;

import roboguice.inject.ContextSingleton;

/**
 * Fragment showing the privacy policy
 *
 */
@ContextSingleton
public class PrivacyPolicyFragment extends BaseSettingsFragment {

    /**
     * The whole statement is one concatenated constant. "\n" separates its lines, "\t" indents the
     * contents entries, and Unicode escapes supply the curly quotes and apostrophe. Being a Java
     * literal rather than a string resource, it is shown in the same language for every locale.
     */
    private final String policyText = 
"Privacy Statement \n" +
"Last Updated: 9/18, 2014\n" +
"Acmesoft Media (\u201cAcmesoft\u201d), a wholly owned subsidiary of Acmesoft Holdings Corp., is committed to respecting your privacy. This privacy statement discloses the privacy practices for Screencap for GoToMeeting (the \u201cService\u201d) offered by Acmesoft. If you have questions or complaints regarding this Privacy Statement or our privacy practices, please contact us at privacy@acmesoft.example. \n" +
"Contents\n" +
"1.\tWhy is my information needed?\n" +
"2.\tWhat information does Acmesoft gather/track and how is it used?\n" +
"3.\tWith whom does Acmesoft share information?\n" +
"4.\tHow can I opt out of Acmesoft\u2019s collection, use and distribution of my information?\n" +
"5.\tHow does Acmesoft protect my information from loss, misuse or alteration?\n" +
"6.\tWho can I ask if I have additional questions?\n" +
"1. Why is my information needed?\n" +
"This Service provides a visual summary of a GoToMeeting. Access to our Services may vary. You may be able to use the Service without creating an account. In some cases, you may need to establish an account to access all of the features of the Service, for use or authentication, or for other purposes.  If you do establish an account, we will collect certain information that will allow us to identify you as the account holder, for example, first name, last name, email address, mobile phone number, or similar information.  Any information we collect will be used only to provide the Service and will be handled according to this Privacy Statement.  \n" +
"2. What information does Acmesoft gather/track and how is it used?\n" +
"PERSONAL INFORMATION: We may collect personal information in order for you to use this Service.   We will only use the personal information to provide the Service and in accordance with this Privacy Policy.  You may choose to provide us with your email address when you submit product specific feedback. Providing the email address is optional and will be used to communicate with you about your feedback and the Service. The email may also be used to send you relevant and targeted communications about other Acmesoft products and services. To ensure the quality of our product, we reserve the right to maintain evaluation and feedback records indefinitely.\n" +
"BUSINESS INFORMATION: Information that is exchanged while you use the Service is considered confidential to you and we will not view any Business Information except as necessary to support the Service or as required by law. Business Information may include:  email addresses, names and email addresses of invited users and attendees, project, conference room, workspace or similar names, phone numbers, content uploaded into the Service, or similar information.\n" +
"SESSION RECORDS: To maintain the quality of our Services and to assist us with the analysis of product performance, we may also gather standard analytics and meta-data on in-session usage of the Service, but we will not access the content of any session. We use this information only to ensure the highest quality experience possible when using the Service.\n" +
"ANALYTICS: We continuously improve our Services, including websites and mobile apps and use third party analytical tools to help us do so. We are interested in how visitors use our Services and our mobile applications, and what they like and dislike, and where they have problems. \n" +
"Our Services and mobile applications use analytical tools to understand feature usage patterns, to enhance and improve your Service experience and offer you specific Service usage tips and guidance. In connection with normal business operations, as well as to increase functionality and enhance your user experience, this usage information may be linked to personal information that we have about individual users. We maintain ownership of this data and we do not share this type of data about individual users with third parties.\n" +
"Our Services and mobile applications also use analytic tools on our services and apps to help gather non-personally identifiable data about download and application usage. In our use of web analytics we do not collect GeoLocation data.  In our use of mobile applications we may utilize GeoLocation data but only if you specifically opt-in to collection of such data in connection with a particular service. We may use information such as IP addresses to determine the general geographic locations areas of our visitors, but this information is not correlated to personal information about individual users.  In any instance where personally identifiable information is collected, it will only be used to increase functionality and enhance your user experience.  \n" +
"SOCIAL MEDIA FEATURES: Our Services may include Social Media Features, such as the Facebook Like and Google +1 buttons. These Features may collect your IP address, and may set a cookie to enable the Feature to function properly. Social Media Features are either hosted by a third party or hosted directly on our Site. Your interactions with these Features are governed by the privacy policy of the company providing it.\n" +
"3. With whom does Acmesoft share information?\n" +
"This section outlines our practices around sharing of data and how we handle any personal information that we collect. Ensuring your privacy is important to us. We do not sell, trade or rent your personal information to third parties.\n" +
"Acmesoft products and services by necessity require us to provide some of your information to third parties. We may occasionally employ third parties to perform functions on our behalf. Examples include facilitating, delivering, or providing all or some of the features in the Service, sending postal mail and email, surveys, analyzing data and providing marketing assistance. These third parties will only have access to personal information as necessary to perform their functions, may not use personal information for any other purpose, and in all cases must process the personal information in accordance with this Privacy Statement. \n" +
"If you wish to change or review any personal information that has been collected by the Service, you may do so within the Service or by contacting us at: privacy@acmesoft.example. Acmesoft will respond to your request to review the personal information we have on file for you within 30 days.\n" +
"AFFILIATES: We may sometimes share or jointly collect information with our parent company, Acmesoft Holdings and its wholly-owned subsidiaries and affiliated divisions. Sharing this information helps us make your customer experience more seamless and efficient by allowing us to improve our marketing efforts to better target customer needs, streamline our processes and consolidate our backend business systems.\n" +
"4. How can I opt out of Acmesoft collection, use and distribution of my information?\n" +
"If you choose to provide us with an optional email address when submitting feedback about the product we will use that email to respond to your comments and communicate with you about the Service. The email may also be used to send you relevant and targeted communications about other Acmesoft products and services. Please write to us at privacy@acmesoft.example if you would like to opt-out from communications, discontinue your account or to ask for your information to be removed. \n" +
"This Privacy Statement is subject to change. If we are going to use your information in a manner materially different from that stated at the time of collection, we will notify you via email prior to the changes taking effect. If Acmesoft or any of its assets are acquired by another company we will notify you via email about this transaction and the transfer of your personal information. \n" +
"5. How does Acmesoft protect my information from loss, misuse or alteration?\n" +
"Acmesoft uses industry-standard efforts to safeguard the confidentiality of personally identifiable information, including encryption, firewalls and SSL (Secure Sockets Layer). Nevertheless, we remind you that no security measure is perfect.\n" +
"6. Who can I ask if I have additional questions?\n" +
"For additional inquiries about the privacy of your information support, you can contact us via email at: privacy@acmesoft.example, by calling +1 555 010 0100, or by writing to us at: Acmesoft Media, 100 Example Street, Springfield, ST 00000. \n" ;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout contains four text views, but only the one that receives policyText
        // is kept visible.
        View v = inflater.inflate(R.layout.privacypolicy, container, false);

        //Set Policy Text
        TextView citrixContent = (TextView)v.findViewById(R.id.CitrixCopyright);
        TextView sslContent = (TextView)v.findViewById(R.id.OpenSSLCopyright);
        TextView speexContent = (TextView)v.findViewById(R.id.SpeexCopyright);
        TextView webRTCContent = (TextView)v.findViewById(R.id.WebRtcCopyright);
        
        // The TextView shows the text as-is, so the embedded line breaks and tabs set the visible
        // formatting.
        citrixContent.setText(policyText);
        
        //Make Specific Items invisible
        sslContent.setVisibility(android.view.View.GONE);
        speexContent.setVisibility(android.view.View.GONE);
        webRTCContent.setVisibility(android.view.View.GONE);
        
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView settingsTitle = (TextView)view.findViewById(R.id.settings_title);
        // Unlike the other settings fragments, which pass string resource IDs, this title is a
        // literal and is not localized.
        settingsTitle.setText("Privacy Policy");
    }
}
