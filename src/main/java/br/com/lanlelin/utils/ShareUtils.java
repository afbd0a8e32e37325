/*
 * Builds share actions for a message and the app details in AppInfo: plain-text send intents, a
 * JPEG card drawn on a Canvas, and list dialogs of share targets. Dialog methods fill a ListView
 * through ShareArrayAdapter and attach a listener. showShareOptionsDialog routes clicks to
 * showShareChooserDialog, the caller's activity, TtsUtils, shareToWhatsApp or shareImage.
 * showShareDialog routes clicks to TtsUtils, shareToApp or shareImage. Methods keep no state
 * between calls except the cache file shared.jpg, which each image share overwrites. The listeners
 * get their inputs through package-private fields that the dialog builders set before attaching
 * them.
 */
package br.com.lanlelin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import br.com.lanlelin.utils.adapter.ShareArrayAdapter;
import br.com.lanlelin.utils.model.AppInfo;
import br.com.lanlelin.utils.model.ShareItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * All members are static; each dialog call creates its own listener instance, so dialogs share no
 * state.
 */
public class ShareUtils {
	/**
	 * Returns null unless resources exist and the message has some text. Any exception is
	 * printed and also yields null, so callers must null-check.
	 */
	private static Bitmap createShareImage(Context context, String message, String appLinkUrl,
	int resIcon, AppInfo appInfo) {
		Bitmap bitmap = null;
		
		try {
			Resources resources = context.getResources();
			
			if(resources != null) {
				// The same 51-character limit splits both the message and the app description, so
				// both wrap at the same width.
				int maxLettersPerLine = 51;
				
				// An empty message draws nothing, so shareImage shares nothing for it.
				if(message.length() > 0) {
					String[] messageParts;
					messageParts = TextSplitterUtils.splitText(message, maxLettersPerLine);
					
					// The context must be an Activity; any other Context throws ClassCastException
					// here, and the catch turns that into a null result. Example: a 1080-pixel
					// screen gives width 756 and textSize 756/29 = 26.
					int width = (int) (DisplayUtils.getScreenWidth((Activity)context) * 0.70);
					int textSize = width/29;
					
					// One textSize+10 band per message line is added to a square base. With width
					// 756, textSize 26 and 3 lines: 756 + 36*3 = 864, times 0.90 = 777.6, cast to
					// 777.
					double height = width + (textSize + 10) * messageParts.length;
					height *= 0.90;
					
					bitmap = Bitmap.createBitmap(width, (int)height, Bitmap.Config.ARGB_8888);
					bitmap = bitmap.copy(bitmap.getConfig(), true);
					
					Canvas canvas = new Canvas(bitmap);
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					
					paint.setColor(Color.rgb(61, 61, 61));
					paint.setTextSize(textSize);
					
					int x = 0;
					int y = 0;
					int w = width;
					int h = width;
					
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(Color.WHITE);
					// drawPaint with the white fill covers the whole bitmap and gives the card its
					// background.
					canvas.drawPaint(paint);
					
					paint.setColor(Color.BLACK);
					Bitmap icon = BitmapFactory.decodeResource(context.getResources(), resIcon);
					// The icon is scaled to a fifth of the width and height, which are equal, so
					// it stays square. It is centred horizontally with its top at textSize+10. For
					// width 756 that is 151x151 at x = (756-151)/2 = 302, y = 36. If
					// decodeResource returns null for resIcon, createScaledBitmap throws and the
					// method returns null.
					canvas.drawBitmap(Bitmap.createScaledBitmap(icon, w / 5, h / 5, false), (w - (w / 5)) / 2, (y + textSize + 10), null);
					
					int messageIndex = 0;
					// Text starts below the icon band. For width 756 and textSize 26, posY = 252 +
					// 26 = 278.
					int posY = y + width/3 + textSize;
					String text;
					
					// Every line starts at x = textSize+20 (46 for textSize 26). The first line is
					// bold at 1.5 times textSize; the rest use the regular face at textSize.
					for(int i = 0; i<messageParts.length; i++) {
						text = messageParts[i];
						
						if(i == 0) {
							paint.setTypeface(Typeface.DEFAULT_BOLD);
							paint.setTextSize(textSize * 1.5f);
							
							canvas.drawText(text, x + textSize + 20, posY + messageIndex, paint);
						}
						else {
							paint.setTypeface(Typeface.DEFAULT);
							paint.setTextSize(textSize);

							canvas.drawText(text, x + textSize + 20, posY + messageIndex, paint);
						}
						
						// The line step is 1.3 times the base size, truncated: 26*1.3 = 33.8 gives
						// 33. The bold first line uses the same step.
						messageIndex = messageIndex + (int)(textSize * 1.3);
					}
					
					// messageIndex now holds the total height of the message lines, so posY moves
					// past the last one.
					posY = posY + messageIndex;
					int spaceY = (int)(textSize * 1.3);
					
					posY = posY + spaceY;
					
					int titleTextPosY = (int)(textSize * 1.2);
					paint.setTypeface(Typeface.DEFAULT_BOLD);
					paint.setColor(Color.BLACK);
					// The text size is not set again here, so this line and the lines below keep
					// the size left by the loop. That is 1.5 times textSize when the message had a
					// single line, and textSize otherwise.
					canvas.drawText(appInfo.getSubtitle(), x + textSize + 20, posY, paint);
					
					// Two steps of 1.2 times textSize (31 for textSize 26) leave a gap between the
					// subtitle and the title line.
					posY = posY + titleTextPosY;
					posY = posY + titleTextPosY;
					
					String appTitle = appInfo.getTitle();
					String appAuthor = appInfo.getAuthor();
					String creationDate = appInfo.getCreationDate();
					
					canvas.drawText(appTitle + " " + appAuthor + " " + creationDate + ".", x + textSize + 20, posY, paint);
					
					paint.setTypeface(Typeface.DEFAULT);
					paint.setColor(Color.BLACK);
					posY = posY + titleTextPosY;
					
					String str = appInfo.getDescription();
					// Starting from an empty array means a null description draws no lines and
					// leaves the loop untouched.
					String[] appDescParts = {};
					
					if(str != null) {
						appDescParts = TextSplitterUtils.splitText(str, maxLettersPerLine);
					}
					
					for(int j = 0; j<appDescParts.length; j++) {
						str = appDescParts[j];
						
						canvas.drawText(str, x + textSize + 20, posY, paint);
						posY = posY + titleTextPosY;
					}
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}

	/**
	 * packageName is turned into a store link by GooglePlayUtils.getAppUrl. The text goes to a
	 * system chooser with no target filter.
	 */
	public static void shareText(Activity activity, String message, String packageName,
	String seeMoreUrl, String chooserTitle) {
		try {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// Any failure, including a missing chooser target, is swallowed.
			String appLinkUrl = GooglePlayUtils.getAppUrl(packageName);//Link to the app on Google play
			String seeMoreText = activity.getString(R.string.see_more_at);

			// The text reads: message, a colon, the store link, a blank line, the see-more label,
			// then seeMoreUrl.
			sendIntent.putExtra(Intent.EXTRA_TEXT, message + ":\n" + appLinkUrl + "\n\n" +
			seeMoreText + "\n" + seeMoreUrl);
			sendIntent.setType("text/plain");
			activity.startActivity(Intent.createChooser(sendIntent, chooserTitle));
		}
		catch(Exception e) {
			
		}
	}
	
	public static void shareToWhatsApp(final Activity activity, final String message,
	AppInfo appInfo, String chooserTitle) {
		// Builds one text intent for each resolved ACTION_SEND activity in com.whatsapp. An app
		// with several send activities therefore yields several identical intents.
		String seeMoreText = activity.getString(R.string.see_more_at);
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		List < ResolveInfo > resInfos = activity.getPackageManager().queryIntentActivities(intent, 0);
		
		if (!resInfos.isEmpty()) {
			for (ResolveInfo resolveInfo: resInfos) {
				String packageName = resolveInfo.activityInfo.packageName;
				
				if(packageName.equals("com.whatsapp")) {
					Intent whatsApp = new Intent(android.content.Intent.ACTION_SEND);
					whatsApp.setType("text/plain");
					// The text reads: title, " - ", creation date, a blank line, the message, then
					// the see-more label and appInfo.getUrl().
					String appInfoStr = appInfo.getTitle() + " - " + appInfo.getCreationDate() + "\n\n" +
					message;
					
					try {
						appInfoStr = appInfoStr + "\n\n" + "\n\n" + seeMoreText + "\n" + appInfo.getUrl();
					}
					catch(Exception e) {
						
					}
					
					whatsApp.putExtra(android.content.Intent.EXTRA_TEXT, appInfoStr);
					whatsApp.setPackage(packageName);
					targetedShareIntents.add(whatsApp);
				}
			}
		}
		
		// remove(0) needs at least one match, or it throws IndexOutOfBoundsException. The only
		// caller shown offers this action only when ApkUtils finds an icon for com.whatsapp. The
		// first intent becomes the chooser target and any others are passed as initial intents.
		Intent openInChooser = Intent.createChooser(targetedShareIntents.remove(0), chooserTitle);
		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
		activity.startActivity(openInChooser);
	}
	
	public static void showShareDialog(final Activity activity, final String message, final int resIcon,
	final AppInfo appInfo, final String title) {
		// The dialog is shown before its list has an adapter; the rows appear once setAdapter runs
		// at the end of the method.
		View v = View.inflate(activity, R.layout.listview, null);
		ListView list = v.findViewById(R.id.listView);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		
		final AlertDialog dialog = builder.create();
		dialog.setView(v, 0, 0, 0, 0);
		dialog.show();
		
		// Each row exposes its package string in the packageName view: "audio" reads the message
		// aloud, com.facebook.katana gets an image share, and every other row a text share.
		ShareDialogItemClickListener listener = new ShareDialogItemClickListener();
		listener.resIcon = resIcon;
		listener.dialog = dialog;
		// The language is captured when the dialog is built, so a locale change while the dialog
		// is open does not affect speech.
		listener.language = Locale.getDefault().getLanguage();
		listener.activity = activity;
		listener.message = message;
		listener.speechRate = 1.0f;
		listener.appInfo = appInfo;
		listener.title = title;
		list.setOnItemClickListener(listener);
		
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		List < ResolveInfo > resInfos = activity.getPackageManager().queryIntentActivities(intent, 0);
		PackageManager pm = activity.getPackageManager();
		Drawable drawable = null;
		String appLabel = null;
		
		List<ShareItem> shareItems = new ArrayList<>();
		ShareItem shareItem;
		ApplicationInfo applicationInfo;

		// The audio row is always at position 0. Its package string "audio" is what the listener
		// checks, not the position.
		shareItem = new ShareItem();
		shareItem.setName(activity.getString(R.string.audio));
		shareItem.setIcon(ContextCompat.getDrawable(activity, R.drawable.share_audio));
		shareItem.setPackageName("audio");
		
		shareItems.add(shareItem);

		// Each resolved send activity produces a row, so an app with several send activities is
		// listed several times under the same package.
		for(ResolveInfo resolveInfo : resInfos) {
			String packageName = resolveInfo.activityInfo.packageName;

			drawable = ApkUtils.getAppIcon(packageName, activity);

			try {
				applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				// appLabel is not reset per iteration. If a lookup fails, the row keeps the previous
				// app's label, or null for the first.
				appLabel = (String) pm.getApplicationLabel(applicationInfo);
			}
			catch(final PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			shareItem = new ShareItem();
			shareItem.setName(appLabel);
			shareItem.setIcon(drawable);
			shareItem.setPackageName(packageName);
			
			shareItems.add(shareItem);
		}
		
		ShareArrayAdapter adapter = new ShareArrayAdapter(activity, R.layout.item_share_row, shareItems);
		list.setAdapter(adapter);
		list.setDivider(null);//Removes the divider
	}
	
    public static void shareImage(Activity activity, final String message, String messageToDisplay,
	final int resIcon, final AppInfo appInfo, final String title, final boolean facebook) {
		// The snackbar appears first, even when no image is produced and nothing is shared.
		SnackBarUtils.show(activity, messageToDisplay);
		
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		// A null bitmap (no resources, empty message, or an exception while drawing) ends the
		// method after the snackbar.
		Bitmap b = createShareImage(activity, message, appInfo.getUrl(), resIcon, appInfo);
		
		if(b != null) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The full bitmap is encoded in memory at JPEG quality 100 before any file work.
			b.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			
			File folder = activity.getCacheDir();
			// The fixed name in the cache directory means each call replaces the previous image.
			File file = new File(folder + File.separator + "shared.jpg");
			
			Uri fileUri;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				String authority = activity.getPackageName() + ".provider";
				fileUri = FileProvider.getUriForFile(activity, authority, file);
			} else {
				fileUri = Uri.fromFile(file);
			}
			
			// The old file is deleted and a new one created before writing. The URI was computed
			// from the path, so it still refers to the new file.
			if(file.exists() && file.isFile()) {
				file.delete();
			}
			
			FileOutputStream out = null;
			
			try {
				file.createNewFile();
				out = new FileOutputStream(file);
				out.write(bytes.toByteArray());
			}
			catch (IOException e) {
				// A failed write is only printed; the send intent below is still built with the
				// same URI.
				e.printStackTrace();
			}
			finally {
				try {
					if (out != null) {
						out.close();
					}
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_STREAM, fileUri);
			
			try {
				String seeMoreText = activity.getString(R.string.see_more_at);
				String extraTxt = appInfo.getTitle() + "\n\n" + "\n\n" + seeMoreText + "\n" + 
				appInfo.getUrl();
				
				intent.putExtra(android.content.Intent.EXTRA_TEXT, extraTxt);
			}
			catch(Exception e) {
				
			}

			// Without this read grant, the receiving app could not open the content URI.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			
			// The first resolved activity from com.facebook.katana or com.facebook.lite wins;
			// their order comes from queryIntentActivities.
			if(facebook) {
				List<ResolveInfo> resInfos = activity.getPackageManager().queryIntentActivities(intent,
				0);
				
				for(ResolveInfo resolveInfo : resInfos) {
					String packageName = resolveInfo.activityInfo.packageName;
					
					if(packageName.equals("com.facebook.katana")) {
						intent.setPackage("com.facebook.katana");
						targetedShareIntents.add(intent);
						break;
					}
					else if(packageName.equals("com.facebook.lite")) {
						intent.setPackage("com.facebook.lite");
						targetedShareIntents.add(intent);
						break;
					}
				}
				
				// If neither package can handle the image, nothing is launched and the user sees
				// only the snackbar.
				if(targetedShareIntents.size() > 0) {
					Intent openInChooser = Intent.createChooser(targetedShareIntents.remove(0), title);
					openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(
					new Parcelable[] {}));
					activity.startActivity(openInChooser);
				}
			}
			else {
				targetedShareIntents.add(intent);
				Intent openInChooser = Intent.createChooser(intent, title);
				activity.startActivity(openInChooser);
			}
		}
    }
    
	public static void shareToApp(final Activity activity, final String packageName, final String message,
	final AppInfo appInfo, final String title) {
		// The text reads: message, a blank line, the app title, a colon, the store link for
		// appInfo's package, a blank line, the see-more label and appInfo.getUrl().
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		String appLinkUrl = GooglePlayUtils.getAppUrl(appInfo.getPackageName());//Link to the app on Google play
		String seeMoreText = activity.getString(R.string.see_more_at);

		String shareText = message +
						   "\n\n" +
						   appInfo.getTitle() + ":\n" + appLinkUrl +
						   "\n\n" +
						   seeMoreText + "\n" + appInfo.getUrl();

		intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

		// Limiting the intent to one package restricts the chooser to that app's send activities.
		intent.setPackage(packageName);
		targetedShareIntents.add(intent);
		// After remove(0) the list is empty, so EXTRA_INITIAL_INTENTS receives an empty array.
		Intent openInChooser = Intent.createChooser(targetedShareIntents.remove(0), title);
		openInChooser.putExtra(Intent.EXTRA_STREAM, "");
		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(
		new Parcelable[] {}));
		activity.startActivity(openInChooser);
	}
	
	public static void showShareChooserDialog(final Activity activity, final AppInfo appInfo,
	final String message, final String title) {
		// The text is built once and captured by the click listener, so every row sends the same
		// string.
		String sharedText = appInfo.getTitle() + " - " + appInfo.getCreationDate() + "\n\n" + message;
		
		try {
			String seeMoreText = activity.getString(R.string.see_more_at);
			sharedText = sharedText + "\n\n" + seeMoreText + "\n" + appInfo.getUrl();
		}
		catch(Exception e) {
			
		}
		
		final String shareMessage = sharedText;
		
		View v = View.inflate(activity, R.layout.listview, null);
		ListView list = v.findViewById(R.id.listView);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View dialogTitle = inflater.inflate(R.layout.custom_dialog_title, null);
		builder.setCustomTitle(dialogTitle);
		
		LinearLayout ll = dialogTitle.findViewById(R.id.dialogTitleBackground);
		ll.setBackgroundColor(Color.DKGRAY);
		
		TextView textView = dialogTitle.findViewById(R.id.dialogTitle);
		textView.setText(activity.getString(R.string.share_via));

		final AlertDialog dialog = builder.create();
		dialog.setView(v, 0, 0, 0, 0);
		dialog.show();
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The clicked row's package comes from the adapter item, unlike
					// ShareDialogItemClickListener, which reads it from the row view.
					ShareItem item = (ShareItem) parent.getAdapter().getItem(position);
					String packageName = item.getPackageName();

					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);

					intent.setType("text/plain");
					intent.setPackage(packageName);
					intent.putExtra(Intent.EXTRA_TEXT, shareMessage);

					// An app that can no longer handle the intent is ignored, and the dialog is
					// still dismissed.
					try {
						activity.startActivity(intent);
					}
					catch(ActivityNotFoundException e) {

					}

					dialog.dismiss();
				}
				catch(Exception e) {

				}
			}
		});
		
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		List < ResolveInfo > resInfos = activity.getPackageManager().queryIntentActivities(intent, 0);
		PackageManager pm = activity.getPackageManager();
		Drawable drawable = null;
		String appLabel = null;
		
		List<ShareItem> shareItems = new ArrayList<>();
		ShareItem shareItem;
		ApplicationInfo applicationInfo;
		
		// com.facebook.katana rows are left out. appLabel is reset for each row, so a failed
		// lookup gives that row a null name rather than the previous app's label.
		if(!resInfos.isEmpty()) {
			for (ResolveInfo resolveInfo: resInfos) {
				String packageName = resolveInfo.activityInfo.packageName;

				if(!packageName.equals("com.facebook.katana")) {
					drawable = ApkUtils.getAppIcon(packageName, activity);
					appLabel = null;

					try {
						applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
						appLabel = (String) pm.getApplicationLabel(applicationInfo);
					}
					catch(final PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					shareItem = new ShareItem();
					shareItem.setName(appLabel);
					shareItem.setIcon(drawable);
					shareItem.setPackageName(packageName);

					shareItems.add(shareItem);
				}
			}
		}
		
		ShareArrayAdapter adapter = new ShareArrayAdapter(activity, R.layout.item_share_row, shareItems);
		list.setAdapter(adapter);
		list.setDivider(null);//Removes the divider
	}

	/**
	 * Shows the share options: 0 share via a chooser, 1 the caller's target activity (with the
	 * extras "appianfo", "message" and "selected-indexes"), 2 read aloud, then WhatsApp and
	 * Facebook where installed.
	 */
	public static void showShareOptionsDialog(final Activity activity, final String message, final int resIcon,
	final AppInfo appInfo, final Class targetActivity, final String selectedIndexes) {
		// Rows 0 to 2 are always present, and the listener relies on those fixed positions. Rows
		// after them depend on which packages are installed.
		View v = View.inflate(activity, R.layout.listview, null);
		ListView list = v.findViewById(R.id.listView);

		List<ShareItem> shareItems = new ArrayList<>();
		Drawable appIcon = ContextCompat.getDrawable(activity, resIcon);
		shareItems.add(newShareItem(activity.getString(R.string.share_via), appIcon, ""));
		shareItems.add(newShareItem(activity.getString(R.string.share_selection), appIcon, ""));
		shareItems.add(newShareItem(activity.getString(R.string.audio),
		ContextCompat.getDrawable(activity, R.drawable.share_audio), "audio"));

		// packages and names are parallel arrays: index i pairs a package with its label resource.
		String[] packages = {"com.whatsapp", "com.facebook.katana"};
		int[] names = {R.string.whatsapp, R.string.facebook};
		for(int i = 0; i < packages.length; i++) {
			Drawable icon = ApkUtils.getAppIcon(packages[i], activity);
			// A null icon is treated as "not installed", and that app's row is left out.
			if(icon != null) {
				shareItems.add(newShareItem(activity.getString(names[i]), icon, packages[i]));
			}
		}

		ShareArrayAdapter adapter = new ShareArrayAdapter(activity, R.layout.item_share_row, shareItems);
		list.setAdapter(adapter);
		list.setDivider(null);//Removes the divider

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.share));
		final AlertDialog dialog = builder.create();
		dialog.setView(v, 0, 0, 0, 0);
		dialog.show();

		// The listener reads these fields at click time, so all of them must be set before
		// list.setOnItemClickListener.
		ShareOptionsItemClickListener listener = new ShareOptionsItemClickListener();
		listener.speechRate = 1.0f;
		listener.adapter = adapter;
		listener.whatsappPackage = packages[0];
		listener.facebookPackage = packages[1];
		listener.resIcon = resIcon;
		listener.dialog = dialog;
		listener.activity = activity;
		listener.info = appInfo;
		listener.message = message;
		listener.targetActivity = targetActivity;
		listener.selectedIndexes = selectedIndexes;
		listener.language = Locale.getDefault().getLanguage();
		list.setOnItemClickListener(listener);
	}

	/**
	 * The first two option rows get an empty package string; the listener tells them apart by
	 * position only.
	 */
	private static ShareItem newShareItem(String name, Drawable icon, String packageName) {
		ShareItem shareItem = new ShareItem();
		shareItem.setName(name);
		shareItem.setIcon(icon);
		shareItem.setPackageName(packageName);
		return shareItem;
	}

	/**
	 * Holds the inputs of showShareDialog in fields set by that method, and acts on the package
	 * string of the clicked row.
	 */
	static class ShareDialogItemClickListener implements AdapterView.OnItemClickListener {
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
			// The package comes from the row's packageName TextView, so the row layout used by
			// ShareArrayAdapter must contain that view.
			TextView packageNameView = view.findViewById(R.id.packageName);
			final String packageName = packageNameView.getText().toString();

			if(!packageName.equals("com.facebook.katana")) {
				if(packageName.equals("audio")) {
					// Reads the message aloud.
					final Locale locale = new Locale(language);
					TtsUtils.speak(activity, locale, message, speechRate);
				}
				else {
					ShareUtils.shareToApp(activity, packageName, message, appInfo, title);
				}
			}
			else {
				// The com.facebook.katana row gets an image share with facebook=false, so it opens
				// a general image chooser rather than one aimed at that package.
				String imgGenerationText = activity.getString(R.string.generating_share_image);
				ShareUtils.shareImage(activity, message, imgGenerationText, resIcon, appInfo, title, false);
			}
			
			// The dialog closes after any row, including the audio row, while speech continues.
			dialog.dismiss();
		}
	}

	/**
	 * Holds the inputs of showShareOptionsDialog, including the adapter, which it needs to look up
	 * the package of rows after position 2.
	 */
	static class ShareOptionsItemClickListener implements AdapterView.OnItemClickListener {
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
			// Positions 0 to 2 match the three fixed rows added in showShareOptionsDialog.
			if(position == 0) {
				ShareUtils.showShareChooserDialog(activity, info, message, activity.getString(R.string.share_via));
			}

			if(position == 1) {
				Intent intent = new Intent(activity, targetActivity);
				intent.putExtra("appianfo", info);
				intent.putExtra("message", message);
				intent.putExtra("selected-indexes", selectedIndexes);
				activity.startActivity(intent);
			}

			if(position == 2) {
				final Locale locale = new Locale(language);
				TtsUtils.speak(activity, locale, message, speechRate);
			}

			// Rows after 2 are matched by package name because their positions vary. Without
			// com.whatsapp, the com.facebook.katana row sits at position 3 instead of 4.
			if(position > 2) {
				if(adapter.getItem(position).getPackageName().equals(whatsappPackage)) {
					ShareUtils.shareToWhatsApp(activity, message, info, activity.getString(R.string.share_via));
				}

				if(adapter.getItem(position).getPackageName().equals(facebookPackage)) {
					ShareUtils.shareImage(activity, message, activity.getString(R.string.generating_share_image), resIcon, info,
										  activity.getString(R.string.share_via), true);
				}
			}

			// The isShowing check means dismiss runs only while this dialog is still showing. With
			// position 0, the chooser dialog has already opened as a separate dialog, so it stays
			// visible.
			if(dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
