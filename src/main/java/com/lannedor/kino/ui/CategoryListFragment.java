package com.lannedor.kino.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lannedor.kino.KinoApplication;
import com.lannedor.kino.R;
import com.lannedor.kino.data.Category;
import com.lannedor.kino.util.Constants;

/**
 * A list fragment representing a list of movie categories. This fragment
 * also supports tablet devices by allowing list items to be given an
 * 'activated' state upon selection.
 */
public class CategoryListFragment extends ListFragment {

    private static final String TAG = "CategoryListFragment";

    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position. Only used on tablets.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    private int mActivatedPosition = ListView.INVALID_POSITION;
    private Category categories[];

    /**
     * Built once on first call with ids 0 through 6 in list order, and reused afterwards. The
     * first call needs an attached activity.
     */
    private Category[] getCategories() {
        final FragmentActivity activity = getActivity();
        if (categories == null) {
            categories = new Category[]{
                    new Category(0, activity),
                    new Category(1, activity),
                    new Category(2, activity),
                    new Category(3, activity),
                    new Category(4, activity),
                    new Category(5, activity),
                    new Category(6, activity),
            };
        }

        return categories;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CategoryListFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setListAdapter(new ArrayAdapter<Category>(getActivity(),
                R.layout.category_list_item,
                android.R.id.text1,
                getCategories()));
        // Only on a tablet's first creation, the first category is selected so the movies pane is
        // filled. On restore, onViewCreated reapplies the saved position instead.
        if (KinoApplication.isTablet() && savedInstanceState == null) {
            //simulate 1st item click
            getListView().performItemClick(null, 0, 0L);
            // The choice mode is set before setItemChecked, because a list in CHOICE_MODE_NONE
            // ignores checked state.
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            getListView().setItemChecked(0, true);
        }

        // This runs on every creation, including restore, so single-choice highlighting is kept
        // after recreation.
        if (KinoApplication.isTablet()) {
            setActivateOnItemClick(true);
        }

        if (KinoApplication.showRateDialog()) {

            showRateDialog();

        }
    }

  public void showRateDialog() {
    new RateDialog().show(getFragmentManager(), "rate_dialog");
    KinoApplication.setRateDialogShown();
  }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_list, container, false);
    }

    /**
     * A callback interface that allows to be notified of item selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        public void onItemSelected(String id);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The Category at the tapped position supplies the id passed as "category_id" to
        // MoviesFragment or MoviesActivity.
        Category category = (Category)getListAdapter().getItem(position);

        Bundle args = new Bundle();
        args.putInt(Constants.KEY_CATEGORY_ID, category.getId());
        if (KinoApplication.isTablet()) {
            // The tablet path casts the host to HomeActivity.
            HomeActivity activity = (HomeActivity)getActivity();
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            MoviesFragment moviesFragment = new MoviesFragment();
            moviesFragment.setArguments(args);
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            //clear back stack - it's meaningless to navigate to previous query
            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                fm.popBackStack();
            }
            // The replacement is not added to the back stack, so Back cannot return to the
            // previous category.
            trans.replace(R.id.movies_container, moviesFragment);
            trans.commit();
        } else {
            Intent intent = new Intent(getActivity(), MoviesActivity.class);
            intent.putExtras(args);
            startActivity(intent);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is saved only after it has been set; onViewCreated checks for the key
        // before restoring.
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be
     * given the 'activated' state when touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        getListView().setChoiceMode(activateOnItemClick
                ? ListView.CHOICE_MODE_SINGLE
                : ListView.CHOICE_MODE_NONE);
    }

    /**
     * INVALID_POSITION unchecks the previously activated row, and any other value checks the given
     * row. Either way the value becomes the new activated position.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }
}
