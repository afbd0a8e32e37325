/*
 * Robolectric tests of the share dialogs opened from the dictionary detail screen and from direct
 * ShareUtils calls. Set-up installs three fake packages that take plain text, so the dialogs have
 * apps to list; helpers show the latest dialog's list, click a row, and read what was spoken or
 * sent. Each test then checks the started chooser or activity intent, its text, and the shown
 * rows.
 */
package br.com.lanlelin.utils;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;

import br.com.lanlelin.utils.model.AppInfo;
import br.com.lanlelin.utils.model.ShareItem;
import br.com.peldafen.hinario.ccb5.activity.DictionaryDetailActivity;
import br.com.peldafen.hinario.ccb5.activity.FavoritesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=br.com.peldafen.hinario.ccb5";
    private static final String PUBLISHER = "https://play.google.com/store/apps/developer?id=Peldafen";
    private DictionaryDetailActivity activity;
    /**
     * Same pattern and locale as AppInfo.getCreationDate, so expected texts carry the same date
     * string.
     */
    private final String today = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Apps on the device that take shared text.
        for (String packageName : new String[] {"com.example.notes", "com.facebook.katana", "com.whatsapp"}) {
            PackageInfo packageInfo = new PackageInfo();
            packageInfo.packageName = packageName;
            packageInfo.applicationInfo = new ApplicationInfo();
            packageInfo.applicationInfo.packageName = packageName;
            // The label is the name after the first dot, so com.example.notes is listed as
            // example.notes.
            packageInfo.applicationInfo.nonLocalizedLabel = packageName.substring(packageName.indexOf('.') + 1);
            shadowOf(app.getPackageManager()).installPackage(packageInfo);
            shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.GRAY));
            ResolveInfo resolveInfo = new ResolveInfo();
            resolveInfo.activityInfo = new ActivityInfo();
            resolveInfo.activityInfo.packageName = packageName;
            resolveInfo.activityInfo.name = packageName + ".Share";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_SEND).setType("text/plain"), resolveInfo);
        }
        // The detail screen is built after the packages exist, so anything it reads from the
        // package manager sees them.
        activity = Robolectric.buildActivity(DictionaryDetailActivity.class).setup().get();
    }

    private ListView shownList() {
        // Idling first lets the dialog show, so the latest dialog is the one the click just
        // opened.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.listView);
    }

    private Intent clickRow(ListView list, int position) {
        // Returns the next started intent, or null when the click started none.
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Unwraps the intent inside a chooser and reads its text.
     */
    private static String sharedText(Intent chooser) {
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static String spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en"));
        // The init listener is fired by hand with SUCCESS so that a speak call waiting on it, as
        // in TtsUtils, runs.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(tts).getLastSpokenText();
    }

    /**
     * Reads the message as the detail screen shows it, so expectations follow whatever entry it
     * loaded.
     */
    private String message() {
        return ((android.widget.TextView) activity.findViewById(br.com.peldafen.hinario.ccb5.R.id.detailContent))
                .getText().toString();
    }

    @Test
    public void shareButtonDialogSharesTextToChosenApp() {
        activity.findViewById(br.com.peldafen.hinario.ccb5.R.id.share).performClick();
        ListView list = shownList();
        // Three installed packages plus the Ouvir row that reads the message aloud.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Ouvir", ((ShareItem) list.getAdapter().getItem(0)).getName());
        assertEquals("example.notes", ((ShareItem) list.getAdapter().getItem(1)).getName());

        Intent chooser = clickRow(list, 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.notes", sent.getPackage());
        // Expected text: the shown message, then the app name with the store page, then the
        // publisher link, each block split by a blank line.
        assertEquals(message() + "\n\nHinário:\n" + STORE_LINK + "\n\nVeja mais em:\n" + PUBLISHER, sharedText(chooser));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void audioRowReadsMessageAloud() {
        activity.findViewById(br.com.peldafen.hinario.ccb5.R.id.share).performClick();
        clickRow(shownList(), 0);
        assertEquals(message(), spoken());
    }

    @Test
    public void facebookRowSharesGeneratedImage() {
        activity.findViewById(br.com.peldafen.hinario.ccb5.R.id.share).performClick();
        // Row 2 is expected to share a JPEG through a content URI, with the image written as
        // shared.jpg in the cache directory.
        Intent chooser = clickRow(shownList(), 2);
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://br.com.peldafen.hinario.ccb5.provider/shared_images/shared.jpg", stream.toString());
        assertTrue(new File(activity.getCacheDir(), "shared.jpg").length() > 0);
        // The text beside the image has the app name, an empty middle block and the publisher
        // link.
        assertEquals("Hinário\n\n\n\nVeja mais em:\n" + PUBLISHER, sent.getStringExtra(Intent.EXTRA_TEXT));

        // A message shorter than one image line is shared as an image too.
        ShareUtils.shareImage(activity, "Mensagem", "", R.drawable.icon_splash, new AppInfo(), "Título", false);
        // This is the chooser from the direct shareImage call, since the row click's intent was
        // already taken off the queue.
        sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", sent.getType());
    }

    private ListView showOptions() {
        AppInfo appInfo = new AppInfo();
        appInfo.setPackageName("br.com.peldafen.hinario.ccb5");
        appInfo.setAppName("Hinário");
        appInfo.setPublisherUrl(PUBLISHER);
        // The string 1,3 is passed through unchanged and comes back as the selected-indexes extra.
        ShareUtils.showShareOptionsDialog(activity, "Mensagem", br.com.peldafen.hinario.ccb5.R.drawable.icon_splash,
                appInfo, FavoritesActivity.class, "1,3");
        return shownList();
    }

    @Test
    public void optionsDialogRowsDoWhatTheirHandlerCodes() {
        String shared = "Hinário - " + today + "\n\nMensagem";
        clickRow(showOptions(), 0);
        // Row 0 opens a second in-app list instead of the system chooser; clicking its first row
        // sends straight to that package.
        ListView chooserList = shownList();
        assertEquals(2, chooserList.getAdapter().getCount()); // every text app but Facebook
        Intent direct = clickRow(chooserList, 0);
        assertEquals("com.example.notes", direct.getPackage());
        assertEquals(shared + "\n\nVeja mais em:\n" + PUBLISHER, direct.getStringExtra(Intent.EXTRA_TEXT));

        // Row 1 starts the given activity class with the app info, message and indexes as extras.
        Intent target = clickRow(showOptions(), 1);
        assertEquals(FavoritesActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("Hinário", ((AppInfo) target.getSerializableExtra("appianfo")).getTitle());
        assertEquals("Mensagem", target.getStringExtra("message"));
        assertEquals("1,3", target.getStringExtra("selected-indexes"));

        // Row 2 reads the bare message aloud.
        clickRow(showOptions(), 2);
        assertEquals("Mensagem", spoken());

        ListView options = showOptions();
        assertEquals(5, options.getAdapter().getCount());
        Intent chooser = clickRow(options, 3);
        // Row 3 goes through the system chooser to the last installed package, with an empty block
        // before the publisher link.
        assertEquals("com.whatsapp", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        assertEquals(shared + "\n\n\n\nVeja mais em:\n" + PUBLISHER, sharedText(chooser));
    }

    @Test
    public void shareTextSendsMessageWithStoreLinkThroughChooser() {
        // The expected text has a colon and the given package's store page after the message; the
        // last argument becomes the chooser title.
        ShareUtils.shareText(activity, "Mensagem", "br.com.peldafen.hinario.ccb5", "https://exemplo", "Título");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Título", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("Mensagem:\n" + STORE_LINK + "\n\nVeja mais em:\nhttps://exemplo", sharedText(chooser));
    }
}
