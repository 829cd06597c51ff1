/*
 * Checks that AdsTypeLoadTask turns the served ads sheet into the static AdsType values and the
 * ads_type preference, and that it falls back to ADBRAIN when no sheet can be read. doInBackground
 * is called directly on the test thread, so its results are already set when it returns.
 */
package com.lannedor.kino.ads;

import android.content.Context;

import com.lannedor.kino.TestFeeds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdsTypeLoadTaskTest {

    private TestFeeds feeds;
    private Context app;

    @Before
    public void setUp() throws Exception {
        feeds = new TestFeeds();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        feeds.stop();
    }

    @Test
    public void readsTheAdsRow() throws Exception {
        // The second data row holds other values, so the asserts show that only the first data row
        // is used.
        feeds.sheet("ads", "network\timagepath\ttargeturl",
                "2\thttp://127.0.0.1:18765/banners/\thttps://example.org/offer",
                "1\thttp://other/\thttp://other/");
        new AdsTypeLoadTask(app).doInBackground();

        assertEquals(AdsType.LEADBOLT, AdsType.getValue());
        assertEquals("http://127.0.0.1:18765/banners/", AdsType.getAdsOwnImagePath());
        assertEquals("https://example.org/offer", AdsType.getAdsOwnTargetUrl());
        assertEquals(AdsType.LEADBOLT, app.getSharedPreferences("KINO_PREF", Context.MODE_PRIVATE)
                .getInt("ads_type", -1));
    }

    @Test
    public void unreadableFeedFallsBackToAdbrain() {
        // No ads sheet is written here, so the read fails, and OWN is set first so that the
        // fallback shows up as a change.
        AdsType.setValue(AdsType.OWN);
        new AdsTypeLoadTask(app).doInBackground();

        assertEquals(AdsType.ADBRAIN, AdsType.getValue());
    }
}
