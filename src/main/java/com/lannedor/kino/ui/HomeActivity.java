package com.lannedor.kino.ui;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lannedor.kino.KinoApplication;
import com.lannedor.kino.R;
import com.lannedor.kino.ads.BannerController;
import com.lannedor.kino.data.Movie;
import com.lannedor.kino.util.AnalyticsUtils2;
import com.lannedor.kino.util.Constants;
import com.lannedor.kino.util.Logger;
import com.lannedor.kino.util.MovieUtil;
import com.lannedor.kino.util.SettingsManager;
import com.lannedor.kino.util.UIUtils;

/**
 * The main activity of the kino application.
 * <p/>
 */
public class HomeActivity extends BaseSherlockFragmentActivity implements
    ActionBar.TabListener, SearchView.OnQueryTextListener, View.OnClickListener,
    SearchView.OnSuggestionListener {

  /**
   * Used for debug logging.
   */
  private static final String TAG = "KinoApplication";
  /**
   * Handles fragment tabs navigation
   */
  private SectionsPagerAdapter adapter;
  /**
   * The current query string in search widget.
   */
  private String query;

  private SearchView searchView;

  /**
   * Controls fragment pager at the middle of screen
   */
  private ViewPager viewPager;

  /**
   * Whether search results are shown (tablet mode only).
   */
  private boolean isSearchMode = false;

  /**
   * @return create (or setup) action bar with tabs
   */
  private ActionBar createActionBar() {
    // Pages are navigated through action bar tabs, kept in sync with the ViewPager.
    final ActionBar actionBar = getSupportActionBar();
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    boolean portrait = UIUtils.isPortrait(getApplicationContext());

    // The title is shown only on phones in portrait.
    actionBar.setDisplayShowTitleEnabled(!KinoApplication.isTablet() && portrait);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setIcon(R.drawable.ic_home);

    if (portrait) {
      actionBar.setTitle(R.string.app_name);
    }

    return actionBar;
  }

  /**
   * The sequence is: set search mode, which shows Up and jumps to page 0. Then read the query
   * before clearing focus, then swap in the results fragment.
   */
  private void onSearchSubmitTablet() {
    AnalyticsUtils2.getInstance(this).trackEvent("search_submit");
    setSearchModeTablet(true);
    query = searchView.getQuery().toString();
    searchView.clearFocus();
    searchView.setIconified(false);
    //After submit open movies fragment
    MoviesFragment moviesFragment = new MoviesFragment();
    moviesFragment.setSearchQuery(query);

    FragmentManager fm = this.getSupportFragmentManager();
    FragmentTransaction trans = fm.beginTransaction();
    //drop previous search result - it's meaningless to navigate to previous query
    fm.popBackStack();
    trans.replace(R.id.movies_container, moviesFragment);
    trans.addToBackStack(null);
    trans.commit();
    searchView.clearFocus();
  }

  /**
   * Switch navigation to 1st tab.
   * Used when user selects item in search suggestion/when search query is
   * submitted on tablets.
   */
  public void navigateCatalog() {
    // Page 0 holds MainFragment.
    if (null != viewPager) {
      viewPager.setCurrentItem(0);
    }
  }

  @Override
  public void onBackPressed() {
    // Up is hidden and search mode left on every Back, including Back triggered by the home
    // button.
    isSearchMode = false;
    getSupportActionBar()
        .setDisplayHomeAsUpEnabled(false);
    super.onBackPressed();
  }

  @Override
  public void onClick(View v) {
    Logger.d(TAG, "@@ click");
    // Once all categories are loaded, the search widget opens normally. Otherwise it collapses and
    // the activation dialog is shown.
    if (SettingsManager.checkAllCategoryLoaded(this)) {
      return;
    }
    searchView.setIconified(true);
    SearchActivationDialog dialog = new SearchActivationDialog();
    dialog.show(getSupportFragmentManager(),
        "dialog");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_home);
    BannerController.setupBanner(this, null);

    if (savedInstanceState != null) {
      // The restored values are applied to the SearchView in onCreateOptionsMenu, since the view
      // does not exist yet.
      query = savedInstanceState.getString(Constants.KEY_SEARCH_QUERY);
      isSearchMode = savedInstanceState.getBoolean(Constants.KEY_SEARCH_MODE, false);
    }

    final ActionBar actionBar = createActionBar();

    // Create the adapter that will return a fragment for each of the
    // primary sections of the app.
    adapter = new SectionsPagerAdapter(
        getSupportFragmentManager());

    // Set up the ViewPager with the sections adapter.
    viewPager = (ViewPager) findViewById(R.id.home_pager);
    viewPager.setAdapter(adapter);

    // When swiping between different sections, select the corresponding
    // tab.
    viewPager
        .setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
          @Override
          public void onPageSelected(int position) {
            // Swipes select the matching tab, and onTabSelected moves the pager the other way.
            actionBar.setSelectedNavigationItem(position);
          }
        });

    // There is one tab per adapter page, in position order.
    for (int i = 0; i < adapter.getCount(); i++) {
      actionBar.addTab(actionBar.newTab().setText(adapter.getPageTitle(i))
          .setTabListener(this));
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.activity_home, menu);

    // searchView is assigned only here, so handlers that use it rely on the menu having been
    // created.
    searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));

    // Get the SearchView and set the searchable configuration
    SearchManager searchManager =
        (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    // Assumes current activity is the searchable activity
    if (searchManager != null) {
      SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
      searchView.setSearchableInfo(searchableInfo);
    }
    searchView.setOnQueryTextListener(this);
    searchView.setOnSearchClickListener(this);
    searchView.setOnSuggestionListener(this);
    // Restores the expanded search widget with its query and without the keyboard.
    if (isSearchMode) {
      searchView.setQuery(query, false);
      searchView.setIconified(false);
      searchView.clearFocus();
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The Up/home button behaves exactly like Back.
      case android.R.id.home:
        onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onQueryTextChange(String s) {
    return false;
  }

  @Override
  public boolean onQueryTextSubmit(String s) {
    // Tablets show results in place and consume the event. On phones the widget is reset and false
    // is returned, so SearchView launches its default search intent.
    if (KinoApplication.isTablet()) {
      onSearchSubmitTablet();
      return true;
    } else {
      searchView.setQuery("", false);
      searchView.clearFocus();
      searchView.setIconified(true);
      return false;
    }

  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // State is saved only once the menu exists; before that, restored values are not carried
    // forward.
    if (searchView != null) {
      outState.putString(Constants.KEY_SEARCH_QUERY, searchView.getQuery().toString());
      outState.putBoolean(Constants.KEY_SEARCH_MODE, isSearchMode);
    }
  }

  @Override
  public boolean onSuggestionClick(int i) {
    AnalyticsUtils2.getInstance(this).trackEvent("search_suggestion_click");

    try {
      // The suggestion row is converted to a Movie. Errors are logged, and true is still returned
      // so SearchView skips its default handling.
      Movie movie = Movie.createFromCursor((Cursor) searchView.getSuggestionsAdapter().getItem(i));
      navigateCatalog();
      MovieUtil.openMovieDetailOrSeries(this, movie);
      searchView.setQuery("", false);
      searchView.setIconified(true);
    } catch (Exception e) {
      Logger.e(TAG, e);
    }
    return true;
  }

  @Override
  public boolean onSuggestionSelect(int i) {
    // Returning true stops SearchView from rewriting the query text when a suggestion is
    // highlighted.
    return true;
  }

  @Override
  public void onTabReselected(ActionBar.Tab tab,
                              FragmentTransaction fragmentTransaction) {
  }

  @Override
  public void onTabSelected(ActionBar.Tab tab,
                            FragmentTransaction fragmentTransaction) {
    // When the given tab is selected, switch to the corresponding
    // page in
    // the ViewPager.
    viewPager.setCurrentItem(tab.getPosition());
  }

  @Override
  public void onTabUnselected(ActionBar.Tab tab,
                              FragmentTransaction fragmentTransaction) {

  }

  public void setSearchModeTablet(boolean isSearchMode) {
    // This has no effect on phones.
    if (!KinoApplication.isTablet()) {
      return;
    }
    this.isSearchMode = isSearchMode;
    // Passing false only clears the flag and leaves the Up button as it is.
    if (isSearchMode) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      navigateCatalog();
    }
  }

  /**
   * A {@link android.support.v4.app.FragmentPagerAdapter} that returns a fragment
   * corresponding to one of the sections/tabs/pages.
   */
  public class SectionsPagerAdapter extends FragmentPagerAdapter {

    public SectionsPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      // The count must match the cases in getItem and getPageTitle, which return null for other
      // positions.
      return 2;
    }

    @Override
    public Fragment getItem(int position) {
      // FragmentPagerAdapter calls this only when no fragment exists yet for the position.
      Fragment fragment = null;

      switch (position) {
        case 0:
          fragment = new MainFragment();
          break;
        case 1:
          fragment = new FavoritesListFragment();
          break;
      }
      return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      String title = null;

      switch (position) {
        case 0:
          title = getString(R.string.title_movies).toUpperCase();
          break;
        case 1:
          title = getString(R.string.title_favorites).toUpperCase();
          break;
      }
      return title;
    }
  }
}
