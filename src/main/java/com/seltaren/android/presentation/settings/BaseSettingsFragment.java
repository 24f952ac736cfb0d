/*
 * Base for the settings screens: it swallows touches on each fragment's root view so the views
 * underneath stay inert, wires the optional back button to this listener, and pops the current
 * fragment through the injected SettingsNavigator on click.
 */
package com.seltaren.android.presentation.settings;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.citrix.saas.revuu.R;
import com.google.inject.Inject;

import roboguice.fragment.RoboFragment;

import unnamed.SettingsNavigator;

public class BaseSettingsFragment extends RoboFragment implements View.OnClickListener {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnTouchListener(touchBlocker);
        Button back = (Button) view.findViewById(R.id.settings_backbutton);
        // The back button is optional in the layout; only ApplicationSettingsFragment forces it
        // visible, others keep the layout's visibility.
        if (back != null) {
        	if (this instanceof ApplicationSettingsFragment) {
    	    	back.setVisibility(View.VISIBLE);
    	        back.setOnClickListener(this);
    	    } else {
    	        back.setOnClickListener(this);
    	    }
        }
    }

    @Inject
    private SettingsNavigator navigator;

    /**
     * All settings fragments use a touch blocker that simply does nothing, swallowing
     * the touch event (preventing any interaction with the views underneath this view).
     */
    public View.OnTouchListener touchBlocker = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
    };

	@Override
	public void onClick(View v) {
		navigator.popFragment();
	}
}
