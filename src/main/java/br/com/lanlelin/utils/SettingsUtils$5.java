package br.com.lanlelin.utils;

import android.content.DialogInterface;

class SettingsUtils$5 implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Null-safe cancel. With no dialog, the click has no effect.
		if (dialog != null) {
			dialog.cancel();
		}
	}
}
