package ch.rawi.todolist;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import ch.rawi.todolist.data.todo.TodoItem;
import ch.rawi.todolist.listing.DueDateAlarmComparator;
import ch.rawi.todolist.listing.DueDateComparator;
import ch.rawi.todolist.listing.TodoUtils;
import ch.rawi.todolist.model.ProgressItem;
import ch.rawi.todolist.model.Priority;
import ch.rawi.todolist.model.RepeatMode;
import ch.rawi.todolist.repository.TodoRepository;
import ch.rawi.todolist.view.activity.EditorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class TodoRulesTest extends AppTest {

    private static TodoItem todo(String title, long due, long alarm) {
        TodoItem todo = new TodoItem(title, "", false, 1L);
        todo.setDueDate(due);
        todo.setAlarmTime(alarm);
        return todo;
    }

    private static String titles(List<TodoItem> todos) {
        return todos.stream().map(TodoItem::getTitle).reduce("", String::concat);
    }

    @Test
    public void dateTextFollowsTheDateFormatBothWays() throws ParseException {
        // The default pattern is day.month.year followed by hour:minute.
        Date date = TodoUtils.parseDateTime(context, "04.03.2031 09:30");
        assertEquals("04.03.2031 09:30", TodoUtils.formatDateTimeAt(context, date));
        // Once pref_date_format is set, both formatting and parsing use it; the time part stays
        // hour:minute, and text in the old pattern fails to parse.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_date_format", "yyyy-MM-dd").commit();
        assertEquals("2031-03-04 09:30", TodoUtils.formatDateTimeAt(context, date));
        assertEquals(date, TodoUtils.parseDateTime(context, "2031-03-04 09:30"));
        assertThrows(ParseException.class, () -> TodoUtils.parseDateTime(context, "04.03.2031 09:30"));
    }

    @Test
    public void labelsAndValuesMapToPriorityAndRepeatMode() {
        String[] priorities = context.getResources().getStringArray(R.array.priorities);
        // The priorities array lists HIGH at index 0 and LOW at index 2; repeat_modes is indexed
        // by RepeatMode ordinal.
        assertEquals(Priority.HIGH, TodoUtils.priorityByName(context, priorities[0]));
        assertEquals(Priority.LOW, TodoUtils.priorityByName(context, priorities[2]));
        String[] modes = context.getResources().getStringArray(R.array.repeat_modes);
        for (RepeatMode mode : RepeatMode.values()) {
            assertEquals(mode, TodoUtils.recurrenceByName(context, modes[mode.ordinal()]));
            assertEquals(mode, TodoUtils.recurrenceByValue(mode.getCode()));
        }
        for (Priority priority : Priority.values()) {
            assertEquals(priority, TodoUtils.priorityByValue(priority.getWeight()));
        }
        // The no-data label, the stored value 0 and an empty name each map to null.
        assertNull(TodoUtils.recurrenceByName(context, context.getString(R.string.no_data)));
        assertNull(TodoUtils.recurrenceByValue(0));
        assertNull(TodoUtils.priorityByName(context, ""));
    }

    @Test
    public void listRowsAndDataItemsConvertBothWays() {
        TodoItem data = new TodoItem("Pay", "rent", true, 7L);
        data.setRowId(3);
        data.setAlarmTime(100);
        data.setDueDate(200L);
        data.setPriority(Priority.HIGH);
        data.setRepeatMode(RepeatMode.MONTHLY);
        ch.rawi.todolist.model.TodoItem row = ((ArrayList<ch.rawi.todolist.model.TodoItem>) TodoUtils.toTodoItems(Arrays.asList(data))).get(0);
        // The row has a due date of 200, so resolveDueDate returns it without looking at the
        // alarm.
        assertEquals(200, TodoUtils.resolveDueDate(row));
        TodoItem back = TodoUtils.toTodo(row);
        // The round trip keeps every field; isCompleted stays false.
        assertEquals("3Pay rent100200 7trueHIGHMONTHLYfalse", back.getRowId() + back.getTitle() + " " + back.getNote() + back.getAlarmTime()
                + back.getDueDate() + " " + back.getGroupId() + back.isDone() + back.getPriority() + back.getRepeatMode() + back.isCompleted());
        assertEquals(200, TodoUtils.resolveDueDateOf(back));
        back.setDueDate(-1L);
        // With the due date set to -1, the alarm time of 100 is used instead.
        assertEquals(100, TodoUtils.resolveDueDateOf(back));
        assertEquals(100, TodoUtils.resolveDueDate(TodoUtils.toTodoItem(back)));

        long group = addGroup("Home", 0, null);
        long sub = addGroup("Shop", 0, group);
        addTodo("Bread", "", sub, -1);
        TodoRepository.insertTodo(context, new TodoItem("Milk", "", true, sub));
        // Each sub-group becomes a ProgressItem: "Shop" has a total of 2 (open Bread and done
        // Milk) and 1 done.
        ProgressItem progress = TodoUtils.toGroupItems(context, TodoRepository.getSubGroups(context, group), group).get(0);
        assertEquals(sub + "Shop21", progress.getId() + progress.getTitle() + progress.getTotal() + progress.getDone());
    }

    @Test
    public void comparatorsPutUndatedLastAndFallBackToTheAlarm() {
        List<TodoItem> todos = new ArrayList<>(Arrays.asList(todo("n", -1, -1), todo("c", 300, -1), todo("a", -1, 250), todo("b", 200, 900)));
        todos.sort(new DueDateComparator());
        // Orders by due date alone: b (200), then c (300). n and a have none, and List.sort is
        // stable, so they keep their earlier order at the end.
        assertEquals("bcna", titles(todos));
        todos.sort(new DueDateAlarmComparator());
        // Uses the due date, or the alarm when there is none: b (200), a (250), c (300). n, which
        // has neither, comes first here.
        assertEquals("nbac", titles(todos));

        for (TodoItem todo : Arrays.asList(todo("late", 900, 900), todo("none", -1, -1), todo("soon", 500, 500))) {
            TodoRepository.insertTodo(context, todo);
        }
        context.getSharedPreferences("ch.rawi.todolist", 0).edit().putInt("key_sort_option", 3).commit();
        assertEquals("soonlatenone", titles(TodoRepository.queryTodos(context, 1L, false)));
    }

    @Test
    public void editorStopsOnEmptyTitleAndOnRepeatWithoutReminder() {
        long group = addGroup("Home", 0, null);
        // Opens the editor with type 2 and a group id, starting from empty fields.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, new Intent()
                .putExtra("key_editor_type", 2).putExtra("key_group_id", group)).setup().get();
        EditText title = editor.findViewById(R.id.editor_title);
        EditText due = editor.findViewById(R.id.editor_due_date);
        editor.findViewById(R.id.editor_save_todo).performClick();
        // An empty title sets an error on the title field and stores nothing.
        assertEquals(context.getString(R.string.message_field_cant_be_empty), title.getError().toString());

        title.setText("Gym");
        ((EditText) editor.findViewById(R.id.editor_repeat)).setText(RepeatMode.DAILY.getLabel(context));
        due.setText(context.getString(R.string.no_data));
        editor.findViewById(R.id.editor_save_todo).performClick();
        // A repeat mode with the no-data due text sets an error on the due field; nothing is
        // stored and the editor stays open.
        assertEquals(context.getString(R.string.message_repeat_mode_but_no_remindertime), due.getError().toString());
        assertTrue(TodoRepository.queryTodos(context, null, null).isEmpty());
        assertFalse(editor.isFinishing());

        due.setText("01.01.2040 10:00");
        // With a parseable due date the same input saves, and the repeat mode is stored.
        editor.findViewById(R.id.editor_save_todo).performClick();
        assertEquals(RepeatMode.DAILY, TodoRepository.queryTodos(context, group, false).get(0).getRepeatMode());
    }
}
