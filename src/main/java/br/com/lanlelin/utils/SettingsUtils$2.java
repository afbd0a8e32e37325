package br.com.lanlelin.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class SettingsUtils$2 implements DialogInterface.OnClickListener {
	Context context;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Opens the system location settings screen. The context field must be set before any
		// click, or startActivity throws.
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		context.startActivity(intent);
	}
}
