/*
 * Builds two alert dialogs that lead the user to system settings screens, along with the click
 * listeners behind their buttons. Each dialog method creates its listeners, sets the context or
 * activity field they start screens from, passes them to the builder, and returns the dialog it
 * has already shown. The settings-dialog listeners dismiss the dialog and then delegate to
 * openLocationSettings or openAppSettings. Cancel buttons only cancel.
 */
package br.com.lanlelin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SettingsUtils {
	public static void openLocationSettings(Activity activity) {
		activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	public static void openAppSettings(Activity activity) {
		// The "package:" URI names this app's own package, so the details screen opens for this
		// app rather than for another.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + activity.getPackageName()));
		activity.startActivity(intent);
	}

	/**
	 * Asks to turn the location on: settings opens the location settings, cancel closes.
	 */
	public static AlertDialog showLocationDialog(Context context) {
		LocationDialogSettingsListener openSettings = new LocationDialogSettingsListener();
		// The field must be set before any click, because onClick calls startActivity on it.
		openSettings.context = context;
		return new AlertDialog.Builder(context)
				.setTitle(R.string.location_disabled_title)
				.setMessage(R.string.location_disabled_message)
				.setPositiveButton(R.string.settings, openSettings)
				.setNegativeButton(R.string.cancel, new LocationDialogCancelListener())
				.show();
	}

	/**
	 * Offers the location settings, the app's settings, or cancel.
	 */
	public static AlertDialog showSettingsDialog(Activity activity) {
		SettingsDialogLocationListener openLocation = new SettingsDialogLocationListener();
		// Both listeners get the activity here; each later passes it to one of the open methods
		// above.
		openLocation.activity = activity;
		SettingsDialogAppSettingsListener openApp = new SettingsDialogAppSettingsListener();
		openApp.activity = activity;
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.permissions_title)
				.setMessage(R.string.permissions_message)
				.setPositiveButton(R.string.location, openLocation)
				.setNeutralButton(R.string.app_settings, openApp)
				.setNegativeButton(R.string.cancel, new SettingsDialogCancelListener())
				.show();
	}

	static class LocationDialogCancelListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	}

	static class LocationDialogSettingsListener implements DialogInterface.OnClickListener {
		Context context;

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			context.startActivity(intent);
		}
	}

	static class SettingsDialogLocationListener implements DialogInterface.OnClickListener {
		Activity activity;

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// With a null dialog, the listener skips the dismiss and still opens the location
			// settings.
			if (dialog != null) {
				dialog.dismiss();
			}
			SettingsUtils.openLocationSettings(activity);
		}
	}

	static class SettingsDialogAppSettingsListener implements DialogInterface.OnClickListener {
		Activity activity;

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// As above, a null dialog only skips the dismiss before the app settings open.
			if (dialog != null) {
				dialog.dismiss();
			}
			SettingsUtils.openAppSettings(activity);
		}
	}

	static class SettingsDialogCancelListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (dialog != null) {
				dialog.cancel();
			}
		}
	}
}
