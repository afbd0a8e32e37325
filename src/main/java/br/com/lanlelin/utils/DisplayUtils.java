package br.com.lanlelin.utils;

import android.app.Activity;

public class DisplayUtils {
	/**
	 * The screen width in pixels.
	 */
	public static int getScreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}
}
