/*
 * Exposes the app database's group table through three URI forms: the collection of root groups,
 * the subgroups of one parent, and a single group by id. Each operation gets the database from the
 * DatabaseHelper built in onCreate. Writes notify observers of the URI they used, and insert also
 * notifies the parent's subgroup URI. Queries register their cursor on the queried URI, so those
 * notifications reach open lists. Insert accepts only the collection URI; delete and update accept
 * the collection or a single group but not a subgroup URI.
 */
package ch.rawi.todolist.data.group;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;

import ch.rawi.todolist.repository.DatabaseHelper;

public class GroupProvider extends ContentProvider {
    // Groups
    private static final int GROUPS = 100;

    /**
     * Subgroup lists are addressed as this URI plus a parent id, matching the subgroup/# pattern
     * below.
     */
    public static final Uri SUB_GROUPS_URI = Uri.parse("content://ch.rawi.todolist.group/subgroup");
    public static final Uri CONTENT_URI = Uri.parse("content://ch.rawi.todolist.group/group");

    // Subgroups of a group
    private static final int SUBGROUP = 102;
    // Single group
    private static final int GROUP = 104;

    private static final UriMatcher URI_MATCHER;

    private static final String SUBGROUP_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/subgroup";

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("ch.rawi.todolist.group", "group", GROUPS);
        // The '#' wildcard matches only a numeric segment, so the ids later read with
        // getLastPathSegment for SUBGROUP and GROUP are digits when concatenated into SQL.
        URI_MATCHER.addURI("ch.rawi.todolist.group", "subgroup/#", SUBGROUP);
        URI_MATCHER.addURI("ch.rawi.todolist.group", "group/#", GROUP);
    }

    private DatabaseHelper dbHelper;

    @Override
    public int delete(@NonNull Uri uri, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int affected;
        switch (URI_MATCHER.match(uri)) {
            case GROUPS:
                // The table name is quoted because group is an SQL keyword. The caller's where
                // clause and arguments pass through unchanged.
                affected = db.delete("'group'", whereClause, whereArgs);
                break;
            case GROUP:
                String id = uri.getLastPathSegment();
                // For a single group the id comes from the URI, and any whereClause or whereArgs
                // the caller supplied are ignored.
                affected = db.delete("'group'", BaseColumns._ID + "=" + id, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers are notified even when no row was deleted, unlike update, which notifies only
        // on a non-zero count.
        if (getContext() != null)
            getContext().getContentResolver().notifyChange(uri, null);
        return affected;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        String type;
        switch (URI_MATCHER.match(uri)) {
            case GROUPS:
                type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/group";
                break;
            case SUBGROUP:
                type = SUBGROUP_TYPE;
                break;
            case GROUP:
                type = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/group";
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return type;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        switch (URI_MATCHER.match(uri)) {
            case GROUPS: {
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // SQLiteDatabase.insert returns -1 on failure; the rowId > 0 check sends that case
                // to the SQLException below.
                long rowId = db.insert("'group'", null, values);

                if (rowId > 0) {
                    // The new row's URI is the collection URI plus the id; for example, row 7
                    // appends /7, which matches the GROUP pattern.
                    Uri url = ContentUris.withAppendedId(uri, rowId);
                    if (getContext() != null) {
                        getContext().getContentResolver().notifyChange(uri, null);
                        // A subgroup's list is observed under subgroup/<parent id>.
                        Long parentId = values.getAsLong("parent_id");
                        // getAsLong gives null when parent_id is absent, so inserting a root group
                        // triggers only the collection notification.
                        if (parentId != null)
                            getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(SUB_GROUPS_URI, parentId), null);
                    }
                    return url;
                }

                throw new SQLException("Failed to insert row into " + uri);
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        // Only the helper is created here; each operation obtains its database through
        // getWritableDatabase or getReadableDatabase.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("'group'");

        switch (URI_MATCHER.match(uri)) {
            case GROUPS:
                // Root groups are those with a 'null' parent id
                qb.appendWhere("parent_id IS NULL");
                // The caller's sortOrder is overwritten for list URIs, so lists always come back
                // by position, with id breaking ties between equal positions.
                sortOrder = "position ASC, " + BaseColumns._ID + " ASC";
                break;
            case SUBGROUP:
                // Get the group id from the URI
                String groupId = uri.getLastPathSegment();
                qb.appendWhere("parent_id=" + groupId);
                sortOrder = "position ASC, " + BaseColumns._ID + " ASC";
                break;
            case GROUP:
                // Get the group id from the URI
                String id = uri.getLastPathSegment();
                // A single-group query keeps the caller's sortOrder, since no ordering is forced
                // here.
                qb.appendWhere(BaseColumns._ID + "=" + id);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI");
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // SQLiteQueryBuilder joins the appendWhere condition and the caller's selection with AND,
        // so callers can narrow root or subgroup lists further.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        if (getContext() != null)
            c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(uri)) {
            case GROUPS:
                count = db.update("'group'", values, selection, selectionArgs);
                break;
            case GROUP:
                String id = uri.getLastPathSegment();
                // As in delete, a single-group update ignores the caller's selection and arguments
                // and filters by the id from the URI.
                count = db.update("'group'", values, BaseColumns._ID + "=" + id, null);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Notifying only when rows changed avoids refreshing observers after an update that
        // matched nothing.
        if (count != 0 && getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
