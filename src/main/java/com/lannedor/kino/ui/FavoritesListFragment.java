/*
 * Shows the movies flagged as favorite in a grid or list fed by a cursor loader, and lets the user
 * open a movie or, through a long-press dialog, remove it. Removal runs RemoveFavoriteTask, whose
 * callback forces loader 0 to reload so the removed row disappears. The image fetcher is created
 * in onCreate, used by the adapter, paused while scrolling, flushed on pause and closed on
 * destroy. The adapter needs the view to exist, so it is built in onActivityCreated before the
 * loader starts.
 */
package com.lannedor.kino.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lannedor.kino.R;
import com.lannedor.kino.data.Movie;
import com.lannedor.kino.provider.KinoContent;
import com.lannedor.kino.task.RemoveFavoriteTask;
import com.lannedor.kino.util.AnalyticsUtils2;
import com.lannedor.kino.util.Constants;
import com.lannedor.kino.util.ImageFetcher;
import com.lannedor.kino.util.Logger;
import com.lannedor.kino.util.MovieUtil;
import com.lannedor.kino.util.UIUtils;

/**
 * List of movies added by user to favorites
 */
public class FavoritesListFragment extends Fragment implements
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, RemoveFavoriteTask.Callback {

    public static final String TAG = "FavoritesListFragment";
    private MovieCursorAdapter adapter;
    private ImageFetcher imgFetcher;

    /**
     * Reads the id column from the cursor row at the clicked position and hands it to the
     * background task; the list refreshes only once the task reports success.
     */
    private void removeFavorite(int i) {
        AnalyticsUtils2.getInstance(getActivity()).trackEvent("remove_favorites");

        Cursor cursor = (Cursor) adapter.getItem(i);
        int idIndex = cursor.getColumnIndex(KinoContent.Movie.Columns.ID.getName());
        String id = cursor.getString(idIndex);

        new RemoveFavoriteTask(this).execute(id);
    }

    /**
     * Builds a Movie from the cursor row at the position and launches it; any failure, such as a
     * bad row, is only logged.
     */
    private void startMovie(int i) {
        try {
            AnalyticsUtils2.getInstance(getActivity()).trackEvent("watch_movie_favorite");

            Movie movie = Movie.createFromCursor((Cursor) adapter.getItem(i));
            MovieUtil.startMovie(getActivity(), movie);
        } catch (Exception e) {
            Logger.e(TAG, "Error loading movie from cursor", e);
        }
    }

    /**
     * Opens search for the given query in the YouTube app
     */
    public static void startYoutubeApp(Activity activity, String query) {
        // The search intent is limited to the YouTube package and started as a new task; if that
        // app is not installed, startActivity throws.
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.setPackage("com.google.android.youtube");
        intent.putExtra("query", query);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Page views are tracked only on a fresh start, so a configuration change does not count
        // again.
        if (savedInstanceState == null) {
            AnalyticsUtils2.getInstance(getActivity()).trackPageView(TAG);
        }


        setupAdapter();
        // Loader id 0 must match the id reloaded in onRemoveFavoriteTaskResult.
        getLoaderManager().initLoader(0, null, new MoviesCursorLoaderCallback());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imgFetcher = UIUtils.getImageFetcher(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_movie_grid, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imgFetcher.closeCache();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int i, long l) {
        startMovie(i);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int i, long l) {
        // The dialog gets this fragment as target and the clicked position as an argument so it
        // can call back here; returning true consumes the long click so no normal click follows.
        FavoriteDialog dialog = new FavoriteDialog();
        dialog.setTargetFragment(this, 0);
        Bundle args = new Bundle();
        args.putSerializable(Constants.KEY_POSITION, i);
        dialog.setArguments(args);
        dialog.show(getActivity().getSupportFragmentManager(), "dialog1");

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        imgFetcher.flushCache();
    }

    /**
     * Reloads through the same loader id 0 created in onActivityCreated, so the cursor swapped
     * into the adapter reflects the removal.
     */
    @Override
    public void onRemoveFavoriteTaskResult() {
        //refresh list of favorites
        getLoaderManager().getLoader(0).forceLoad();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Pause fetcher to ensure smoother scrolling when flinging
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
            imgFetcher.setPauseWork(true);
        } else {
            // The idle state resumes image loading.
            imgFetcher.setPauseWork(false);
        }
    }

    public void setupAdapter() {
        // The movie_grid resource picks the thumbnail or list-item layout and is also passed to
        // the adapter; the adapter starts with no cursor until the loader delivers one.
        boolean movieGrid = getResources().getBoolean(R.bool.movie_grid);
        adapter = new MovieCursorAdapter(getActivity(), null,
                movieGrid ? R.layout.movie_thumbnail : R.layout.movie_list_item,
                imgFetcher, false,
                movieGrid);

        // getView() is non-null only after onCreateView, which is why this runs from
        // onActivityCreated.
        GridView gridView = (GridView) getView().findViewById(R.id.movie_grid);

        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        gridView.setOnScrollListener(this);
    }

    /**
     * Asynchronously loads movies and assigns cursor to the list
     */
    class MoviesCursorLoaderCallback implements
            LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            // Only rows whose favorite flag equals 1 are loaded, ordered by the time the flag was
            // set.
            String selection = KinoContent.Movie.Columns.IS_FAVORITE.getName()
                    + "=1";
            return new CursorLoader(getActivity(), KinoContent.Movie.CONTENT_URI,
                    null,
                    selection, null, KinoContent.Movie.Columns.IS_FAVORITE_TIME.getName());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
            // swapCursor does not close the old cursor, leaving that to the loader.
            adapter.swapCursor(cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
            // Dropping the cursor here keeps the adapter from using one the loader is about to
            // close.
            adapter.swapCursor(null);
        }
    }

    public static class FavoriteDialog extends BaseDialogFragment {

        public FavoriteDialog() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle arguments = getArguments();
            // The position was stored when the long click opened the dialog; the target fragment
            // is the list that set it.
            final int position = arguments.getInt(Constants.KEY_POSITION);
            final FavoritesListFragment parentFragment = (FavoritesListFragment) getTargetFragment();
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).setItems(new String[]{
                    getString(R.string.watch), getString(R.string.remove_watch_later)
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Item 0 is watch; any other item removes the favorite.
                    if (which == 0) {
                        parentFragment.startMovie(position);
                    } else {
                        parentFragment.removeFavorite(position);
                    }
                }
            }).create();

            return dialog;
        }
    }
}
