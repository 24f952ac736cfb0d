package com.seltaren.android.presentation.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.citrix.saas.revuu.R;
import com.google.inject.Inject;

import roboguice.inject.ContextSingleton;

import unnamed.SettingsNavigator;

@ContextSingleton
public class AboutGoToMeetingFragment extends BaseSettingsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        View view =  inflater.inflate(R.layout.aboutgotomeeting, container, false);
        versionRow = (LinearLayout)view.findViewById(R.id.version);
        versionRow.setOnClickListener(clickListener);
        termsRow = (LinearLayout)view.findViewById(R.id.terms_of_service);
        termsRow.setOnClickListener(clickListener);
        privacyRow = (LinearLayout)view.findViewById(R.id.privacy_policy);
        privacyRow.setOnClickListener(clickListener);
        copyrightRow = (LinearLayout)view.findViewById(R.id.copyright);
        copyrightRow.setOnClickListener(clickListener);
        
        versionText = (TextView)view.findViewById(R.id.version_text);
        termsText = (TextView)view.findViewById(R.id.terms_of_service_text);
        privacyText = (TextView)view.findViewById(R.id.privacy_policy_text);
        copyrightText = (TextView)view.findViewById(R.id.copyright_text);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.settings_title)).setText(R.string.About_G2M);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The color is read from resources on each resume and applied to all four text views,
        // which onCreateView has already looked up.
        int color = getResources().getColor(R.color.settingTextColor);
        versionText.setTextColor( color );
        termsText.setTextColor( color );
        privacyText.setTextColor( color );
        copyrightText.setTextColor( color );
    }

    /**
     * Injected by RoboGuice when the fragment is created, and shared as the click listener of all
     * four rows.
     */
    @Inject
    private SettingsNavigator clickListener;

    private LinearLayout versionRow;
    private LinearLayout termsRow;
    private LinearLayout privacyRow;
    private LinearLayout copyrightRow;
    private TextView versionText;
    private TextView termsText;
    private TextView privacyText;
    private TextView copyrightText;
}
