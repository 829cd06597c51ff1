/*
 * Binds a list of Movie items to rows that each show a YouTube thumbnail for the movie's id. A new
 * row starts its thumbnail view's asynchronous initialization with this adapter as the listener.
 * onInitializationSuccess then keeps the loader in loaders, keyed by the thumbnail view, and loads
 * the id stored in the view holder. Recycled rows reuse that loader directly. releaseLoaders
 * releases every loader collected this way.
 */
package com.lannedor.kino.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.lannedor.kino.R;
import com.lannedor.kino.data.Movie;
import com.lannedor.kino.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MovieThumbnailAdapter extends ArrayAdapter<Movie> implements YouTubeThumbnailView.OnInitializedListener {
    public static final String TAG = "MovieThumbnailAdapter";

    /**
     * Only onInitializationSuccess fills this map, so a thumbnail with no entry is still
     * initializing.
     */
    private Map<View, YouTubeThumbnailLoader> loaders = new HashMap<View, YouTubeThumbnailLoader>();

    public MovieThumbnailAdapter(Context context, int layoutResource, List<Movie> objects) {
        super(context, layoutResource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Movie movie = getItem(position);
        String videoId = movie.getMovieId();
        View view = null;
        if (convertView == null) {
            view = newView(videoId);
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.thumbnail.initialize("YOUR_YOUTUBE_API_KEY", this);
        } else {
            view = convertView;
            ViewHolder holder = (ViewHolder) view.getTag();
            // The key is the same thumbnail view that the success callback received, reached here
            // through the row's holder.
            YouTubeThumbnailLoader loader = loaders.get(holder.thumbnail);
            if (loader == null) {
                // With no loader yet, only the holder is updated. When initialization succeeds, it
                // then loads this row's id instead of the id the view was created for.
                holder.videoId = videoId;
            } else {
                holder.videoId = videoId;
                loader.setVideo(videoId);
            }
        }
        return view;
    }

    @Override
    public void onInitializationFailure(YouTubeThumbnailView thumbnailView,
                                        YouTubeInitializationResult errorReason) {

    }

    @Override
    public void onInitializationSuccess(YouTubeThumbnailView thumbnailView,
                                        YouTubeThumbnailLoader loader) {
        // The holder comes from the thumbnail's own tag, set in newView, so the callback sees the
        // latest id that getView assigned.
        ViewHolder holder = (ViewHolder) thumbnailView.getTag();
        loaders.put(thumbnailView, loader);
        thumbnailView.setImageResource(R.drawable.movie_placeholder);
        loader.setVideo(holder.videoId);
    }

    private View newView(String videoId) {
        View view = View.inflate(getContext(), R.layout.movie_thumbnail, null);
        ViewHolder holder = new ViewHolder();
        holder.thumbnail = (YouTubeThumbnailView) view.findViewById(R.id.movie_image);
        holder.videoId = videoId;
        // getView reads the holder from the row view, onInitializationSuccess from the thumbnail.
        view.setTag(holder);
        holder.thumbnail.setTag(holder);
        return view;
    }

    public void releaseLoaders() {
        Logger.d(TAG, "--- releaseLoaders");
        for (YouTubeThumbnailLoader loader : loaders.values()) {
            loader.release();
        }
    }

    class ViewHolder {
        YouTubeThumbnailView thumbnail;
        String videoId;
    }
}
