package br.com.lanlelin.utils;

public class GooglePlayUtils {
	/**
	 * The store's details page of the package.
	 */
	public static String getAppUrl(String packageName) {
		return "https://play.google.com/store/apps/details?id=" + packageName;
	}
}
