/*
 * Drives the movie, series and favorites screens against rows inserted straight into the provider,
 * with no feed server running. openFromCategory builds the category 0 list and taps the matching
 * row. It then starts each following screen by hand, the interstitial and then the screen that it
 * opens, because Robolectric only records started activities. Favorite flags are read back from
 * the provider rather than from the views. waitFor idles the main looper so that loader results
 * and content changes reach the views before the asserts. Category 0 is marked loaded first,
 * because the sync tests show that opening an unloaded category starts MovieSyncService.
 */
package com.lannedor.kino.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.TextView;

import com.lannedor.kino.R;
import com.lannedor.kino.TestFeeds;
import com.lannedor.kino.provider.KinoContent;
import com.lannedor.kino.util.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MovieScreenTest {

    @Before
    public void setUp() {
        SettingsManager.setCategoryLoaded(RuntimeEnvironment.getApplication(), 0);
        TestFeeds.insertMovie("vidA", "Alpha", 0, "", 0, false);
        // The three Saga episodes are inserted out of order, so the series screen's ordering is
        // tested; the category list shows them as a single row.
        TestFeeds.insertMovie("ep3", "Episode three", 0, "Saga", 3, false);
        TestFeeds.insertMovie("ep1", "Episode one", 0, "Saga", 1, false);
        TestFeeds.insertMovie("ep2", "Episode two", 0, "Saga", 2, false);
    }

    /**
     * Taps the movie listed under that title in category 0 and follows the screens it opens:
     * the interstitial, then the movie's own screen.
     */
    private static Activity openFromCategory(String listedTitle) throws Exception {
        // category_id picks which category the list loads, and 0 matches the rows inserted in
        // setUp.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoviesActivity.class)
                .putExtra("category_id", 0);
        MoviesActivity movies = Robolectric.buildActivity(MoviesActivity.class, intent).setup().get();
        AbsListView grid = movies.findViewById(R.id.movie_grid);
        // The two rows are Alpha and the single row that stands for the three Saga episodes.
        TestFeeds.waitFor(() -> grid.getAdapter().getCount() == 2);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Cursor row = (Cursor) grid.getAdapter().getItem(i);
            String seriesTitle = row.getString(row.getColumnIndex("seriesTitle"));
            // A series row is matched by its series title and any other row by its own title, so
            // "Saga" hits the series row and "Alpha" hits the row whose seriesTitle is empty; only
            // the matching position is clicked.
            if (listedTitle.equals(seriesTitle.isEmpty() ? row.getString(row.getColumnIndex("title")) : seriesTitle)) {
                grid.performItemClick(null, i, i);
            }
        }
        // The list first opens InterstitialActivity, which has already finished by this point and
        // has started the next screen, so the chain is followed one activity at a time.
        Activity interstitial = TestFeeds.startNext(movies);
        assertTrue(interstitial instanceof InterstitialActivity);
        assertTrue(interstitial.isFinishing());
        Activity screen = TestFeeds.startNext(interstitial);
        // With a condition that is already true, waitFor idles the main looper only once, which
        // flushes posted work such as the screen's load before its views are read.
        TestFeeds.waitFor(() -> true);
        return screen;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the flag from the provider itself, matching the id given to insertMovie against _id,
     * so the check shows what the toggle actually stored.
     */
    private static boolean isFavorite(String id) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                KinoContent.Movie.CONTENT_URI, null, "_id=?", new String[]{id}, null)) {
            c.moveToFirst();
            return c.getInt(c.getColumnIndex("isFavorite")) == 1;
        }
    }

    @Test
    public void movieOpensItsDetailScreen() throws Exception {
        Activity detail = openFromCategory("Alpha");

        assertEquals("Alpha", text(detail, R.id.txt_movie_title));
        assertEquals("About Alpha", text(detail, R.id.txt_movie_description));
        assertEquals("4.5", text(detail, R.id.txt_rating_value));
        // insertMovie stores a duration of 5400 seconds, which is 90 minutes, and the screen shows
        // it as hours and minutes, 01:30.
        assertEquals("01:30", text(detail, R.id.txt_duration_value));

        // The home (up) item closes the detail screen.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void watchStartsTheVideo() throws Exception {
        Activity detail = openFromCategory("Alpha");
        detail.findViewById(R.id.btn_movie_watch).performClick();

        Intent watch = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        // vidA is both the row id and the video id, and the watch intent views it on YouTube.
        assertEquals("https://www.youtube.com/watch?v=vidA", watch.getDataString());
    }

    @Test
    public void shareStartsAChooserWithTheTitle() throws Exception {
        Activity detail = openFromCategory("Alpha");
        shadowOf(detail).clickMenuItem(R.id.menu_share_movie);

        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent, and that inner intent carries the title as its
        // subject.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Alpha", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void favoritesItemTogglesTheFlagAndTheIcon() throws Exception {
        MovieActivity detail = (MovieActivity) openFromCategory("Alpha");
        Fragment fragment = detail.getSupportFragmentManager().findFragmentById(R.id.movies_container);
        // A PopupMenu supplies an empty Menu for the fragment to inflate into, which gives a real
        // MenuItem whose icon the fragment can change later.
        Menu menu = new android.widget.PopupMenu(detail, null).getMenu();
        fragment.onCreateOptionsMenu(menu, detail.getMenuInflater());
        MenuItem favorites = menu.findItem(R.id.menu_favorites);
        // Icons are compared by constant state because each getDrawable call returns a separate
        // Drawable object.
        assertEquals(detail.getDrawable(R.drawable.ic_title_favorites_default).getConstantState(),
                favorites.getIcon().getConstantState());

        fragment.onOptionsItemSelected(favorites);
        // The flag change and the icon change arrive separately, so each one is waited for on its
        // own.
        TestFeeds.waitFor(() -> isFavorite("vidA"));
        TestFeeds.waitFor(() -> favorites.getIcon().getConstantState()
                == detail.getDrawable(R.drawable.ic_title_favorites_pressed).getConstantState());
        assertTrue(isFavorite("vidA"));
        assertEquals(detail.getDrawable(R.drawable.ic_title_favorites_pressed).getConstantState(),
                favorites.getIcon().getConstantState());

        // Selecting the same item a second time clears the flag again.
        fragment.onOptionsItemSelected(favorites);
        TestFeeds.waitFor(() -> !isFavorite("vidA"));
        assertFalse(isFavorite("vidA"));
    }

    @Test
    public void seriesOpensWithItsEpisodesInOrder() throws Exception {
        Activity series = openFromCategory("Saga");

        assertEquals("Saga", text(series, R.id.txt_series_title));
        AbsListView episodes = series.findViewById(R.id.series_grid);
        // The series screen loads its episodes by itself; they come back in episode order even
        // though ep3 was inserted first.
        TestFeeds.waitFor(() -> episodes.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("Episode one", "Episode two", "Episode three"), TestFeeds.titles(episodes));

        // Tapping the description shows a dialog with the first episode's description, and the
        // idle lets that dialog be posted.
        series.findViewById(R.id.txt_series_description).performClick();
        TestFeeds.waitFor(() -> true);
        assertEquals("About Episode one", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void seriesLongPressAddsAndRemovesAFavorite() throws Exception {
        Activity series = openFromCategory("Saga");
        AbsListView episodes = series.findViewById(R.id.series_grid);
        TestFeeds.waitFor(() -> episodes.getAdapter().getCount() == 3);

        // Position 1 is ep2, following the order asserted in the series test; the long press shows
        // a list dialog whose second item is the favorite action.
        episodes.getOnItemLongClickListener().onItemLongClick(episodes, null, 1, 1);
        TestFeeds.waitFor(() -> true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Add to favorites", shadowOf(dialog).getItems()[1].toString());
        shadowOf(dialog).clickOnItem(1);
        TestFeeds.waitFor(() -> isFavorite("ep2"));
        assertTrue(isFavorite("ep2"));

        // the list reloads the changed row before the next long-press reads it
        TestFeeds.waitFor(() -> {
            try {
                return ((MovieAdapter) episodes.getAdapter()).getMovie(1).isFavorite();
            } catch (Exception e) {
                // Any failure while reading the row counts as not yet reloaded, so waitFor keeps
                // idling.
                return false;
            }
        });
        episodes.getOnItemLongClickListener().onItemLongClick(episodes, null, 1, 1);
        TestFeeds.waitFor(() -> true);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Now that the flag is set, the same item offers removal.
        assertEquals("Remove from favorites", shadowOf(dialog).getItems()[1].toString());
        shadowOf(dialog).clickOnItem(1);
        TestFeeds.waitFor(() -> !isFavorite("ep2"));
        assertFalse(isFavorite("ep2"));
    }

    @Test
    public void favoritesTabListsWatchesAndRemoves() throws Exception {
        // These two favorites sit in categories 1 and 2, so the tab lists favorites from more than
        // one category; the rows from setUp are not favorites and stay out of the list.
        TestFeeds.insertMovie("favB", "Bravo", 1, "", 0, true);
        TestFeeds.insertMovie("favC", "Charlie", 2, "", 0, true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Selecting tab 1 adds FavoritesListFragment, which is then found among the manager's
        // fragments.
        home.getSupportActionBar().selectTab(home.getSupportActionBar().getTabAt(1));
        TestFeeds.waitFor(() -> true);
        Fragment favorites = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FavoritesListFragment) favorites = fragment;
        }
        AbsListView grid = favorites.getView().findViewById(R.id.movie_grid);
        TestFeeds.waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals(2, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        // A tap on a favorite starts the video directly, with no interstitial in between.
        Intent watch = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        assertEquals("https://www.youtube.com/watch?v=favB", watch.getDataString());

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        TestFeeds.waitFor(() -> true);
        // Item 1 of the long-press dialog removes the favorite, and the list drops that row once
        // the change reaches it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestFeeds.waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals(1, grid.getAdapter().getCount());
        assertFalse(isFavorite("favB"));
    }

    @Test
    public void movieStartActivityOpensTheMovieById() throws Exception {
        // A movie_id found in the provider goes on to the interstitial with its Movie attached; an
        // unknown id makes the activity finish without starting anything.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieStartActivity.class)
                .putExtra("movie_id", "vidA");
        MovieStartActivity start = Robolectric.buildActivity(MovieStartActivity.class, intent).setup().get();
        TestFeeds.waitFor(start::isFinishing);

        assertTrue(start.isFinishing());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("vidA", ((com.lannedor.kino.data.Movie) next.getSerializableExtra("movie")).getMovieId());

        // Putting the extra again replaces the old movie_id on the same intent.
        intent.putExtra("movie_id", "unknown");
        start = Robolectric.buildActivity(MovieStartActivity.class, intent).setup().get();
        TestFeeds.waitFor(start::isFinishing);
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
