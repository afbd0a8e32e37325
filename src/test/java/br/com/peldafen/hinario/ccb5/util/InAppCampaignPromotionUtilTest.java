/*
 * Drives InAppCampaignPromotionUtil against a local HTTP server that serves a promotion.json
 * written by each test into a temporary folder. setUp starts the server on a free port, stores its
 * URL in the app's preferences and clears the util's cached static preferences. serve writes the
 * campaign list, check runs the util and returns only a dialog newer than the previous one, and
 * settle waits for the util's executor and then drains the main looper. The tests cover start
 * dates, the repeat interval, installed targets, package selection and language fallback.
 */
package br.com.peldafen.hinario.ccb5.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;

import br.com.peldafen.hinario.ccb5.Launch;
import br.com.peldafen.hinario.ccb5.activity.DictionaryDetailActivity;
import br.com.peldafen.hinario.ccb5.activity.FavoritesActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import promotion.PromotionServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InAppCampaignPromotionUtilTest {
    private static final String OWN = "br.com.peldafen.hinario.ccb5";
    /**
     * The tests write dates in this pattern both into the JSON and into the promo_first_shown_*
     * preferences; Locale.US keeps the digits ASCII whatever the default locale is.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the URL. The folder
        // starts empty, so a request made before serve gets 404.
        server = PromotionServer.start(0, folder.getRoot().toPath());
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(OWN, 0);
        prefs.edit().putString("PROMOTION_URL",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/promotion.json").commit();
        // The util keeps its preferences for the life of the process; each test has a new application.
        ReflectionHelpers.setStaticField(InAppCampaignPromotionUtil.class, "preferences", null);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static String daysFromToday(int days) {
        // The long literal makes the product long, so it cannot overflow int; -3 gives the date
        // three days back at the current time of day.
        return FORMAT.format(new Date(System.currentTimeMillis() + days * 86_400_000L));
    }

    /** A campaign for the app whose store id is target; more adds JSON fields. */
    private static String campaign(String packageName, String target, String date, String more) {
        // The JSON is built by concatenation without escaping, so the arguments must contain no
        // quotes or backslashes, and more must begin with a comma.
        return "{\"packageName\":\"" + packageName + "\",\"url\":\"https://play.google.com/store/apps/details?id="
                + target + "\",\"date\":\"" + date + "\",\"titlePt\":\"Título " + target + "\"" + more + "}";
    }

    private void serve(String... campaigns) throws Exception {
        Files.writeString(folder.getRoot().toPath().resolve("promotion.json"),
                "{\"promotions\":[" + String.join(",", campaigns) + "]}");
    }

    /** Runs the check on the activity and returns the dialog it shows, or null. */
    private AlertDialog check(Activity activity, String lang) throws Exception {
        // ShadowAlertDialog keeps the latest dialog across calls, so an unchanged reference after
        // the call means this check showed nothing.
        AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
        InAppCampaignPromotionUtil.checkRemotePromotion(activity, lang);
        settle();
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest == previous ? null : latest;
    }

    /** Waits for the util's worker thread, then runs what it posted to the main thread. */
    private static void settle() throws Exception {
        ExecutorService worker = ReflectionHelpers.getStaticField(InAppCampaignPromotionUtil.class, "executor");
        // The empty task acts as a barrier: on an executor that runs tasks in order, its
        // completion means the earlier fetch has finished. The timeout fails the test instead of
        // hanging it.
        worker.submit(() -> { }).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity screen() {
        return Robolectric.buildActivity(FavoritesActivity.class).setup().get();
    }

    @Test
    public void launcherShowsPromotionInDeviceLanguageAndPositiveOpensStore() throws Exception {
        serve(campaign("all", "br.com.exemplo.outro", "01/01/2026", ",\"titleEn\":\"Meet it\","
                + "\"appDescriptionEn\":\"Another app\",\"buttonLabelEn\":\"Install\",\"buttonNegativeLabelEn\":\"Later\""));
        // The launcher screen runs the check itself with the device language, which is English
        // under Robolectric's default locale, so the English fields are expected.
        Activity activity = Robolectric.buildActivity(DictionaryDetailActivity.class).setup().get();
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The expected order is title, description, negative label, positive label.
        assertEquals("[Meet it] [Another app] [Later] [Install] ", Launch.text(dialog.getWindow().getDecorView()));

        // The positive button is expected to open the store page through a market URI built from
        // the id in the campaign's url.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=br.com.exemplo.outro", store.getDataString());
    }

    @Test
    public void futureCampaignShowsNothing() throws Exception {
        // A campaign that starts two days from now must not show yet.
        serve(campaign("all", "br.com.exemplo.outro", daysFromToday(2), ""));
        assertNull(check(screen(), "pt"));
    }

    @Test
    public void shownCampaignReturnsOnceAfterThreeDays() throws Exception {
        // Shown once, then hidden; with the first-shown date two days back it stays hidden, with
        // three days back it shows again, and the next check shows nothing again.
        serve(campaign("all", "br.com.exemplo.outro", "01/01/2026", ""));
        assertNotNull(check(screen(), "pt"));
        assertNull(check(screen(), "pt"));
        prefs.edit().putString("promo_first_shown_pt", daysFromToday(-2)).commit();
        assertNull(check(screen(), "pt"));
        prefs.edit().putString("promo_first_shown_pt", daysFromToday(-3)).commit();
        assertNotNull(check(screen(), "pt"));
        assertNull(check(screen(), "pt"));
    }

    @Test
    public void installedTargetIsHiddenOrOpened() throws Exception {
        // Registers an activity with a launcher filter, so the package manager sees the target app
        // as installed and launchable.
        ComponentName main = new ComponentName("br.com.exemplo.outro", "br.com.exemplo.outro.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        serve(campaign("all", "br.com.exemplo.outro", "01/01/2026", ",\"whenInstalledAction\":\"hide\""));
        assertNull(check(screen(), "pt"));

        // With "show_open" the dialog still shows, but its positive button reads "Abrir" and
        // starts the installed app's launcher activity instead of the store.
        serve(campaign("all", "br.com.exemplo.outro", "01/01/2026", ",\"whenInstalledAction\":\"show_open\""));
        Activity activity = screen();
        AlertDialog dialog = check(activity, "pt");
        assertEquals("Abrir", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    private String title(AlertDialog dialog) {
        // The title is read from the dialog's custom title view.
        return Launch.text(shadowOf(dialog).getCustomTitleView());
    }

    @Test
    public void selectionAndLanguageRules() throws Exception {
        // A campaign for this package wins over a newer "all" one.
        serve(campaign("all", "br.com.b", "01/06/2026", ""), campaign(OWN, "br.com.a", "01/01/2026", ""));
        assertEquals("[Título br.com.a] ", title(check(screen(), "pt")));

        // An "all" campaign whose link is this app is skipped, however new.
        serve(campaign("all", OWN, "01/06/2026", ""), campaign("all", "br.com.c", "01/01/2026", ""));
        assertEquals("[Título br.com.c] ", title(check(screen(), "en")));

        // A missing language falls back: es to pt before en; any other tag to en before es.
        serve(campaign("all", "br.com.d", "01/01/2026", ",\"titleEn\":\"Title\""));
        assertEquals("[Título br.com.d] ", title(check(screen(), "es")));
        serve("{\"packageName\":\"all\",\"url\":\"https://x/details?id=br.com.e\",\"date\":\"01/01/2026\","
                + "\"titleEn\":\"Title\",\"titleEs\":\"Título\"}");
        assertEquals("[Title] ", title(check(screen(), "pt-br")));
    }
}
