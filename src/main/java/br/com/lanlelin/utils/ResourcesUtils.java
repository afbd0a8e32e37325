package br.com.lanlelin.utils;

import android.content.Context;

public class ResourcesUtils {
	/**
	 * Parses a string resource that holds a whole number.
	 */
	public static int getInt(Context context, int stringRes) {
		return Integer.parseInt(context.getString(stringRes).trim());
	}
}
