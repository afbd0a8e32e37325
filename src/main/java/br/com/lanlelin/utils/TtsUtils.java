package br.com.lanlelin.utils;

import android.app.Activity;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class TtsUtils {
	/**
	 * Kept so that speech goes on after the caller returns; replaced by the next call.
	 */
	private static TextToSpeech textToSpeech;

	/**
	 * Reads the text aloud in the language and at the rate given (1.0f is normal speed), once the
	 * engine is ready.
	 */
	public static void speak(Activity activity, final Locale locale, final String text, final float rate) {
		if (textToSpeech != null) {
			textToSpeech.shutdown();
		}
		final TextToSpeech[] engine = new TextToSpeech[1];
		engine[0] = new TextToSpeech(activity.getApplicationContext(), new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					engine[0].setLanguage(locale);
					engine[0].setSpeechRate(rate);
					engine[0].speak(text, TextToSpeech.QUEUE_FLUSH, null, "TtsUtils");
				}
			}
		});
		textToSpeech = engine[0];
	}
}
