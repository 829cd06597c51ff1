package com.lannedor.kino.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.lannedor.kino.KinoApplication;
import com.lannedor.kino.R;
import com.lannedor.kino.data.Movie;
import com.lannedor.kino.ui.InterstitialActivity;
import com.lannedor.kino.ui.MovieActivity;
import com.lannedor.kino.ui.MovieDetailFragment;
import com.lannedor.kino.ui.MovieSeriesFragment;

/**
 * Opens a movie's screen and starts watching it.
 */
public class MovieUtil {

    private static final String WATCH_URL = "https://www.youtube.com/watch?v=";

    /**
     * Goes through the interstitial screen, which then opens the movie.
     */
    public static void openMovieDetailOrSeries(Activity activity, Movie movie) {
        Intent intent = new Intent(activity, InterstitialActivity.class);
        intent.putExtra(Constants.KEY_MOVIE, movie);
        activity.startActivity(intent);
    }

    /**
     * A movie of a series opens the series screen, any other the detail screen: on a tablet in
     * the activity's movies_container, on a phone in a MovieActivity of its own.
     */
    public static void openMovieDetailOrSeriesWithoutAds(AppCompatActivity activity, Movie movie) {
        if (KinoApplication.isTablet()) {
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.movies_container, createMovieFragment(movie))
                    .commit();
        } else {
            Intent intent = new Intent(activity, MovieActivity.class);
            intent.putExtra(Constants.KEY_MOVIE, movie);
            activity.startActivity(intent);
        }
    }

    public static Fragment createMovieFragment(Movie movie) {
        Fragment fragment = movie.isSeries() ? new MovieSeriesFragment() : new MovieDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(Constants.KEY_MOVIE, movie);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The movie id is a YouTube video id: the YouTube app or a browser plays it.
     */
    public static void startMovie(Context context, Movie movie) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WATCH_URL + movie.getMovieId())));
    }
}
