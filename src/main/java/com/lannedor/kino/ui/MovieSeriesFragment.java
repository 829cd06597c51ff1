/*
 * Shows one series: the header image, title and description come from the Movie in the arguments.
 * The episodes load through a CursorLoader into a MovieCursorAdapter on either a grid or a
 * horizontal TwoWayView. onActivityCreated runs setupAdapter, then setupViews, then starts the
 * loader, whose callbacks swap cursors into the adapter. Tapping an episode starts it. A long
 * press opens FavoriteDialog, which reaches back to this fragment as its target to start the
 * episode or toggle its favorite flag. On phones, tapping the description opens it in
 * DescriptionDialog, and the menu offers a share item.
 */
package com.lannedor.kino.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannedor.kino.KinoApplication;
import com.lannedor.kino.R;
import com.lannedor.kino.data.Movie;
import com.lannedor.kino.provider.KinoContent;
import com.lannedor.kino.task.AddFavoriteTask;
import com.lannedor.kino.util.AnalyticsUtils2;
import com.lannedor.kino.util.Constants;
import com.lannedor.kino.util.ImageFetcher;
import com.lannedor.kino.util.Logger;
import com.lannedor.kino.util.MovieUtil;
import com.lannedor.kino.util.UIUtils;

import org.lucasr.twowayview.TwoWayView;

public class MovieSeriesFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AddFavoriteTask.Callback {
    public static final String TAG = "MoviesFragment";

    /**
     * Created in onCreate and handed to the adapter for episode thumbnails.
     */
    private ImageFetcher imgFetcher;
    private SimpleCursorAdapter adapter;
    private Movie movie;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retention keeps this instance, its movie and its fetcher across rotation; FavoriteDialog
        // relies on reaching it as the target fragment.
        setRetainInstance(true);
        setHasOptionsMenu(!KinoApplication.isTablet());
        // Supplies the header content and the series title that filters the loader query.
        this.movie = (Movie) getArguments().getSerializable(Constants.KEY_MOVIE);
        imgFetcher = UIUtils.getImageFetcher(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_movie_series, null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_movie_series, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_share_movie:
                startShareMovie();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState == null) {
            AnalyticsUtils2.getInstance(getActivity()).trackPageView(TAG);
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The adapter must exist before the loader starts, because onLoadFinished swaps its cursor
        // straight into it.
        setupAdapter();
        setupViews();
        // initLoader reuses an existing loader with id 0 after recreation and re-delivers its last
        // cursor rather than querying again.
        getLoaderManager().initLoader(0, null, new MovieSeriesCursorLoaderCallback());
    }

    /**
     * Returns null when there is no adapter yet or the row cannot be turned into a movie. Callers
     * then do nothing.
     */
    private Movie getMovie(int i) {
        if (this.adapter == null) {
            return null;
        }
        try {
            Cursor c = (Cursor) this.adapter.getItem(i);
            return Movie.createFromCursor(c);
        } catch (Exception e) {
            Logger.e(TAG, "Error loading movie from cursor", e);
            return null;
        }
    }

    private void setupAdapter() {

        // Starts with no cursor until the loader delivers one; hideSeries is false so each episode
        // shows its own title, not the series title.
        adapter = new MovieCursorAdapter(getActivity(), null, R.layout.movie_series_thumbnail, imgFetcher, false, true);

        //grid view
        View view = getView().findViewById(R.id.series_grid);
        // The layout decides the view: a grid when series_grid exists, otherwise the horizontal
        // series_list.
        if (view == null) {
            //list view
            view = getView().findViewById(R.id.series_list);
            TwoWayView lv = (TwoWayView) view;

            // 20 dp is converted into pixels for this screen's density before it is used as the
            // spacing between items.
            lv.setItemMargin(UIUtils.getPixelsForDip(getActivity(), 20));
            lv.setHorizontalFadingEdgeEnabled(true);
        }
        // Both variants are AdapterViews, so the adapter and listeners are wired the same way.
        AdapterView adp = (AdapterView) view;

        adp.setAdapter(adapter);

        adp.setOnItemClickListener(this);
        adp.setOnItemLongClickListener(this);
    }

