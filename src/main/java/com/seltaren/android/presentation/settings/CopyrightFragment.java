package com.seltaren.android.presentation.settings;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.citrix.saas.revuu.R;

import roboguice.inject.ContextSingleton;

import unnamed.AccountRestrictions;

@ContextSingleton
public class CopyrightFragment extends BaseSettingsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.copyright, container, false);

        TextView citrixCopyright = (TextView)view.findViewById(R.id.CitrixCopyright);
        TextView sslCopyright = (TextView)view.findViewById(R.id.OpenSSLCopyright);
        TextView speexCopyright = (TextView)view.findViewById(R.id.SpeexCopyright);
        TextView webRTCCopyright = (TextView)view.findViewById(R.id.WebRtcCopyright);

        // The autolink mask is set before setText because TextView applies it when the text is
        // set; when modification is blocked the notices stay plain text.
        if (!AccountRestrictions.isAccountModificationBlocked(getActivity())) {
        	citrixCopyright.setAutoLinkMask(Linkify.WEB_URLS);
            sslCopyright.setAutoLinkMask(Linkify.WEB_URLS);
            speexCopyright.setAutoLinkMask(Linkify.WEB_URLS);
            webRTCCopyright.setAutoLinkMask(Linkify.WEB_URLS);
        }

        citrixCopyright.setText(getString(R.string.CitrixCopyright));
        sslCopyright.setText(getString(R.string.OpenSSLCopyright));
        speexCopyright.setText(getString(R.string.SpeexCopyright));
        webRTCCopyright.setText(getString(R.string.WebRtcCopyright));
        
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs the base setup of the touch blocker and back button before setting the title.
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.settings_title)).setText(R.string.Copyright);
    }
}
