/*
 * Collects the string keys shared by intents, bundles and preferences, together with integer codes
 * and the name of the preferences file. SearchActivity, for example, stores and reads
 * KEY_SEARCH_QUERY in its saved instance state. Callers that write and read the same value must
 * use the same constant so that the keys match.
 */
package com.lannedor.kino.util;

public class Constants {

    /**
     * Keys for flags and values that sync, update and first-run logic keep across components.
     */
    public static final String KEY_SYNC_STARTED = "sync_started";
    public static final String KEY_BEGUN_SUPPORT = "begun_support";
    public static final String KEY_INDEX_ADDITIONAL = "index_additional";
    public static final String KEY_NEED_APP_UPDATE = "need_update";
    public static final String KEY_MSG_APP_UPDATE = "app_update_message";
    public static final String KEY_RATE_DIALOG_SHOWN = "rate_shown";
    public static final String KEY_RESULT_RECEIVER = "result_receiver";
    public static final String KEY_DATE_UPDATE_FROM ="date_update_from";
    public static final String KEY_IS_PARSE_INITED = "is_parse_inited";
    public static final String KEY_SEARCH_MODE = "search_mode";
    public static final String KEY_CATEGORY_LOAD_COUNTER = "sync_started";

    /**
     * Integer codes for a task's state: 0 running, 1 finished, 2 error.
     */
    public static final int STATE_FINISHED = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_RUNNING = 0;


    /**
     * Value -1 used for a date filter that matches any date.
     */
    public static final int DATE_ANY = -1;
    /**
     * Keys for extras that identify a category, movie or ordering in intents and bundles.
     */
    public static final String KEY_CATEGORY_ID = "category_id";
    public static final String KEY_MOVIE_ID = "movie_id";
    public static final String KEY_IS_FAVORITE = "is_favorite";
    public static final String KEY_ORDER_BY = "order_by";
    public static final String KEY_ERROR_CODE = "error_code";

    public static final String KEY_MOVIE = "movie";
    public static final String KEY_SEARCH_QUERY = "search_query";
    public static final String KEY_POSITION = "position";
    public static final String KEY_RELOAD = "reload";
    public static final String KEY_MOVIE_DESCRIPTION = "movie_desc";
    public static final String KEY_FIRST_RUN = "is_furst_run";


    /**
     * Keys for notification text, the ads type, the GDPR result and the remote mode flag.
     */
    public static final String KEY_NOTIF_TITLE = "notif_title";
    public static final String KEY_ADS_TYPE = "ads_type";
    public static final String KEY_NOTIF_TEXT = "notif_text";
    public static final String RESULT_GDPR = "gdpr";
    public static final String KEY_REMOTE_MODE = "remote_mode";

    // pref
    public static final String PREF_KINO = "KINO_PREF";
}
