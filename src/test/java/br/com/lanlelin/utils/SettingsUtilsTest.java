/*
 * Robolectric tests that press each button of the two settings dialogs on a started activity and
 * check which settings screen, if any, is launched and whether the dialog closes.
 */
package br.com.lanlelin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.peldafen.hinario.ccb5.activity.FavoritesActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsUtilsTest {
    /**
     * The activity only hosts the dialogs; setup runs its whole create, start and resume sequence
     * first.
     */
    private final Activity activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();

    private Intent click(AlertDialog dialog, int button) {
        // Idling the main looper lets the click's listener and the dialog dismissal run before the
        // started intents are read; getNextStartedActivity takes the intent off the queue and
        // gives null when none was started.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void locationDialogOpensLocationSettingsOrCancels() {
        Intent started = click(SettingsUtils.showLocationDialog(activity), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.getAction());

        AlertDialog dialog = SettingsUtils.showLocationDialog(activity);
        assertNull(click(dialog, AlertDialog.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void settingsDialogOpensLocationOrAppSettingsOrCancels() {
        AlertDialog dialog = SettingsUtils.showSettingsDialog(activity);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, click(dialog, AlertDialog.BUTTON_POSITIVE).getAction());
        assertFalse(dialog.isShowing());

        Intent started = click(SettingsUtils.showSettingsDialog(activity), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The data string is package: followed by the test application's package name.
        assertEquals("package:br.com.peldafen.hinario.ccb5", started.getDataString());

        dialog = SettingsUtils.showSettingsDialog(activity);
        assertNull(click(dialog, AlertDialog.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
    }
}
