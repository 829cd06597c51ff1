/*
 * Flips a movie's favorite flag in the content provider on a background thread and stamps the
 * change time, then, on the main thread, notifies the owning fragment if it implements Callback
 * and no exception occurred. The value written is the inverse of the Movie object's current flag,
 * so that object must match the stored row.
 */
package com.lannedor.kino.task;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.lannedor.kino.data.Movie;
import com.lannedor.kino.provider.KinoContent;
import com.lannedor.kino.util.Logger;

/**
 * Toggles the "favorite" flag of a movie
 */
public class AddFavoriteTask extends AsyncTask<Movie, Void, Boolean> {

    public static final String TAG = "WatchLaterTask";

    public static interface Callback {
        void onAddFavoriteTaskResult();
    }

    private Fragment fragment;

    public AddFavoriteTask(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Boolean doInBackground(Movie... params) {
        try {
            // Only the first movie is used; an empty call throws here and ends as a false result.
            Movie movie = params[0];
            ContentValues values = new ContentValues();
            values.put(KinoContent.Movie.Columns.IS_FAVORITE.getName(),
                    !movie.isFavorite());
            values.put(KinoContent.Movie.Columns.IS_FAVORITE_TIME.getName(), System.currentTimeMillis());
            // Rows are matched by movie id; a detached fragment gives a null activity, and the
            // resulting exception is caught below.
            fragment.getActivity().getContentResolver().update(KinoContent.Movie.CONTENT_URI, values,
                    KinoContent.Movie.Columns.ID.getName() + "=?",
                    new String[]{String.valueOf(movie.getMovieId())});
        } catch (Exception e) {
            Logger.e(TAG, e);
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (fragment != null && result && fragment instanceof Callback) {
            ((Callback) fragment).onAddFavoriteTaskResult();
        }
    }
}
