/*
 * Looks up one movie by the id passed in the launching intent, hands it on to a detail or series
 * screen and then closes itself. onCreate stores the id and starts loader 0. The loader callback
 * builds its selection from that id, opens the first matching row through MovieUtil and then
 * finishes the activity whether or not a row was found.
 */
package com.lannedor.kino.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;

import com.lannedor.kino.data.Movie;
import com.lannedor.kino.provider.KinoContent;
import com.lannedor.kino.util.Constants;
import com.lannedor.kino.util.Logger;
import com.lannedor.kino.util.MovieUtil;

public class MovieStartActivity extends AppCompatActivity {
    String movieId;

    public class MoviesCursorLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            return new CursorLoader(MovieStartActivity.this,
                    KinoContent.Movie.CONTENT_URI, null, createWhereSelection(), null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor c) {
            if (c.moveToFirst()) {
                try {
                    Movie movie = Movie.createFromCursor(c);
                    MovieUtil.openMovieDetailOrSeries(MovieStartActivity.this, movie);
                } catch (Exception ex) {
                    Logger.e("MovieStartActivity", "Error opening movie " + movieId, ex);
                }
            }
            // This runs after an empty cursor and after a caught failure alike, so the activity
            // does not stay open once the lookup is over.
            finish();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        movieId = getIntent().getStringExtra(Constants.KEY_MOVIE_ID);
        // movieId must be set before this call, because onCreateLoader reads it through
        // createWhereSelection.
        getSupportLoaderManager().initLoader(0, null, new MoviesCursorLoaderCallback());
    }

    /**
     * An id of ab'c gives the ID column name followed by ='ab''c'. A null id is concatenated as
     * the text null, so the selection becomes ='null'.
     */
    private String createWhereSelection() {
        // quotes in the id are doubled so it stays a single SQL string literal
        String escapedId = movieId == null ? null : movieId.replace("'", "''");
        return KinoContent.Movie.Columns.ID.getName()
                + "='" + escapedId + "'";
    }
}
