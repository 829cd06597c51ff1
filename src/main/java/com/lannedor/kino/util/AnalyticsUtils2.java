package com.lannedor.kino.util;

import android.content.Context;

/**
 * Stands for the analytics service: each event and page view is logged through Logger and
 * nothing is sent.
 */
public class AnalyticsUtils2 {

    private static final String TAG = "Analytics";
    private static AnalyticsUtils2 instance;

    public static synchronized AnalyticsUtils2 getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsUtils2();
        }
        return instance;
    }

    public void trackEvent(String event) {
        Logger.d(TAG, "event " + event);
    }

    public void trackPageView(String page) {
        Logger.d(TAG, "page view " + page);
    }
}
