/*
 * Shows movies from the content provider in a grid or list, filtered either by a title search or
 * by category, and sorted by the current order. onCreate restores the sort order, search query and
 * sync flag. onActivityCreated reads the category, then builds the image fetcher, adapter and
 * loader in that order. When a category load comes back nearly empty, or the category is not yet
 * marked loaded, MovieSyncService is started once, and syncResultReceiver dismisses the progress
 * shown for it and reports network errors. Scrolling pauses image loading, and the sort menu
 * choices re-run the loader with a new order.
 */
package com.lannedor.kino.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lannedor.kino.KinoApplication;
import com.lannedor.kino.R;
import com.lannedor.kino.data.Category;
import com.lannedor.kino.data.Movie;
import com.lannedor.kino.provider.KinoContent;
import com.lannedor.kino.service.MovieSyncService;
import com.lannedor.kino.util.Constants;
import com.lannedor.kino.util.FragmentHelperUtil;
import com.lannedor.kino.util.ImageFetcher;
import com.lannedor.kino.util.Logger;
import com.lannedor.kino.util.MovieUtil;
import com.lannedor.kino.util.SettingsManager;
import com.lannedor.kino.util.UIUtils;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Fragment that shows the movie grid based on search criteria.
 */
public class MoviesFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    public static final String TAG = "MoviesFragment";
    private CursorLoader loader;
    private MovieAdapter adapter;
    private AbsListView gridView;
    private String orderBy;
    private int categoryId = -1;
    private String query;
    private ImageFetcher imgFetcher;
    private boolean syncStarted = false;
    private boolean searchMode = false;

    /**
     * The Handler is created together with the fragment, so results are delivered on the thread
     * that built it. The same receiver is passed to the service and saved with the fragment state.
     */
    ResultReceiver syncResultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Results that arrive while the fragment has no activity are ignored.
            if (getActivity() == null) return;
            FragmentHelperUtil.onDismissTaskProgress(MoviesFragment.this);
            // STATE_ERROR shows the network message. Any other code only dismisses the progress.
            if (resultCode == Constants.STATE_ERROR) {
                Crouton.makeText(getActivity(), R.string.msg_network_problem, Style.ALERT).show();
            }
        }
    };

    class MoviesCursorLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {
        /**
         * A sync is requested only when browsing a real category with no search query, once for
         * this fragment. It also needs the category to have 0 or 1 local movies, or
         * SettingsManager to report it as never loaded.
         */
        private boolean needSyncUpdate(boolean fewResults) {
            // if this is a category request and no sync has been done
            // and there are few movies in the category - request first page sync
            return TextUtils.isEmpty(query) && categoryId != -1 && !syncStarted
                    && (fewResults || !SettingsManager.checkCategoryLoaded(getActivity(), categoryId));
        }

        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            return new CursorLoader(getActivity(),
                    KinoContent.Movie.CONTENT_URI, null, createWhereSelection(), null, orderBy);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
            // A null cursor, 0 rows and 1 row all count as few results.
            boolean fewResults = data == null || data.getCount() == 0 || data.getCount() == 1;
            if (needSyncUpdate(fewResults)) {
                // In this case the cursor is not handed to the adapter. syncStarted, set by
                // startMovieSyncService, sends every later load down the else branch.
                startMovieSyncService();
            } else {
                ((MovieCursorAdapter) adapter).swapCursor(data);
                if (fewResults) {
                    // This is set only when results are few. The grid shows it only while the
                    // adapter is empty, so a single row still appears.
                    gridView.setEmptyView(getView().findViewById(R.id.empty_message));
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
            ((MovieCursorAdapter) adapter).swapCursor(null);
        }
    }

    /**
     * A non-empty query searches the normalized title across all categories, so o'neil gives the
     * series column <2 AND the normalized title like '%o''neil%'. Otherwise category 3 gives the
     * series column <2 AND the category column =3. Both forms keep only rows with a series number
     * below 2.
     */
    private String createWhereSelection() {
        if (!TextUtils.isEmpty(query)) {
            // quotes in the query are doubled so it stays a single SQL string literal
            return KinoContent.Movie.Columns.SERIES_NUMBER.getName() + "<" + 2 + " AND "
                    + KinoContent.Movie.Columns.TITLE_NORMALIZED.getName() + " like '%"
                    + query.replace("'", "''") + "%'";
        }
        return KinoContent.Movie.Columns.SERIES_NUMBER.getName() + "<" + 2 + " AND "
                + KinoContent.Movie.Columns.CATEGORY.getName() + "=" + categoryId;
    }

    private boolean isGrid() {
        return getResources().getBoolean(R.bool.movie_grid);
    }

    public boolean isSearchMode() {
        return searchMode;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getInt(Constants.KEY_CATEGORY_ID, -1);
        }
        Logger.d(TAG, "--- categoryId = " + categoryId);
        // orderBy is restored here as well as in onCreate. Without saved state, the list starts
        // sorted by like count, highest first.
        if (savedInstanceState != null) {
            orderBy = savedInstanceState.getString(Constants.KEY_ORDER_BY);
        } else {
            orderBy = KinoContent.Movie.Columns.LIKE_COUNT.getName() + " DESC";
        }
        setupActionBar();

        // The fetcher must exist before the adapter, which receives it. The adapter must exist
        // before the loader, whose callback swaps cursors into it.
        setupImageFetcher();
        setupCursorAdapter();
        setupLoader();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sort menu is offered only on phones.
        setHasOptionsMenu(!KinoApplication.isTablet());
        if (savedInstanceState != null) {
            orderBy = savedInstanceState.getString(Constants.KEY_ORDER_BY);
            // Restoring syncStarted keeps a recreated fragment from requesting the same category
            // sync again.
            syncStarted = savedInstanceState.getBoolean(Constants.KEY_SYNC_STARTED);
            query = savedInstanceState.getString(Constants.KEY_SEARCH_QUERY);
        }
        Logger.d(TAG, "@@ ads type " + 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Sorting is hidden while a search query is set.
        if (TextUtils.isEmpty(query)) {
            inflater.inflate(R.menu.fragment_movies, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_movie_grid, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // imgFetcher is only created in onActivityCreated, so it may still be null here.
        if (imgFetcher != null) {
            imgFetcher.closeCache();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Movie movie = adapter.getMovie(position);
            MovieUtil.openMovieDetailOrSeries((AppCompatActivity) getActivity(), movie);
        } catch (Exception ex) {
            Logger.e(TAG, "Error loading movie from cursor", ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Each sort option marks itself checked and re-queries with its own column: descending
            // for rating and likes, ascending for titles.
            case R.id.menu_sort_rating:
                item.setChecked(true);
                restartCursorLoader(KinoContent.Movie.Columns.RATING.getName() + " DESC");
                return true;
            case R.id.menu_sort_popularity:
                item.setChecked(true);
                restartCursorLoader(KinoContent.Movie.Columns.LIKE_COUNT.getName() + " DESC");
                return true;
            case R.id.menu_sort_az:
                item.setChecked(true);
                restartCursorLoader(KinoContent.Movie.Columns.TITLE.getName() + " ASC");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        imgFetcher.flushCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On tablets the host is cast to HomeActivity and told whether a search query is active.
        if (getActivity() != null && KinoApplication.isTablet()) {
            ((HomeActivity) getActivity()).setSearchModeTablet(!TextUtils.isEmpty(query));
        }
        // The options menu is rebuilt so that it matches whether a query is set.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(Constants.KEY_ORDER_BY, orderBy);
        outState.putString(Constants.KEY_SEARCH_QUERY, query);
        outState.putBoolean(Constants.KEY_SYNC_STARTED, syncStarted);
        outState.putParcelable(Constants.KEY_RESULT_RECEIVER, syncResultReceiver);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Image work is paused while the user flings or drags and resumes once scrolling stops.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            imgFetcher.setPauseWork(true);
        } else {
            imgFetcher.setPauseWork(false);
        }
    }

    /**
     * Rebuilds the selection from the current query and category, so a query set through
     * setSearchQuery takes effect. It does nothing before setupLoader has run.
     */
    public void reload() {
        if (loader != null) {
            loader.setSelection(createWhereSelection());
            loader.forceLoad();
        }
    }

    /**
     * orderBy is updated only when a loader exists, so the saved order matches the order the
     * loader uses.
     */
    private void restartCursorLoader(String order) {
        if (loader != null) {
            loader.setSortOrder(order);
            loader.forceLoad();
            orderBy = order;
        }
    }

    private void setupAdapter(MovieAdapter adapter) {
        gridView = (AbsListView) getView().findViewById(R.id.movie_grid);
        gridView.setAdapter((BaseAdapter) adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(this);
    }

    private void setupImageFetcher() {
        imgFetcher = UIUtils.getImageFetcher(getActivity());
    }

    private void setupLoader() {
        // The loader uses id 0. The returned loader is kept so that reload and restartCursorLoader
        // can change its selection and order in place.
        loader = (CursorLoader) getLoaderManager().initLoader(0, null, new MoviesCursorLoaderCallback());
    }

    /**
     * Progress is shown before the service starts and is dismissed by syncResultReceiver when the
     * service reports back.
     */
    private void startMovieSyncService() {
        FragmentHelperUtil.onShowTaskProgress(this);
        Intent syncIntent = new Intent(getActivity(), MovieSyncService.class);
        syncIntent.putExtra(Constants.KEY_CATEGORY_ID, categoryId);
        syncIntent.putExtra(Constants.KEY_RESULT_RECEIVER, syncResultReceiver);
        getActivity().startService(syncIntent);
        // It is set after the service starts, and from then on needSyncUpdate returns false for
        // every later load of this fragment.
        syncStarted = true;
    }

    public void setSearchMode(boolean isSearchMode) {
        this.searchMode = isSearchMode;
    }

    public void setSearchQuery(String query) {
        this.query = query;
    }

    public void setupActionBar() {
        // Title changes apply only on phones, and the category title is set only for a real
        // category id.
        if (!KinoApplication.isTablet()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
            if (categoryId != -1) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
                        Category.getTitle(categoryId, getActivity()));
            }
        }
    }

    public void setupCursorAdapter() {
        boolean isGrid = isGrid();
        // R.bool.movie_grid picks the thumbnail layout for a grid and the list item layout
        // otherwise.
        adapter = new MovieCursorAdapter(getActivity(), null, isGrid ? R.layout.movie_thumbnail: R.layout.movie_list_item, imgFetcher, true, isGrid);
        setupAdapter(adapter);
    }
}
