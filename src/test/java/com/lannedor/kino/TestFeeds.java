package com.lannedor.kino;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import feeds.FeedServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The feed stand-in serving a folder that the test writes, and a wait for the main looper.
 */
public class TestFeeds {

    public static final String MOVIE_COLUMNS =
            "id\ttitle\tdescription\tduration\trating\tlikecount\tseriestitle\tseriesnumber";

    public final File folder;
    private final FeedServer server;

    public TestFeeds() throws IOException {
        folder = Files.createTempDirectory("feeds").toFile();
        server = new FeedServer(folder, FeedServer.PORT);
    }

    /**
     * Writes the sheet KEY: a header line, then one line a row.
     */
    public void sheet(String key, String... lines) throws IOException {
        Files.write(new File(folder, key + ".tsv").toPath(),
                (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    public void stop() {
        server.stop();
    }

    /**
     * Runs the main looper, moving its clock on, for up to five seconds until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
