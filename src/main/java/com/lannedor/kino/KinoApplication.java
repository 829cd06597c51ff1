package com.lannedor.kino;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.lannedor.kino.ads.AdsType;
import com.lannedor.kino.ads.AdsTypeLoadTask;
import com.lannedor.kino.util.AnalyticsUtils2;
import com.lannedor.kino.util.Constants;

/**
 * Application class: applies the stored ads settings, starts their reload from the spreadsheet,
 * and keeps the first-run, rate-dialog and app-update state that the screens read.
 */
public class KinoApplication extends Application {

    private static KinoApplication instance;
    private static boolean firstRun;
    private static boolean needAppUpdate;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SharedPreferences prefs = getPrefs();
        AdsType.setValue(prefs.getInt(Constants.KEY_ADS_TYPE, AdsType.ADBRAIN));
        new AdsTypeLoadTask(this).execute();

        firstRun = prefs.getBoolean(Constants.KEY_FIRST_RUN, true);
        needAppUpdate = prefs.getBoolean(Constants.KEY_NEED_APP_UPDATE, false);
        prefs.edit().putBoolean(Constants.KEY_FIRST_RUN, false).apply();
    }

    private static SharedPreferences getPrefs() {
        return instance.getSharedPreferences(Constants.PREF_KINO, Context.MODE_PRIVATE);
    }

    /**
     * Smallest width of 600dp or more.
     */
    public static boolean isTablet() {
        return instance.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static void trackAnalytics(String page) {
        AnalyticsUtils2.getInstance(instance).trackPageView(page);
    }

    /**
     * True on a run after the first, until the rate dialog has been shown once.
     */
    public static boolean showRateDialog() {
        return !firstRun && !getPrefs().getBoolean(Constants.KEY_RATE_DIALOG_SHOWN, false);
    }

    public static void setRateDialogShown() {
        getPrefs().edit().putBoolean(Constants.KEY_RATE_DIALOG_SHOWN, true).apply();
    }

    public static boolean isNeedAppUpdate() {
        return needAppUpdate;
    }

    public static void setNeedAppUpdate(boolean needAppUpdate) {
        KinoApplication.needAppUpdate = needAppUpdate;
    }
}
