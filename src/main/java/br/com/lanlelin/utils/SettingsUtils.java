package br.com.lanlelin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SettingsUtils {
	public static void openLocationSettings(Activity activity) {
		activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	public static void openAppSettings(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + activity.getPackageName()));
		activity.startActivity(intent);
	}

	/**
	 * Asks to turn the location on: settings opens the location settings, cancel closes.
	 */
	public static AlertDialog showLocationDialog(Context context) {
		SettingsUtils$2 openSettings = new SettingsUtils$2();
		openSettings.context = context;
		return new AlertDialog.Builder(context)
				.setTitle(R.string.location_disabled_title)
				.setMessage(R.string.location_disabled_message)
				.setPositiveButton(R.string.settings, openSettings)
				.setNegativeButton(R.string.cancel, new SettingsUtils$1())
				.show();
	}

	/**
	 * Offers the location settings, the app's settings, or cancel.
	 */
	public static AlertDialog showSettingsDialog(Activity activity) {
		SettingsUtils$3 openLocation = new SettingsUtils$3();
		openLocation.activity = activity;
		SettingsUtils$4 openApp = new SettingsUtils$4();
		openApp.activity = activity;
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.permissions_title)
				.setMessage(R.string.permissions_message)
				.setPositiveButton(R.string.location, openLocation)
				.setNeutralButton(R.string.app_settings, openApp)
				.setNegativeButton(R.string.cancel, new SettingsUtils$5())
				.show();
	}
}
