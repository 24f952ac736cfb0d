package com.seltaren.android.presentation.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.citrix.saas.revuu.R;

import roboguice.inject.ContextSingleton;

/**
 * When RoboGuice supplies this class through injection, this scope annotation gives one instance
 * per Context, so every injection point resolved within the same Context gets the same fragment
 * object. An instance created directly with new is not covered by the scope. The class holds no
 * mutable fields, so a shared instance carries nothing from one view creation to the next except
 * the constant text.
 */
@ContextSingleton
public class TosFragment extends BaseSettingsFragment
{
    
    /**
     * Holds the whole terms text as one String, read only by onCreateView. Every part is a string
     * literal, so Java treats the whole concatenation as a constant expression and joins it once
     * rather than each time an instance is built. Each numbered section starts with its number and
     * a tab and ends with a newline, and a TextView shows these as a tab and a line break, so the
     * section layout comes from these characters alone. Editing the terms means editing this
     * literal. The curly quotes and apostrophes are non-ASCII characters in the source, so the
     * build must read this file in the encoding it was saved in, or they come out garbled.
     */
    private final String termsText = 
            "Innovation Terms of Service – Updated on June 3, 2014\n" +
            "1.\tAcceptance of Terms. These Innovation Terms of Service (“Terms”) contain the complete terms and " +
            "conditions that apply to your use of these services (“Services”) which are provided by Northwind Media, " +
            "Inc. (“Northwind”). Northwind reserves the right to make changes to the Terms from time to time. By " +
            "accessing the Services or using any part of the site or any content or services provided here, you " +
            "agree to be bound by the most current version of the Terms. If you do not agree to the Terms, then " +
            "you may not access the site or use these Services. You may not use the services if you are a person " +
            "barred from receiving the Services under the laws of the United States or other countries including " +
            "the country in which you are resident or from which you use the Services. You affirm that you are " +
            "over the age of 18 and are of the age of majority in the applicable jurisdiction from which you are " +
            "using the Services or accessing this site. As long as you comply with these Terms, Northwind grants you " +
            "a personal, non-exclusive, non-transferable, limited right to use the Services.\n" +
            "2.\tUse of the Services; User Accounts. During your and any invited users’ " +
            "(including any employees, contractors, agents or invited participants) use of the Service, you will " +
            "be responsible for any and all activities that occur while using the Service. If you are required to " +
            "set up an account in order to use the Service, you must maintain the confidentiality of your account " +
            "and password, and you agree to notify Northwind promptly of any unauthorized access or of any suspected " +
            "breach of your account’s security. You may be held liable for losses incurred by Northwind and/or " +
            "another party due to a third party using your account or password. \n" +
            "3.\tYour Content. You agree that you are solely responsible for the user content that you or your " +
            "authorized users create, transmit, display, use, store and/or redistribute while using the Services " +
            "and any claims relating to your user content (including any loss or damage which Northwind and/or any " +
            "third party may suffer, or any claims that your content infringes upon or otherwise violates the " +
            "rights of a third party), and that you have obtained express consent for the creation, transmission, " +
            "display, use, storage and/or redistribution of such user content within the Service. The Service is " +
            "not designed or intended for the transmission or storage of confidential or sensitive information and " +
            "should not be used for any such purpose. You understand that, if applicable to the Service, any " +
            "confidential or personally identifiable information contained in any workspaces, files or other " +
            "documents you share or submit may be viewed, read, modified and/or deleted by other users of the " +
            "Service, and you agree that Northwind has no obligation with respect to any user content. You are " +
            "responsible for the accuracy, quality, integrity, legality, and intellectual property ownership " +
            "rights to your user content. You must ensure that your user content complies with these Terms, the " +
            "applicable Northwind Privacy Policy and other applicable policies, laws and regulations. Northwind " +
            "reserves the right to immediately remove any inappropriate content or any content stored in the " +
            "Services, if any. You acknowledge that Northwind may access, use, preserve, or disclose your account " +
            "information and user content, in order to provide the Service, as well as if legally required to do " +
            "so or if we have a good faith belief that such access, use, preservation, or disclosure is " +
            "reasonably necessary to comply with legal process or request; to enforce these Terms; to detect or " +
            "prevent fraud, security, or technical issues; to protect the rights, property or safety of Northwind, " +
            "its users, or the public as permitted by law. Northwind shall not be responsible or liable for the " +
            "deletion, correction, destruction, damage or loss of any user content. If Northwind receives notice that " +
            "any user content you create, transmit, display or store while using the Services violates any law or " +
            "infringes any third party rights, Northwind shall have the right to immediately suspend access to the " +
            "Services without prior notice to you.\n" +
            "4.\tConsent to Use of Analytics. You agree that Northwind may collect and use technical data, usage and " +
            "quality statistics and related information (collectively “Analytics”) that are gathered " +
            "periodically to facilitate the provision of updates, support and other services to you related to " +
            "the Services. Northwind and its third party providers may monitor, use and store use Analytics to " +
            "improve the Services. \n" +
            "5.\tFeedback. While using the Services, you may be asked to provide feedback regarding your use of " +
            "the Services and will receive communication and correspondence from Northwind regarding the Services. " +
            "If you request to opt out from such communications or do not provide feedback as requested regarding " +
            "your use of the Services, your use of the Services may be cancelled. You agree that you will not be " +
            "entitled to any compensation or reimbursement from Northwind in connection with any feedback, and you " +
            "hereby assign to Northwind all right, title and interest in and to any feedback, comments and " +
            "suggestions that you provide and agree that Northwind may incorporate such feedback into the Services " +
            "or any other Northwind product or service at any time at the sole discretion of Northwind. Feedback may " +
            "include the ability to track your use of the Services through analytic tools. All such collection " +
            "and use will be in accordance with the applicable Northwind Privacy Policy.\n" +
            "6.\tNo Technical Support. Northwind and its third party providers do not, and are not obligated to " +
            "provide any maintenance, technical or other support for the Services. Northwind strongly recommends that " +
            "you back up all data and information prior to using the Services.\n" +
            "7.\tAcceptable Use Policy. You agree not to, and not to allow any of your users, including employees " +
            "and third parties, to use the Services in a manner that (i) abuses or materially disrupts any aspect " +
            "of the networks, security systems, Services and/or websites of Northwind; (ii) interferes with the use " +
            "of the Services by other users; (iii) generates or facilitates unsolicited and unauthorized " +
            "advertising or marketing communications, including spam (see Northwind Anti-Spam Policy); (iv) violates " +
            "or facilitates the violation of the legal rights of others, and/or (v) otherwise constitutes abuse in " +
            "Northwind’s sole discretion.  You agree not to access or attempt to access the Services by any means " +
            "other than through the interface that is provided by Northwind in connection with the Services. You will " +
            "not use the Services for fraudulent or illegal purposes, including the storage or transmission of " +
            "content infringing the intellectual property rights of others, or to communicate any message or " +
            "material that is deemed harassing, threatening, indecent, obscene, slanderous, defamatory, or " +
            "otherwise unlawful. You will not use the Services to intentionally distribute malware, viruses, or " +
            "any other computer code, files or programs of a destructive or deceptive nature.  \n" +
            "8.\tVoice and Data Transmission Charges. You are responsible for all fees and charges imposed on you " +
            "by your telephone carriers, wireless providers, and other voice and/or data transmission providers " +
            "for voice and data transmission used by you to access and use the Services, if any. This includes any " +
            "standard text messaging rates and quota limits applicable to text messages send and/or received in " +
            "connection with the Service. \n" +
            "9.\tOwnership. You hereby acknowledge that Northwind (or Northwind licensors or suppliers) own all legal " +
            "rights, titles and interests, in and to the Services, including any intellectual property rights " +
            "which subsist in the Services (whether those rights are registered or unregistered, and wherever in " +
            "the world those rights may exist). You will not modify, adapt, translate, prepare derivative works " +
            "from, decompile, reverse engineer, disassemble or otherwise attempt to derive source code from any of " +
            "our services, software, or documentation, or create or attempt to create a substitute or similar " +
            "service or product through use of or access to the Services or proprietary information related " +
            "thereto. You shall not use or register (or attempt to register) any trademarks (including domain " +
            "names) that are derived from or confusingly similar to those of Northwind.\n" +
            "10.\tModification and Termination. You may discontinue your use of the Services at any time. " +
            "Notwithstanding any provision of these Terms, Northwind reserves the right to discontinue provision of " +
            "the Service, certain features and functionality, or restrict access at any time in its sole " +
            "discretion with or without notice to you. If Northwind reasonably determines that you are not using the " +
            "Services, or any features or functionality within the Service, in a reasonable and normal manner, " +
            "Northwind reserves the rights to impose limits on or terminate your use of the Service. Northwind may " +
            "determine abnormal usage of the Service through comparison with overall customer usage patterns\n" +
            "11.\tDISCLAIMER OF WARRANTIES. YOU HEREBY ACKNOWLEDGE AND AGREE THAT THE SERVICES ARE PROVIDED BY " +
            "NORTHWIND AND ANY THIRD PARTY PROVIDERS OR LICENSORS ON AN “AS IS” BASIS AND “AS AVAILABLE” " +
            "BASIS, AND MAY CONTAIN BUGS, ERRORS, AND OTHER DEFECTS. YOUR ACCESS TO AND/OR USE OF THE SERVICES, " +
            "NORTHWIND WEBSITES, AND/OR LINKED SITES, IS AT YOUR SOLE RISK. TO THE EXTENT PERMITTED BY APPLICABLE " +
            "LAW, NORTHWIND EXPRESSLY DISCLAIMS ALL AND YOU RECEIVE NO WARRANTIES AND CONDITIONS OF ANY KIND, " +
            "WHETHER EXPRESS OR IMPLIED, INCLUDING, BUT NOT LIMITED TO, THOSE OF MERCHANTABILITY, SATISFACTORY " +
            "QUALITY, TITLE, FITNESS FOR A PARTICULAR PURPOSE AND NON-INFRINGEMENT. NORTHWIND MAKES NO WARRANTY " +
            "THAT ANY OF THE SERVICES WILL MEET YOUR REQUIREMENTS AND/OR THAT THE SERVICES WILL BE " +
            "UNINTERRUPTED, TIMELY OR ERROR-FREE, NOR DOES NORTHWIND MAKE ANY WARRANTY AS TO THE RESULTS THAT MAY " +
            "BE OBTAINED FROM THE USE OF THE SERVICES OR THE ACCURACY OF ANY OTHER INFORMATION OBTAINED " +
            "THROUGH THE SERVICES OR THAT ANY DEFECTS IN THE SERVICES WILL BE CORRECTED. NORTHWIND MAKES NO " +
            "WARRANTIES OR GUARANTEES REGARDING THE SECURITY OF THE SERVICES. YOU ASSUME ALL RISKS AND ALL " +
            "COSTS ASSOCIATED WITH YOUR USE OF THE SERVICES, INCLUDING, WITHOUT LIMITATION, ANY INTERNET " +
            "ACCESS FEES, BACK-UP EXPENSES, COSTS INCURRED FOR THE USE OF YOUR DEVICE AND PERIPHERALS, AND " +
            "ANY DAMAGE TO ANY SOFTWARE, INFORMATION, DATA OR EQUIPMENT. YOU UNDERSTAND AND AGREE THAT ANY " +
            "MATERIAL AND/OR DATA DOWNLOADED OR OTHERWISE OBTAINED (INCLUDING PLUG-INS) THROUGH THE USE OF ANY " +
            "OF THE SERVICES IS AT YOUR OWN RISK AND THAT YOU WILL BE SOLELY RESPONSIBLE FOR ANY DAMAGE TO " +
            "YOUR COMPUTER SYSTEM AND/OR LOSS OF DATA THAT RESULTS FROM THE DOWNLOAD OF SUCH MATERIAL AND/OR " +
            "DATA. NO INFORMATION OR ADVICE, WHETHER ORAL OR WRITTEN, OBTAINED BY YOU FROM NORTHWIND OR THROUGH " +
            "THE SERVICES SHALL CREATE ANY WARRANTY NOT EXPRESSLY MADE HEREIN. SOME JURISDICTIONS DO NOT ALLOW " +
            "THE EXCLUSION OF CERTAIN WARRANTIES AND CONDITIONS, SO SOME OF THE ABOVE EXCLUSIONS MAY NOT APPLY " +
            "TO YOU.\n" +
            "12.\tLIMITATION ON LIABILITY. IN NO EVENT SHALL NORTHWIND, ITS LICENSORS OR SUPPLIERS BE LIABLE FOR " +
            "ANY INDIRECT, SPECIAL, CONSEQUENTIAL AND/OR INCIDENTAL LOSS, EXEMPLARY OR OTHER DAMAGES RELATED " +
            "TO THE SERVICES, AND/OR WHETHER DIRECT OR INDIRECT: (i) LOSS OF DATA, (ii) LOSS OF INCOME, (iii) " +
            "LOSS OF OPPORTUNITY, (iv) LOST PROFITS, AND (v) COSTS OF RECOVERY OR ANY OTHER DAMAGES, " +
            "HOWEVER CAUSED AND BASED ON ANY THEORY OF LIABILITY, AND WHETHER OR NOT FOR BREACH OF CONTRACT, " +
            "TORT (INCLUDING NEGLIGENCE), VIOLATION OF STATUTE, OR OTHERWISE, AND WHETHER OR NOT NORTHWIND HAS " +
            "BEEN ADVISED OF THE POSSIBILITY OF SUCH DAMAGES. TO THE EXTENT PERMITTED BY APPLICABLE LAW, " +
            "NORTHWIND, ITS LICENSORS AND SUPPLIERS’ ENTIRE LIABILITY HEREUNDER IS LIMITED TO $50.00. " +
            "SOME JURISDICTIONS DO NOT ALLOW LIMITATION OR EXCLUSION OF LIABILITY FOR INCIDENTAL OR " +
            "CONSEQUENTIAL DAMAGES, SO SOME OF THE ABOVE LIMITATIONS MAY NOT APPLY TO YOU.\n" +
            "13.\tIndemnification. You agree to hold harmless and indemnify Northwind, its parent company, affiliates " +
            "and subsidiaries, officers, directors, members of each and all agents, employees, advertisers, " +
            "licensors, suppliers and/or partners, from and against any third party claim arising from or in " +
            "any way related to (i) your breach of these Terms, (ii) your use of the Services, (iii) your " +
            "violation of applicable laws, rules or regulations in connection with the Services, or (iv) your " +
            "user content or any claims related thereto, including any liability or expense arising from all " +
            "claims, losses, damages (actual and consequential), suits, judgments, litigation costs and " +
            "attorneys' fees, of every kind and nature. In such a case, Northwind will provide you with written " +
            "notice of such claim, suit or action. \n" +
            "14.\tCompliance with Laws. You agree to comply with all applicable local, state, national and " +
            "foreign laws, rules, and regulations applicable to your use of the Services, including any laws " +
            "regarding the export of data or software, and data sharing, data processing and data transfer laws " +
            "and regulations.\n" +
            "15.\tInternational Use. The Services are intended for use only from within the United States.  " +
            "If you choose to access the Services from locations other than the United States, you access the " +
            "Services by your own initiative and at your own risk and you are responsible for compliance with all " +
            "relevant laws and regulations, including those relating to export, import, use, transmission and/or " +
            "communication of any user content. \n" +
            "16.\tCopyright.  If you believe the Services have been used in a manner that constitutes copyright " +
            "infringement, you shall notify Northwind in writing at: Northwind Copyright Agent, Northwind Media, Inc., " +
            "100 Example Street, Springfield, CA  00000 USA, and provide all of the following information, as " +
            "required by the Digital Millennium Copyright Act (\"DMCA\"): (i) a statement that you have " +
            "identified content in the Services that infringes a copyright of a third party for whom you are " +
            "authorized to act; (ii) a description of the copyrighted work you claim has been infringed; (iii) " +
            "a specific description of where the allegedly infringing material is located in the Services, " +
            "including a URL or exact description of the content's location; (iv) your name, address, telephone " +
            "number, and e-mail address; (v) a statement that you have a good faith belief that the disputed use " +
            "of the copyrighted material is not authorized by the copyright owner, its agent, or the law (e.g., " +
            "as a fair use); (vi) a statement that, under penalty of perjury, the information in your notice is " +
            "accurate and that you are authorized to act on behalf of the owner of the exclusive right that is " +
            "allegedly infringed; and (vii) your electronic or scanned physical signature.  Northwind reserves the " +
            "right to delete or disable allegedly infringing content, to terminate the accounts of users who " +
            "are repeat infringers, and to forward the information in the copyright-infringement notice to the " +
            "user who allegedly provided the infringing content.\n" +
            "17.\tAdditional Terms of Use. Use of the Services may require your acceptance of additional terms " +
            "of use (“Additional Terms of Use”) from time to time that supplement or modify these Terms. " +
            "You shall be subject to any such Additional Terms of Use and you agree to use the Services in " +
            "accordance with any such Additional Terms of Use in addition to these Terms.\n" +
            "18.\tGoverning Law. These Terms shall be governed by and construed in accordance with the laws of " +
            "the State of California, exclusive of any provisions of the United Nations Convention on Contracts " +
            "for Sale of Goods, including any amendments thereto, and without regard to principles of conflicts " +
            "of law.  Any litigation or other dispute resolution between you and Northwind arising out of or " +
            "relating to these Terms or your use of the Services shall be instituted in a state or federal court " +
            "in Santa Clara County, California.  You and Northwind hereby consent to the personal jurisdiction of " +
            "and exclusive venue of these state and federal courts with respect to any such litigation or " +
            "dispute resolution.\n" +
            "19.\tApple Terms and Conditions. For Services offered by Northwind through the Apple App Store, the " +
            "following additional Apple Terms and Conditions shall apply:\n" +
            "19.1\tAcknowledgement. You and Northwind acknowledge that these Terms are concluded between you and Northwind, " +
            "and not with Apple, and that Northwind, not Apple, is solely responsible for the Services and the " +
            "content thereof. These Terms may not provide for usage rules for the Services that are less " +
            "restrictive than the applicable Apple Usage Rules, or otherwise be in conflict with, the App Store " +
            "Terms of Service in place as of the date of these Terms (which you acknowledge that you have had " +
            "the opportunity to review).\n" +
            "19.2\tScope of Services. Use of the Services is (i) granted to you only; (ii) limited to use on any " +
            "iPhone or iPod touch that you own or control and as permitted by the applicable Apple Usage Rules " +
            "set forth in the App Store Terms of Service; (iii) is non-transferable; and (iv) shall be limited " +
            "to the Services available in the App Store and as described in the applicable App Store description. \n" +
            "19.3\tMaintenance and Support. Northwind is solely responsible for providing any maintenance and " +
            "support with respect to the Services specified in these Terms, or as required under applicable law. " +
            "You and Northwind acknowledge that Apple has no obligation whatsoever to furnish any maintenance and " +
            "support with respect to the Services. \n" +
            "19.4\tWarranty. Northwind is solely responsible for any product warranties, if any, whether express " +
            "or implied by law, to the extent not effectively disclaimed. In the event of any failure of the " +
            "Services to conform to any applicable warranty, you may notify Apple, and Apple will refund to you " +
            "the purchase price for the Services, and to the maximum extent permitted by applicable law, " +
            "Apple will have no other warranty obligation whatsoever with respect to the Services, and any " +
            "other claims, losses, liabilities, damages, costs or expenses attributable to any failure to " +
            "conform to any warranty will be the sole responsibility of Northwind. \n" +
            "19.5\tProduct Claims. Northwind, not Apple, is responsible for addressing any claims by you or any " +
            "third party relating to the Services or your possession and/or use of the Services, including, " +
            "but not limited to: (i) product liability claims; (ii) any claim that the Services fail to conform " +
            "to any applicable legal or regulatory requirement; and (iii) claims arising under consumer protection " +
            "or similar legislation.  \n" +
            "19.6\tIntellectual Property Rights. In the event of any third party claim that the Services or " +
            "your possession and use of the Services infringes that third party’s intellectual property rights, " +
            "Northwind, not Apple, will be solely responsible for the investigation, defense, settlement and " +
            "discharge of any such intellectual property infringement claim. \n" +
            "19.7\tLegal Compliance. You represent and warrant that (i) you are is not located in a country that " +
            "is subject to a U.S. Government embargo, or that has been designated by the U.S. Government as a " +
            "“terrorist supporting” country; and (ii) you are not listed on any U.S. Government list of " +
            "prohibited or restricted parties. \n" +
            "19.8\tDeveloper Name and Address. You may direct any questions, complaints or claims related " +
            "to these Terms to Northwind by contacting Northwind Global Customer Support via http://support@northwind.example, " +
            "emailing support@northwind.example or by phone 1-800-555-0100 or 1-805-555-0101. \n" +
            "19.9\tThird Party Terms of Agreement.  You must comply with any applicable third party terms of " +
            "agreement when using the Services, e.g., if you have a VoIP application, then you must comply with " +
            "your applicable wireless data service agreement when using the Services.\n" +
            "19.10\tThird Party Beneficiary. Apple, and Apple’s subsidiaries, are third party beneficiaries " +
            "of these Terms, and upon your acceptance of these Terms, Apple will have the right (and will be " +
            "deemed to have accepted the right) to enforce these Terms against you as a third party beneficiary " +
            "thereof.\n" +
            "19.11\tOrder of Precedence.  In the event of conflict between this Section, the App Store Terms of " +
            "Service and the other provisions of these Terms, the order of precedence shall be as follows: " +
            "(i) the App Store Terms and Conditions and any other applicable Apple agreements (ii) this Section " +
            "of the Terms, and (iii) the remainder of the Terms.  \n";
    

