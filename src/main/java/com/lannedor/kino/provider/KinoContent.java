/*
 * Defines the schema of the movie table behind KinoProvider: its URIs and MIME types, its column
 * list, and the SQL that creates, upgrades and bulk-fills it. The Columns enum holds every column
 * name and type. PROJECTION, the insert SQL, the bind positions and the CREATE TABLE text all list
 * the columns in the enum's order, so a column's ordinal is both its cursor index under PROJECTION
 * and its bind position minus one. KinoProvider calls createTable and upgradeTable from its
 * database helper, and uses getBulkInsertString together with bindValuesInBulkInsert for bulk
 * inserts.
 */
package com.lannedor.kino.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.lannedor.kino.provider.util.ColumnMetadata;
import com.lannedor.kino.util.SettingsManager;

/**
 * @see KinoProvider
 */
public abstract class KinoContent {

    /**
     * Root URI for the provider authority; each table URI appends its table name to it, and
     * KinoProvider points the notification URI of its query cursors at it.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + KinoProvider.AUTHORITY);

	public static final String TAG = "KinoContent";

    /**
     * A private constructor with nested final subclasses means only the table classes declared
     * inside this class can extend it.
     */
    private KinoContent() {
    }


    public static final class Movie extends KinoContent {

		private static final String LOG_TAG = "KinoContent$Movie";

        public static final String TABLE_NAME = "movie";

        public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/kino-movie";

        public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/kino-movie";

        /**
         * Resolves to the authority root plus "/movie", the path that the provider's MOVIE pattern
         * matches; appending a number gives a MOVIE_ID URI.
         */
        public static final Uri CONTENT_URI = Uri.parse(KinoContent.CONTENT_URI + "/" + TABLE_NAME);

        /**
         * Lists the columns in enum declaration order, so a cursor queried with this projection
         * has at index i the Columns constant whose getIndex() is i; adding or reordering columns
         * must keep this array, the insert SQL and the enum aligned.
         */
        public static final String[] PROJECTION = new String[]{Columns.ID.getName(), Columns.TITLE.getName(), Columns.TITLE_NORMALIZED.getName(), Columns.AUTHOR.getName(), Columns.CATEGORY.getName(), Columns.DESCRIPTION.getName(), Columns.DURATION.getName(), Columns.RATING.getName(), Columns.LIKE_COUNT.getName(), Columns.SERIES_TITLE.getName(), Columns.SERIES_NUMBER.getName(), Columns.IS_EMBEDABLE.getName(), Columns.IS_FAVORITE.getName(), Columns.IS_PAID.getName(), Columns.IS_FAVORITE_TIME.getName()};

        private Movie() {
            super();
        }

        /**
         * Fifteen names and fifteen placeholders; placeholder n receives the column with ordinal
         * n-1, as bindValuesInBulkInsert binds them.
         */
        static String getBulkInsertString() {
            return "INSERT INTO " + TABLE_NAME + " ( " + Columns.ID.getName() + ", " + Columns.TITLE.getName() + ", " + Columns.TITLE_NORMALIZED.getName() + ", " + Columns.AUTHOR.getName() + ", " + Columns.CATEGORY.getName() + ", " + Columns.DESCRIPTION.getName() + ", " + Columns.DURATION.getName() + ", " + Columns.RATING.getName() + ", " + Columns.LIKE_COUNT.getName() + ", " + Columns.SERIES_TITLE.getName() + ", " + Columns.SERIES_NUMBER.getName() + ", " + Columns.IS_EMBEDABLE.getName() + ", " + Columns.IS_FAVORITE.getName() + ", " + Columns.IS_PAID.getName() + ", " + Columns.IS_FAVORITE_TIME.getName() + " ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        }

        /**
         * Binds one row onto the compiled insert, which the caller reuses and clears between rows.
         * A text column that is absent or null in cv is stored as the empty string. Numeric
         * columns get no default: getAsLong and getAsDouble return null for an absent key and the
         * unboxing then throws, so every row must carry duration, rating, likeCount, seriesNumber
         * and the four is* columns.
         */
        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues cv) {
            String temp;
            temp = cv.getAsString(Columns.ID.getName());
            statement.bindString(1, temp == null ? "" : temp);

            temp = cv.getAsString(Columns.TITLE.getName());
            statement.bindString(2, temp == null ? "" : temp);

            temp = cv.getAsString(Columns.TITLE_NORMALIZED.getName());
            statement.bindString(3, temp == null ? "" : temp);

            temp = cv.getAsString(Columns.AUTHOR.getName());
            statement.bindString(4, temp == null ? "" : temp);

            temp = cv.getAsString(Columns.CATEGORY.getName());
            statement.bindString(5, temp == null ? "" : temp);

            temp = cv.getAsString(Columns.DESCRIPTION.getName());
            statement.bindString(6, temp == null ? "" : temp);

            statement.bindLong(7, cv.getAsLong(Columns.DURATION.getName()));
            statement.bindDouble(8, cv.getAsDouble(Columns.RATING.getName()));
            statement.bindLong(9, cv.getAsLong(Columns.LIKE_COUNT.getName()));

            temp = cv.getAsString(Columns.SERIES_TITLE.getName());
            statement.bindString(10, temp == null ? "" : temp);

            statement.bindLong(11, cv.getAsLong(Columns.SERIES_NUMBER.getName()));
            statement.bindLong(12, cv.getAsLong(Columns.IS_EMBEDABLE.getName()));
            statement.bindLong(13, cv.getAsLong(Columns.IS_FAVORITE.getName()));
            statement.bindLong(14, cv.getAsLong(Columns.IS_PAID.getName()));
            statement.bindLong(15, cv.getAsLong(Columns.IS_FAVORITE_TIME.getName()));
        }

