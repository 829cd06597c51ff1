/*
 * Builds the home screen under Robolectric and checks its two action bar tabs and the seven
 * category titles in the categories list.
 */
package com.lannedor.kino;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.widget.ListAdapter;

import com.lannedor.kino.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void homeShowsTabsAndCategories() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs pending main-thread tasks so the fragments are attached before they are looked up.
        ShadowLooper.idleMainLooper();

        ActionBar actionBar = activity.getSupportActionBar();
        assertEquals(2, actionBar.getTabCount());
        assertEquals("MOVIES", actionBar.getTabAt(0).getText().toString());
        assertEquals("FAVORITES", actionBar.getTabAt(1).getText().toString());

        // The categories list sits inside the first top-level fragment, so it is found through
        // that fragment's child manager by its layout id.
        ListFragment categories = (ListFragment) activity.getSupportFragmentManager()
                .getFragments().get(0).getChildFragmentManager()
                .findFragmentById(R.id.fragment_categories);
        ListAdapter adapter = categories.getListAdapter();
        assertEquals(7, adapter.getCount());
        // Items are compared through toString, which for a Category returns its title from the
        // categories array.
        assertEquals("Comedies", adapter.getItem(0).toString());
        assertEquals("Classics", adapter.getItem(6).toString());
    }
}
