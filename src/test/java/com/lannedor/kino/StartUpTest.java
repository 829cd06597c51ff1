/*
 * Simulates later runs by calling the application's onCreate again over the preferences that
 * earlier steps stored, then building the home screen. The tests cover the own-ad banner served
 * from a local feed, the AppBrain banner, the rate dialog on a later run and only once, the rate
 * dialog's three buttons, and the update dialog with its store link. They also cover what happens
 * when no activity can open that link. Button clicks and dialog shows go through TestFeeds.waitFor
 * before assertions read their results.
 */
package com.lannedor.kino;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.appbrain.AppBrainBanner;
import com.lannedor.kino.ads.AdsType;
import com.lannedor.kino.ui.HomeActivity;
import com.lannedor.kino.ui.RateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    private KinoApplication app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = (KinoApplication) RuntimeEnvironment.getApplication();
        // The tests write the app's own keys by name, so each restart reads what the test stored.
        prefs = app.getSharedPreferences("KINO_PREF", Context.MODE_PRIVATE);
    }

    /**
     * The application starts again over what the earlier runs stored.
     */
    private HomeActivity restart() throws Exception {
        // On a rerun, first-run is read as false, because the earlier onCreate cleared it; the ads
        // type and update flag are read afresh.
        app.onCreate();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestFeeds.waitFor(() -> true);
        return home;
    }

    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void ownBannerShowsTheServedImageAndOpensTheTarget() throws Exception {
        TestFeeds feeds = new TestFeeds();
        try {
            new File(feeds.folder, "ads").mkdir();
            // The image is copied into this test's own feed folder so that the served ads path can
            // deliver it.
            Files.copy(Paths.get("stubs/feeds/data/ads/phone.png"), new File(feeds.folder, "ads/phone.png").toPath());
            // One tab-separated row: network 0, the image folder on the local server, and the
            // click target.
            feeds.sheet("ads", "network\timagepath\ttargeturl",
                    "0\thttp://127.0.0.1:18765/ads/\thttps://example.org/offer");
            prefs.edit().putInt("ads_type", AdsType.OWN).commit();
            // Cleared first so the wait below passes only after the reload has stored the served
            // path.
            AdsType.setAdsOwnImagePath("");
            // Rerunning onCreate starts the ads reload against this test's feeds.
            app.onCreate();
            TestFeeds.waitFor(() -> AdsType.getAdsOwnImagePath().equals("http://127.0.0.1:18765/ads/"));

            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            ImageView banner = home.findViewById(R.id.banner_view);
            TestFeeds.waitFor(() -> banner.getDrawable() != null);
            Drawable image = banner.getDrawable();
            assertNotNull(image);
            // An intrinsic width of 320 ties the drawable to the served image file.
            assertEquals(320, image.getIntrinsicWidth());

            banner.performClick();
            Intent target = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, target.getAction());
            assertEquals("https://example.org/offer", target.getDataString());
        } finally {
            // In finally, so the feed server shuts down even when an assertion fails.
            feeds.stop();
        }
    }

    @Test
    public void adbrainNetworkHoldsTheAppBrainView() throws Exception {
        prefs.edit().putInt("ads_type", AdsType.ADBRAIN).commit();
        HomeActivity home = restart();

        ViewGroup banner = home.findViewById(R.id.banner);
        // With ADBRAIN the banner container's first child is the AppBrain view, and no banner_view
        // image exists.
        assertTrue(banner.getChildAt(0) instanceof AppBrainBanner);
        assertNull(home.findViewById(R.id.banner_view));
    }

    @Test
    public void rateDialogShowsOnALaterRunOnlyOnce() throws Exception {
        // First build in this process: first-run is still true, so no rate dialog opens.
        Robolectric.buildActivity(HomeActivity.class).setup();
        TestFeeds.waitFor(() -> true);
        assertNull(latestDialog());

        // First-run now reads false and the shown flag is unset, so the rate dialog opens.
        restart();
        AlertDialog rate = latestDialog();
        assertTrue(rate.isShowing());
        assertEquals(app.getString(R.string.msg_help_us),
                ((TextView) rate.findViewById(R.id.dialog_help_us_txt)).getText().toString());
        // The flag is set as soon as the dialog shows, before any button is pressed.
        assertTrue(prefs.getBoolean("rate_shown", false));
        rate.dismiss();

        restart();
        // No new dialog is created, so the latest dialog is still the dismissed one.
        assertFalse(latestDialog().isShowing());
    }

    /**
     * A dialog button's listener runs from the main looper.
     */
    private static void click(AlertDialog dialog, int button) throws Exception {
        dialog.getButton(button).performClick();
        TestFeeds.waitFor(() -> true);
    }

    private AlertDialog showRateDialog(FragmentActivity activity) throws Exception {
        // Shown directly, bypassing the start-up rule, so its buttons can be tested on any run.
        new RateDialog().show(activity.getSupportFragmentManager(), "rate");
        TestFeeds.waitFor(() -> true);
        return latestDialog();
    }

    @Test
    public void rateDialogButtonsRateRecommendAndClose() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // Positive rates, opening the store page of the app's package.
        click(showRateDialog(home), DialogInterface.BUTTON_POSITIVE);
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.lannedor.kino", rate.getDataString());

        // Neutral shares, through a chooser that wraps the send intent.
        click(showRateDialog(home), DialogInterface.BUTTON_NEUTRAL);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        AlertDialog dialog = showRateDialog(home);
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        // Negative only closes the dialog and starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void updateDialogShowsTheStoredMessage() throws Exception {
        // need_update set together with a stored message makes the restart open the update dialog
        // showing that text.
        prefs.edit().putBoolean("need_update", true).putString("app_update_message", "Version 2 is out").commit();
        HomeActivity home = restart();

        AlertDialog update = latestDialog();
        assertTrue(update.isShowing());
        assertEquals("Version 2 is out", shadowOf(update).getMessage().toString());
        click(update, DialogInterface.BUTTON_NEGATIVE);
        // Declining keeps the flag, so the dialog comes back on the next run.
        assertTrue(prefs.getBoolean("need_update", false));

        home = restart();
        update = latestDialog();
        click(update, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=com.lannedor.kino", store.getDataString());
        // Accepting opens the store and clears both the stored flag and the in-memory one.
        assertFalse(prefs.getBoolean("need_update", true));
        assertFalse(KinoApplication.isNeedAppUpdate());
    }

    @Test
    public void storeLinksWithNoStoreAppLeaveTheUpdateOffered() throws Exception {
        prefs.edit().putBoolean("need_update", true).commit();
        HomeActivity home = restart();
        // checkActivities(true) makes starting an intent that no activity resolves fail, as on a
        // device without a store app.
        shadowOf(app).checkActivities(true);

        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The failed store start leaves the update flag set, both in preferences and in memory.
        assertTrue(prefs.getBoolean("need_update", false));
        assertTrue(KinoApplication.isNeedAppUpdate());

        AlertDialog rate = showRateDialog(home);
        click(rate, DialogInterface.BUTTON_POSITIVE);
        // The rate button with no store app still closes the dialog rather than crashing.
        assertFalse(rate.isShowing());
    }
}
