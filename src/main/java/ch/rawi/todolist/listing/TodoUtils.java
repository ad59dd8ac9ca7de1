package ch.rawi.todolist.listing;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;

import ch.rawi.todolist.R;
import ch.rawi.todolist.data.group.GroupItem;
import ch.rawi.todolist.data.todo.TodoItem;
import ch.rawi.todolist.model.ProgressItem;
import ch.rawi.todolist.model.Priority;
import ch.rawi.todolist.model.RepeatMode;
import ch.rawi.todolist.repository.TodoRepository;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the screens: units, day bounds, the date text of the editor, the label and
 * value mappings of priority and repeat mode, and the conversions between data and list items.
 */
public class TodoUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date endOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    /**
     * The date pattern chosen in pref_date_format, followed by the time.
     */
    private static SimpleDateFormat dateTimeFormat(Context context) {
        String pattern = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_date_format", "dd.MM.yyyy");
        return new SimpleDateFormat(pattern + " HH:mm", Locale.getDefault());
    }

    public static String formatDateTimeAt(Context context, Date date) {
        return dateTimeFormat(context).format(date);
    }

    public static Date parseDateTime(Context context, String text) throws ParseException {
        return dateTimeFormat(context).parse(text);
    }

    /**
     * Null when the label is none of the priorities, e.g. an empty field.
     */
    public static Priority priorityByName(Context context, String name) {
        for (Priority priority : Priority.values()) {
            if (priority.getLabel(context).equals(name)) {
                return priority;
            }
        }
        return null;
    }

    public static Priority priorityByValue(int weight) {
        for (Priority priority : Priority.values()) {
            if (priority.getWeight() == weight) {
                return priority;
            }
        }
        return null;
    }

    /**
     * Null when the label is none of the repeat modes, which means no repeat.
     */
    public static RepeatMode recurrenceByName(Context context, String name) {
        for (RepeatMode mode : RepeatMode.values()) {
            if (mode.getLabel(context).equals(name)) {
                return mode;
            }
        }
        return null;
    }

    public static RepeatMode recurrenceByValue(int code) {
        for (RepeatMode mode : RepeatMode.values()) {
            if (mode.getCode() == code) {
                return mode;
            }
        }
        return null;
    }

    /**
     * The due date when one is set, else the alarm time.
     */
    public static long resolveDueDate(ch.rawi.todolist.model.TodoItem item) {
        return item.getNextReminderTime() != -1 ? item.getNextReminderTime() : item.getReminderTime();
    }

    public static long resolveDueDateOf(TodoItem item) {
        return item.getDueDate() != -1 ? item.getDueDate() : item.getAlarmTime();
    }

    public static ch.rawi.todolist.model.TodoItem toTodoItem(TodoItem todo) {
        return new ch.rawi.todolist.model.TodoItem(todo.getRowId(), todo.getTitle(), todo.getNote(), todo.getAlarmTime(),
                todo.getDueDate(), todo.getGroupId(), todo.isDone(), todo.getPriority(), todo.getRepeatMode());
    }

    public static List<ch.rawi.todolist.model.TodoItem> toTodoItems(List<TodoItem> todos) {
        ArrayList<ch.rawi.todolist.model.TodoItem> items = new ArrayList<>();
        for (TodoItem todo : todos) {
            items.add(toTodoItem(todo));
        }
        return items;
    }

    /**
     * The data item of a list row; it is not archived.
     */
    public static TodoItem toTodo(ch.rawi.todolist.model.TodoItem item) {
        TodoItem todo = new TodoItem(item.getTitle(), item.getNote(), item.isDone(), item.getGroupId());
        todo.setRowId(item.getId());
        todo.setAlarmTime(item.getReminderTime());
        todo.setDueDate(item.getNextReminderTime());
        todo.setPriority(item.getPriority());
        todo.setRepeatMode(item.getRepeatMode());
        return todo;
    }

    /**
     * One row per subgroup with the count of its to-dos and of the done ones.
     */
    public static List<ProgressItem> toGroupItems(Context context, List<GroupItem> subGroups, Long parentId) {
        List<ProgressItem> items = new ArrayList<>();
        for (GroupItem group : subGroups) {
            List<TodoItem> todos = TodoRepository.queryTodos(context, group.getId(), null);
            int done = 0;
            for (TodoItem todo : todos) {
                done += todo.isDone() ? 1 : 0;
            }
            items.add(new ProgressItem(group.getId(), group.getName(), parentId, todos.size(), done));
        }
        return items;
    }

    /**
     * Colours the hint of the field while it has focus.
     */
    public static void setFocusedTextColor(TextInputLayout layout, int color) {
        layout.setHintTextColor(ColorStateList.valueOf(color));
    }

    public static void showConfirmDialog(Context context, int messageRes, int confirmRes, DialogInterface.OnClickListener onConfirm) {
        new AlertDialog.Builder(context)
                .setMessage(messageRes)
                .setPositiveButton(confirmRes, onConfirm)
                .setNegativeButton(R.string.dialog_button_cancel, null)
                .show();
    }

    public static void hideFab(FloatingActionButton fab) {
        fab.hide();
    }

    public static void showFab(FloatingActionButton fab) {
        fab.show();
    }

    public static void openStorePage(Context context, String packageName) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
}
