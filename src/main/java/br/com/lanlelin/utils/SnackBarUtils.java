package br.com.lanlelin.utils;

import android.app.Activity;

import com.google.android.material.snackbar.Snackbar;

public class SnackBarUtils {
	/**
	 * Shows the text at the bottom of the activity's content.
	 */
	public static void show(Activity activity, String text) {
		Snackbar.make(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG).show();
	}
}
