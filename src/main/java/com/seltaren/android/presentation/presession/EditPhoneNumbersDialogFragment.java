/*
 * A dialog that lists phone numbers by country with a checkbox each. Choices are held in a working
 * map and copied onto the PhoneNumber objects only when OK is pressed. It must be opened through
 * showPhoneNumbersDialog, which stores the list, copies each number's current selection into the
 * map and shows the fragment under a fixed tag; the plain show throws. onCreateDialog builds an
 * AlertDialog around a ListView whose adapter reads and writes the map, and Cancel leaves the
 * numbers untouched.
 */
package com.seltaren.android.presentation.presession;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.net.rest.meeting.audio.PhoneNumber;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.fragment.RoboDialogFragment;

public class EditPhoneNumbersDialogFragment extends RoboDialogFragment implements
	DialogInterface.OnClickListener {

	private List<PhoneNumber> phoneNumbers;
	/**
	 * Keyed by PhoneNumber, so lookups depend on its equals and hashCode; every listed number gets
	 * an entry because getView and the OK handler unbox the stored Boolean.
	 */
	private Map<PhoneNumber, Boolean> selectedStates;

	public synchronized void showPhoneNumbersDialog(FragmentManager fm, List<PhoneNumber> phoneNumbers) {
		// Show only if no dialog with this tag is already attached

		String tag = "EditPhoneNumbersDialogFragment"; 
		// Does nothing when a fragment with this tag is already attached, so a repeated call
		// neither reopens the dialog nor resets its map.
		if (fm.findFragmentByTag(tag) == null) {
			this.phoneNumbers = phoneNumbers;
			selectedStates = new HashMap<PhoneNumber, Boolean>();
			
			for (PhoneNumber pn : this.phoneNumbers)
				selectedStates.put(pn, pn.isSelected());
			
			// Calls the superclass show directly, since this class's own show override throws.
			super.show(fm, tag);			
		}
	}

	@Override
	public void show(FragmentManager fm, String tag) {
		throw new RuntimeException("Don't do that! use show( FragmentManager, IOrganizerSettingsInfo ) instead");
	}

	/**
	 * Rebuilt by the system (a rotation or a restore), the dialog has no numbers; the form reloads
	 * its own, so the dialog closes instead of showing.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (phoneNumbers == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		ListView editPhoneNumbersListView = new ListView(getActivity());
		PhoneNumberAdapter editPhoneNumbersArrayAdapter =
			new PhoneNumberAdapter(getActivity(), phoneNumbers);
		editPhoneNumbersListView.setAdapter(editPhoneNumbersArrayAdapter);

		adb.setNegativeButton(R.string.Cancel_Button, this);
		adb.setPositiveButton(R.string.Ok_Button, this);
		adb.setView(editPhoneNumbersListView);

		return adb.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		switch (which) {
		case AlertDialog.BUTTON_POSITIVE:
			// OK writes each number's map value back onto it; Cancel writes nothing; both then
			// dismiss.
			for (PhoneNumber pn : phoneNumbers)
				pn.setSelected(selectedStates.get(pn));
			break;

		case AlertDialog.BUTTON_NEGATIVE:
			break;
		}
		dismiss();
	}

	class PhoneNumberAdapter extends ArrayAdapter<PhoneNumber> {

		private class ViewHolder {
			private TextView countryName;
			private CheckBox checkBox;
		}

		private PhoneNumberAdapter(Context context, List<PhoneNumber> phoneNumbers) {
			super(context, R.layout.edit_phone_numbers_list_item,
					R.id.EditPhoneNumbersDialogCountryName, phoneNumbers);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.edit_phone_numbers_list_item, parent, false);
				holder = new ViewHolder();
				holder.countryName =
					(TextView) convertView.findViewById(R.id.EditPhoneNumbersDialogCountryName);
				holder.checkBox =
					(CheckBox) convertView.findViewById(R.id.EditPhoneNumbersDialogCountryCheckBox);

				// Storing the holder on the row lets the row click find its checkbox and lets
				// recycled rows skip the view lookups.
				convertView.setTag(holder);

				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ViewHolder holder = (ViewHolder) v.getTag();
						// Tapping anywhere on the row toggles the checkbox, which fires its change
						// listener and so updates the map.
						holder.checkBox.setChecked(!holder.checkBox.isChecked());
					}
				});

				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The checkbox tag holds the PhoneNumber of the row it currently shows, so
						// a recycled checkbox updates the right entry.
						selectedStates.put((PhoneNumber) buttonView.getTag(), isChecked);
					}
				});

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			PhoneNumber telNum = getItem(position);
			// The tag is set before setChecked so that the change listener fired by setChecked
			// records the state under this row's number, not the number the recycled row showed
			// before.
			holder.checkBox.setTag(telNum);
			holder.countryName.setText(telNum.getCountryDisplayName());
			holder.checkBox.setChecked(selectedStates.get(telNum));
			return convertView;
		};
	}
}
