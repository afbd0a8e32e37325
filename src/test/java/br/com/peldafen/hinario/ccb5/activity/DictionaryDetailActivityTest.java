/*
 * Exercises the dictionary detail screen through its views, preferences and database under
 * Robolectric. Each test builds the activity either bare, as the launcher does, or through
 * openFromFavorites, which stores the id first and adds the SOURCE_SCREEN extra. The helpers read
 * back the content text, the resource id a drawable came from, the private mediaPlayer field and
 * the expected sound URI. The package-named preferences file carries state between screen and
 * test: current id, font size and night mode. UpNavigationShadow records where up navigation
 * leads.
 */
package br.com.peldafen.hinario.ccb5.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import br.com.peldafen.hinario.ccb5.R;
import br.com.peldafen.hinario.ccb5.config.DictionaryConfig;
import br.com.peldafen.hinario.ccb5.repository.DictionaryRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DictionaryDetailActivityTest {
    private Application app;
    private SharedPreferences prefs;

    /**
     * Robolectric gives each test a new application and empty preferences. lastUpIntent is static,
     * though, so it is cleared here to stop one test's navigation from satisfying another test's
     * assertion.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getPackageName(), 0);
        // The device's decoder, which the host gives: every sound lasts half a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        UpNavigationShadow.lastUpIntent = null;
    }

    /** Opens the screen as the favourites list does: on the saved id, with the source extra. */
    private DictionaryDetailActivity openFromFavorites(int savedId) {
        // commit is synchronous, so the id is stored before the activity is built on the next
        // lines.
        prefs.edit().putInt("currentIdIntDictionary", savedId).commit();
        Intent intent = new Intent(app, DictionaryDetailActivity.class).putExtra("SOURCE_SCREEN", "FAVORITES_SCREEN");
        return Robolectric.buildActivity(DictionaryDetailActivity.class, intent).setup().get();
    }

    private static String content(DictionaryDetailActivity activity) {
        return ((TextView) activity.findViewById(R.id.detailContent)).getText().toString();
    }

    /**
     * Icons are compared by the resource they were inflated from rather than by pixels.
     */
    private static int resourceOf(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static MediaPlayer player(DictionaryDetailActivity activity) {
        // Reads the private field by name, so renaming mediaPlayer in the activity breaks these
        // tests at run time, not at compile time.
        return ReflectionHelpers.getField(activity, "mediaPlayer");
    }

    private DataSource sound(int rawId) {
        return DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + rawId);
    }

    @Test
    public void launcherOpensEntryZeroAndSavedStateIsRestored() {
        // With no saved id and no extras, the screen is expected to show the opening entry, whose
        // title has no number prefix, unlike "2 - " below.
        DictionaryDetailActivity launched = Robolectric.buildActivity(DictionaryDetailActivity.class).setup().get();
        assertTrue(content(launched).startsWith("Entrada de abertura\n\nTexto provisório da entrada de abertura"));

        // The favourite flag is written straight to the database, and the font size and night mode
        // to the preferences, before the screen opens, so the assertions check that all three are
        // read at creation.
        new DictionaryRepository(app, DictionaryConfig.TABLE_NAME).updateFavorite(2, true);
        prefs.edit().putFloat("FONT_SIZE", 30f).putBoolean("IS_NIGHT_MODE", true).commit();
        DictionaryDetailActivity activity = openFromFavorites(2);
        TextView contentView = activity.findViewById(R.id.detailContent);
        assertTrue(content(activity).startsWith("2 - Segundo hino de exemplo\n\nEstrofe provisória do segundo hino"));
        // Under Robolectric's default mdpi density one sp is one pixel, so the stored 30 reads
        // back as 30.
        assertEquals(30f, contentView.getTextSize(), 0.01f);
        assertEquals(Color.WHITE, contentView.getCurrentTextColor());
        assertEquals(R.drawable.moon, resourceOf(activity.findViewById(R.id.day_night_mode).getBackground()));
        assertEquals(R.drawable.staron, resourceOf(activity.findViewById(R.id.favorite).getBackground()));
        assertEquals("Hinário", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void arrowsStepBetweenFirstAndLastIdAndSwapPlayingSound() {
        DictionaryDetailActivity activity = openFromFavorites(1);
        View left = activity.findViewById(R.id.arrow_left);
        View right = activity.findViewById(R.id.arrow_right);

        // Entry 1's sound is playing before the step, so the next assertions check that the step
        // swaps in entry 2's sound, leaves it stopped and shows the play icon.
        activity.findViewById(R.id.playButton).performClick();
        right.performClick();
        // Stepping shows the content alone while the title option is off.
        assertTrue(content(activity).startsWith("Estrofe provisória do segundo hino"));
        // Each step writes the new id back to the same preference the screen was opened from.
        assertEquals(2, prefs.getInt("currentIdIntDictionary", 0));
        MediaPlayer swapped = player(activity);
        assertEquals(sound(R.raw.hino2), shadowOf(swapped).getDataSource());
        assertFalse(swapped.isPlaying());
        assertEquals(R.drawable.play_black,
                resourceOf(((ImageButton) activity.findViewById(R.id.playButton)).getDrawable()));

        // Id 2 is the last entry, and another right step is expected to stay at 2 rather than
        // wrap.
        right.performClick();
        assertEquals(2, prefs.getInt("currentIdIntDictionary", 0));
        // Four left steps from 2 go 1, 0, -1 and then stay at -1, which checks the lower end of
        // the range as well.
        for (int i = 0; i < 4; i++) {
            left.performClick();
        }
        assertEquals(-1, prefs.getInt("currentIdIntDictionary", 0));
        assertTrue(content(activity).startsWith("Primeira linha do coro de exemplo"));
        // Steps taken while nothing plays swap the sound too, and stop rebuilds the one on screen.
        assertEquals(sound(R.raw.coro5), shadowOf(player(activity)).getDataSource());
        activity.findViewById(R.id.playButton).performClick();
        activity.findViewById(R.id.stopButton).performClick();
        assertEquals(sound(R.raw.coro5), shadowOf(player(activity)).getDataSource());
    }

    @Test
    public void favoriteFlipsStarToastsAndStoresFlagForEntryOnScreen() {
        // The flags are per entry: starring id 1 must leave id 0 unstarred, and the star must
        // follow whichever entry is on screen as the arrows move.
        DictionaryDetailActivity activity = openFromFavorites(0);
        View star = activity.findViewById(R.id.favorite);
        DictionaryRepository repository = new DictionaryRepository(app, DictionaryConfig.TABLE_NAME);

        activity.findViewById(R.id.arrow_right).performClick();
        star.performClick();
        assertEquals(R.drawable.staron, resourceOf(star.getBackground()));
        assertEquals("Adicionado aos favoritos", ShadowToast.getTextOfLatestToast());
        assertTrue(repository.findById(1).isFavorite());
        assertFalse(repository.findById(0).isFavorite());
        // Stepping back to the unstarred id 0 must switch the star off, then stepping forward
        // again must restore it from the database.
        activity.findViewById(R.id.arrow_left).performClick();
        assertEquals(R.drawable.staroff, resourceOf(star.getBackground()));
        activity.findViewById(R.id.arrow_right).performClick();
        assertEquals(R.drawable.staron, resourceOf(star.getBackground()));

        star.performClick();
        assertEquals(R.drawable.staroff, resourceOf(star.getBackground()));
        assertEquals("Removido dos favoritos", ShadowToast.getTextOfLatestToast());
        assertFalse(repository.findById(1).isFavorite());
    }

    @Test
    public void dayNightFlipsColoursAndIsSaved() {
        // The preferences are empty here, so day mode with black text is the default.
        DictionaryDetailActivity activity = openFromFavorites(0);
        TextView contentView = activity.findViewById(R.id.detailContent);
        assertEquals(Color.BLACK, contentView.getCurrentTextColor());

        activity.findViewById(R.id.day_night_mode).performClick();
        assertEquals(Color.WHITE, contentView.getCurrentTextColor());
        assertEquals(R.drawable.moon, resourceOf(activity.findViewById(R.id.day_night_mode).getBackground()));
        assertTrue(prefs.getBoolean("IS_NIGHT_MODE", false));

        activity.findViewById(R.id.day_night_mode).performClick();
        assertEquals(Color.BLACK, contentView.getCurrentTextColor());
        assertFalse(prefs.getBoolean("IS_NIGHT_MODE", true));
    }

    @Test
    public void fontStepsByTwoWithinBoundsAndIsSaved() {
        // The expected 52 and 8 match a step of two held within 8..52: 50 → 52 → 52 and 10 → 8 →
        // 8.
        prefs.edit().putFloat("FONT_SIZE", 50f).commit();
        DictionaryDetailActivity activity = openFromFavorites(0);
        TextView contentView = activity.findViewById(R.id.detailContent);
        activity.findViewById(R.id.increase_font).performClick();
        activity.findViewById(R.id.increase_font).performClick();
        assertEquals(52f, contentView.getTextSize(), 0.01f);
        assertEquals(52f, prefs.getFloat("FONT_SIZE", 0), 0.01f);

        // The size is read when the screen is created, so a new activity is built after the
        // preference changes.
        prefs.edit().putFloat("FONT_SIZE", 10f).commit();
        activity = openFromFavorites(0);
        contentView = activity.findViewById(R.id.detailContent);
        activity.findViewById(R.id.decrease_font).performClick();
        activity.findViewById(R.id.decrease_font).performClick();
        assertEquals(8f, contentView.getTextSize(), 0.01f);
        assertEquals(8f, prefs.getFloat("FONT_SIZE", 0), 0.01f);
    }

    @Test
    public void soundPlaysPausesAndStops() {
        // Id -1 is expected to load the chorus sound as soon as the screen opens, before any
        // click.
        DictionaryDetailActivity activity = openFromFavorites(-1);
        ImageButton play = activity.findViewById(R.id.playButton);
        assertEquals(sound(R.raw.coro5), shadowOf(player(activity)).getDataSource());

        // The play button toggles: the first click plays and shows the pause icon, the second
        // pauses and brings back the play icon.
        play.performClick();
        assertTrue(player(activity).isPlaying());
        assertEquals(R.drawable.pause_black, resourceOf(play.getDrawable()));
        play.performClick();
        assertFalse(player(activity).isPlaying());
        assertEquals(R.drawable.play_black, resourceOf(play.getDrawable()));

        play.performClick();
        // The player is captured before stop, because stop is expected to release it (END state)
        // and put a new, idle player in the field.
        MediaPlayer playing = player(activity);
        activity.findViewById(R.id.stopButton).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        assertNotSame(playing, player(activity));
        assertFalse(player(activity).isPlaying());
        assertEquals(R.drawable.play_black, resourceOf(play.getDrawable()));
    }

    @Test
    public void entryWithoutSoundHidesSoundButtons() {
        // The raw insert below needs the table to exist. Flags 0 open the file read-write without
        // creating it, so it must already be there.
        new DictionaryRepository(app, DictionaryConfig.TABLE_NAME).getLastId(); // creates the database
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("dictionary.db").getPath(), null, 0);
        // Only _id, title and content are given, so every other column keeps its default; the
        // screen is expected to hide play and stop and to keep no player.
        db.execSQL("INSERT INTO dictionary (_id, title, content) VALUES (?, ?, ?)", new Object[] {3, "Sem som", "Texto"});
        db.close();
        DictionaryDetailActivity activity = openFromFavorites(3);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.playButton).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.stopButton).getVisibility());
        assertNull(player(activity));

        // Stepping left to entry 2, which has a sound, must show the buttons and build its player
        // again.
        activity.findViewById(R.id.arrow_left).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playButton).getVisibility());
        assertEquals(sound(R.raw.hino2), shadowOf(player(activity)).getDataSource());
        activity.findViewById(R.id.playButton).performClick();
        // Stepping from a playing entry to the soundless one must hide stop and drop the player.
        activity.findViewById(R.id.arrow_right).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.stopButton).getVisibility());
        assertNull(player(activity));
    }

    @Test
    public void shareOpensShareDialogAndLongPressesShowHints() {
        DictionaryDetailActivity activity = openFromFavorites(0);
        activity.findViewById(R.id.share).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(R.id.listView);
        assertEquals("audio", ((br.com.lanlelin.utils.model.ShareItem) list.getAdapter().getItem(0)).getPackageName());

        // The two arrays are parallel: each button's long press must toast the hint at the same
        // index.
        int[] buttons = {R.id.share, R.id.favorite, R.id.day_night_mode, R.id.increase_font, R.id.decrease_font, R.id.playButton};
        String[] hints = {"Compartilhar", "Favorito", "Modo dia / noite", "Aumentar fonte", "Diminuir fonte", "PLAY"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performLongClick();
            assertEquals(hints[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void backAndUpGoToFavoritesOrParentAndReleasePlayer() {
        DictionaryDetailActivity activity = openFromFavorites(1);
        MediaPlayer player = player(activity);
        // Back from a screen opened by the favourites list is expected to navigate up to
        // FavoritesActivity (recorded by UpNavigationShadow), finish, and release the player.
        activity.onBackPressed();
        assertEquals(FavoritesActivity.class.getName(), UpNavigationShadow.lastUpIntent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // Cleared so the second half cannot pass on the first half's recorded intent.
        UpNavigationShadow.lastUpIntent = null;
        ActivityController<DictionaryDetailActivity> launched = Robolectric.buildActivity(DictionaryDetailActivity.class).setup();
        player = player(launched.get());
        // clickMenuItem returns true only when the item was handled; even without the source
        // extra, up is expected to lead to FavoritesActivity.
        assertTrue(shadowOf(launched.get()).clickMenuItem(android.R.id.home));
        assertEquals(FavoritesActivity.class.getName(), UpNavigationShadow.lastUpIntent.getComponent().getClassName());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        ActivityController<DictionaryDetailActivity> rotated = Robolectric.buildActivity(DictionaryDetailActivity.class).setup();
        player = player(rotated.get());
        // recreate destroys the activity as a configuration change does, and the old player must
        // be released then too.
        rotated.recreate();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void adCounterCountsOnResumeAndRestartsAtInterval() {
        // adCounter is static, so it outlives each activity and is set directly; every resume adds
        // one: 1 after setup gives 2, and a pause and resume give 3.
        DictionaryDetailActivity.adCounter = 1;
        ActivityController<DictionaryDetailActivity> controller =
                Robolectric.buildActivity(DictionaryDetailActivity.class).setup();
        assertEquals(2, DictionaryDetailActivity.adCounter);
        controller.pause().resume();
        assertEquals(3, DictionaryDetailActivity.adCounter);

        // Starting at 5, a resume is expected to restart the count at 0 instead of going to 6.
        DictionaryDetailActivity.adCounter = 5; // STEP_ADS
        Robolectric.buildActivity(DictionaryDetailActivity.class).setup();
        assertEquals(0, DictionaryDetailActivity.adCounter);
    }
}
