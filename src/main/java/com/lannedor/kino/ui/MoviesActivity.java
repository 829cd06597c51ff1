/*
 * Passes every extra of its launch intent to a new MoviesFragment as arguments and shows it in the
 * shared container layout.
 */
package com.lannedor.kino.ui;

import android.os.Bundle;

import com.lannedor.kino.R;
import com.lannedor.kino.util.UIUtils;

/**
 * Phone screen of one category: MoviesFragment with the intent's extras as arguments.
 */
public class MoviesActivity extends BaseSherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        // Skipped on recreation, because the fragment manager brings back the existing fragment
        // together with its arguments.
        if (savedInstanceState == null) {
            MoviesFragment fragment = new MoviesFragment();
            fragment.setArguments(UIUtils.intentToFragmentArguments(getIntent()));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.movies_container, fragment)
                    .commit();
        }
    }
}
