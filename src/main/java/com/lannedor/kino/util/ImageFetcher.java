package com.lannedor.kino.util;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads images into views through Picasso; the requests of one fetcher share it as their tag, so
 * they are paused, resumed and cancelled together.
 */
public class ImageFetcher {

    private final Picasso picasso;

    public ImageFetcher(Context context) {
        picasso = Picasso.with(context);
    }

    /**
     * Shows the placeholder until the image at url is loaded.
     */
    public void loadImage(String url, ImageView imageView, int placeholderResId) {
        picasso.load(url).placeholder(placeholderResId).tag(this).into(imageView);
    }

    public void loadThumbnailImage(String url, ImageView imageView, int placeholderResId) {
        loadImage(url, imageView, placeholderResId);
    }

    public void setPauseWork(boolean pause) {
        if (pause) {
            picasso.pauseTag(this);
        } else {
            picasso.resumeTag(this);
        }
    }

    /**
     * Picasso's memory cache holds loaded images and its disk cache is written as each response
     * arrives, so there is nothing left to write out here.
     */
    public void flushCache() {
    }

    /**
     * Cancels the requests still pending for this fetcher.
     */
    public void closeCache() {
        picasso.cancelTag(this);
    }
}
