package br.com.lanlelin.utils;

import android.app.Activity;
import android.content.DialogInterface;

class SettingsUtils$4 implements DialogInterface.OnClickListener {
	Activity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Tolerates a null dialog. The app settings screen still opens.
		if (dialog != null) {
			dialog.dismiss();
		}
		SettingsUtils.openAppSettings(activity);
	}
}
