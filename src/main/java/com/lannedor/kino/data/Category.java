package com.lannedor.kino.data;

import android.content.Context;

import com.lannedor.kino.R;

/**
 * A movie category; its title is the entry of R.array.categories at its id.
 */
public class Category {

    private final int id;
    private final String title;

    public Category(int id, Context context) {
        this.id = id;
        this.title = getTitle(id, context);
    }

    public static String getTitle(int id, Context context) {
        return context.getResources().getStringArray(R.array.categories)[id];
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return title;
    }
}
