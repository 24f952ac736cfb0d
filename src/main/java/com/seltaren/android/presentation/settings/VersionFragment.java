/*
 * Shows the version name of a package found through PackageManager by a hard-coded package name,
 * and sets the header title. If the lookup fails, the error is logged and the version view keeps
 * its layout text.
 */
package com.seltaren.android.presentation.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.citrix.saas.revuu.R;

import roboguice.inject.ContextSingleton;

import unnamed.Logger2;

/**
 * Fragment for displaying version information
 *
 */
@ContextSingleton
public class VersionFragment extends BaseSettingsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the superclass is discarded; this fragment returns its own inflated
        // layout.
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.versionpage, container, false);

        TextView versionName = (TextView)v.findViewById(R.id.versionName);
        PackageManager packageMgr = getActivity().getPackageManager();

        try {
            // The lookup uses a fixed package-name string, not the running context's package name.
            // If no package with that name is installed, NameNotFoundException is thrown and
            // handled below.
            PackageInfo packageInfo = packageMgr.getPackageInfo("com.seltaren.android.gotomeeting", 0);
            String versionNameInfo = packageInfo.versionName;

            versionName.setText(versionNameInfo);
        } catch(PackageManager.NameNotFoundException e) {
            // The failure is only logged, so the screen still opens, with the version view left at
            // its layout default.
            Logger2.error("VersionFragment failed to get the version number from package manager", e);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView settingsTitle = (TextView)view.findViewById(R.id.settings_title);
        settingsTitle.setText(R.string.Version);
    }

}
