/*
 * Shows a single movie's details and, on phones, a menu to share it or toggle its favorite state.
 * The Movie comes from the fragment arguments in onCreate and is kept across configuration changes
 * by instance retention. onActivityCreated fills the image, title, description, rating and
 * duration views and wires the watch button. The favorite toggle runs in AddFavoriteTask, and its
 * callback flips the in-memory flag and redraws the menu icon.
 */
package com.lannedor.kino.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannedor.kino.KinoApplication;
import com.lannedor.kino.R;
import com.lannedor.kino.data.Movie;
import com.lannedor.kino.task.AddFavoriteTask;
import com.lannedor.kino.util.AnalyticsUtils2;
import com.lannedor.kino.util.Constants;
import com.lannedor.kino.util.MovieUtil;
import com.lannedor.kino.util.UIUtils;
import com.lannedor.kino.util.Utils;

import org.apache.commons.lang3.time.DurationFormatUtils;

public class MovieDetailFragment extends Fragment implements AddFavoriteTask.Callback {
    public static final String TAG = "MovieDetailFragment";

    private Movie movie;
    private MenuItem mnuFavorite;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps movie, including a favorite flag flipped at runtime, across
        // rotation instead of rereading the original arguments.
        setRetainInstance(true);
        // Tablets get no menu from this fragment; phones get share and favorites.
        setHasOptionsMenu(!KinoApplication.isTablet());
        this.movie = (Movie) getArguments().getSerializable(Constants.KEY_MOVIE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_movie_detial, null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_movie_details, menu);
        // Kept so the icon can be updated later, when the favorite task reports back.
        mnuFavorite = menu.findItem(R.id.menu_favorites);
        setupMenuFavoriteState();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_share_movie:
                startShareMovie();
                return true;
            case R.id.menu_favorites:
                AnalyticsUtils2.getInstance(getActivity()).trackEvent("add_to_favorites_movie");
                // The task runs off the UI thread; onAddFavoriteTaskResult updates the icon when
                // it finishes.
                new AddFavoriteTask(this).execute(this.movie);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void startShareMovie() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, movie.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text, movie.getTitle()));
        // When the task is reset from the launcher, the chooser and the app picked from it are
        // cleared instead of reappearing.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivity(Intent.createChooser(intent, getString(R.string.share_movie_via)));
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState == null) {
            AnalyticsUtils2.getInstance(getActivity()).trackPageView(TAG);
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupViews();

    }


    private void setupViews() {
        // No movie in the arguments, or a detached or closing activity, leaves the views unfilled.
        if (this.movie == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        View watchButton = getView().findViewById(R.id.btn_movie_watch);
        watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils2.getInstance(getActivity()).trackEvent("watch_movie");
                MovieUtil.startMovie(getActivity(), movie);
            }
        });

        // The thumbnail URL is formed by putting the movie id into the url_thumbnail format
        // string.
        String url = getView().getContext().getString(R.string.url_thumbnail, movie.getMovieId());


        ImageView image = (ImageView) getView().findViewById(R.id.img_movie);
        UIUtils.getImageFetcher(getActivity()).loadImage(url, image, R.drawable.movie_placeholder);

        TextView title = (TextView) getView().findViewById(R.id.txt_movie_title);
        title.setText(movie.getTitle());
        UIUtils.setTypeface(title, "Roboto-Light.ttf");

        TextView desc = (TextView) getView().findViewById(R.id.txt_movie_description);
        desc.setText(movie.getDescription());

        TextView rating = (TextView) getView().findViewById(R.id.txt_rating_value);
        rating.setText(Utils.parseDouble(movie.getRating()));

        TextView duration = (TextView) getView().findViewById(R.id.txt_duration_value);
        // Duration is in seconds and formatDuration expects milliseconds; for example, 5400 s
        // becomes 5,400,000 ms, shown as "01:30".
        duration.setText(DurationFormatUtils.formatDuration(movie.getDuration() * 1000, "HH:mm"));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding the menu on every resume re-runs onCreateOptionsMenu, so the favorite icon
        // matches the current flag.
        getActivity().invalidateOptionsMenu();
    }

    private void setupMenuFavoriteState() {
        // The menu may not exist yet (or at all on tablets), and then there is no icon to set.
        if (mnuFavorite != null && movie != null) {
            mnuFavorite.setIcon(movie.isFavorite() ? R.drawable.ic_title_favorites_pressed : R.drawable.ic_title_favorites_default);
        }
    }


    @Override
    public void onAddFavoriteTaskResult() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Mirrors the toggle on the local copy instead of reloading the movie, then redraws the
        // icon.
        movie.invertIsFavorite();
        setupMenuFavoriteState();
    }
}
