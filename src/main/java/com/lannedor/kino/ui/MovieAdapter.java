/*
 * Lets list screens ask an adapter for the Movie at a position; implementations may throw.
 */
package com.lannedor.kino.ui;

import com.lannedor.kino.data.Movie;

public interface MovieAdapter {
    public Movie getMovie(int position) throws Exception;
}
