/*
 * Hosts the settings screen. onCreate removes the title bar, sets the layout and asks the injected
 * SettingsNavigator to show its root. Back is first offered to popFragment, and the activity's
 * default back handling runs only when popFragment returns false.
 */
package com.seltaren.android.presentation;

import android.os.Bundle;
import android.view.Window;

import com.citrix.saas.revuu.R;
import com.google.inject.Inject;

import unnamed.SettingsNavigator;

public class ApplicationSettingsActivity extends BetterActivity
{
    @Inject
    private SettingsNavigator settingsNavigator;
    
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.applicationsettingsactivity);
        
        settingsNavigator.showRoot();
    }
    
    @Override
    public void onBackPressed()
    {
        if (!settingsNavigator.popFragment())
        {
            super.onBackPressed();
        }
    }

}
