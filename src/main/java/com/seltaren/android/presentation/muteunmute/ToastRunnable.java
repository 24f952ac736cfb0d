/*
 * Fills the owner view's custom toast layout with an icon, a message and a sub-message from
 * resource ids, at least 170 by 150 pixels, and sets it as the view of the shared static toast. It
 * does not show the toast. The caller sets owner and the three ids before run.
 */
package com.seltaren.android.presentation.muteunmute;

import android.widget.ImageView;
import android.widget.TextView;

import com.citrix.saas.revuu.R;

class ToastRunnable implements Runnable {

	MuteUnmuteView owner;
	int iconRes;
	int messageRes;
	int subMessageRes;

	public void run() {

		owner.toastLayout.setMinimumHeight(150);
		owner.toastLayout.setMinimumWidth(170);

		ImageView toastIcon = (ImageView) owner.toastLayout.findViewById(R.id.toast_icon);
		toastIcon.setImageResource(iconRes);

		TextView toastMsg = (TextView) owner.toastLayout.findViewById(R.id.toast_msg);
		toastMsg.setText(messageRes);

		TextView toastMsg1 = (TextView) owner.toastLayout.findViewById(R.id.toast_sub_msg);
		toastMsg1.setText(subMessageRes);

		MuteUnmuteView.toast.setView(owner.toastLayout);
	}

}
