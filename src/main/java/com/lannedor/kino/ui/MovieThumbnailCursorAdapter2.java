package com.lannedor.kino.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannedor.kino.R;
import com.lannedor.kino.util.ImageFetcher;
import com.lannedor.kino.util.Logger;

/**
 * Cursor adapter that loads each row's thumbnail through ImageFetcher. Column 0 of the cursor is
 * read as the video id.
 */
public class MovieThumbnailCursorAdapter2 extends SimpleCursorAdapter {
    public static final String TAG = "MovieThumbnailCursorAdapter";

    private ImageFetcher imageFetcher;

    private static final String imgUrl = "http://i.ytimg.com/vi/%1$s/0.jpg";

    public MovieThumbnailCursorAdapter2(Context context, int layout, Cursor c, String[] from,
                                        int[] to, int flags, ImageFetcher imageFetcher) {
        super(context, layout, c, from, to, flags);
        this.imageFetcher = imageFetcher;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Exceptions are logged, not rethrown, so one bad row does not break the list.
        try {
            ViewHolder holder = (ViewHolder) view.getTag();
            String videoId = cursor.getString(0);
            // Runs for new and recycled row views alike, so each shows the image of its own row.
            String url = context.getString(R.string.url_thumbnail, videoId);
            imageFetcher.loadThumbnailImage(url, holder.image, R.drawable.movie_placeholder);
        } catch (Exception ex) {
            Logger.e(TAG, ex);
        }
    }

    /**
     * The holder is tagged on the view so bindView can read it; bindView loads the image from the
     * url_thumbnail string resource formatted with the id.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        String videoId = cursor.getString(0);
        Logger.d(TAG, "-- NEW VIEW for " + videoId);
        ViewHolder holder = new ViewHolder();
        holder.image = (ImageView) view.findViewById(R.id.movie_image);
        view.setTag(holder);
        return view;
    }

    class ViewHolder {
        ImageView image;
        String videoId;
    }
}
