package br.com.lanlelin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import br.com.lanlelin.utils.model.AppInfo;

import java.util.Locale;

/**
 * Fields must be set before the first click. The "audio" pseudo-package reads the message aloud
 * instead of sharing it.
 */
class ShareUtils$2 implements AdapterView.OnItemClickListener {
	int resIcon;
	AlertDialog dialog;
	String language;
	Activity activity;
	String message;
	float speechRate;
	AppInfo appInfo;
	String title;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TextView packageName = view.findViewById(R.id.packageName);
		final String package0 = packageName.getText().toString();

		if(!package0.equals("com.facebook.katana")) {
			if(package0.equals("audio")) {
				// Reads the message aloud.
				final Locale aLocale = new Locale(language);
				TtsUtils.speak(activity, aLocale, message, speechRate);
			}
			else {
				ShareUtils.shareToApp(activity, package0, message, appInfo, title);
			}
		}
		else {
			String imgGenerationText = activity.getString(R.string.generating_share_image);
			ShareUtils.shareImage(activity, message, imgGenerationText, resIcon, appInfo, title, false);
		}
		
		// The dialog closes after any choice, including after speech starts.
		dialog.dismiss();
	}
}
