/*
 * Checks that MovieThumbnailCursorAdapter2 asks its ImageFetcher for the current row's thumbnail
 * every time it binds, even when an existing row view is reused for another position. The fetcher
 * is subclassed so that it only records the last URL asked for each ImageView.
 */
package com.lannedor.kino.ui;

import android.content.Context;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lannedor.kino.R;
import com.lannedor.kino.util.ImageFetcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class MovieThumbnailCursorAdapterTest {

    @Test
    public void recycledRowLoadsTheThumbnailOfItsNewVideo() {
        Context context = RuntimeEnvironment.getApplication();
        // The map is keyed by ImageView, so when a view is reused its entry is overwritten with
        // the newest URL.
        Map<ImageView, String> loads = new HashMap<>();
        ImageFetcher fetcher = new ImageFetcher(context) {
            @Override
            public void loadThumbnailImage(String url, ImageView imageView, int placeholderResId) {
                loads.put(imageView, url);
            }
        };
        // Only _id is needed, because the thumbnail URL is built from it with url_thumbnail; the
        // empty from and to arrays bind no other columns.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
        cursor.addRow(new Object[]{"a1"});
        cursor.addRow(new Object[]{"b2"});
        MovieThumbnailCursorAdapter2 adapter = new MovieThumbnailCursorAdapter2(context,
                R.layout.movie_list_item, cursor, new String[0], new int[0], 0, fetcher);
        FrameLayout parent = new FrameLayout(context);

        View row = adapter.getView(0, null, parent);
        ImageView image = row.findViewById(R.id.movie_image);
        assertEquals(context.getString(R.string.url_thumbnail, "a1"), loads.get(image));

        // When the first row is passed back as convertView it must be returned as the same view,
        // with its image rebound to b2.
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals(context.getString(R.string.url_thumbnail, "b2"), loads.get(image));
    }
}
