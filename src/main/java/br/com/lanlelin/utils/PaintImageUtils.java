package br.com.lanlelin.utils;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

public class PaintImageUtils {
	/**
	 * Tints the view's background with the colour resource; a view without background is left as
	 * it is.
	 */
	public static void paint(Activity activity, View view, int colorRes) {
		Drawable background = view.getBackground();
		if (background != null) {
			background.mutate().setColorFilter(ContextCompat.getColor(activity, colorRes), PorterDuff.Mode.MULTIPLY);
		}
	}
}
