/*
 * Keeps one SharedPreferences handle, opened in the constructor, and passes typed reads and writes
 * to it. Each put opens its own editor and applies it, so the value reads back at once in the
 * process while the disk write happens later.
 */
package br.com.lanlelin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's preferences file, named after its package.
 */
public class SharedPreferencesUtils {
	private final SharedPreferences preferences;

	public SharedPreferencesUtils(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public int getInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public void putInt(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	/**
	 * A key holds one type: reading it with a different getter than the put that wrote it throws
	 * ClassCastException.
	 */
	public float getFloat(String key, float defaultValue) {
		return preferences.getFloat(key, defaultValue);
	}

	public void putFloat(String key, float value) {
		preferences.edit().putFloat(key, value).apply();
	}

	public String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}
}
