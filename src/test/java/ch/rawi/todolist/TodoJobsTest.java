package ch.rawi.todolist;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import ch.rawi.todolist.data.todo.TodoItem;
import ch.rawi.todolist.model.Priority;
import ch.rawi.todolist.model.RepeatMode;
import ch.rawi.todolist.repository.TodoRepository;
import ch.rawi.todolist.view.activity.EditorActivity;
import ch.rawi.todolist.view.activity.MainActivity;
import ch.rawi.todolist.view.activity.SubGroupActivity;
import ch.rawi.todolist.view.fragments.TodoListFragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TodoJobsTest extends AppTest {

    private long home;
    private MainActivity activity;

    private void main() {
        activity = startMain();
        home = TodoRepository.getAllGroups(context).get(0).getId();
    }

    private Fragment tab(int position) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TodoListFragment && f.getArguments().getInt("key_group_position") == position - 1) {
                return f;
            }
        }
        return null;
    }

    private static ListView list(Fragment f) {
        ShadowLooper.idleMainLooper();
        return f.getView().findViewById(f instanceof TodoListFragment ? R.id.list_todo : R.id.list_subgroup_todo);
    }

    private static void menu(Fragment f, int position, int id) {
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list(f).getChildAt(position), position, 0);
        f.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        ShadowLooper.idleMainLooper();
    }

    private static void pick(int index) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        ShadowLooper.idleMainLooper();
    }

    private static void ok() {
        // button1 is the positive button of whichever dialog was created last.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static EditorActivity editor(Intent intent) {
        return Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
    }

    private EditorActivity editor(long id) {
        return editor(new Intent(context, EditorActivity.class).putExtra("key_editor_type", 4).putExtra("key_todo_id", id));
    }

    private SubGroupActivity subgroup(long id) {
        Intent intent = new Intent(context, SubGroupActivity.class).putExtra("key_group_id", id);
        return Robolectric.buildActivity(SubGroupActivity.class, intent).setup().get();
    }

    private static Intent next(Activity from) {
        // Each call consumes one recorded intent and returns null once none is left.
        return shadowOf(from).getNextStartedActivity();
    }

    private long add(String title, String note, Priority priority, RepeatMode repeat, long alarm) {
        TodoItem todo = new TodoItem(title, note, false, home);
        todo.setPriority(priority);
        todo.setRepeatMode(repeat);
        todo.setAlarmTime(alarm);
        // insertTodo returns a content Uri whose last segment is the new row id.
        return Long.parseLong(TodoRepository.insertTodo(context, todo).getLastPathSegment());
    }

    private static long at(int day, int hour) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, including seconds and milliseconds, so the result is exactly
        // hh:30 in the default time zone. For example, at(4, 9) is 09:30 on the 4th of the fixed
        // month, which matches what the pickers store.
        c.clear();
        c.set(2090, Calendar.MARCH, day, hour, 30);
        return c.getTimeInMillis();
    }

    private static int icon(ListView list, int id) {
        return shadowOf(((ImageView) list.getChildAt(1).findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void addTodo() {
        main();
        tab(0);
        // On tab 0 the button opens no editor and only shows a toast.
        activity.findViewById(R.id.fab).performClick();
        assertEquals(context.getString(R.string.todolist_overview_group_action), ShadowToast.getTextOfLatestToast());
        tab(1);
        activity.findViewById(R.id.fab).performClick();
        EditorActivity editor = editor(next(activity));
        ((EditText) editor.findViewById(R.id.editor_title)).setText("Buy milk");
        ((EditText) editor.findViewById(R.id.editor_note)).setText("2 l");
        editor.findViewById(R.id.editor_due_date).performClick();
        ShadowLooper.idleMainLooper();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2090, Calendar.MARCH, 4);
        // Confirming the date dialog opens a time picker, which is why the next latest dialog is a
        // TimePickerDialog.
        ok();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 30);
        ok();
        // After both pickers the field shows day, month, year and time in the default date
        // pattern.
        assertEquals("[04.03.2090 09:30]", texts(editor.findViewById(R.id.editor_due_date)));
        editor.findViewById(R.id.editor_repeat).performClick();
        // In the repeat list, entry 2 stores WEEKLY; in the priority list, entry 0 stores HIGH, as
        // the asserts below show.
        pick(2);
        editor.findViewById(R.id.editor_priority).performClick();
        pick(0);
        editor.findViewById(R.id.editor_save_todo).performClick();

        TodoItem todo = TodoRepository.queryTodos(context, home, false).get(0);
        assertEquals("Buy milk 2 l", todo.getTitle() + " " + todo.getNote());
        assertEquals(at(4, 9), (long) todo.getAlarmTime());
        assertEquals(RepeatMode.WEEKLY, todo.getRepeatMode());
        assertEquals(Priority.HIGH, todo.getPriority());
        assertTrue(editor.isFinishing());
        assertEquals(MainActivity.class.getName(), next(editor).getComponent().getClassName());
        // A new MainActivity reloads the lists from stored data, so the row reflects what was
        // saved.
        activity = startMain();
        ListView list = list(tab(1));
        assertEquals("[Open (1)][Buy milk][2 l]", texts(list));
        assertEquals(R.drawable.ic_group_alarm, icon(list, R.id.listrow_main_icon));
        assertEquals(R.drawable.ic_group_priority_high, icon(list, R.id.listrow_secondary_icon));
    }

    @Test
    public void editTodo() {
        main();
        long id = add("Call Anna", "", Priority.NORMAL, null, at(5, 8));
        activity = startMain();
        list(tab(1)).getChildAt(1).performClick();
        EditorActivity editor = editor(next(activity));
        assertEquals("[05.03.2090 08:30]", texts(editor.findViewById(R.id.editor_due_date)));
        ((EditText) editor.findViewById(R.id.editor_title)).setText("Call Ben");
        editor.findViewById(R.id.editor_save_todo).performClick();

        assertEquals("Call Ben", TodoRepository.getTodo(context, id).getTitle());
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        assertEquals(at(5, 8), shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
        assertEquals(MainActivity.class.getName(), next(editor).getComponent().getClassName());

        long sub = addGroup("Shop", 0, home);
        addTodo("Bread", "", sub, -1);
        SubGroupActivity subgroup = subgroup(sub);
        list(subgroup.getSupportFragmentManager().getFragments().get(0)).getChildAt(1).performClick();
        editor = editor(next(subgroup));
        editor.findViewById(R.id.editor_save_todo).performClick();
        Intent intent = next(editor);
        assertEquals(SubGroupActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(sub, intent.getLongExtra("key_group_id", 0));
    }

    @Test
    public void doneAndUndone() {
        main();
        long once = add("Once", "", Priority.NORMAL, null, -1);
        long weekly = add("Weekly", "", Priority.NORMAL, RepeatMode.WEEKLY, at(6, 7));
        activity = startMain();
        Fragment f = tab(1);
        // Child 2 is the "Once" row, as the next assert confirms; the later-inserted "Weekly"
        // lists above it.
        list(f).getChildAt(2).findViewById(R.id.checkbox_done).performClick();
        assertTrue(TodoRepository.getTodo(context, once).isDone());
        ListView list = list(f);
        assertEquals("[Open (1)][Weekly][Done (1)][Once]", texts(list));
        TextView title = list.getChildAt(3).findViewById(R.id.todo_row_title);
        assertTrue((title.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        list.getChildAt(3).findViewById(R.id.checkbox_done).performClick();
        assertFalse(TodoRepository.getTodo(context, once).isDone());

        list(f).getChildAt(1).findViewById(R.id.checkbox_done).performClick();
        ok();
        TodoItem todo = TodoRepository.getTodo(context, weekly);
        assertFalse(todo.isDone());
        assertEquals(at(13, 7), (long) todo.getDueDate());
    }

    @Test
    public void archiveTodo() {
        main();
        add("First", "", Priority.NORMAL, null, -1);
        long second = add("Second", "", Priority.NORMAL, null, -1);
        activity = startMain();
        Fragment f = tab(1);
        // Row 2 is "First", because the newer "Second" lists above it; the context delete removes
        // it from the list and shows a toast.
        menu(f, 2, R.id.menu_delete);
        assertEquals("[Open (1)][Second]", texts(list(f)));
        assertEquals(context.getString(R.string.message_todo_deleted), ShadowToast.getTextOfLatestToast());

        EditorActivity editor = editor(second);
        shadowOf(editor).clickMenuItem(R.id.action_delete);
        assertTrue(editor.isFinishing());
        assertTrue(TodoRepository.queryTodos(context, home, null).isEmpty());
        assertEquals(2, TodoRepository.getArchivedTodos(context).size());
    }

    @Test
    public void moveTodo() {
        main();
        addGroup("Shop", 0, home);
        long work = addGroup("Work", 1, null);
        long id = add("Report", "", Priority.NORMAL, null, -1);
        activity = startMain();
        Fragment f = tab(1);
        menu(f, 2, R.id.menu_move);
        // The move dialog lists groups with sub-groups indented by a "-  " prefix under their
        // parent. Entry 1 is "Shop" under the seeded group, so entry 2 is "Work".
        assertEquals("-  Shop", ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getItemAtPosition(1).toString());
        pick(2);
        assertEquals(work, (long) TodoRepository.getTodo(context, id).getGroupId());
        assertEquals("[Open (0)][Shop][0 / 0]", texts(list(f)));
        assertTrue(texts(list(tab(2))).contains("[Report]"));
    }

    @Test
    public void showNote() {
        main();
        add("Plain", "", Priority.NORMAL, null, -1);
        add("Cake", "flour, eggs", Priority.NORMAL, null, -1);
        activity = startMain();
        Fragment f = tab(1);
        // Row 1 is "Cake", the newest, whose note opens in a dialog; row 2, "Plain", has an empty
        // note and only gets a toast.
        menu(f, 1, R.id.menu_show_note);
        assertEquals("[flour, eggs]", texts(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_note_text)));
        menu(f, 2, R.id.menu_show_note);
        assertEquals(context.getString(R.string.message_no_note), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareTodo() {
        main();
        EditorActivity editor = editor(add("Buy milk", "2 l", Priority.NORMAL, null, -1));
        shadowOf(editor).clickMenuItem(R.id.action_share);
        // Sharing starts a chooser whose EXTRA_INTENT is the ACTION_SEND; its text is the title, a
        // newline, then the note.
        Intent send = next(editor).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Buy milk\n2 l", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sortTodos() {
        main();
        add("beta", "", Priority.LOW, null, -1);
        add("Alpha", "", Priority.HIGH, null, -1);
        add("gamma", "", Priority.NORMAL, null, -1);
        activity = startMain();
        Fragment f = tab(1);
        // The default order is the reverse of insertion (beta, Alpha, gamma were added in that
        // order).
        assertEquals("[Open (3)][gamma][Alpha][beta]", texts(list(f)));
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        pick(2);
        // The chosen entry index is stored in shared preferences as "key_sort_option". Option 2
        // sorts titles ignoring case, so "Alpha" precedes "beta".
        assertEquals(2, context.getSharedPreferences("ch.rawi.todolist", 0).getInt("key_sort_option", 0));
        assertEquals("[Open (3)][Alpha][beta][gamma]", texts(list(f)));
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        pick(1);
        // Option 1 orders by priority: HIGH, then NORMAL, then LOW.
        assertEquals("[Open (3)][Alpha][gamma][beta]", texts(list(f)));
    }

    @Test
    public void clearGroup() {
        main();
        TodoRepository.insertTodo(context, new TodoItem("Done", "", true, home));
        add("Open", "", Priority.NORMAL, null, -1);
        activity = startMain();
        Fragment f = tab(1);
        shadowOf(activity).clickMenuItem(R.id.action_delete_all);
        pick(0);
        assertEquals("[Open (1)][Open]", texts(list(f)));
        shadowOf(activity).clickMenuItem(R.id.action_delete_all);
        pick(1);
        ok();
        assertTrue(TodoRepository.queryTodos(context, home, null).isEmpty());
        assertEquals(2, TodoRepository.getArchivedTodos(context).size());
        assertTrue(texts(list(f)).startsWith("[" + context.getString(R.string.todolist_header_no_data) + "]"));

        long sub = addGroup("Shop", 0, home);
        addTodo("Bread", "", sub, -1);
        shadowOf(subgroup(sub)).clickMenuItem(R.id.action_delete_all);
        pick(1);
        assertTrue(TodoRepository.queryTodos(context, sub, null).isEmpty());
        assertEquals(3, TodoRepository.getArchivedTodos(context).size());
    }
}