    /**
     * Builds the fragment's view afresh on every call, for example again after a configuration
     * change or when the fragment comes back from the back stack. That is why the text and the
     * visibility changes below run on each call: they are set in code on a newly inflated
     * hierarchy and are not stored in the layout. The method does not call super.onCreateView, so
     * the view returned here is the whole content the fragment shows, and no base-class view
     * creation runs from this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        // Passing false for attachToRoot makes inflate return the layout's own root and leaves
        // adding it to container to the fragment framework. The container is still passed so the
        // root's layout parameters are resolved against it. With true, inflate would return
        // container itself, and the framework would then try to add the container into itself.
        // When container is null, inflate still returns the root, just without parent-based layout
        // parameters.
        View view = inflater.inflate(R.layout.tos, container, false);

        //Show the terms text and hide the other copyright notices
        TextView citrixCopyright = (TextView) view.findViewById(R.id.CitrixCopyright);
        // The three lookups here find the views that onCreateView hides, so the screen shows only
        // the terms. All four lookups search only the hierarchy just inflated, so they see the ids
        // from R.layout.tos and nothing else on screen. The same layout can serve a screen that
        // lists all four notices; this fragment reuses it and keeps only one view visible.
        TextView sslCopyright = (TextView) view.findViewById(R.id.OpenSSLCopyright);
        // Looked up only so that it can be hidden further down; this fragment never reads or
        // changes its text.
        TextView speexCopyright = (TextView) view.findViewById(R.id.SpeexCopyright);
        // Like the view above, this one is fetched only so that it can be hidden, which keeps the
        // terms as the only notice left visible.
        TextView webRTCCopyright = (TextView) view.findViewById(R.id.WebRtcCopyright);

        // Replaces any text the layout gives this view with the full terms string, while the view
        // keeps the font, size and padding set in the layout. Because the whole text sits in one
        // TextView, scrolling through it depends on how the layout wraps this view, not on
        // anything in this class. After this call the view shows the terms instead of its usual
        // notice.
        citrixCopyright.setText(termsText);

        // View.GONE takes the view out of layout passes entirely, so it uses no space and the
        // terms text has no blank gap after it. View.INVISIBLE would only stop it from drawing and
        // would still reserve its height. The three hidden views are independent, so the order of
        // these calls has no effect on the result.
        sslCopyright.setVisibility(View.GONE);
        // Hidden the same way as the view above, for the same reason: GONE rather than INVISIBLE,
        // so nothing is left where this notice would have appeared.
        speexCopyright.setVisibility(View.GONE);
        webRTCCopyright.setVisibility(View.GONE);
        
        // Returns the root of the inflated hierarchy, with text and visibility already set. The
        // framework attaches this object to the container and later passes it back into
        // onViewCreated as its view argument, so the title lookup there searches this same
        // hierarchy.
        return view;
    }

    /**
     * The fragment framework calls this right after onCreateView returns, with the view that
     * method produced, and before any saved view state is restored into it. Setting the title here
     * instead of in onCreateView lets the base class's own onViewCreated work on the finished view
     * first. Like the body text, the title is a fixed string in this class and is set again on
     * every view creation. Nothing about it comes from resources or saved state.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) 
    {
        // Calling super first lets any base-class setup of the view finish before this class
        // changes it. If that setup also writes to settings_title, the setText that follows runs
        // later and its value is the one that stays. The title view is found with findViewById on
        // the view that onCreateView returned, so it must be reachable from that hierarchy when
        // this runs.
        super.onViewCreated(view, savedInstanceState);

        ((TextView)view.findViewById(R.id.settings_title)).setText("Terms of Service");
    }

}
