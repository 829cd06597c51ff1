/*
 * Runs the home screen under Robolectric with native graphics while a local feed server runs for
 * the class's lifetime. It waits for the start-up ads setting to be stored, then for the banner's
 * image if there is a banner. After animations settle, it renders the whole window to
 * target/home.png and prints each visible non-empty text by walking the view tree.
 */
package com.lannedor.kino;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannedor.kino.ui.HomeActivity;
import com.lannedor.kino.util.Constants;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import feeds.FeedServer;

/**
 * The README's start: runs the launcher activity under Robolectric with the feed stand-in serving
 * stubs/feeds/data, writes a PNG of the window and prints the texts on screen. Not a test (its name
 * keeps it out of the test run): mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Shared by the class: started once before the test method and stopped once after it.
     */
    private static FeedServer server;

    @BeforeClass
    public static void startFeeds() throws Exception {
        server = new FeedServer(new File("stubs/feeds/data"), FeedServer.PORT);
    }

    @AfterClass
    public static void stopFeeds() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        // the application's start-up load of the ads row
        Context app = RuntimeEnvironment.getApplication();
        // Polls until KEY_ADS_TYPE appears in the app's preferences, so the screen is built only
        // after that value is stored.
        TestFeeds.waitFor(() -> app.getSharedPreferences(Constants.PREF_KINO, Context.MODE_PRIVATE)
                .contains(Constants.KEY_ADS_TYPE));

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View banner = activity.findViewById(R.id.banner_view);
        // A layout without banner_view counts as ready at once; otherwise the wait lasts until its
        // image drawable is set.
        TestFeeds.waitFor(() -> banner == null || ((android.widget.ImageView) banner).getDrawable() != null);

        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // Picasso's fade-in
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and draw paints the whole window into
        // it.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/home.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
        System.out.println("Texts on screen:");
        printTexts(window);
    }

    private static void printTexts(View view) {
        // A view that is hidden or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
