/*
 * Sets up an activity with the home layout and menu and an android.widget.SearchView in its action
 * bar, configured from the system searchable information. Subclasses can override isAlwaysExpanded
 * to show the field open instead of as a collapsible action. The query callbacks return false,
 * leaving submission and text changes to the SearchView.
 */
package com.lannedor.kino.ui;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.SearchView;

import com.lannedor.kino.R;

public class SearchViewActionBar extends BaseSherlockFragmentActivity implements SearchView.OnQueryTextListener {

    private SearchView mSearchView;

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Hook for subclasses; false makes the search field collapsible.
     */
    protected boolean isAlwaysExpanded() {
        return false;
    }

    private void setupSearchView(MenuItem searchItem) {
        if (isAlwaysExpanded()) {
            mSearchView.setIconifiedByDefault(false);
        } else {
            // The item is shown as an action if room allows and expands into the SearchView when
            // tapped.
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Searchable info is attached only if the search service is available; it is looked up for
        // this activity's component.
        if (searchManager != null) {
            SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
            mSearchView.setSearchableInfo(info);
        }
    }

    public boolean onClose() {
        return false;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Must run before setContentView, since window features cannot be requested after content
        // is set.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_home);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_home, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        // mSearchView is set before setupSearchView, which uses it.
        mSearchView = (SearchView) searchItem.getActionView();
        setupSearchView(searchItem);

        return true;
    }
}
