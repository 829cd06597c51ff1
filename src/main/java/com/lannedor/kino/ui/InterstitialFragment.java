/*
 * Reads the Movie from the fragment arguments, shows the loading view and then dispatches straight
 * to the movie screen. onCreateView must run first, because it captures progressView, and
 * onActivityCreated then uses that view. showInterstitial passes through showAppbrainInterstitial
 * to dispatchToMovieActivity. On phones that finishes the host activity before the movie opens; on
 * tablets the host stays.
 */
package com.lannedor.kino.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.kino.KinoApplication;
import com.lannedor.kino.R;
import com.lannedor.kino.data.Movie;
import com.lannedor.kino.util.Constants;
import com.lannedor.kino.util.MovieUtil;

public class InterstitialFragment extends Fragment {

    private Movie movie;
    /**
     * Set in onCreateView; onActivityCreated relies on the framework having called that first.
     */
    private View progressView;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must hold a Movie under KEY_MOVIE; any other value fails this cast.
        this.movie = (Movie) getArguments().getSerializable(Constants.KEY_MOVIE);

        progressView.setVisibility(View.VISIBLE);
        showInterstitial((AppCompatActivity) getActivity(), this.movie);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interstitial, container, false);
        this.progressView = view.findViewById(R.id.loading);
        return view;
    }


    private static void dispatchToMovieActivity(AppCompatActivity activity, Movie movie) {
        // Finishing on phones removes the interstitial from the back stack, so Back from the movie
        // skips it; tablets keep the host activity open.
        if (!KinoApplication.isTablet()) {
            activity.finish();
        }
        MovieUtil.openMovieDetailOrSeriesWithoutAds(activity, movie);

    }

    private static void dispatch(AppCompatActivity activity, Movie movie) {
        if (KinoApplication.isTablet()) {
            hideProgress(activity);
        } else {
            // Guards against a null activity and against finishing one twice.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Looks up loading2 in the activity's layout, not the fragment's loading view; a layout
     * without that view is left untouched.
     */
    private static void hideProgress(AppCompatActivity activity) {
        View view = activity.findViewById(R.id.loading2);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static void showInterstitial(final AppCompatActivity activity, Movie movie) {
        showAppbrainInterstitial(activity, movie);
    }


    /**
     * The AppBrain interstitial is an ad service that is not rebuilt here: with no ad to show, the
     * movie opens at once.
     */
    private static void showAppbrainInterstitial(final AppCompatActivity activity, final Movie movie) {
        dispatchToMovieActivity(activity, movie);
    }
}
