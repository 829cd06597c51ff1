/*
 * Serves the movie table through a ContentProvider, covering the movie list, single movies by
 * numeric id, and search suggestions. matchUri maps each incoming URI to a UriType constant, whose
 * table name and MIME type drive the operation; the UriType constructors register their patterns
 * in the shared static matcher, using their ordinals as codes. Every operation goes through
 * getDatabase, which lazily opens one shared writable database via the inner helper, and that
 * helper builds or upgrades the schema through KinoContent.Movie. insert, bulkInsert, delete and
 * update notify the ContentResolver on the request URI, and query cursors watch the authority
 * root.
 */
package com.lannedor.kino.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.lannedor.kino.util.Logger;

import java.util.ArrayList;

public final class KinoProvider extends ContentProvider {

	/**
	 * Used both to register the URI patterns and to build KinoContent.CONTENT_URI, so the matcher
	 * and the public URIs share one authority.
	 */
	public static final String AUTHORITY = "com.lannedor.kino.provider.KinoProvider";
	/**
	 * Raising this makes DatabaseHelper.onUpgrade run on existing files;
	 * KinoContent.Movie.upgradeTable only rebuilds when the old version is 4 or lower.
	 */
	public static final int DATABASE_VERSION = 5;
	protected static final String DATABASE_NAME = "KinoProvider.db";
	private static final String LOG_TAG = KinoProvider.class.getSimpleName();
	private static final boolean ACTIVATE_ALL_LOGS = false;
	/**
	 * Declared before the static block, so it already exists when that block forces UriType to
	 * initialize and each constant calls addURI on it; placed below the block, it would still be
	 * null during registration.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Shared handle, created or reopened only by getDatabase under the instance lock.
	 */
	private SQLiteDatabase mDatabase;


    static {
        // Touching the enum registers every UriType with the matcher
        for (final UriType uriType : UriType.values()) {
            uriType.ordinal();
        }
    }

	/**
	 * Builds one half of the suggestion result: rows whose seriesNumber equals 1 when isSeries is
	 * true (0 otherwise) and whose titleNormalized contains query. The name column only supplies
	 * suggest_text_1, while the filter always uses titleNormalized. For query "star" the arguments
	 * are "0" or "1" and "%star%"; a % or _ in the query acts as a LIKE wildcard. _id is aliased
	 * both as the suggestion intent data id and as BaseColumns._ID.
	 */
	private Cursor createCursor(SQLiteDatabase db, String tableName, String name, boolean isSeries, String query) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(tableName);

