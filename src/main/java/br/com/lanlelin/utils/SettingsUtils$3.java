package br.com.lanlelin.utils;

import android.app.Activity;
import android.content.DialogInterface;

class SettingsUtils$3 implements DialogInterface.OnClickListener {
	Activity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Tolerates a null dialog. The app's location settings still open.
		if (dialog != null) {
			dialog.dismiss();
		}
		SettingsUtils.openLocationSettings(activity);
	}
}
