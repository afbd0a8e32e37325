package br.com.lanlelin.utils;

import android.app.Activity;
import android.view.WindowManager;

public class DeviceUtils {
	/**
	 * Keeps the screen awake while the activity is in front.
	 */
	public static void onResume(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
