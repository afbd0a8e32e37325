package br.com.lanlelin.utils;

import android.content.DialogInterface;

/**
 * Cancels the dialog and does nothing else.
 */
class SettingsUtils$1 implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
