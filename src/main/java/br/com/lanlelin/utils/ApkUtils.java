package br.com.lanlelin.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class ApkUtils {
	/**
	 * The installed app's icon, or null when the package is not installed.
	 */
	public static Drawable getAppIcon(String packageName, Context context) {
		try {
			return context.getPackageManager().getApplicationIcon(packageName);
		}
		catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
