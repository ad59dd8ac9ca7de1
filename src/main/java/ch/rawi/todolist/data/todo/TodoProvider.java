package ch.rawi.todolist.data.todo;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import ch.rawi.todolist.repository.DatabaseHelper;

/**
 * @see TodoItem
 */
public class TodoProvider extends ContentProvider {
    /**
     * Clients pass this URI for the collection; appending a numeric id turns it into the
     * single-row form.
     */
    public final static Uri CONTENT_URI = Uri.parse("content://ch.rawi.todolist.todo/todo");

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The "#" wildcard matches only numeric segments, so the ids later concatenated into WHERE
        // clauses are digits.
        URI_MATCHER.addURI("ch.rawi.todolist.todo", "todo", 100);
        URI_MATCHER.addURI("ch.rawi.todolist.todo", "todo/#", 102);
    }

    /**
     * Created in onCreate; every other method assumes it is already set.
     */
    private DatabaseHelper dbHelper;

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int itemType = URI_MATCHER.match(uri);
        int affectedRows = 0;
        switch (itemType) {
            case 100: // all items
                // A null selection deletes every row of the table.
                affectedRows = db.delete("todo", selection, selectionArgs);
                break;
            case 102: // single item
                String selectionSingle = BaseColumns._ID + "=" + uri.getLastPathSegment();
                affectedRows = db.delete("todo", selectionSingle, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        //notify?
        if (getContext() != null)
            getContext().getContentResolver().notifyChange(uri, null);

        // Observers are notified even when no row was deleted.
        return affectedRows;
    }

    public String getType(Uri uri) {
        final int itemType = URI_MATCHER.match(uri);

        switch (itemType) {
            case 100:
                return "vnd.android.cursor.dir/todo";
            case 102:
                return "vnd.android.cursor.item/todo";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    public Uri insert(Uri uri, ContentValues values) {
        // Inserts are accepted only on the collection URI; an item URI throws.
        if (URI_MATCHER.match(uri) != 100) {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowID = db.insert("'todo'", null, values);

        if (rowID > 0) {
            Uri newUri = ContentUris.withAppendedId(uri, rowID);
            //notify?
            if (getContext() != null)
                getContext().getContentResolver().notifyChange(uri, null);
            return newUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables("'todo'");

        int itemType = URI_MATCHER.match(uri);

        //Select Single Row by ID
        switch (itemType) {
            case 100:
                // Newest rows come first by default. A caller sort keeps _ID DESC as a tiebreaker,
                // so "title ASC" becomes "title ASC, _id DESC".
                if (sortOrder == null)
                    sortOrder = BaseColumns._ID + " DESC";
                else
                    sortOrder = sortOrder + ", " + BaseColumns._ID + " DESC";

                break;
            case 102:
                String idRow = uri.getLastPathSegment();
                // The query builder ANDs this id condition with any caller selection.
                sqLiteQueryBuilder.appendWhere(BaseColumns._ID + "=" + idRow);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI");
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = sqLiteQueryBuilder.query(
                db,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);

        // Registers the cursor for the URI that the notifyChange calls in delete, insert and
        // update signal.
        if (getContext() != null)
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int updateCount;

        int itemType = URI_MATCHER.match(uri);

        switch (itemType) {
            case 100:
                updateCount = db.update("todo", values, selection, selectionArgs);
                break;
            case 102:
                String idRow = uri.getLastPathSegment();
                String where = BaseColumns._ID + "=" + idRow;
                updateCount = db.update("todo", values, where, null);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Unlike delete, update notifies only when at least one row changed.
        if (updateCount != 0 && getContext() != null)
            getContext().getContentResolver().notifyChange(uri, null);

        return updateCount;
    }
}
