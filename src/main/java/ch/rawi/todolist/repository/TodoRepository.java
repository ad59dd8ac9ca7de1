package ch.rawi.todolist.repository;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import ch.rawi.todolist.R;
import ch.rawi.todolist.adapter.group.GroupIcon;
import ch.rawi.todolist.data.group.GroupItem;
import ch.rawi.todolist.data.group.GroupProvider;
import ch.rawi.todolist.data.todo.TodoItem;
import ch.rawi.todolist.data.todo.TodoProvider;
import ch.rawi.todolist.listing.DueDateAlarmComparator;
import ch.rawi.todolist.listing.DueDateComparator;
import ch.rawi.todolist.listing.TodoUtils;
import ch.rawi.todolist.model.Priority;
import ch.rawi.todolist.model.RepeatMode;
import ch.rawi.todolist.overview.ReminderScheduler;
import ch.rawi.todolist.view.widget.OverviewWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class TodoRepository {

    public static void archiveDoneTodosInGroup(Context context, long id) {
        ArrayList<TodoItem> todos = queryTodos(context, id, true);
        if (todos == null)
            return;
        for (TodoItem item : todos) {
            item.setCompleted(true);
            updateTodo(context, item);
        }
    }

    public static void archiveTodo(Context context, TodoItem item) {
        // The completed flag is what updateTodo writes as isArchived = 1.
        item.setCompleted(true);
        updateTodo(context, item);
        new ReminderScheduler(context).cancelAlarm(item.getRowId());
        refreshWidget(context);
    }

    public static void archiveAllTodosInGroup(Context context, long id) {
        ArrayList<TodoItem> todos = queryTodos(context, id, null);
        if (todos == null)
            return;
        for (TodoItem item : todos) {
            archiveTodo(context, item);
        }
    }

    public static void insertDefaultGroup(Context context) {
        String title = context.getString(R.string.initialdata_group_name);
        // A null parent makes this a top-level group.
        insertGroup(context, new GroupItem(title, GroupIcon.HOME.getCode(), null));
    }

    public static int deleteArchivedTodos(Context context) {
        // Removes archived rows permanently and returns the number deleted.
        String selection = "isArchived = ?";
        String[] selectionArgs = { Integer.toString(1) };
        return context.getContentResolver().delete(TodoProvider.CONTENT_URI, selection, selectionArgs);
    }

    public static int deleteGroup(Context context, Long id) {
        ArrayList<TodoItem> todos = queryTodos(context, id, null);
        if (todos != null) {
            for (TodoItem item : todos) {
                archiveTodo(context, item);
            }
        }
        refreshWidget(context);
        Uri uri = Uri.parse(GroupProvider.CONTENT_URI + "/" + id);
        return context.getContentResolver().delete(uri, null, null);
    }

    public static int deleteTodo(Context context, Long id) {
        Uri uri = Uri.parse(TodoProvider.CONTENT_URI + "/" + id);
        int deleted = context.getContentResolver().delete(uri, null, null);
        refreshWidget(context);
        return deleted;
    }

    public static ArrayList<TodoItem> getArchivedTodos(Context context) {
        String selection = "isArchived = ?";
        String[] selectionArgs = { Integer.toString(1) };
        Cursor c = context.getContentResolver().query(TodoProvider.CONTENT_URI, null, selection, selectionArgs, null);
        // Returns null, not an empty list, when the resolver gives no cursor.
        return c != null ? readTodos(c) : null;
    }

    public static GroupItem getGroup(Context context, long id) {
        Uri uri = Uri.parse(GroupProvider.CONTENT_URI + "/" + id);
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        // Only the first row is read, and the cursor is closed on both paths.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            int idIndex = c.getColumnIndex("_id");
            int titleIndex = c.getColumnIndex("title");
            int iconIndex = c.getColumnIndex("icon_id");
            int parentIndex = c.getColumnIndex("parent_id");

            String title = c.getString(titleIndex);
            int iconId = c.getInt(iconIndex);
            long rowId = c.getLong(idIndex);
            // A NULL parent column stays null rather than becoming 0.
            Long parentId = c.isNull(parentIndex) ? null : c.getLong(parentIndex);

            GroupItem group = new GroupItem(title, iconId, parentId);
            group.setId(rowId);
            c.close();
            return group;
        }
        if (c != null) {
            c.close();
        }
        return null;
    }

    public static ArrayList<TodoItem> getDueTodos(Context context) {
        Date now = new Date(System.currentTimeMillis());
        Date startOfDay = TodoUtils.startOfDay(now);
        String where = "(" +
                "(next_reminder_time = -1 AND reminder_time != -1 AND reminder_time < ?)" + " OR " +
                "(next_reminder_time != -1 AND next_reminder_time < ?)" +
                ") AND isDone = 0 AND " +
                "isArchived = 0";
        String startOfDayFormatted = Long.toString(startOfDay.getTime());
        String[] whereValues = { startOfDayFormatted, startOfDayFormatted };
        Cursor c = context.getContentResolver().query(TodoProvider.CONTENT_URI, null, where, whereValues, null);

        if (c != null) {
            ArrayList<TodoItem> dueTodos = readTodos(c);
            Collections.sort(dueTodos, new DueDateAlarmComparator());
            return dueTodos;
        }
        // Returns an empty list rather than null when there is no cursor.
        return new ArrayList<>();
    }

    /**
     * Parent ids are not read, so every returned group has a null parent; returns null when there
     * is no cursor.
     */
    public static ArrayList<GroupItem> getAllGroups(Context context) {
        Cursor c = context.getContentResolver().query(GroupProvider.CONTENT_URI, null, null, null, null);
        if (c != null) {
            int idIndex = c.getColumnIndex("_id");
            int titleIndex = c.getColumnIndex("title");
            int iconIndex = c.getColumnIndex("icon_id");

            ArrayList<GroupItem> groups = new ArrayList<>();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                long id = c.getLong(idIndex);
                String title = c.getString(titleIndex);
                int iconId = c.getInt(iconIndex);

                GroupItem group = new GroupItem(title, iconId, null);
                group.setId(id);
                groups.add(group);
                c.moveToNext();
            }
            c.close();
            return groups;
        }
        return null;
    }

    /**
     * Only id and title are read, so each child gets icon -1 and the requested id as its parent.
     */
    public static ArrayList<GroupItem> getSubGroups(Context context, long id) {
        Uri uri = Uri.parse(GroupProvider.SUB_GROUPS_URI + "/" + id);
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        if (c != null) {
            int idIndex = c.getColumnIndex("_id");
            int titleIndex = c.getColumnIndex("title");

            ArrayList<GroupItem> groups = new ArrayList<>();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                long rowId = c.getLong(idIndex);
                String title = c.getString(titleIndex);

                GroupItem group = new GroupItem(title, -1, id);
                group.setId(rowId);
                groups.add(group);
                c.moveToNext();
            }
            c.close();
            return groups;
        }
        return null;
    }

    /**
     * Returns null when no row matches. readTodos closes the cursor, as does this method when it
     * is empty.
     */
    public static TodoItem getTodo(Context context, long id) {
        Uri uri = Uri.parse(TodoProvider.CONTENT_URI + "/" + id);
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);

        if (c != null && c.getCount() > 0) {
            ArrayList<TodoItem> list = readTodos(c);
            // The count check guarantees at least one element; only the first is used.
            return list.get(0);
        }
        if (c != null) {
            c.close();
        }
        return null;
    }

    /**
     * Column indexes are looked up once by name. The loop starts at the first row and ends after
     * the last, so an empty cursor yields an empty list. The cursor is closed at the end, so
     * callers must not use it afterwards.
     */
    private static ArrayList<TodoItem> readTodos(Cursor c) {
        int idIndex = c.getColumnIndex("_id");
        int titleIndex = c.getColumnIndex("title");
        int noteIndex = c.getColumnIndex("note");
        int reminderIndex = c.getColumnIndex("reminder_time");
        int nextReminderIndex = c.getColumnIndex("next_reminder_time");
        int isDoneIndex = c.getColumnIndex("isDone");
        int groupIdIndex = c.getColumnIndex("group_id");
        int priorityIndex = c.getColumnIndex("priority");
        int repeatIndex = c.getColumnIndex("repeatMode");

        ArrayList<TodoItem> todos = new ArrayList<>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // Read values
            long rowId = c.getLong(idIndex);
            String title = c.getString(titleIndex);
            String notes = c.getString(noteIndex);
            long alarmTime = c.getLong(reminderIndex);
            long dueDate = c.getLong(nextReminderIndex);
            int doneInt = c.getInt(isDoneIndex);
            // Only a stored 1 counts as done; any other value reads as open.
            boolean isDone = doneInt == 1;
            long groupId = c.getLong(groupIdIndex);
            int recurrence = c.getInt(repeatIndex);
            RepeatMode repeatMode = TodoUtils.recurrenceByValue(recurrence);
            int priorityKey = c.getInt(priorityIndex);
            Priority priority = TodoUtils.priorityByValue(priorityKey);

            // Create object
            TodoItem item = new TodoItem(title, notes, isDone, groupId);
            item.setRowId(rowId);
            item.setAlarmTime(alarmTime);
            item.setDueDate(dueDate);
            item.setRepeatMode(repeatMode);
            item.setPriority(priority);

            todos.add(item);
            c.moveToNext();
        }
        c.close();
        return todos;
    }

    /**
     * A null argument means no filter on that column, and archived rows are always excluded.
     * Example: groupId 5 and isDone false give group_id = ? AND isDone = ? AND isArchived = 0 with
     * the values 5 and 0.
     */
    public static ArrayList<TodoItem> queryTodos(Context context, Long groupId, Boolean isDone) {
        String where;
        String[] whereValues;
        if (groupId == null && isDone == null) {
            where = null;
            whereValues = null;
        } else if (groupId == null) {
            int isDoneInt = isDone ? 1 : 0;
            where = "isDone = ? AND " +
                    "isArchived = 0";
            whereValues = new String[] { Integer.toString(isDoneInt) };
        } else if (isDone == null) {
            where = "group_id = ? AND " +
                    "isArchived = 0";
            whereValues = new String[] { Long.toString(groupId) };
        } else {
            int isDoneInt = isDone ? 1 : 0;
            where = "group_id = ? AND isDone = ? AND " +
                    "isArchived = 0";
            whereValues = new String[] { Long.toString(groupId), Integer.toString(isDoneInt) };
        }

        // Reached only when both filters are null.
        if (where == null) {
            where = "isArchived = 0";
        }

        SharedPreferences prefs = context.getSharedPreferences("ch.rawi.todolist", Context.MODE_PRIVATE);
        // Option 0, and any unknown value, leaves the provider's default order. Option 3 has no
        // SQL order and is applied after reading.
        int sort = prefs.getInt("key_sort_option", 0);
        String sortOptionQuery = null;
        if (sort == 1) {
            sortOptionQuery = "priority ASC";
        } else if (sort == 2) {
            sortOptionQuery = "title COLLATE NOCASE ASC";
        }

        Cursor c = context.getContentResolver().query(TodoProvider.CONTENT_URI, null, where, whereValues, sortOptionQuery);
        if (c != null) {
            ArrayList<TodoItem> list = readTodos(c);
            if (sort == 3) {
                // Due-date order is applied in memory to the list already built from the cursor.
                Collections.sort(list, new DueDateComparator());
            }
            return list;
        }
        return null;
    }

    public static ArrayList<TodoItem> getUpcomingTodos(Context context, long rangeStart) {
        Date now = new Date(rangeStart);
        Date startOfDay = TodoUtils.startOfDay(now);
        String where = "(" +
                "(next_reminder_time = -1 AND reminder_time != -1 AND reminder_time > ?)" + " OR " +
                "(next_reminder_time > ?)" +
                ") AND isDone = 0 AND " +
                "isArchived = 0";
        String startOfDayFormatted = Long.toString(startOfDay.getTime());
        String[] whereValues = { startOfDayFormatted, startOfDayFormatted };
        Cursor c = context.getContentResolver().query(TodoProvider.CONTENT_URI, null, where, whereValues, null);

        if (c != null) {
            ArrayList<TodoItem> upcomingTodos = readTodos(c);
            Collections.sort(upcomingTodos, new DueDateAlarmComparator());
            return upcomingTodos;
        }
        return new ArrayList<>();
    }

    /**
     * Uses a window from the start of start's day up to, but not including, the end-of-day time of
     * end's day; with both on the same date it covers that one day. The four placeholders are
     * filled in pairs: from and to for the original reminder, then from and to for the next one.
     */
    public static ArrayList<TodoItem> getTodosBetween(Context context, long start, long end) {
        Date fromDate = TodoUtils.startOfDay(new Date(start));
        Date toDate = TodoUtils.endOfDay(new Date(end));
        String where = "(" +
                "(next_reminder_time = -1 AND reminder_time != -1 AND reminder_time >= ? AND reminder_time < ?)" + " OR " +
                "(next_reminder_time >= ? AND next_reminder_time < ?)" +
                ") AND isDone = 0 AND " +
                "isArchived = 0";
        String startOfDayFormatted = Long.toString(fromDate.getTime());
        String endOfDayFormatted = Long.toString(toDate.getTime());
        String[] whereValues = { startOfDayFormatted, endOfDayFormatted, startOfDayFormatted, endOfDayFormatted };
        Cursor c = context.getContentResolver().query(TodoProvider.CONTENT_URI, null, where, whereValues, null);

        if (c != null) {
            ArrayList<TodoItem> dueTodos = readTodos(c);
            Collections.sort(dueTodos, new DueDateAlarmComparator());
            return dueTodos;
        }
        return new ArrayList<>();
    }

    /**
     * Only the original reminder time is checked, and results keep the provider's order.
     */
    public static ArrayList<TodoItem> getUnscheduledTodos(Context context) {
        String where = "reminder_time = -1 AND " +
                "isArchived = 0 AND " +
                "isDone = 0";
        Cursor c = context.getContentResolver().query(TodoProvider.CONTENT_URI, null, where, null, null);
        if (c != null) {
            return readTodos(c);
        }
        return new ArrayList<>();
    }

    /**
     * getIconId is stored as icon_id. A null parent is written as SQL NULL, which makes a
     * top-level group.
     */
    public static Uri insertGroup(Context context, GroupItem item) {
        ContentValues values = new ContentValues();
        values.put("title", item.getName());
        values.put("icon_id", item.getIconId());
        values.put("position", item.getPosition());
        values.put("parent_id", item.getParentId());
        return context.getContentResolver().insert(GroupProvider.CONTENT_URI, values);
    }

    public static Uri insertTodo(Context context, TodoItem item) {
        ContentValues values = new ContentValues();
        values.put("title", item.getTitle());
        values.put("note", item.getNote());
        values.put("reminder_time", item.getAlarmTime());
        values.put("next_reminder_time", item.getDueDate());
        // The item must have a priority here; the column holds that priority's weight.
        values.put("priority", item.getPriority().getWeight());
        if (item.getRepeatMode() != null) {
            values.put("repeatMode", item.getRepeatMode().getCode());
        } else {
            values.putNull("repeatMode");
        }
        values.put("isDone", item.isDone() ? 1 : 0);
        values.put("isArchived", 0);
        values.put("group_id", item.getGroupId());
        Uri inserted = context.getContentResolver().insert(TodoProvider.CONTENT_URI, values);
        refreshWidget(context);
        return inserted;
    }

    public static void updateGroup(Context context, GroupItem item) {
        long rowId = item.getId();
        String name = item.getName();
        int iconId = item.getIconId();
        Long parent = item.getParentId();
        // Writes all four group columns, including the current parent, to the row with this id.
        writeGroup(context, rowId, name, iconId, parent, item.getPosition());
    }

    public static void updateGroupFields(Context context, Long rowId, String name, int iconId, int position) {
        // Passes a null parent, so the row's parent_id is overwritten with NULL and the group
        // becomes top level.
        writeGroup(context, rowId, name, iconId, null, position);
    }

    /**
     * Overwrites title, icon, parent and position on the row addressed by id; no other columns are
     * touched.
     */
    private static void writeGroup(Context context, Long rowId, String name, int iconId, Long parentId, int position) {
        ContentValues values = new ContentValues();
        values.put("title", name);
        values.put("icon_id", iconId);
        values.put("parent_id", parentId);
        values.put("position", position);
        Uri uri = Uri.parse(GroupProvider.CONTENT_URI + "/" + rowId);
        context.getContentResolver().update(uri, values, null, null);
    }

    public static void moveGroup(Context context, Long rowId, String name, Long parent) {
        // Icon and position are overwritten with -1 and 0, along with the new name and parent.
        writeGroup(context, rowId, name, -1, parent, 0);
    }

    public static void updateTodo(Context context, TodoItem item) {
        ContentValues values = new ContentValues();
        values.put("title", item.getTitle());
        values.put("note", item.getNote());
        values.put("group_id", item.getGroupId());
        values.put("reminder_time", item.getAlarmTime());
        values.put("next_reminder_time", item.getDueDate());
        values.put("priority", item.getPriority().getWeight());
        if (item.getRepeatMode() != null) {
            values.put("repeatMode", item.getRepeatMode().getCode());
        } else {
            values.putNull("repeatMode");
        }
        values.put("isDone", item.isDone() ? 1 : 0);
        // The completed flag maps to isArchived, which is how archiveTodo takes effect through
        // this write.
        values.put("isArchived", item.isCompleted() ? 1 : 0);

        Uri toUpdate = Uri.parse(TodoProvider.CONTENT_URI + "/" + item.getRowId());
        context.getContentResolver().update(toUpdate, values, null, null);
        refreshWidget(context);
    }

    /**
     * Tells each overview widget instance that its list view's data changed, so the widget reloads
     * the list.
     */
    private static void refreshWidget(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        ComponentName widgetComponent = new ComponentName(context.getPackageName(), OverviewWidget.class.getName());
        int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);
        widgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.widget_overview_listView);
    }
}
