package br.com.lanlelin.utils;

public class ActionBarUtils {
	/**
	 * Returns the title as HTML in the given colour, for Html.fromHtml.
	 */
	public static String getColoredTitle(String colorHtml, String title) {
		return "<font color='" + colorHtml + "'>" + title + "</font>";
	}
}
