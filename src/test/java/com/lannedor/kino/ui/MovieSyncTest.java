/*
 * Runs the sync path from the screens down to MovieSyncService, while the feed server serves
 * sheets written into the TestFeeds folder. A screen starts the service, runStartedSync takes that
 * recorded intent and runs the service on the test thread, and waitFor then lets the list load the
 * rows that were written. The tests cover syncing and sorting one category, the failure message
 * when a sheet is missing, and search activation, which syncs all categories behind a progress
 * dialog that can stop it.
 */
package com.lannedor.kino.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannedor.kino.R;
import com.lannedor.kino.TestFeeds;
import com.lannedor.kino.event.ProgressEvent;
import com.lannedor.kino.service.MovieSyncService;
import com.lannedor.kino.util.SettingsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MovieSyncTest {

    private TestFeeds feeds;
    private Application app;

    @Before
    public void setUp() throws Exception {
        feeds = new TestFeeds();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        feeds.stop();
    }

    private MoviesActivity openCategory(int categoryId) {
        Intent intent = new Intent(app, MoviesActivity.class).putExtra("category_id", categoryId);
        return Robolectric.buildActivity(MoviesActivity.class, intent).setup().get();
    }

    /**
     * Runs the sync that the screen started, as the system would.
     */
    private Intent runStartedSync() {
        // Robolectric records started services without running them, and getNextStartedService
        // also removes the intent it returns from that record.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(MovieSyncService.class.getName(), intent.getComponent().getClassName());
        // create followed by handleIntent runs one pass of the service synchronously, so the
        // database has been written by the time it returns.
        Robolectric.buildIntentService(MovieSyncService.class, intent).create().handleIntent();
        return intent;
    }

    /**
     * Walks the view tree depth-first looking for a TextView whose whole text equals the given
     * text, so the message is found wherever it sits in the window.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void newCategorySyncsAndListsItsMoviesInEachSortOrder() throws Exception {
        // In these rows Bravo has 300 likes and a 3.0 rating, Alpha 100 likes and 5.0, and Charlie
        // 200 likes and 4.0; the first listing, Bravo, Charlie, Alpha, matches the popularity
        // order asserted at the end.
        feeds.sheet("category0", TestFeeds.MOVIE_COLUMNS,
                "b1\tBravo\tsecond\t5400\t3.0\t300\t\t0",
                "a1\tAlpha\tfirst\t5400\t5.0\t100\t\t0",
                "c1\tCharlie\tthird\t5400\t4.0\t200\t\t0");
        MoviesActivity activity = openCategory(0);
        // The service may be started from posted work, so the looper is idled until an intent is
        // queued; peek leaves it in place for runStartedSync to take.
        TestFeeds.waitFor(() -> shadowOf(app).peekNextStartedService() != null);

        Intent sync = runStartedSync();
        assertEquals(0, sync.getIntExtra("category_id", -1));
        AbsListView grid = activity.findViewById(R.id.movie_grid);
        TestFeeds.waitFor(() -> grid.getAdapter().getCount() == 3);

        assertEquals(Arrays.asList("Bravo", "Charlie", "Alpha"), TestFeeds.titles(grid));
        // A finished sync marks the category loaded and hides the loading view.
        assertTrue(SettingsManager.checkCategoryLoaded(app, 0));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.menu_sort_rating);
        // Each sort reloads the list asynchronously, so each wait checks a title that only the new
        // order puts at that position: Alpha first for rating, Bravo second for A to Z, and Bravo
        // first for popularity.
        TestFeeds.waitFor(() -> TestFeeds.titles(grid).get(0).equals("Alpha"));
        assertEquals(Arrays.asList("Alpha", "Charlie", "Bravo"), TestFeeds.titles(grid));

        shadowOf(activity).clickMenuItem(R.id.menu_sort_az);
        TestFeeds.waitFor(() -> TestFeeds.titles(grid).get(1).equals("Bravo"));
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), TestFeeds.titles(grid));

        shadowOf(activity).clickMenuItem(R.id.menu_sort_popularity);
        TestFeeds.waitFor(() -> TestFeeds.titles(grid).get(0).equals("Bravo"));
        assertEquals(Arrays.asList("Bravo", "Charlie", "Alpha"), TestFeeds.titles(grid));
    }

    @Test
    public void categoryWithOneMovieSyncsOnce() throws Exception {
        feeds.sheet("category2", TestFeeds.MOVIE_COLUMNS, "d1\tDelta\tonly\t600\t4.0\t10\t\t0");
        MoviesActivity activity = openCategory(2);
        TestFeeds.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        runStartedSync();

        AbsListView grid = activity.findViewById(R.id.movie_grid);
        TestFeeds.waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Delta"), TestFeeds.titles(grid));
        // The screen does not queue a second sync once the first has run.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void unreadableFeedShowsNetworkProblemAndKeepsTheList() throws Exception {
        // No category1 sheet is written, so reading the feed fails.
        MoviesActivity activity = openCategory(1);
        TestFeeds.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        runStartedSync();

        String message = app.getString(R.string.msg_network_problem);
        View window = activity.getWindow().getDecorView();
        TestFeeds.waitFor(() -> showsText(window, message));
        assertTrue(showsText(window, message));
        AbsListView grid = activity.findViewById(R.id.movie_grid);
        // The failure leaves the list empty, hides the loading view and leaves the category marked
        // as not loaded.
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertFalse(SettingsManager.checkCategoryLoaded(app, 1));
    }

    /**
     * Shows the activation dialog on the home screen and presses its positive button; the latest
     * dialog after that is the progress dialog, which is returned. Each idle lets the dialog
     * fragment's pending show and dismiss run.
     */
    private Dialog startSearchActivation() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        new SearchActivationDialog().show(activity.getSupportFragmentManager(), "dialog");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void searchActivationSyncsAllCategoriesWithProgress() throws Exception {
        // Writes one sheet for each category id from 0 to 6, the same ids that the search tests
        // mark loaded to satisfy the all-loaded check.
        for (int id = 0; id < 7; id++) {
            feeds.sheet("category" + id, TestFeeds.MOVIE_COLUMNS,
                    "m" + id + "\tMovie " + id + "\tone\t600\t4.0\t10\t\t0");
        }
        Dialog progress = startSearchActivation();
        ProgressBar bar = progress.findViewById(R.id.search_progress);
        assertNotNull(bar);

        // The progress is checked right after the post, which shows that the bar is updated at
        // once through the EventBus.
        EventBus.getDefault().post(new ProgressEvent(40));
        assertEquals(40, bar.getProgress());

        Intent sync = runStartedSync();
        // The all-categories sync carries no category id other than the default, -1.
        assertEquals(-1, sync.getIntExtra("category_id", -1));
        // Running the sync fills the bar to 100 and closes the dialog.
        assertEquals(100, bar.getProgress());
        assertFalse(progress.isShowing());
        assertTrue(SettingsManager.checkAllCategoryLoaded(app));
    }

    @Test
    public void stopStopsTheSync() {
        Dialog progress = startSearchActivation();
        // The started intent is taken before the stop so that its component can be compared with
        // the one that is stopped.
        Intent started = shadowOf(app).getNextStartedService();
        ((AlertDialog) progress).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(started.getComponent(), stopped.getComponent());
        assertFalse(progress.isShowing());
    }
}
