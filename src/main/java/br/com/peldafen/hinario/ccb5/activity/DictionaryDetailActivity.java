/*
 * Shows one dictionary entry, picked by an id kept in shared preferences. The screen lets the user
 * step to neighbouring entries, mark favorites, switch day/night colors, resize the text, share
 * it, and play a bundled sound for the entry. onCreate reads the id, builds the repository and
 * views, renders the entry, creates a MediaPlayer when a raw resource matches the id, and wires
 * every button. The arrow handlers then change currentId, save it, re-render through showEntry and
 * replace the player. currentId, dictionary, mediaPlayer and resourceId are fields shared by all
 * handlers. Back and Up go to the favorites screen when the launching intent's SOURCE_SCREEN extra
 * says so.
 */
package br.com.peldafen.hinario.ccb5.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import br.com.peldafen.hinario.ccb5.R;
import br.com.peldafen.hinario.ccb5.ads.AdFactory;
import br.com.peldafen.hinario.ccb5.ads.AdmobAds;
import br.com.peldafen.hinario.ccb5.config.DictionaryConfig;
import br.com.peldafen.hinario.ccb5.model.Dictionary;
import br.com.peldafen.hinario.ccb5.repository.DictionaryRepository;
import br.com.peldafen.hinario.ccb5.util.InAppCampaignPromotionUtil;
import br.com.lanlelin.utils.ActionBarUtils;
import br.com.lanlelin.utils.DeviceUtils;
import br.com.lanlelin.utils.PaintImageUtils;
import br.com.lanlelin.utils.ResourcesUtils;
import br.com.lanlelin.utils.ShareUtils;
import br.com.lanlelin.utils.SharedPreferencesUtils;
import br.com.lanlelin.utils.model.AppInfo;

