/*
 * Shows movie search results by passing the query to the MoviesFragment in the layout and
 * reloading it. The query comes from the launching intent, from saved state after recreation, or
 * from a new intent delivered to the running activity. The action bar SearchView is filled with
 * the current query and bound to the system searchable configuration. Clicking a suggestion opens
 * that movie directly, while submitting collapses the view and leaves the submission to the
 * SearchView's default handling.
 */
package com.lannedor.kino.ui;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.lannedor.kino.R;
import com.lannedor.kino.data.Movie;
import com.lannedor.kino.util.AnalyticsUtils2;
import com.lannedor.kino.util.Constants;
import com.lannedor.kino.util.Logger;
import com.lannedor.kino.util.MovieUtil;

public class SearchActivity extends BaseSherlockFragmentActivity
        implements SearchView.OnSuggestionListener, SearchView.OnQueryTextListener {

    private static final String TAG = "SearchMoviesActivity";

    /**
     * Comes from the SearchManager.QUERY extra or the saved bundle; it can be null if neither
     * holds a value.
     */
    private String query;

    private void updateMovieFragment(){
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_home);

        // The activity_search layout must contain fragment_movies as a MoviesFragment; the query
        // is set before reload so the reload uses it.
        final MoviesFragment fragment = (MoviesFragment)getSupportFragmentManager()
                .findFragmentById(R.id.fragment_movies);
        fragment.setSearchQuery(query);
        fragment.reload();
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On a fresh launch the intent supplies the query; on recreation onSaveInstanceState has
        // stored the SearchView's current text, so edits made before rotation are kept.
        if(savedInstanceState == null){
            query = getIntent().getStringExtra(SearchManager.QUERY);

        } else {
            query = savedInstanceState.getString(Constants.KEY_SEARCH_QUERY);
        }

        updateMovieFragment();
    }

    MenuItem searchItem;
    private SearchView searchView;

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_search, menu);

        searchItem  = menu.findItem(R.id.search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Passing false fills in the text without submitting it again.
        searchView.setQuery(query, false);
        searchView.setIconified(false);
        searchView.setOnSuggestionListener(this);
        searchView.setOnQueryTextListener(this);

        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (null != searchManager) {
            final SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
            searchView.setSearchableInfo(searchableInfo);
        }
        // Focus is cleared after expanding the view, so the field is shown open without holding
        // input focus.
        searchView.clearFocus();
        return true;
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onNewIntent(final Intent intent) {
        // Replaces the query with the one from the new intent and reloads the same fragment
        // instead of starting another activity.
        this.query = intent.getStringExtra(SearchManager.QUERY);
        updateMovieFragment();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        // Returning false leaves text changes, such as showing suggestions, to the SearchView.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        AnalyticsUtils2.getInstance(this).trackEvent("search_submit");
        // The view is collapsed, and returning false lets the SearchView submit the query through
        // its searchable configuration.
        searchItem.collapseActionView();
        searchView.clearFocus();
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // searchView is null until the options menu is created; in that case nothing is stored,
        // and a recreated activity reads a null query.
        if(searchView != null) {
            outState.putString(Constants.KEY_SEARCH_QUERY, searchView.getQuery().toString());
        }
    }

    @Override
    public boolean onSuggestionClick(final int position) {
        AnalyticsUtils2.getInstance(this).trackEvent("search_suggestion_click");

        try {
            // The suggestions adapter is cursor-based; getItem returns the cursor positioned on
            // the clicked row, and Movie.createFromCursor reads from it.
            final Cursor cursor = (Cursor) searchView.getSuggestionsAdapter().getItem(position);
            final Movie movie = Movie.createFromCursor(cursor);

            MovieUtil.openMovieDetailOrSeries(this, movie);

        } catch(final Exception e){
            // Any failure is only logged; true is still returned, so the SearchView performs no
            // default action for the click.
            Logger.e(TAG, e);
        }
        return true;
    }

    @Override
    public boolean onSuggestionSelect(final int position) {
        return false;
    }
}