        public static void createTable(SQLiteDatabase db) {
            // Uses a text primary key on _id plus a unique (_id, title) pair declared ON CONFLICT
            // IGNORE; because the key is text, SQLite still keeps a separate integer rowid for
            // each row.
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + Columns.ID.getName() + " " + Columns.ID.getType() + ", " + Columns.TITLE.getName() + " " + Columns.TITLE.getType() + ", " + Columns.TITLE_NORMALIZED.getName() + " " + Columns.TITLE_NORMALIZED.getType() + ", " + Columns.AUTHOR.getName() + " " + Columns.AUTHOR.getType() + ", " + Columns.CATEGORY.getName() + " " + Columns.CATEGORY.getType() + ", " + Columns.DESCRIPTION.getName() + " " + Columns.DESCRIPTION.getType() + ", " + Columns.DURATION.getName() + " " + Columns.DURATION.getType() + ", " + Columns.RATING.getName() + " " + Columns.RATING.getType() + ", " + Columns.LIKE_COUNT.getName() + " " + Columns.LIKE_COUNT.getType() + ", " + Columns.SERIES_TITLE.getName() + " " + Columns.SERIES_TITLE.getType() + ", " + Columns.SERIES_NUMBER.getName() + " " + Columns.SERIES_NUMBER.getType() + ", " + Columns.IS_EMBEDABLE.getName() + " " + Columns.IS_EMBEDABLE.getType() + ", " + Columns.IS_FAVORITE.getName() + " " + Columns.IS_FAVORITE.getType() + ", " + Columns.IS_PAID.getName() + " " + Columns.IS_PAID.getType() + ", " + Columns.IS_FAVORITE_TIME.getName() + " " + Columns.IS_FAVORITE_TIME.getType() + ", " + "PRIMARY KEY (" + Columns.ID.getName() + "), UNIQUE (" + Columns.ID.getName() + "," + Columns.TITLE.getName() + ") ON CONFLICT IGNORE" + ");");
            // Builds the indexes only after the table exists; an exception from any of them is
            // swallowed, so the table survives and only the indexes after the failing one in this
            // block are skipped.
            try {
                db.execSQL("CREATE INDEX " + TABLE_NAME + "_title on " + TABLE_NAME + "(" + Columns.TITLE.getName() + ");");
                db.execSQL("CREATE INDEX " + TABLE_NAME + "_title_norm on " + TABLE_NAME + "(" + Columns.TITLE_NORMALIZED.getName() + ");");
                db.execSQL("CREATE INDEX " + TABLE_NAME + "_author on " + TABLE_NAME + "(" + Columns.AUTHOR.getName() + ");");
                db.execSQL("CREATE INDEX " + TABLE_NAME + "_category on " + TABLE_NAME + "(" + Columns.CATEGORY.getName() + ");");
                db.execSQL("CREATE INDEX " + TABLE_NAME + "_seriesTitle on " + TABLE_NAME + "(" + Columns.SERIES_TITLE.getName() + ");");
            } catch (Exception ignored) {
            }
        }

        /**
         * Handles any old version of 4 or lower by dropping the table and rebuilding it empty, so
         * an upgrade from 3 to 5 loses every stored movie and also clears the category-loaded
         * settings. Versions 5 and above pass through unchanged.
         */
        public static void upgradeTable(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
                if (oldVersion <= 4) {
                    Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                    createTable(db);
                    SettingsManager.clearAllCategoryLoaded(context);
                }
        }


        /**
         * Name and SQL type of each movie column. Declaration order matters because getIndex()
         * returns the ordinal, which serves as the cursor index under PROJECTION and, plus one, as
         * the bind position in bulk inserts.
         */
        public enum Columns implements ColumnMetadata {
            ID("_id", "text"), TITLE("title", "text"), TITLE_NORMALIZED("titleNormalized", "text"), AUTHOR("author", "text"), CATEGORY("category", "text"), DESCRIPTION("description", "text"), DURATION("duration", "integer"), RATING("rating", "real"), LIKE_COUNT("likeCount", "integer"), SERIES_TITLE("seriesTitle", "text"), SERIES_NUMBER("seriesNumber", "integer"), IS_EMBEDABLE("isEmbedable", "integer"), IS_FAVORITE("isFavorite", "integer"), IS_PAID("isPaid", "integer"), IS_FAVORITE_TIME("isFavoriteTime", "integer");

            private final String mName;
            private final String mType;

            Columns(final String name, final String type) {
                mName = name;
                mType = type;
            }

            @Override
            public int getIndex() {
                return ordinal();
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public String getType() {
                return mType;
            }
        }
    }
}
