package com.lannedor.kino;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;

import com.lannedor.kino.provider.KinoContent;
import com.lannedor.kino.provider.KinoContent.Movie.Columns;
import com.lannedor.kino.ui.MovieAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import feeds.FeedServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The feed stand-in serving a folder that the test writes; movies put straight into KinoProvider;
 * a wait for the main looper; the next activity that one started.
 */
public class TestFeeds {

    public static final String MOVIE_COLUMNS =
            "id\ttitle\tdescription\tduration\trating\tlikecount\tseriestitle\tseriesnumber";

    public final File folder;
    private final FeedServer server;

    public TestFeeds() throws IOException {
        folder = Files.createTempDirectory("feeds").toFile();
        server = new FeedServer(folder, FeedServer.PORT);
    }

    /**
     * Writes the sheet KEY: a header line, then one line a row.
     */
    public void sheet(String key, String... lines) throws IOException {
        Files.write(new File(folder, key + ".tsv").toPath(),
                (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    public void stop() {
        server.stop();
    }

    /**
     * A movie row; seriesTitle empty for a movie that is not of a series.
     */
    public static void insertMovie(String id, String title, int category, String seriesTitle,
                                   int seriesNumber, boolean favorite) {
        ContentValues cv = new ContentValues();
        cv.put(Columns.ID.getName(), id);
        cv.put(Columns.TITLE.getName(), title);
        cv.put(Columns.TITLE_NORMALIZED.getName(), title.toLowerCase());
        cv.put(Columns.CATEGORY.getName(), category);
        cv.put(Columns.DESCRIPTION.getName(), "About " + title);
        cv.put(Columns.DURATION.getName(), 5400);
        cv.put(Columns.RATING.getName(), 4.5);
        cv.put(Columns.LIKE_COUNT.getName(), 100 - seriesNumber);
        cv.put(Columns.SERIES_TITLE.getName(), seriesTitle);
        cv.put(Columns.SERIES_NUMBER.getName(), seriesNumber);
        cv.put(Columns.IS_FAVORITE.getName(), favorite ? 1 : 0);
        cv.put(Columns.IS_FAVORITE_TIME.getName(), 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(KinoContent.Movie.CONTENT_URI, cv);
    }

    /**
     * Starts, as the system would, the activity that the given one started last.
     */
    public static Activity startNext(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * The titles that a list of MovieAdapter rows holds, in its order.
     */
    public static List<String> titles(AbsListView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            try {
                titles.add(((MovieAdapter) grid.getAdapter()).getMovie(i).getTitle());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return titles;
    }

    /**
     * Runs the main looper, moving its clock on, for up to five seconds until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
