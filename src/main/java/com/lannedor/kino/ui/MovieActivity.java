/*
 * Takes the Movie from its launch intent and shows the series or detail fragment that MovieUtil
 * builds for it.
 */
package com.lannedor.kino.ui;

import android.os.Bundle;

import com.lannedor.kino.R;
import com.lannedor.kino.data.Movie;
import com.lannedor.kino.util.Constants;
import com.lannedor.kino.util.MovieUtil;

/**
 * Phone screen of one movie or series: hosts its fragment in activity_container.
 */
public class MovieActivity extends BaseSherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        // Only on a fresh start: after recreation the fragment manager restores the fragment it
        // already holds, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            Movie movie = (Movie) getIntent().getSerializableExtra(Constants.KEY_MOVIE);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.movies_container, MovieUtil.createMovieFragment(movie))
                    .commit();
        }
    }
}
