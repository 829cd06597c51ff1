/*
 * A cursor-backed YouTube thumbnail adapter that reads the video id from column 0 of each row.
 * newView creates the row, tags it with a holder and starts thumbnail initialization. bindView,
 * which the cursor adapter runs after newView and again on each reuse, stores the id both in the
 * holder and as the thumbnail's tag. The success callback reads that tag, keeps the loader in
 * loaders keyed by the thumbnail view, and loads the video. releaseLoaders releases the collected
 * loaders.
 */
package com.lannedor.kino.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.lannedor.kino.R;
import com.lannedor.kino.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class MovieThumbnailCursorAdapter4 extends SimpleCursorAdapter implements YouTubeThumbnailView.OnInitializedListener {
    public static final String TAG = "MovieThumbnailCursorAdapter";

    private Map<View, YouTubeThumbnailLoader> loaders = new HashMap<View, YouTubeThumbnailLoader>();

    public MovieThumbnailCursorAdapter4(Context context, int layout, Cursor c, String[] from,
                                        int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        try {
            Logger.d(TAG, "-- BIND VIEW  = " + view);
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.videoId = cursor.getString(0);
            // The id goes on the thumbnail's tag because onInitializationSuccess receives only the
            // thumbnail view, not the row holder.
            holder.thumbnail.setTag(holder.videoId);
            YouTubeThumbnailLoader loader = loaders.get(holder.thumbnail);
            // A missing loader means initialization has not finished yet. The callback will load
            // the id just placed on the tag.
            if (loader == null) {
                Logger.d(TAG, "-- The loader is currently initializing");
            } else {
                Logger.d(TAG, "-- The loader is already initialized");
                loader.setVideo(holder.videoId);
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        String videoId = cursor.getString(0);
        Logger.d(TAG, "-- NEW VIEW for " + videoId);
        ViewHolder holder = new ViewHolder();
        holder.thumbnail = (YouTubeThumbnailView) view.findViewById(R.id.movie_image);
        view.setTag(holder);
        holder.thumbnail.initialize("YOUR_YOUTUBE_API_KEY", this);
        return view;
    }

    @Override
    public void onInitializationFailure(YouTubeThumbnailView thumbnailView,
                                        YouTubeInitializationResult errorReason) {

    }

    @Override
    public void onInitializationSuccess(YouTubeThumbnailView thumbnailView,
                                        YouTubeThumbnailLoader loader) {
        // Here the tag is a String id, set by bindView, not a holder.
        String videoId = (String) thumbnailView.getTag();
        loaders.put(thumbnailView, loader);
        thumbnailView.setImageResource(R.drawable.movie_placeholder);
        loader.setVideo(videoId);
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
