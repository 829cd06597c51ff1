/*
 * Reads one movie row from a cursor by column name, so the same factory serves both the full movie
 * table and the narrower search-suggestion cursor. Being Serializable, the object travels whole
 * through intent extras and fragment arguments to the movie screens.
 */
package com.lannedor.kino.data;

import android.database.Cursor;
import android.text.TextUtils;

import com.lannedor.kino.provider.KinoContent.Movie.Columns;

import java.io.Serializable;

/**
 * One movie or series episode, as a row of the movie table or of the search suggestions.
 */
public class Movie implements Serializable {

    private String movieId;
    private String title;
    private String description;
    private long duration;
    private double rating;
    private String seriesTitle;
    /**
     * Only this flag changes after creation, through invertIsFavorite; the other fields are set
     * once in createFromCursor.
     */
    private boolean isFavorite;

    /**
     * Columns are read by name, so a cursor that lacks some (search suggestions) leaves them at
     * their defaults.
     */
    public static Movie createFromCursor(Cursor c) {
        Movie movie = new Movie();
        movie.movieId = getString(c, Columns.ID);
        movie.title = getString(c, Columns.TITLE);
        movie.description = getString(c, Columns.DESCRIPTION);
        movie.seriesTitle = getString(c, Columns.SERIES_TITLE);
        // getColumnIndex gives -1 for a column the cursor lacks, so duration and rating stay 0 and
        // isFavorite stays false instead of the read throwing.
        int index = c.getColumnIndex(Columns.DURATION.getName());
        if (index != -1) movie.duration = c.getLong(index);
        index = c.getColumnIndex(Columns.RATING.getName());
        if (index != -1) movie.rating = c.getDouble(index);
        index = c.getColumnIndex(Columns.IS_FAVORITE.getName());
        // Stored as an integer: any non-zero value counts as favorite, 0 as not.
        if (index != -1) movie.isFavorite = c.getInt(index) != 0;
        return movie;
    }

    private static String getString(Cursor c, Columns column) {
        int index = c.getColumnIndex(column.getName());
        // A missing column gives null, and a present column holding SQL NULL also comes back as
        // null from getString.
        return index == -1 ? null : c.getString(index);
    }

    public String getMovieId() {
        return movieId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * In seconds.
     */
    public long getDuration() {
        return duration;
    }

    public double getRating() {
        return rating;
    }

    public String getSeriesTitle() {
        return seriesTitle;
    }

    public boolean isSeries() {
        // Null and empty both mean a standalone movie; MovieUtil picks the series fragment or the
        // detail fragment by this test.
        return !TextUtils.isEmpty(seriesTitle);
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void invertIsFavorite() {
        isFavorite = !isFavorite;
    }
}
