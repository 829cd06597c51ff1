/*
 * A cursor adapter that binds columns the usual SimpleCursorAdapter way, except for the movie
 * image view, whose binding a custom ViewBinder suppresses.
 */
package com.lannedor.kino.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;

import com.lannedor.kino.R;

public class MovieThumbnailCursorAdapter3 extends SimpleCursorAdapter {
    public static final String TAG = "MovieThumbnailCursorAdapter";

    public MovieThumbnailCursorAdapter3(Context context, int layout, Cursor c, String[] from,
                                        int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        setViewBinder(createViewBinder());
    }

    private ViewBinder createViewBinder() {
        return new ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

                // Returning true tells SimpleCursorAdapter the view is already handled, so the
                // image stays as inflated. Returning false lets every other view get the default
                // text or image binding.
                if (view.getId() != R.id.movie_image) return false;
                return true;
            }
        };
    }
}
