package br.com.lanlelin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import br.com.lanlelin.utils.adapter.ShareArrayAdapter;
import br.com.lanlelin.utils.model.AppInfo;
import br.com.lanlelin.utils.model.ShareItem;

import java.util.Locale;

class ShareUtils$4 implements AdapterView.OnItemClickListener {
	float speechRate;
	ShareArrayAdapter adapter;
	String whatsappPackage;
	String facebookPackage;
	int resIcon;
	AlertDialog dialog;
	Activity activity;
	AppInfo info;
	String message;
	Class targetActivity;
	String selectedIndexes;
	String language;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Positions 0–2 are fixed rows. Later rows act only when their package equals
		// whatsappPackage or facebookPackage, and any other package does nothing.
		if(position == 0) {
			ShareUtils.showShareChooserDialog(activity, info, message, activity.getString(R.string.share_via));
		}

		if(position == 1) {
			Intent mIntent = new Intent(activity, targetActivity);
			// The receiving activity must read these exact extra keys, including "appianfo"
			// spelled as shown.
			mIntent.putExtra("appianfo", info);
			mIntent.putExtra("message", message);
			mIntent.putExtra("selected-indexes", selectedIndexes);
			activity.startActivity(mIntent);
		}

		if(position == 2) {
			final Locale aLocale = new Locale(language);
			TtsUtils.speak(activity, aLocale, message, speechRate);
		}

		if(position > 2) {
			if(((ShareItem) adapter.getItem(position)).getPackageName().equals(whatsappPackage)) {
				ShareUtils.shareToWhatsApp(activity, message, info, activity.getString(R.string.share_via));
			}

			if(((ShareItem) adapter.getItem(position)).getPackageName().equals(facebookPackage)) {
				ShareUtils.shareImage(activity, message, activity.getString(R.string.generating_share_image), resIcon, info,
									  activity.getString(R.string.share_via), true);
			}
		}

		// Dismissed only if still showing, since other actions may open their own dialogs.
		if(dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
