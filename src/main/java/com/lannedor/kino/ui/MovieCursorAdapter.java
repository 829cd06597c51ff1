/*
 * Binds movie rows from a provider cursor to thumbnail views through SimpleCursorAdapter's
 * column-to-view mapping. A custom ViewBinder overrides the default binding for the three mapped
 * views. The adapter can be built with a null cursor and fed later through swapCursor. getMovie
 * turns the row at a position back into a Movie.
 */
package com.lannedor.kino.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannedor.kino.R;
import com.lannedor.kino.data.Movie;
import com.lannedor.kino.provider.KinoContent;
import com.lannedor.kino.util.ImageFetcher;

public class MovieCursorAdapter extends SimpleCursorAdapter implements MovieAdapter {

    public static final String TAG = "MovieThumbnailCursorAdapter";
    private ImageFetcher imageFetcher;
    /**
     * When true, a row's series title, if present, is shown instead of its own title.
     */
    private boolean hideSeries = true;
    /**
     * Chooses which placeholder drawable is shown while a thumbnail loads.
     */
    private boolean isGrid = true;


    public MovieCursorAdapter(Context context, Cursor c, int layout, ImageFetcher imageFetcher, boolean hideSeries, boolean isGrid) {
        // Maps ID to movie_image, TITLE to movie_title and DESCRIPTION to movie_desc; the binder
        // receives the column index for each pairing.
        super(context, layout, c, new String[]{KinoContent.Movie.Columns.ID.getName(), KinoContent.Movie.Columns.TITLE.getName(), KinoContent.Movie.Columns.DESCRIPTION.getName()}, new int[]{R.id.movie_image, R.id.movie_title, R.id.movie_desc}, 0);
        this.imageFetcher = imageFetcher;
        this.hideSeries = hideSeries;
        this.isGrid = isGrid;
        setViewBinder(createViewBinder());
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = super.newView(context, cursor, parent);
        View view = v.findViewById(R.id.movie_overlay);
        if (view != null) {
            // Alpha 150 out of 255 leaves the overlay background about 59 percent opaque; item
            // layouts without an overlay are skipped.
            view.getBackground().setAlpha(150);
        }
        return v;
    }


    private SimpleCursorAdapter.ViewBinder createViewBinder() {
        return new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

                // A closed cursor can't be read, so the binder returns false instead of calling
                // getString on it.
                if (cursor.isClosed()) {
                    return false;
                }


                switch (view.getId()) {
                    case R.id.movie_desc:
                        String desc = cursor.getString(columnIndex);

                        // An empty or null description still sets empty text, so a recycled row
                        // never keeps the previous row's description.
                        if (!TextUtils.isEmpty(desc)) {
                        ((TextView) view).setText(desc);
                        } else {
                            ((TextView) view).setText("");
                        }
                        return true;


                    case R.id.movie_title:
                        String titleText = cursor.getString(columnIndex);
                        // For example, a row titled "Part 2" whose series title is "Saga" shows
                        // "Saga"; a row with an empty series title keeps "Part 2".
                        if (hideSeries) {
                            String serie = cursor.getString(cursor.getColumnIndex(KinoContent.Movie.Columns.SERIES_TITLE.getName()));
                            if (!TextUtils.isEmpty(serie)) {
                                titleText = serie;
                            }
                        }
                        ((TextView) view).setText(titleText);
                        return true;

                    case R.id.movie_image:
                        String movieId = cursor.getString(columnIndex);
                        String url = view.getContext().getString(R.string.url_thumbnail, movieId);
                        // The movie id fills the url_thumbnail format string; a grid gets
                        // movie_placeholder_list while loading, and a list gets movie_placeholder.
                        imageFetcher.loadImage(url, (ImageView) view, isGrid ? R.drawable.movie_placeholder_list : R.drawable.movie_placeholder);
                        return true;


                    default:
                        // Unmapped views return false and fall back to SimpleCursorAdapter's
                        // default binding.
                        return false;
                }


            }
        };


    }

    @Override
    public Movie getMovie(int position) throws Exception {
        // getItem returns the adapter's cursor positioned at this row, and the Movie is built from
        // that position.
        Cursor c = (Cursor) getItem(position);
        return Movie.createFromCursor(c);
    }
}
