/*
 * Checks the round trip between the favourites list and the detail screen. Stars set on the detail
 * screen must appear in the list once it resumes, and tapping one must open the detail screen on
 * that entry. Both activities use the same application database, so a pause and resume of the list
 * is the only hand-off.
 */
package br.com.peldafen.hinario.ccb5.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import br.com.peldafen.hinario.ccb5.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {
    @Test
    public void listsEntriesStarredOnDetailScreenAndOpensChosenOne() {
        ActivityController<FavoritesActivity> favorites = Robolectric.buildActivity(FavoritesActivity.class).setup();
        ListView list = favorites.get().findViewById(R.id.listView);
        assertEquals(0, list.getAdapter().getCount());

        // Opened with no extras on the opening entry; each right step followed by a star click
        // marks the next entry, so ids 1 and 2 end up starred.
        DictionaryDetailActivity detail = Robolectric.buildActivity(DictionaryDetailActivity.class).setup().get();
        detail.findViewById(R.id.arrow_right).performClick();
        detail.findViewById(R.id.favorite).performClick();
        detail.findViewById(R.id.arrow_right).performClick();
        detail.findViewById(R.id.favorite).performClick();

        // The list is expected to reload on resume; idling the looper runs any update posted to
        // its adapter.
        favorites.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Primeiro hino de exemplo", list.getAdapter().getItem(0));
        assertEquals("Segundo hino de exemplo", list.getAdapter().getItem(1));

        shadowOf(list).performItemClick(0);
        // Robolectric records the started intent without starting it, so it is replayed into a new
        // activity below.
        Intent started = shadowOf(favorites.get()).getNextStartedActivity();
        assertEquals(DictionaryDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("FAVORITES_SCREEN", started.getStringExtra("SOURCE_SCREEN"));
        DictionaryDetailActivity opened = Robolectric.buildActivity(DictionaryDetailActivity.class, started).setup().get();
        assertTrue(((TextView) opened.findViewById(R.id.detailContent)).getText().toString()
                .startsWith("1 - Primeiro hino de exemplo"));
    }
}
