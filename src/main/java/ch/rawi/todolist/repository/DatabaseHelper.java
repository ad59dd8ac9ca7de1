package ch.rawi.todolist.repository;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ch.rawi.todolist.model.Priority;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 5;

    public DatabaseHelper(Context context) {
        super(context, "todolist.db", null, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only when upgrading to version 5. Each case applies the steps missing since that
        // version. From 2, for example, the archived and reminder columns are added, then position
        // after the switch. An unknown old version returns with no change.
        if (newVersion == DATABASE_VERSION) {
            switch (oldVersion) {
                case 1:
                    addGroupParentId(db);
                    addArchivedColumn(db);
                    addReminderColumns(db);
                    break;
                case 2:
                    addArchivedColumn(db);
                    addReminderColumns(db);
                    break;
                case 3:
                    addReminderColumns(db);
                    break;
                case 4:
                    break;
                default:
                    return;
            }
            addGroupPosition(db);
        }
    }

    private void addGroupParentId(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE 'group' ADD COLUMN 'parent_id' INTEGER DEFAULT NULL");
    }

    private void addArchivedColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE 'todo' ADD COLUMN 'isArchived' INTEGER NOT NULL DEFAULT 0");
    }

    private void addReminderColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE 'todo' ADD COLUMN 'next_reminder_time' INTEGER DEFAULT -1");
        db.execSQL("ALTER TABLE 'todo' ADD COLUMN 'repeatMode' INTEGER DEFAULT NULL");
        // Existing rows get the weight of Priority.NORMAL as their priority.
        db.execSQL("ALTER TABLE 'todo' ADD COLUMN 'priority' INTEGER NOT NULL DEFAULT " + Priority.NORMAL.getWeight());
    }

    private void addGroupPosition(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE 'group' ADD COLUMN 'position' INTEGER NOT NULL DEFAULT 0");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.disableWriteAheadLogging();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 'group' is quoted because GROUP is an SQL keyword.
        db.execSQL("CREATE TABLE 'group' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'title' TEXT NOT NULL, 'icon_id' INTEGER NOT NULL, 'position' INTEGER NOT NULL, 'parent_id' INTEGER)");
        db.execSQL("CREATE TABLE 'todo' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'title' TEXT NOT NULL, 'note' TEXT NOT NULL, 'reminder_time' INTEGER, 'next_reminder_time' INTEGER, 'isDone' INTEGER NOT NULL, 'priority' INTEGER NOT NULL, 'repeatMode' INTEGER, 'isArchived' INTEGER NOT NULL, 'group_id' INTEGER NOT NULL);");
    }
}
