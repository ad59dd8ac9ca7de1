package ch.rawi.todolist;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import ch.rawi.todolist.data.group.GroupProvider;
import ch.rawi.todolist.data.todo.TodoItem;
import ch.rawi.todolist.data.todo.TodoProvider;
import ch.rawi.todolist.model.Priority;
import ch.rawi.todolist.repository.DatabaseHelper;
import ch.rawi.todolist.repository.TodoRepository;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProviderTest extends AppTest {

    /**
     * Builds the column values for one group row. A null parent is stored as SQL NULL, which the
     * tests use for a top-level group, while a row id makes the group a subgroup of that row.
     */
    private ContentValues group(String title, Long parent) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("icon_id", 2);
        values.put("position", 0);
        values.put("parent_id", parent);
        return values;
    }

    /**
     * Joins every row's title with a trailing ';' so a whole result compares as one string: rows
     * Bread and Milk give "Bread;Milk;", and an empty cursor gives "". The cursor is consumed and
     * closed, so each call needs a fresh query.
     */
    private String titles(Cursor cursor) {
        StringBuilder out = new StringBuilder();
        while (cursor.moveToNext()) {
            out.append(cursor.getString(cursor.getColumnIndex("title"))).append(';');
        }
        cursor.close();
        return out.toString();
    }

    @Test
    public void todoProviderServesTheTodoTable() {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("title", "Milk");
        values.put("note", "2 l");
        values.put("isDone", 0);
        values.put("priority", 2);
        values.put("isArchived", 0);
        values.put("group_id", 1);
        // The returned URI ends in the new row id and is reused below as the item URI for query,
        // update, delete and getType.
        Uri milk = resolver.insert(TodoProvider.CONTENT_URI, values);
        // Only the title changes, so Bread shares every other column value with Milk.
        values.put("title", "Bread");
        resolver.insert(TodoProvider.CONTENT_URI, values);

        // Bread comes before Milk although it was inserted second, so the list query does not
        // return rows in insertion order.
        assertEquals("Bread;Milk;", titles(resolver.query(TodoProvider.CONTENT_URI, null, null, null, null)));
        assertEquals("Milk;", titles(resolver.query(milk, null, null, null, null)));

        values.put("title", "Oat milk");
        // Update and delete on the item URI must each report exactly one row, which holds only if
        // the id in the URI limits the change to that row.
        assertEquals(1, resolver.update(milk, values, null, null));
        assertEquals("Oat milk;", titles(resolver.query(milk, null, null, null, null)));
        assertEquals(1, resolver.delete(milk, null, null));
        assertEquals("Bread;", titles(resolver.query(TodoProvider.CONTENT_URI, null, null, null, null)));

        assertEquals("vnd.android.cursor.dir/todo", resolver.getType(TodoProvider.CONTENT_URI));
        assertEquals("vnd.android.cursor.item/todo", resolver.getType(milk));
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(milk, values));
        assertThrows(IllegalArgumentException.class,
                () -> resolver.query(Uri.parse("content://ch.rawi.todolist.todo/other"), null, null, null, null));
    }

    @Test
    public void groupProviderServesGroupsAndSubgroups() {
        ContentResolver resolver = context.getContentResolver();
        // Home has no parent, and its parsed id forms the subgroup list URI for Home.
        Uri home = resolver.insert(GroupProvider.CONTENT_URI, group("Home", null));
        long homeId = ContentUris.parseId(home);
        Uri subgroups = ContentUris.withAppendedId(GroupProvider.SUB_GROUPS_URI, homeId);
        resolver.insert(GroupProvider.CONTENT_URI, group("Garden", homeId));
        // Inserting Garden under Home must notify Home's subgroup URI, as recorded by
        // Robolectric's shadow resolver, so an observer of that list is told to requery.
        assertTrue(shadowOf(resolver).getNotifiedUris().stream().anyMatch(notified -> notified.uri.equals(subgroups)));

        // The group list returns Home but not Garden, so child groups appear only through the
        // subgroup URI.
        assertEquals("Home;", titles(resolver.query(GroupProvider.CONTENT_URI, null, null, null, null)));
        assertEquals("Garden;", titles(resolver.query(subgroups, null, null, null, null)));
        assertEquals("Home;", titles(resolver.query(home, null, null, null, null)));

        assertEquals(1, resolver.update(home, group("House", null), null, null));
        assertEquals("House", TodoRepository.getGroup(context, homeId).getName());
        assertEquals(1, resolver.delete(home, null, null));
        // After the delete, getGroup gives null for the id instead of throwing.
        assertNull(TodoRepository.getGroup(context, homeId));

        assertEquals(ContentResolver.CURSOR_DIR_BASE_TYPE + "/group", resolver.getType(GroupProvider.CONTENT_URI));
        assertEquals(ContentResolver.CURSOR_ITEM_BASE_TYPE + "/group", resolver.getType(home));
        assertEquals(ContentResolver.CURSOR_DIR_BASE_TYPE + "/subgroup", resolver.getType(subgroups));
        // The subgroup URI is read-only here: insert throws UnsupportedOperationException, while
        // delete is rejected with IllegalArgumentException.
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(subgroups, group("Shed", homeId)));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(subgroups, null, null));
    }

    @Test
    public void versionOneDatabaseIsUpgradedToFive() {
        // The file uses the name the helper opens, so getWritableDatabase finds an existing
        // version 1 database and upgrades it instead of creating a new schema.
        File file = context.getDatabasePath("todolist.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE 'group' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'title' TEXT NOT NULL, 'icon_id' INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE 'todo' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'title' TEXT NOT NULL, 'note' TEXT NOT NULL, "
                + "'reminder_time' INTEGER, 'isDone' INTEGER NOT NULL, 'group_id' INTEGER NOT NULL)");
        old.execSQL("INSERT INTO 'group' (title, icon_id) VALUES ('Home', 1)");
        // reminder_time is -1 here, and after the upgrade getDueDate must read back the same -1.
        old.execSQL("INSERT INTO 'todo' (title, note, reminder_time, isDone, group_id) VALUES ('Milk', '', -1, 0, 1)");
        // setVersion writes SQLite's user_version, which SQLiteOpenHelper compares with its own
        // version to decide whether to run onUpgrade.
        old.setVersion(1);
        old.close();

        SQLiteDatabase upgraded = new DatabaseHelper(context).getWritableDatabase();
        // Version 5 after opening means every upgrade step from 1 ran.
        assertEquals(5, upgraded.getVersion());
        upgraded.close();

        ArrayList<TodoItem> todos = TodoRepository.queryTodos(context, 1L, false);
        assertEquals("Milk", todos.get(0).getTitle());
        // The new priority column must be filled with NORMAL for the old row.
        assertEquals(Priority.NORMAL, todos.get(0).getPriority());
        assertEquals(-1L, (long) todos.get(0).getDueDate());
        assertEquals("Home", TodoRepository.getAllGroups(context).get(0).getName());
        // Home has no subgroups after the upgrade, so the added parent column does not link
        // migrated groups to group 1.
        assertFalse(TodoRepository.getSubGroups(context, 1).iterator().hasNext());
    }
}