    private void startShareMovie() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Shares the series title, not an episode title.
        intent.putExtra(Intent.EXTRA_SUBJECT, movie.getSeriesTitle());
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text, movie.getSeriesTitle()));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivity(Intent.createChooser(intent, getString(R.string.share_movie_via)));
    }

    private void setupViews() {
        if (this.movie == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        String url = getView().getContext().getString(R.string.url_thumbnail, movie.getMovieId());

        View image = getView().findViewById(R.id.img_series);
        // Some layouts have no series image, so the fetch is skipped there.
        if (image != null) {
            ImageView iv = (ImageView) image;
            UIUtils.getImageFetcher(getActivity()).loadImage(url, iv, R.drawable.movie_placeholder);
        }


        TextView title = (TextView) getView().findViewById(R.id.txt_series_title);
        title.setText(movie.getSeriesTitle());

        TextView desc = (TextView) getView().findViewById(R.id.txt_series_description);
        desc.setText(movie.getDescription());

        // Only phones make the description tappable to open the full text in a dialog.
        if (!KinoApplication.isTablet()) {
            desc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDescriptionDialog(movie.getDescription());
                }
            });
        }

    }

    private void showDescriptionDialog(String description) {
        DescriptionDialog descriptionDialog = new DescriptionDialog();
        descriptionDialog.setParentFragmentId(getId());

        Bundle args = new Bundle();
        args.putString(Constants.KEY_MOVIE_DESCRIPTION, movie.getDescription());

        descriptionDialog.setArguments(args);
        descriptionDialog.show(getActivity().getSupportFragmentManager(), "dialog2");
    }


    private void showFavoriteDialog(int position) {
        FavoriteDialog favoriteDialog = new FavoriteDialog();
        // The target fragment lets the dialog call back into this retained fragment even after it
        // has been recreated.
        favoriteDialog.setTargetFragment(MovieSeriesFragment.this, 0);

        Bundle args = new Bundle();
        // onItemLongClick has checked that the row can be read.
        args.putSerializable(Constants.KEY_MOVIE, getMovie(position));

        favoriteDialog.setArguments(args);
        favoriteDialog.show(getActivity().getSupportFragmentManager(), "dialog1");
    }


    private void startMovie(Movie movie) {
        // Uses event names distinct from the detail screen's, so series plays are counted
        // separately.
        AnalyticsUtils2.getInstance(getActivity()).trackEvent("watch_movie_serie");
        MovieUtil.startMovie(getActivity(), movie);
    }

    private void updateFavorite(Movie movie) {
        AnalyticsUtils2.getInstance(getActivity()).trackEvent("add_to_favorites_serie");
        // onAddFavoriteTaskResult is empty here, so the list shows a changed state only if the
        // loader delivers a new cursor.
        new AddFavoriteTask(MovieSeriesFragment.this).execute(movie);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // getMovie returns null for a row that can't be read; nothing is started then.
        Movie movie = getMovie(i);
        if (movie != null) startMovie(movie);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (getMovie(i) != null) showFavoriteDialog(i);
        // Returning true consumes the long press, so onItemClick does not also run for the same
        // gesture.
        return true;
    }

    public static class FavoriteDialog extends BaseDialogFragment {


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The Movie is read from the arguments, which the fragment manager keeps across
            // recreation.
            final Movie movie = (Movie) getArguments().getSerializable(Constants.KEY_MOVIE);
            final MovieSeriesFragment parentFragment = (MovieSeriesFragment) getTargetFragment();

            return new AlertDialog.Builder(getActivity())
                    .setItems(new String[]{
                            getString(R.string.watch),
                            getString(movie.isFavorite() ? R.string.remove_watch_later : R.string.add_watch_later)
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 0 is the watch item; the only other index, 1, is the favorite
                            // toggle.
                            if (which == 0) {
                                parentFragment.startMovie(movie);
                            } else {
                                parentFragment.updateFavorite(movie);
                            }
                        }
                    })
                    .create();
        }
    }

    public static class DescriptionDialog extends BaseDialogFragment {


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final String description = getArguments().getString(Constants.KEY_MOVIE_DESCRIPTION);
            return new AlertDialog.Builder(getActivity())
                    .setMessage(description)
                    .setCancelable(true)
                    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                        }
                    })
                    .create();
        }
    }

    /**
     * Inner, not static, so it can read movie for the query and swap cursors into adapter.
     */
    class MovieSeriesCursorLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            // series title is bound as an argument so quotes in it don't break the query
            String where = KinoContent.Movie.Columns.SERIES_TITLE.getName() + "=?";
            String[] whereArgs = new String[]{String.valueOf(movie.getSeriesTitle())};
            // Episodes are sorted by series number, ascending by SQL default.
            String orderBy = KinoContent.Movie.Columns.SERIES_NUMBER.getName();

            // A null projection returns every column, so rows can be rebuilt into a Movie.
            return new CursorLoader(getActivity(), KinoContent.Movie.CONTENT_URI, null, where, whereArgs, orderBy);

        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
            // swapCursor does not close the previous cursor; the loader owns and closes the
            // cursors it delivers.
            adapter.swapCursor(cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
            // Releases the adapter's reference before the loader closes its cursor, so no row is
            // read from a closed cursor.
            adapter.swapCursor(null);

        }
    }

    /**
     * Intentionally empty: this screen keeps no favorite state of its own to refresh.
     */
    @Override
    public void onAddFavoriteTaskResult() {

    }


}
