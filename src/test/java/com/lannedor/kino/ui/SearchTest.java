/*
 * Tests search over rows inserted directly into the provider: the search screen's results and how
 * a new query replaces them, the provider's suggestion cursor and what a click on a suggestion
 * opens, the home search button that waits until every category is loaded, and the two-pane tablet
 * layout that searches in place. No feed server is running, and waitFor idles the main looper so
 * that loaders can deliver their results.
 */
package com.lannedor.kino.ui;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lannedor.kino.R;
import com.lannedor.kino.TestFeeds;
import com.lannedor.kino.data.Movie;
import com.lannedor.kino.util.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        // The rows are chosen around the text "alp": Alpha, two Alpine episodes of one series,
        // Bravo, and Bob's Alpaca, whose apostrophe is searched for later.
        TestFeeds.insertMovie("a1", "Alpha", 0, "", 0, false);
        TestFeeds.insertMovie("e2", "Alpine part two", 5, "Alpine", 2, false);
        TestFeeds.insertMovie("e1", "Alpine part one", 5, "Alpine", 1, false);
        TestFeeds.insertMovie("b1", "Bravo", 0, "", 0, false);
        TestFeeds.insertMovie("q1", "Bob's Alpaca", 1, "", 0, false);
    }

    /**
     * The titles are sorted before they are compared, so the checks do not depend on the list's
     * own sort order.
     */
    private static List<String> sortedTitles(AbsListView grid) {
        List<String> titles = TestFeeds.titles(grid);
        titles.sort(null);
        return titles;
    }

    /**
     * Builds the ACTION_SEARCH intent that carries the typed query, in the way the system delivers
     * one.
     */
    private static Intent search(String query) {
        return new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
    }

    @Test
    public void searchListsMatchingTitlesAndANewSearchReplacesThem() throws Exception {
        ActivityController<SearchActivity> controller =
                Robolectric.buildActivity(SearchActivity.class, search("alp")).setup();
        AbsListView grid = controller.get().findViewById(R.id.movie_grid);
        // alp matches three rows without regard to case and anywhere in the title; the Alpine
        // series counts once, shown as Alpine part one even though part two was inserted first.
        TestFeeds.waitFor(() -> grid.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("Alpha", "Alpine part one", "Bob's Alpaca"), sortedTitles(grid));

        // newIntent delivers the next search to the same activity, and its list must replace the
        // old results rather than add to them.
        controller.newIntent(search("bra"));
        TestFeeds.waitFor(() -> sortedTitles(grid).equals(Arrays.asList("Bravo")));
        assertEquals(Arrays.asList("Bravo"), sortedTitles(grid));

        // The apostrophe in bob's has to reach the query intact for the title to match.
        controller.newIntent(search("bob's"));
        TestFeeds.waitFor(() -> sortedTitles(grid).equals(Arrays.asList("Bob's Alpaca")));
        assertEquals(Arrays.asList("Bob's Alpaca"), sortedTitles(grid));
    }

    @Test
    public void suggestionsPutTitleMatchesFirstAndAClickOpensTheMovie() throws Exception {
        TestFeeds.insertMovie("s1", "Alpine tales", 0, "", 0, false);
        // Queries the provider's suggestion path directly, passing the typed text as the first
        // selection argument.
        Cursor suggestions = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.lannedor.kino.provider.KinoProvider/search_suggest_query"),
                null, null, new String[]{"alpine"}, null);
        List<String> texts = new ArrayList<>();
        while (suggestions.moveToNext()) {
            texts.add(suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }
        // Title matches come first, shown as the lower-cased normalized title, and series matches
        // follow under the series title; the two Alpine episodes produce a single Alpine entry and
        // no title entries of their own.
        assertEquals(Arrays.asList("alpine tales", "Alpine"), texts);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SearchView searchView = home.findViewById(R.id.search);
        // The suggestion cursor is attached to the SearchView so that onSuggestionClick(1) reads
        // its second row, which is the Alpine series.
        searchView.setSuggestionsAdapter(new SimpleCursorAdapter(home, android.R.layout.simple_list_item_1,
                suggestions, new String[]{SearchManager.SUGGEST_COLUMN_TEXT_1}, new int[]{android.R.id.text1}, 0));
        assertTrue(home.onSuggestionClick(1));

        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), open.getComponent().getClassName());
        Movie movie = (Movie) open.getSerializableExtra("movie");
        // Clicking a series suggestion opens the series' first episode, e1, through the
        // interstitial.
        assertEquals("e1", movie.getMovieId());
        assertEquals("Alpine", movie.getSeriesTitle());
    }

    @Test
    public void searchWidgetAsksForActivationUntilAllCategoriesAreLoaded() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SearchView searchView = home.findViewById(R.id.search);
        View searchButton = searchView.findViewById(android.support.v7.appcompat.R.id.search_button);

        // While the categories are not loaded, the search button shows SearchActivationDialog
        // under the tag dialog and the view stays iconified.
        searchButton.performClick();
        TestFeeds.waitFor(() -> true);
        assertTrue(searchView.isIconified());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("dialog") instanceof SearchActivationDialog);
        ((SearchActivationDialog) home.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
        TestFeeds.waitFor(() -> true);

        // Marking ids 0 to 6 as loaded satisfies the all-loaded check, after which the button
        // expands the view and no dialog appears.
        for (int id = 0; id < 7; id++) {
            SettingsManager.setCategoryLoaded(home, id);
        }
        searchButton.performClick();
        TestFeeds.waitFor(() -> true);
        assertFalse(searchView.isIconified());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    /**
     * The qualifiers give a wide landscape screen, on which the home screen shows the category
     * list and the movie grid side by side.
     */
    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void tabletShowsCategoriesBesideTheFirstCategorysMoviesAndSearchesInPlace() throws Exception {
        // Only category 0 is marked loaded, because it is the category the tablet shows first.
        SettingsManager.setCategoryLoaded(RuntimeEnvironment.getApplication(), 0);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestFeeds.waitFor(() -> true);

        ListView categories = home.findViewById(R.id.fragment_categories);
        assertEquals(7, categories.getCount());
        // The first category is selected, and its movies, Alpha and Bravo, are shown beside the
        // list.
        assertEquals(0, categories.getCheckedItemPosition());
        Fragment movies = home.getSupportFragmentManager().findFragmentById(R.id.movies_container);
        assertTrue(movies instanceof MoviesFragment);
        AbsListView grid = movies.getView().findViewById(R.id.movie_grid);
        TestFeeds.waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Alpha", "Bravo"), sortedTitles(grid));
        int[] listAt = new int[2];
        int[] gridAt = new int[2];
        categories.getLocationOnScreen(listAt);
        grid.getLocationOnScreen(gridAt);
        // The grid's left edge lies to the right of the list's, so the two panes sit side by side.
        assertTrue(gridAt[0] > listAt[0]);

        SearchView searchView = home.findViewById(R.id.search);
        searchView.setIconified(false);
        // Submitting the query replaces the fragment in movies_container with a results fragment
        // and turns on the home-as-up option.
        searchView.setQuery("alp", true);
        TestFeeds.waitFor(() -> true);
        Fragment results = home.getSupportFragmentManager().findFragmentById(R.id.movies_container);
        assertTrue(results != movies);
        AbsListView resultGrid = results.getView().findViewById(R.id.movie_grid);
        TestFeeds.waitFor(() -> resultGrid.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("Alpha", "Alpine part one", "Bob's Alpaca"), sortedTitles(resultGrid));
        assertTrue((home.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }
}
