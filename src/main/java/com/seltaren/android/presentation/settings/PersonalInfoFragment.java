/*
 * Hosts the personal-information editing screen, whose behavior lives in PersonalInfoController,
 * and ties that controller to the fragment lifecycle. The controller is built on the inflated view
 * in onCreateView, reloaded from the model on each resume, has the keyboard hidden on pause and is
 * unregistered on destroy. The header title is set in onViewCreated.
 */
package com.seltaren.android.presentation.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.citrix.saas.revuu.R;

import roboguice.inject.ContextSingleton;

import unnamed.PersonalInfoController;

/**
 * Fragment for editing personal information.
 *
 */
@ContextSingleton
public class PersonalInfoFragment extends BaseSettingsFragment {

    private PersonalInfoController infoController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.personalinformation, container, false);

        infoController =  new PersonalInfoController(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView settingsTitle = (TextView)view.findViewById(R.id.settings_title);
        settingsTitle.setText(R.string.Personal_Info_Title);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this screen shows the model's current values.
        infoController.loadFromModel();
    }

    @Override
    public void onPause() {
        super.onPause();

        infoController.hideKeyboard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        infoController.unregister();
    }
}
