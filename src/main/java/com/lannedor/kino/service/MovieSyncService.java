/*
 * Runs on the IntentService worker thread, one intent at a time. Each category in the chosen range
 * is fetched from the list feed named by its ssheet_categories key, turned into ContentValues
 * rows, bulk-inserted, then marked loaded before its progress is posted. A volatile flag set by
 * onDestroy is checked between categories. The first exception abandons the rest of the range
 * while earlier categories stay inserted and marked.
 */
package com.lannedor.kino.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.os.ResultReceiver;

import com.google.gdata.client.spreadsheet.SpreadsheetService;
import com.google.gdata.data.spreadsheet.CustomElementCollection;
import com.google.gdata.data.spreadsheet.ListEntry;
import com.google.gdata.data.spreadsheet.ListFeed;
import com.lannedor.kino.R;
import com.lannedor.kino.event.ProgressEvent;
import com.lannedor.kino.provider.KinoContent.Movie;
import com.lannedor.kino.provider.KinoContent.Movie.Columns;
import com.lannedor.kino.util.Constants;
import com.lannedor.kino.util.Logger;
import com.lannedor.kino.util.SettingsManager;

import java.net.URL;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * Loads the movies of one category ("category_id"), or of all categories when it is absent or -1,
 * from their spreadsheet list feeds into KinoProvider. Posts ProgressEvent as it goes and answers
 * the optional "result_receiver" with STATE_FINISHED or STATE_ERROR.
 */
public class MovieSyncService extends IntentService {

    private static final String TAG = "MovieSyncService";

    /**
     * Set on the main thread by onDestroy and read on the worker thread, hence volatile.
     */
    private volatile boolean stopped;

    public MovieSyncService() {
        super(TAG);
    }

    @Override
    public void onDestroy() {
        stopped = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final int categoryId = intent.getIntExtra(Constants.KEY_CATEGORY_ID, -1);
        final ResultReceiver receiver = intent.getParcelableExtra(Constants.KEY_RESULT_RECEIVER);
        final String[] sheetKeys = getResources().getStringArray(R.array.ssheet_categories);
        // With -1 the range spans the whole key array, e.g. 7 keys give first 0 and last 6; any
        // other id makes first and last the same. An id past the array's end throws inside the try
        // and ends as STATE_ERROR.
        final int first = categoryId == -1 ? 0 : categoryId;
        final int last = categoryId == -1 ? sheetKeys.length - 1 : categoryId;

        int state = Constants.STATE_FINISHED;
        try {
            // The flag is checked only before each category, so a download and insert already
            // under way finish first.
            for (int id = first; id <= last && !stopped; id++) {
                loadCategory(id, sheetKeys[id]);
                // Marked only after the insert returns, so a category that failed keeps its bit
                // clear.
                SettingsManager.setCategoryLoaded(this, id);
                // Integer percent of the range done: with first 0 and last 6, after id 2 it is 3 *
                // 100 / 7 = 42, and the last category gives exactly 100. A single category goes
                // straight to 100.
                EventBus.getDefault().post(new ProgressEvent((id - first + 1) * 100 / (last - first + 1)));
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
            state = Constants.STATE_ERROR;
            EventBus.getDefault().post(new ProgressEvent(-1));
        }
        // A run cut short by the stop flag still reports STATE_FINISHED, since only an exception
        // sets the error state.
        if (receiver != null) {
            receiver.send(state, null);
        }
    }

    private void loadCategory(int categoryId, String sheetKey) throws Exception {
        final URL url = new URL(getString(R.string.url_spreadsheet, sheetKey));
        final ListFeed feed = new SpreadsheetService("com.lannedor.kino").getFeed(url, ListFeed.class);
        final List<ListEntry> entries = feed.getEntries();

        // One ContentValues per feed row, all handed to a single bulkInsert once the loop ends.
        final ContentValues[] values = new ContentValues[entries.size()];
        for (int i = 0; i < values.length; i++) {
            final CustomElementCollection row = entries.get(i).getCustomElements();
            final String title = text(row, "title");
            final ContentValues cv = new ContentValues();
            cv.put(Columns.ID.getName(), text(row, "id"));
            cv.put(Columns.TITLE.getName(), title);
            cv.put(Columns.TITLE_NORMALIZED.getName(), title.toLowerCase(Locale.getDefault()));
            cv.put(Columns.AUTHOR.getName(), text(row, "author"));
            cv.put(Columns.CATEGORY.getName(), String.valueOf(categoryId));
            cv.put(Columns.DESCRIPTION.getName(), text(row, "description"));
            cv.put(Columns.DURATION.getName(), number(row, "duration"));
            cv.put(Columns.RATING.getName(), decimal(row, "rating"));
            cv.put(Columns.LIKE_COUNT.getName(), number(row, "likecount"));
            cv.put(Columns.SERIES_TITLE.getName(), text(row, "seriestitle"));
            cv.put(Columns.SERIES_NUMBER.getName(), number(row, "seriesnumber"));
            cv.put(Columns.IS_EMBEDABLE.getName(), number(row, "isembedable"));
            // Every inserted row starts as not favorite, with a zero favorite time.
            cv.put(Columns.IS_FAVORITE.getName(), 0L);
            cv.put(Columns.IS_PAID.getName(), number(row, "ispaid"));
            cv.put(Columns.IS_FAVORITE_TIME.getName(), 0L);
            values[i] = cv;
        }
        getContentResolver().bulkInsert(Movie.CONTENT_URI, values);
    }

    /**
     * A cell's trimmed text; an absent cell is empty.
     */
    private static String text(CustomElementCollection row, String column) {
        final String value = row.getValue(column);
        return value == null ? "" : value.trim();
    }

    private static long number(CustomElementCollection row, String column) {
        final String value = text(row, column);
        // Empty or absent reads as 0; text such as "4.5" throws NumberFormatException, which fails
        // the whole run.
        return value.isEmpty() ? 0L : Long.parseLong(value);
    }

    private static double decimal(CustomElementCollection row, String column) {
        final String value = text(row, column);
        // Empty reads as 0.0; non-numeric text throws and fails the whole run.
        return value.isEmpty() ? 0d : Double.parseDouble(value);
    }
}
