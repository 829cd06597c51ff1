/*
 * Holds app-wide ad settings in static fields: which ad network to show, and the image base path
 * and click link for the app's own banner. The static block sets defaults that apply until
 * AdsTypeLoadTask replaces them with values from a spreadsheet. BannerController reads these
 * values each time it builds a banner.
 */
package com.lannedor.kino.ads;

public class AdsType {
    /**
     * Codes stored in value; BannerController only tells ADBRAIN apart from every other code.
     */
    public static final int OWN = 0;
    public static final int ADMOB = 1;
    public static final int LEADBOLT = 2;
    public static final int ADBRAIN = 3;

    private static int value;
    private static String adsOwnTargetUrl;
    private static String adsOwnImagePath;
    private static boolean isAwsServer;

    static {
        //set here number of ads network which should be used by default
        // use in case if ads server is not responding
        // otherwise takes value from GDocs
        value = ADBRAIN;

        adsOwnImagePath = "https://ads.example/kino/";
        adsOwnTargetUrl = "market://details?id=com.example.app";
        isAwsServer = true;
    }

    public static String getAdsOwnImagePath() {
        return adsOwnImagePath;
    }

    public static void setAdsOwnImagePath(String adsOwnImagePath) {
        AdsType.adsOwnImagePath = adsOwnImagePath;
    }

    public static String getAdsOwnTargetUrl() {
        return adsOwnTargetUrl;
    }

    public static void setAdsOwnTargetUrl(String adsOwnTargetUrl) {
        AdsType.adsOwnTargetUrl = adsOwnTargetUrl;
    }

    public static int getValue() {
        return value;
    }

    public static void setValue(int value) {
        AdsType.value = value;
    }

    public static boolean isAwsServer() {
        return isAwsServer;
    }

    public static void setIsAwsServer(boolean isAwsServer) {
        AdsType.isAwsServer = isAwsServer;
    }
}
