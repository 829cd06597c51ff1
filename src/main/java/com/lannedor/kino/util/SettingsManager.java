/*
 * Keeps the loaded categories as bits of one int: marking ORs in a bit, and the checks test bits
 * with AND.
 */
package com.lannedor.kino.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which categories MovieSyncService has loaded: one bit a category id in the KEY_CATEGORY_LOAD_COUNTER
 * entry of the "KINO_PREF" preferences.
 */
public class SettingsManager {

    private static final int CATEGORY_COUNT = 7;
    /**
     * Seven categories give (1 << 7) - 1 = 127, which is bits 0 to 6 all set.
     */
    private static final int ALL_CATEGORIES = (1 << CATEGORY_COUNT) - 1;

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(Constants.PREF_KINO, Context.MODE_PRIVATE);
    }

    private static int getLoadedCategories(Context context) {
        return getPrefs(context).getInt(Constants.KEY_CATEGORY_LOAD_COUNTER, 0);
    }

    public static boolean checkCategoryLoaded(Context context, int categoryId) {
        // Example: stored 5 (binary 101) means categories 0 and 2; checking id 1 tests 5 & 2 = 0
        // and gives false.
        return (getLoadedCategories(context) & (1 << categoryId)) != 0;
    }

    public static boolean checkAllCategoryLoaded(Context context) {
        // The mask ignores any bits above 6, so only categories 0 to 6 decide the answer.
        return (getLoadedCategories(context) & ALL_CATEGORIES) == ALL_CATEGORIES;
    }

    public static void setCategoryLoaded(Context context, int categoryId) {
        // commit writes synchronously, so in MovieSyncService the bit is stored before that
        // category's progress event is posted.
        getPrefs(context).edit().putInt(Constants.KEY_CATEGORY_LOAD_COUNTER,
                getLoadedCategories(context) | (1 << categoryId)).commit();
    }

    public static void clearAllCategoryLoaded(Context context) {
        // With the key removed, the next read falls back to 0, meaning no category loaded.
        getPrefs(context).edit().remove(Constants.KEY_CATEGORY_LOAD_COUNTER).commit();
    }

    /**
     * Whether the user has answered the consent (GDPR) question.
     */
    public static boolean wasConsentShowing(Context context) {
        return getPrefs(context).getBoolean(Constants.RESULT_GDPR, false);
    }
}
