/*
 * Clears a movie's favorite flag in the content provider by id on a background thread, then calls
 * back the owning fragment on the main thread when it implements Callback and no exception
 * occurred. Unlike AddFavoriteTask it always writes zero and leaves the favorite time untouched.
 */
package com.lannedor.kino.task;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.lannedor.kino.provider.KinoContent;
import com.lannedor.kino.util.Logger;

/**
 * Helper class to asynchronously remove movie from "Favorites"
 */
public class RemoveFavoriteTask extends AsyncTask<String, Void, Boolean> {

    public static final String TAG = "RemoveFavoriteTask";

    public static interface Callback {
        void onRemoveFavoriteTaskResult();
    }

    private Fragment fragment;

    public RemoveFavoriteTask(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // The id is bound as the selection argument as a string; a missing argument throws and
            // yields false.
            String id = params[0];

            ContentValues values = new ContentValues();
            values.put(KinoContent.Movie.Columns.IS_FAVORITE.getName(), "0");
            fragment.getActivity().getContentResolver().update(KinoContent.Movie.CONTENT_URI, values,
                    KinoContent.Movie.Columns.ID.getName() + "=?", new String[]{id});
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
            ((Callback) fragment).onRemoveFavoriteTaskResult();
        }
    }
}