import com.facebook.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class DictionaryDetailActivity extends AppCompatActivity {
    /**
     * Static, so every instance of this activity in the process shares it. onResume counts it
     * upward and sets it back to 0 once it equals adInterval. With adInterval 3 and the starting
     * value 1, successive resumes give 2, 3, 0, 1.
     */
    public static int adCounter = 1;
    /**
     * Set in each onCreate from the STEP_ADS string resource through ResourcesUtils.getInt, and
     * read only by the counter in onResume.
     */
    public static int adInterval;
    private String spareText = null;
    /**
     * Holds the SOURCE_SCREEN extra of the launching intent, and stays null when the intent has no
     * extras. The value "FAVORITES_SCREEN" sends Back and Up to FavoritesActivity instead of the
     * normal parent.
     */
    private String sourceScreen = null;
    /**
     * Id of the entry on screen, mirrored under "currentIdIntDictionary" in preferences. Ids above
     * 0 map to raw/hinoN sounds and the rest to raw/coro(N+6).
     */
    private int currentId;
    /**
     * Assigned in onCreate before setupViews and applyNightMode run, because both the font and
     * color code read it.
     */
    private TextView contentView = null;
    /**
     * Mirrors the IS_NIGHT_MODE preference; the day/night click flips it and writes it back.
     */
    private boolean nightMode = false;
    private SharedPreferencesUtils prefs;
    private DictionaryRepository repository;
    private Button favoriteButton;
    private Button dayNightButton;
    private Button shareButton;
    private Button increaseFontButton;
    private Button decreaseFontButton;
    /**
     * Null when the current entry has no raw sound. It is replaced on every arrow step and after
     * every stop, because a stopped player is released and not reused.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Raw resource id of the current entry's sound, or 0 when getIdentifier finds none. The stop
     * handler rebuilds the player from it.
     */
    private int resourceId;
    private ImageButton playButton;
    private ImageButton stopButton;
    private Dictionary dictionary;
    private FloatingActionButton arrowLeftButton;
    private FloatingActionButton arrowRightButton;
    private String appName;
    private AdView adView;

    /**
     * Increase the Font Size
     */
    private void increaseFontSize() {
        // getTextSize returns pixels, so dividing by density gives dp. For example, 40 px on a
        // density-2.0 screen is 20 dp, and one press sets 22 dp.
        final DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        final float density = outMetrics.density;
        float currentFontSize = contentView.getTextSize() / density;
        // The check runs before adding, so a size of 50 dp still grows to 52 dp, and 52 dp is the
        // largest value these steps reach.
        if (currentFontSize <= 50) {
            currentFontSize = currentFontSize + 2;
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, currentFontSize);
            // Stores dp, which onCreate passes back to setTextSize with COMPLEX_UNIT_DIP, so the
            // size survives a relaunch.
            prefs.putFloat("FONT_SIZE", currentFontSize);
        }
    }

    /**
     * Decrease the Font Size
     */
    private void decreaseFontSize() {
        final DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        final float density = outMetrics.density;
        float currentFontSize = contentView.getTextSize() / density;
        // The check runs before subtracting, so 10 dp still shrinks to 8 dp, which is the smallest
        // value these steps reach.
        if (currentFontSize >= 10) {
            currentFontSize = currentFontSize - 2;
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, currentFontSize);
            prefs.putFloat("FONT_SIZE", currentFontSize);
        }
    }

    /**
     * Toggles the favorite flag of whatever entry is currently in the dictionary field, so it
     * follows arrow navigation without being rebuilt. It keeps the button it was built with in
     * order to swap the star drawable.
     */
    private class FavoriteOnClickListener implements View.OnClickListener {

        private Button button;

        private FavoriteOnClickListener(Button button) {
            this.button = button;
        }

        @Override
        public void onClick(View v) {
            // The flag is flipped in memory first; the drawable, the toast text and the repository
            // write all read the new value.
            dictionary.setFavorite(!dictionary.isFavorite());
            int drawableResource = (dictionary.isFavorite()) ?
                    R.drawable.staron :
                    R.drawable.staroff;
            button.setBackgroundResource(drawableResource);
            // Toast
            String msg = (dictionary.isFavorite()) ?
                    getString(R.string.added_to_favorites) :
                    getString(R.string.removed_from_favorites);
            // After the toast, the new flag is written to the repository under currentId. The id
            // and the dictionary object must therefore refer to the same entry, which showEntry
            // keeps in step.
            Toast.makeText(v.getContext(), msg, Toast.LENGTH_SHORT).show();
            // Atualização no BD
            repository.updateFavorite(currentId, dictionary.isFavorite());
        }
    }

    /**
     * Load AdMob ads
     */
    private void loadAds() {
        new AdmobAds(this).load();
    }

    /**
     * Scroll the Target to the Top
     */
    private void scrollToTop() {
        // Looks up the scroll container on each call. The scroll is posted with a 600 ms delay, so
        // it runs later on the UI thread and not right after the text is set.
        final ScrollView scrollView = (ScrollView) findViewById(R.id.SCROLLER_ID);
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        }, 600);
    }

    /**
     * Show the current Entry
     */
    private void showEntry() {
        // Goes through getRepositoryForTable, which returns the repository built in onCreate. When
        // findById gives null, the fields and the screen keep showing the previous entry.
        dictionary = getRepositoryForTable().findById(currentId);
        if (dictionary != null) {
            String title = dictionary.getTitle();
            String content = dictionary.getContent();

            // Content
            StringBuilder stringBuilder = new StringBuilder();

            // Options
            boolean showTitle = getPrefsUtils().getBoolean("showTitleInDetailbooleanDictionary", false);
            boolean showTitleNumber = getPrefsUtils().getBoolean("showTitleNumbersbooleanDictionary", false);
            boolean replaceTitle = getPrefsUtils().getBoolean("replaceTitlebooleanDictionary", false);
            // newTitle is used only when replaceTitle is on, and the number prefix is added only
            // when showTitleNumber is on and the id is above 0. For example, with both title
            // options on, id 12 and title "X", the result is "<b>12 - X</b><p/>" followed by the
            // content. With showTitle off, only "<p/>" and the content remain.
            String newTitle = getPrefsUtils().getString("newTitleStringDictionary", "");

            // The title line depends on the showTitle preference. When it is off, only the content
            // is shown. The star always follows the entry.
            if (showTitle) {
                stringBuilder.append("<b>");
                if (showTitleNumber) {
                    if (currentId > 0) {
                        stringBuilder
                                .append(Integer.toString(currentId))
                                .append(" - ");
                    }
                }
                if (replaceTitle) {
                    stringBuilder
                            .append(newTitle)
                            .append("</b>");
                } else {
                    stringBuilder
                            .append(title)
                            .append("</b>");
                }
            }
            int drawableResource = (dictionary.isFavorite()) ?
                    R.drawable.staron :
                    R.drawable.staroff;
            // The star is refreshed on every step because the favorite flag belongs to the newly
            // loaded entry.
            favoriteButton.setBackgroundResource(drawableResource);
            stringBuilder
                    .append("<p/>")
                    .append(content);
            contentView = (TextView) findViewById(R.id.detailContent);
            contentView.setText(Html.fromHtml(stringBuilder.toString()));
            // Sets the minimum height two lines above the count the TextView reports right after
            // setText.
            contentView.setMinLines(contentView.getLineCount() + 2);
            scrollToTop();
            // Runs after the text is set; see its own comment for what it reads.
            readPositionIfEnabled();
        }
    }

    /**
     * Reads the current and last ids from the preferences if enabled; the values are not used
     */
    private void readPositionIfEnabled() {
        if (DictionaryConfig.SHOW_POSITION) {
            getPrefsUtils().getInt("currentIdIntDictionary", 0);
            getPrefsUtils().getInt("lastIdintDictionary", 0);
            getString(R.string.preposition_of);
        }
    }

    /**
     * Set the Views
     */
    private void setupViews() {
        shareButton = (Button) findViewById(R.id.share);
        // Tints the button with button_color. The font buttons get the same tint, and the
        // day/night button is tinted in applyNightMode after its drawable is chosen.
        PaintImageUtils.paint(this, shareButton, R.color.button_color);

        dayNightButton = (Button) findViewById(R.id.day_night_mode);
        increaseFontButton = (Button) findViewById(R.id.increase_font);
        PaintImageUtils.paint(this, increaseFontButton, R.color.button_color);
        decreaseFontButton = (Button) findViewById(R.id.decrease_font);
        PaintImageUtils.paint(this, decreaseFontButton, R.color.button_color);
        playButton = (ImageButton) findViewById(R.id.playButton);
        stopButton = (ImageButton) findViewById(R.id.stopButton);

        favoriteButton = (Button) findViewById(R.id.favorite);

        arrowLeftButton = (FloatingActionButton) findViewById(R.id.arrow_left);
        arrowLeftButton.setAlpha(.5f);
        arrowRightButton = (FloatingActionButton) findViewById(R.id.arrow_right);
        arrowRightButton.setAlpha(.5f);

        // Visibility is set in both branches, so the arrows follow the preference whatever the
        // layout's default is.
        boolean hideDirectionalButtons =  getPrefsUtils().getBoolean("hideDirectionalButtonsbooleanDictionary", false);
        if (hideDirectionalButtons) {
            arrowLeftButton.setVisibility(View.GONE);
            arrowRightButton.setVisibility(View.GONE);
        } else {
            arrowLeftButton.setVisibility(View.VISIBLE);
            arrowRightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gets an Instance of Shared Preferences Utilities
     */
    private SharedPreferencesUtils getPrefsUtils() {
        // Created lazily, so calls made before onCreate assigns prefs, such as reading currentId
        // from the intent path, still get an instance.
        if (prefs == null) {
            prefs = new SharedPreferencesUtils(this);
        }
        return prefs;
    }

    /**
     * Set the Day | Night mode
     *
     * @param isNightMode true for night mode
     */
    public void applyNightMode(boolean isNightMode) {
        // Needs dayNightButton and contentView to be assigned already, so onCreate calls it only
        // after setupViews and the contentView lookup.
        nightMode = isNightMode;
        LinearLayout header_detail = (LinearLayout) findViewById(R.id.header_detail);
        if (isNightMode) {
            dayNightButton.setBackgroundResource(R.drawable.moon);
            contentView.setBackgroundColor(Color.parseColor("#000000"));
            contentView.setTextColor(Color.parseColor("#FFFFFF"));
            header_detail.setBackgroundColor(Color.parseColor("#000000"));
        } else {
            dayNightButton.setBackgroundResource(R.drawable.sun);
            contentView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            contentView.setTextColor(Color.parseColor("#000000"));
            header_detail.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        // The button is repainted after its background resource is swapped, so the new moon or sun
        // drawable gets the button_color tint.
        PaintImageUtils.paint(this, dayNightButton, R.color.button_color);

    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. Then any player is stopped, reset and released
        // before navigation picks the parent screen.
        super.onBackPressed();

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }

        // Go back to FavoritesActivity if it is comming from FavoritesActivity,
        // Otherwise, navigate up
        if ("FAVORITES_SCREEN".equals(sourceScreen)) {
            NavUtils.navigateUpTo(this, new Intent(this, FavoritesActivity.class));
        } else {
            NavUtils.navigateUpFromSameTask(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras, sourceScreen stays null and currentId stays 0. An id of 0 then makes the
        // sound lookup below use raw/coro6.
        if (getIntent().getExtras() != null) {
            sourceScreen = getIntent().getExtras().getString("SOURCE_SCREEN");
            // Gets current id
            currentId = getPrefsUtils().getInt("currentIdIntDictionary", 0);
        }

        appName = getString(R.string.app_name);

        // Re-read on every creation, so a change to the STEP_ADS resource applies to the shared
        // counter right away.
        adInterval = ResourcesUtils.getInt(this, R.string.STEP_ADS);

        // gets prefencences
        prefs = new SharedPreferencesUtils(this);

        // Instantiate a DAO class.
        repository = new DictionaryRepository(this, DictionaryConfig.TABLE_NAME);

        // Inflates the layout. Every findViewById below, including the ones in setupViews, depends
        // on it.
        setContentView(R.layout.fragment_object_detail);
        new AdFactory(this).setup();
        InAppCampaignPromotionUtil.checkRemotePromotion(this, null);

        // Hide StatusBar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Sets header color
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.theme)));

        // The color resource is read as text and passed to ActionBarUtils.getColoredTitle. Its
        // HTML result is rendered with Html.fromHtml.
        final String appIconDesignColorHtml = getString(R.color.action_bar_title_color);
        final String title = ActionBarUtils.getColoredTitle(appIconDesignColorHtml, appName);
        getSupportActionBar().setTitle(Html.fromHtml(title));

        // set theme, if editted
        final int themeColor = getPrefsUtils().getInt("THEME_COLOR", 0);
        // 0 is the default that means no saved theme. Any other saved color replaces the theme
        // background set just above.
        if (themeColor != 0) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(themeColor));
        }

        contentView = (TextView) findViewById(R.id.detailContent);

        // Must run before the listeners below are attached, since it assigns every button field
        // they use.
        setupViews();

        arrowLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping back stops at the first id in the repository.
                int firstId = getRepositoryForTable().getFirstId();
                // Example: with firstId -5 and currentId -4, one press moves to -5 and the next
                // press does nothing.
                if (currentId > firstId) {
                    currentId--;
                    getPrefsUtils().putInt("currentIdIntDictionary", currentId);
                    showEntry();

                    int resId = 0;

                    // Playing or not, the old player is released and a new one is created for the
                    // new entry. The new one is not started, so the icon goes back to "play". A
                    // stopped MediaPlayer cannot start again without a new prepare, so it is
                    // replaced rather than reused. An entry without sound gets no player, and its
                    // sound buttons are hidden.
                    if (currentId > 0) {
                        // Example: id 7 looks up "raw/hino7", and id -2 looks up "raw/coro4".
                        // getIdentifier returns 0 when no such resource exists.
                        resId = getResources().getIdentifier("raw/hino" + Integer.toString(currentId),
                                null, getPackageName());
                    } else {
                        resId = getResources().getIdentifier("raw/coro" + Integer.toString(currentId + 6),
                                null, getPackageName());
                    }

                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    }
                    playButton.setImageResource(R.drawable.play_black);
                    mediaPlayer = null;
                    // resourceId is updated even when it is 0, so the stop handler always refers
                    // to the entry on screen.
                    resourceId = resId;
                    if (resId != 0) {
                        mediaPlayer = MediaPlayer.create(getApplicationContext(), resId);
                    }
                    playButton.setVisibility(resId == 0 ? View.INVISIBLE : View.VISIBLE);
                    stopButton.setVisibility(resId == 0 ? View.INVISIBLE : View.VISIBLE);
                }
            }
        });

        arrowRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int lastId = getRepositoryForTable().getLastId();
                // Mirrors the left arrow: stops at the repository's last id and replaces the
                // player the same way.
                if (currentId < lastId) {
                    currentId++;
                    getPrefsUtils().putInt("currentIdIntDictionary", currentId);
                    showEntry();
                    int resId = 0;
                    if (currentId > 0) {
                        resId = getResources().getIdentifier("raw/hino" + Integer.toString(currentId),
                                null, getPackageName());
                    } else {
                        resId = getResources().getIdentifier("raw/coro" + Integer.toString(currentId + 6),
                                null, getPackageName());
                    }
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    }
                    playButton.setImageResource(R.drawable.play_black);
                    mediaPlayer = null;
                    resourceId = resId;
                    if (resId != 0) {
                        mediaPlayer = MediaPlayer.create(getApplicationContext(), resId);
                    }
                    playButton.setVisibility(resId == 0 ? View.INVISIBLE : View.VISIBLE);
                    stopButton.setVisibility(resId == 0 ? View.INVISIBLE : View.VISIBLE);
                }
            }
        });

        // Same id-to-resource mapping as the arrow handlers, applied once for the entry opened at
        // launch.
        resourceId = 0;
        if (currentId > 0) {
            resourceId = getResources().getIdentifier("raw/hino" + Integer.toString(currentId),
                    null, getPackageName());
        } else {
            resourceId = getResources().getIdentifier("raw/coro" + Integer.toString(currentId + 6),
                    null, getPackageName());
        }

        // With no sound resource, no player is created and both sound buttons are hidden.
        if (resourceId == 0) {
            if (playButton != null) {
                playButton.setVisibility(View.INVISIBLE);
            }
            if (stopButton != null) {
                stopButton.setVisibility(View.INVISIBLE);
            }
        } else {
            mediaPlayer = MediaPlayer.create(getApplicationContext(), resourceId);
        }


        // prefs here is the instance created in onCreate, so day/night colors are restored before
        // the text is rendered.
        nightMode = prefs.getBoolean("IS_NIGHT_MODE", false);
        applyNightMode(nightMode);

        // font size
        // set font size
        final float fontSize = prefs.getFloat("FONT_SIZE", 20.0F);
        // 20 dp is used until the user first changes the size.
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        // Reads from the repository field directly. That is the same instance
        // getRepositoryForTable later returns, since the field is already set.
        dictionary = repository.findById(currentId);

        // Setting Item title and content
        String theTitle = dictionary.getTitle();
        String theContent = dictionary.getContent();

        // Content
        StringBuilder stringBuilder = new StringBuilder();

        // The first render ignores the title preferences. It always shows the bold title, with a
        // "N - " prefix when the id is above 0; for example id 3 with title "A" gives "<b>3 -
        // A</b><p/>" and the content. Later arrow steps use showEntry's preference-driven format.
        if (currentId > 0) {
            stringBuilder
                    .append("<b>")
                    .append(Integer.toString(currentId))
                    .append(" - ")
                    .append(theTitle)
                    .append("</b>")
                    .append("<p/>")
                    .append(theContent);

        } else {
            stringBuilder
                    .append("<b>")
                    .append(theTitle)
                    .append("</b>")
                    .append("<p/>")
                    .append(theContent);
        }

        contentView.setText(Html.fromHtml(stringBuilder.toString()));

        // Share the content
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shares the rendered plain text of the view, so the HTML tags are already gone,
                // and a number or replaced title appears exactly as on screen.
                final String theShareContent = contentView.getText().toString();
                final AppInfo appInfo = new AppInfo();
                appInfo.setPackageName(getPackageName());
                appInfo.setAppName(getString(R.string.app_name));
                appInfo.setPlatformDescription(getString(R.string.appPlatformDescription));
                appInfo.setBy(getString(R.string.by));
                appInfo.setPublisherName(getString(R.string.publisher_name));
                appInfo.setPublisherUrl(getString(R.string.url_publisher_app_store));

                ShareUtils.showShareDialog(DictionaryDetailActivity.this, theShareContent, R.drawable.icon_splash,
                        appInfo,  getString(R.string.share_via));
            }
        });

        shareButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long presses only show the button's label. Returning true consumes the event, so
                // the click action does not also run.
                Toast.makeText(v.getContext(), getString(R.string.share), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // Favorite
        int drawableResource = (dictionary.isFavorite()) ?
                R.drawable.staron : R.drawable.staroff;
        favoriteButton.setBackgroundResource(drawableResource);
        // The star is set before and again after the listener is attached; both settings read the
        // same dictionary flag.
        favoriteButton.setOnClickListener(new FavoriteOnClickListener(favoriteButton));

        drawableResource = (dictionary.isFavorite()) ?
                R.drawable.staron :
                R.drawable.staroff;
        favoriteButton.setBackgroundResource(drawableResource);

        favoriteButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(v.getContext(), getString(R.string.favorite), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // Day | Night
        dayNightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flips the shared flag, recolors the views and saves the result, so the next
                // onCreate restores the same mode.
                nightMode = !nightMode;
                applyNightMode(nightMode);
                PaintImageUtils.paint(DictionaryDetailActivity.this, dayNightButton, R.color.button_color);
                prefs.putBoolean("IS_NIGHT_MODE", nightMode);
            }
        });

        dayNightButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PaintImageUtils.paint(DictionaryDetailActivity.this, dayNightButton, R.color.button_color);
                Toast.makeText(v.getContext(), getString(R.string.day_night_mode), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // Increase font size
        increaseFontButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                increaseFontSize();
            }
        });

        increaseFontButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(v.getContext(), getString(R.string.increase_font), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // Decrease font size
        decreaseFontButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                decreaseFontSize();
            }
        });

        decreaseFontButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(v.getContext(), getString(R.string.decrease_font), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Toggles between start and pause. A paused player keeps its position, so the next
                // press resumes, and the icon shows the action the next press will perform.
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    playButton.setImageResource(R.drawable.pause_black);
                } else {
                    mediaPlayer.pause();
                    playButton.setImageResource(R.drawable.play_black);
                }
            }

        });

        playButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Shows the state the player is in now, not the action a tap would take.
                if (mediaPlayer.isPlaying()) {
                    Toast.makeText(v.getContext(), "PAUSE", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(v.getContext(), "PLAY", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        // resourceId holds the sound of the entry on screen; the stop handler recreates the player
        // from it.
        stopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Acts only while playing. A stopped player cannot start again without a new
                // prepare, so it is released and rebuilt from resourceId, and the icon goes back
                // to play. When the player is paused, this press does nothing.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    playButton.setImageResource(R.drawable.play_black);
                    mediaPlayer = MediaPlayer.create(getApplicationContext(), resourceId);
                }
            }
        });

        stopButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The toast appears only while sound is playing; otherwise the long press is still
                // consumed silently.
                if (mediaPlayer.isPlaying()) {
                    Toast.makeText(v.getContext(), "STOP", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        // Loads ads
        loadAds();
    }

    @Override
    protected void onDestroy() {
        // Any exception from destroying the ad view is swallowed, so the player below is still
        // released.
        super.onDestroy();
        try {
            if(adView != null){
                adView.destroy();
            }
        } catch (Exception e) {

        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up uses the same destination rule as Back. Navigation starts first, and the player is
        // stopped, reset and released afterwards.
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            // Go back to FavoritesActivity if it is comming from FavoritesActivity,
            // Otherwise, navigate up
            if ("FAVORITES_SCREEN".equals(sourceScreen)) {
                NavUtils.navigateUpTo(this, new Intent(this, FavoritesActivity.class));
            } else {
                NavUtils.navigateUpFromSameTask(this);
            }
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        DeviceUtils.onResume(this);

        // Count Ads Step
        if (adCounter == adInterval) {
            adCounter = 0;
        } else {
            adCounter++;
        }
    }

    /**
     * Retrieves the repository for the current Table Name
     */
    public DictionaryRepository getRepositoryForTable() {
        // The table name comes from "tableNameStringDictionary", with an empty default. This
        // branch runs only while the field is unset, because onCreate assigns the repository
        // before any caller needs it.
        if (repository == null) {
            final String tbName = getPrefsUtils().getString("tableNameStringDictionary", "");
            repository = new DictionaryRepository(this, tbName);
        }
        return repository;
    }
}