        return qb.query(
				db,    // The database to query
				new String[]{name + " AS suggest_text_1",
						KinoContent.Movie.Columns.ID.getName() + " AS suggest_intent_data_id",
						KinoContent.Movie.Columns.ID.getName() + " AS " + BaseColumns._ID,

						KinoContent.Movie.Columns.CATEGORY.getName(),
						KinoContent.Movie.Columns.SERIES_TITLE.getName(),
						KinoContent.Movie.Columns.TITLE.getName(),
						KinoContent.Movie.Columns.DESCRIPTION.getName(),
						KinoContent.Movie.Columns.RATING.getName(),
						KinoContent.Movie.Columns.LIKE_COUNT.getName(),
						KinoContent.Movie.Columns.DURATION.getName(),
						KinoContent.Movie.Columns.IS_FAVORITE.getName(),
						KinoContent.Movie.Columns.IS_PAID.getName(),
						KinoContent.Movie.Columns.IS_EMBEDABLE.getName(),
						KinoContent.Movie.Columns.SERIES_NUMBER.getName()
		},
				KinoContent.Movie.Columns.SERIES_NUMBER.getName() + "=? AND " + KinoContent.Movie.Columns.TITLE_NORMALIZED.getName() + " like ?",
				new String[]{isSeries ? "1" : "0", "%" + query + "%"}, // The values for the WHERE clause
				null,                     // don't group the rows
				null,                     // don't filter by row groups
				null                 // The sort order
		);
	}

    /**
     * The matcher code is the UriType ordinal, so it indexes straight into the enum constants;
     * NO_MATCH is -1 and turns into IllegalArgumentException.
     */
    private static UriType matchUri(Uri uri) {
		final int code = sUriMatcher.match(uri);

		if (code < 0)
			throw new IllegalArgumentException("Unknown URI " + uri);

		return UriType.class.getEnumConstants()[code];
	}

	/**
	 * Puts the id test first and wraps the caller's selection in parentheses, so an OR inside it
	 * cannot widen the match: id "7" with selection "isFavorite=1 OR isPaid=1" gives "_id = 7 AND
	 * (isFavorite=1 OR isPaid=1)". The id is appended as is, and the MOVIE_ID pattern only matches
	 * digits in that segment.
	 */
	private String whereWithId(String id, String selection) {
		final StringBuilder sb = new StringBuilder(256);
		sb.append(BaseColumns._ID);
		sb.append(" = ");
		sb.append(id);

		if (selection != null) {
			sb.append(" AND (");
			sb.append(selection);
			sb.append(')');
		}

		return sb.toString();
	}


	/**
	 * Runs the operations inside one transaction and passes the results array, so later operations
	 * can back-reference earlier ones. An operation that throws leaves null in its slot, the batch
	 * continues, and the transaction is still committed. yieldIfContendedSafely may commit and
	 * restart the transaction between operations when another thread is waiting for the database.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		final SQLiteDatabase db = getDatabase(getContext());
		db.beginTransaction();
		try {
			final int ops = operations.size();
			final ContentProviderResult[] results = new ContentProviderResult[ops];
			for (int i = 0; i < ops; i++) {
				try {
					results[i] = operations.get(i).apply(this, results, i);
				} catch (Exception ex) {
					Logger.d("", "## Dublicate");
					results[i] = null;

				}

				db.yieldIfContendedSafely();
			}

			db.setTransactionSuccessful();

			return results;
		} finally {
			db.endTransaction();
		}
	}


	/**
	 * Compiles the insert once and reuses it for every row inside one transaction. A row whose
	 * execute throws is skipped and the loop goes on, but an exception while binding, such as a
	 * missing numeric value, propagates and the transaction ends uncommitted. The return value is
	 * the length of values, not the count of rows stored.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		final UriType uriType = matchUri(uri);
		final Context context = getContext();
		final SQLiteDatabase db = getDatabase(context);

		int numInserted = values.length;
		db.beginTransaction();
		try {
			switch (uriType) {
                case MOVIE: {
					final SQLiteStatement statement = db.compileStatement(KinoContent.Movie.getBulkInsertString());
					for (ContentValues cv : values) {
                        KinoContent.Movie.bindValuesInBulkInsert(statement, cv);

						try {
							statement.execute();
						} catch (Exception ex) {
						}

						statement.clearBindings();
					}
					statement.close();
					db.setTransactionSuccessful();
					break;
				}

				default:
					throw new IllegalArgumentException("Unknown URI " + uri);
			}
		} finally {
			db.endTransaction();
		}

		// Notifies only after the transaction has ended, so observers that requery see the
		// committed rows.
		context.getContentResolver().notifyChange(uri, null);

		return numInserted;
	}

	/**
	 * Deletes rows only for the two movie URIs; a search-suggestion URI falls through and returns
	 * -1, yet observers are still notified.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final UriType uriType = matchUri(uri);
		final SQLiteDatabase db = getDatabase(getContext());

		int affected = -1;

		switch (uriType) {
			case MOVIE_ID: {
				// Segment 0 is "movie" and segment 1 is the numeric id that the MOVIE_ID pattern
				// guarantees.
				final String id = uri.getPathSegments().get(1);
				affected = db.delete(uriType.getTableName(), whereWithId(id, selection), selectionArgs);
				break;
			}

			case MOVIE: {
				affected = db.delete(uriType.getTableName(), selection, selectionArgs);
				break;
			}
		}

		getContext().getContentResolver().notifyChange(uri, null);

		return affected;
	}

	/**
	 * Opens the database on first use or after it was closed; synchronized so that concurrent
	 * callers cannot each create their own helper and handle.
	 */
	public synchronized SQLiteDatabase getDatabase(Context context) {
		if (mDatabase == null || !mDatabase.isOpen()) {
			mDatabase = new DatabaseHelper(context, DATABASE_NAME).getWritableDatabase();
			if (mDatabase != null) {
				mDatabase.setLockingEnabled(true);
			}
		}

		return mDatabase;
	}

	@Override
	public String getType(Uri uri) {
		return matchUri(uri).getType();
	}

	/**
	 * Accepts inserts only on the plain movie URI. The returned URI carries the rowid that SQLite
	 * assigned, or is null when insert reports -1, as it does when the row is rejected.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		final UriType uriType = matchUri(uri);
		final SQLiteDatabase db = getDatabase(getContext());

		Uri resultUri;
		switch (uriType) {
			case MOVIE: {
				final long id = db.insert(uriType.getTableName(), "foo", initialValues);
				resultUri = (id == -1L ? null : ContentUris.withAppendedId(uri, id));
				break;
			}

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return resultUri;
	}

	/**
	 * Returns at once; getDatabase opens the database on the first request instead.
	 */
	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Points every cursor at KinoContent.CONTENT_URI, the authority root; setNotificationUri also
	 * observes descendants, so a change notified on any movie URI reaches the cursors returned
	 * here.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Uri notifUri = KinoContent.CONTENT_URI;
        final UriType code = matchUri(uri);
		final SQLiteDatabase db = getDatabase(getContext());

		Cursor result = null;
		switch (code) {
			case MOVIE_ID: {
				final String id = uri.getPathSegments().get(1);
				result = db.query(code.getTableName(), projection, whereWithId(id, selection), selectionArgs, null, null, sortOrder);
				break;
			}

			case MOVIE:
				result = db.query(code.getTableName(), projection, selection, selectionArgs, null, null, sortOrder);
				break;

			case SEARCH_SUGGEST:
				// selectionArgs[0] holds the typed text; null or empty text returns null with no
				// cursor. Otherwise non-series matches come first and series matches after, joined
				// in one MergeCursor.
				if (selectionArgs != null && !TextUtils.isEmpty(selectionArgs[0])) {
					final Cursor cursor0 = createCursor(db, code.getTableName(), KinoContent.Movie.Columns.TITLE_NORMALIZED.getName(), false,
							selectionArgs[0]
					);
					final Cursor cursor1 = createCursor(db, code.getTableName(), KinoContent.Movie.Columns.SERIES_TITLE.getName(), true,
							selectionArgs[0]
					);

					result = new MergeCursor(new Cursor[]{cursor0, cursor1});
					break;
				}
				return null;

			default:
				break;
		}

		if (result != null && !isTemporary()) {
            result.setNotificationUri(getContext().getContentResolver(), notifUri);
		}

		return result;
	}

	/**
	 * Handles URIs the same way as delete: MOVIE_ID scopes the caller's selection to one id via
	 * whereWithId, MOVIE passes the selection through, and any other match returns -1 after
	 * notifying.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		final UriType uriType = matchUri(uri);
		final SQLiteDatabase db = getDatabase(getContext());

		int affected = -1;

		switch (uriType) {
			case MOVIE_ID: {
				final String id = uri.getPathSegments().get(1);
				affected = db.update(uriType.getTableName(), values, whereWithId(id, selection), selectionArgs);
				break;
			}

			case MOVIE: {
				affected = db.update(uriType.getTableName(), values, selection, selectionArgs);
				break;
			}
		}

		getContext().getContentResolver().notifyChange(uri, null);

		return affected;
	}

	/**
	 * The goal of this helper class is to simplify the process of managing database versions -
	 * taking care of creating the database if it doesn't exist and upgrading it if necessary.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Opens the named file at DATABASE_VERSION; SQLiteOpenHelper then calls onCreate for a new
		 * file, or onUpgrade when the stored version is lower.
		 */
		DatabaseHelper(Context context, final String name) {
			super(context, name, null, DATABASE_VERSION);
		}


        @Override
		public void onCreate(SQLiteDatabase db) {
			Log.d(LOG_TAG, "Creating " + LOG_TAG + " database");

            KinoContent.Movie.createTable(db);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
		}


        @Override
		public void onUpgrade(SQLiteDatabase db, final int oldVersion, final int newVersion) {
            // Passes the outer provider's context so that upgradeTable can reset the stored
            // settings along with the table.
            KinoContent.Movie.upgradeTable(KinoProvider.this.getContext(), db, oldVersion, newVersion);
        }
    }

	/**
	 * URI patterns handled by this provider, with their table and MIME type.
	 */
	private static enum UriType {
        MOVIE("movie", KinoContent.Movie.TABLE_NAME, KinoContent.Movie.TYPE_DIR_TYPE),
        /**
         * "movie/#" matches one all-digit segment, which delete, update and query read back as
         * path segment 1.
         */
        MOVIE_ID("movie/#", KinoContent.Movie.TABLE_NAME, KinoContent.Movie.TYPE_ELEM_TYPE),

		/**
		 * Suggestion queries reuse the movie table and the list MIME type.
		 */
		SEARCH_SUGGEST("search_suggest_query", KinoContent.Movie.TABLE_NAME, KinoContent.Movie.TYPE_DIR_TYPE);

		private String mTableName;
		private String mType;


		private UriType(final String elements, final String table, final String type) {

			mTableName = table;
			mType = type;

			// Registers each pattern as its constant is constructed, with the ordinal as the code
			// that matchUri turns back into the constant.
			sUriMatcher.addURI(KinoProvider.AUTHORITY, elements, this.ordinal());
		}

		String getTableName() {
			return mTableName;
		}

		String getType() {
			return mType;
		}
	}

}
