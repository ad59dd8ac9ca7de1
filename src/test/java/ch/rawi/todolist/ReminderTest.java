package ch.rawi.todolist;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import ch.rawi.todolist.data.todo.TodoItem;
import ch.rawi.todolist.model.RepeatMode;
import ch.rawi.todolist.overview.ReminderScheduler;
import ch.rawi.todolist.repository.TodoRepository;
import ch.rawi.todolist.view.activity.EditorActivity;
import ch.rawi.todolist.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static ch.rawi.todolist.model.RepeatMode.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ReminderTest extends AppTest {

    private static final long MINUTE = 60_000L;

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns the first scheduled alarm whose saved intent carries this id, or null. The extra is
     * read as an int and widened for the comparison with the long id.
     */
    private ScheduledAlarm alarmOf(long id) {
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("todo-id", -1) == id) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Maps a missing alarm to -1 so assertions can compare times directly.
     */
    private long alarmTime(long id) {
        ScheduledAlarm alarm = alarmOf(id);
        return alarm == null ? -1 : alarm.triggerAtTime;
    }

    /**
     * Adds one calendar day rather than 24 hours, so the wall-clock time is kept across a
     * daylight-saving change.
     */
    private static long nextDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.add(Calendar.DATE, 1);
        return c.getTimeInMillis();
    }

    private long save(long group, String title, Integer repeat, Calendar when) {
        Intent intent = new Intent(context, EditorActivity.class).putExtra("key_editor_type", 2).putExtra("key_group_id", group);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.editor_title)).setText(title);
        ((EditText) editor.findViewById(R.id.editor_note)).setText("Note " + title);
        editor.findViewById(R.id.editor_due_date).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based like the date picker's, so the fields pass straight
        // through.
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        if (repeat != null) {
            editor.findViewById(R.id.editor_repeat).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, repeat, 0);
        }
        editor.findViewById(R.id.editor_save_todo).performClick();
        return TodoRepository.queryTodos(context, group, false).get(0).getRowId();
    }

    @Test
    public void savedReminderNotifiesAndRepeats() {
        startMain();
        long group = TodoRepository.getAllGroups(context).get(0).getId();
        Calendar now = Calendar.getInstance();
        // Seconds and millis are zeroed because the pickers set only hour and minute, so the
        // stored time can equal now exactly.
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        long once = save(group, "Pay rent", null, now);
        long daily = save(group, "Water plants", 0, now);

        ScheduledAlarm alarm = alarmOf(daily);
        // An alarm at the current minute is still scheduled, not skipped as past, and it uses
        // RTC_WAKEUP.
        assertEquals(now.getTimeInMillis(), alarm.triggerAtTime);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(now.getTimeInMillis(), alarmTime(once));

        // Firing delivers both broadcasts, and idling the looper lets them post their
        // notifications.
        alarms().fireAlarm(alarmOf(once));
        alarms().fireAlarm(alarm);
        ShadowLooper.idleMainLooper();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(2, shown.size());
        for (Notification notification : shown) {
            String title = notification.extras.getString(Notification.EXTRA_TITLE);
            assertEquals("Note " + title, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(EditorActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(4, open.getIntExtra("key_editor_type", 0));
            assertEquals(title, TodoRepository.getTodo(context, open.getLongExtra("key_todo_id", 0)).getTitle());
        }
        // After firing, the one-off alarm is gone and the daily alarm has moved forward one day.
        assertEquals(-1, alarmTime(once));
        assertEquals(nextDay(now.getTimeInMillis()), alarmTime(daily));
    }

    @Test
    public void doneOrArchivedTodoLosesItsAlarm() {
        startMain();
        long group = TodoRepository.getAllGroups(context).get(0).getId();
        // An hour ahead, so scheduleAll keeps both alarms.
        long soon = System.currentTimeMillis() + 60 * MINUTE;
        long archived = addTodo("Call Anna", "", group, soon);
        long done = addTodo("Pay rent", "", group, soon);
        new ReminderScheduler(context).scheduleAll();
        assertEquals(soon, alarmTime(done));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("key_group_position") == 0) {
                ListView list = f.getView().findViewById(R.id.list_todo);
                list.getAdapter().getView(1, null, list).findViewById(R.id.checkbox_done).performClick();
            }
        }
        assertEquals(true, TodoRepository.getTodo(context, done).isDone());
        assertEquals(-1, alarmTime(done));

        Intent intent = new Intent(context, EditorActivity.class).putExtra("key_editor_type", 4).putExtra("key_todo_id", archived);
        Robolectric.buildActivity(EditorActivity.class, intent).setup().get().onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        assertEquals(-1, alarmTime(archived));

        long cleared = addTodo("Water plants", "", group, soon);
        new ReminderScheduler(context).scheduleTodoById(cleared);
        TodoRepository.archiveAllTodosInGroup(context, group);
        assertEquals(-1, alarmTime(cleared));
    }

    /**
     * Builds 09:30 on a date whose month is 1-based and shifted down for Calendar; clear() removes
     * seconds and millis. advance's result is formatted as ISO date, English weekday and 24-hour
     * time, for example "2024-04-01 Mon 09:30".
     */
    private String step(RepeatMode mode, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, 9, 30);
        return String.format(Locale.ENGLISH, "%tF %<ta %<tR", new ReminderScheduler(context).advance(c, mode));
    }

    @Test
    public void advanceStepsEachRepeatMode() {
        // Daily crosses a month end. For workdays, Friday 1 and Saturday 2 March both land on
        // Monday 4 March, while Tuesday goes to Wednesday. Monthly clamps 31 March to 30 April and
        // 31 January to 29 February, and yearly clamps 29 February to 28 February.
        assertEquals("2024-04-01 Mon 09:30", step(DAILY, 2024, 3, 31));
        assertEquals("2024-03-04 Mon 09:30", step(DAILY_WORKDAYS, 2024, 3, 1));
        assertEquals("2024-03-04 Mon 09:30", step(DAILY_WORKDAYS, 2024, 3, 2));
        assertEquals("2024-03-06 Wed 09:30", step(DAILY_WORKDAYS, 2024, 3, 5));
        assertEquals("2024-03-04 Mon 09:30", step(WEEKLY, 2024, 2, 26));
        assertEquals("2025-01-08 Wed 09:30", step(EVERY_SECOND_WEEK, 2024, 12, 25));
        assertEquals("2024-04-30 Tue 09:30", step(MONTHLY, 2024, 3, 31));
        assertEquals("2024-02-29 Thu 09:30", step(MONTHLY, 2024, 1, 31));
        assertEquals("2025-02-28 Fri 09:30", step(YEARLY, 2024, 2, 29));
    }

    private long todo(long alarm, RepeatMode mode) {
        TodoItem todo = new TodoItem("Water plants", "", false, 1L);
        todo.setAlarmTime(alarm);
        todo.setRepeatMode(mode);
        return Long.parseLong(TodoRepository.insertTodo(context, todo).getLastPathSegment());
    }

    @Test
    public void reminderCountsAsAheadWithinItsBoundary() {
        // now is read once, so every expected time matches the value stored.
        long now = System.currentTimeMillis();
        ReminderScheduler scheduler = new ReminderScheduler(context);
        long hourAgo = todo(now - 59 * MINUTE, DAILY);
        long pastHour = todo(now - 61 * MINUTE, DAILY);
        long once = todo(now - 61 * MINUTE, null);
        // scheduleAll keeps a reminder up to about an hour old. One 59 minutes old stays as it is.
        // A daily one 61 minutes old is advanced one day, and a one-off that old gets no alarm.
        scheduler.scheduleAll();
        assertEquals(now - 59 * MINUTE, alarmTime(hourAgo));
        assertEquals(nextDay(now - 61 * MINUTE), alarmTime(pastHour));
        assertEquals(-1, alarmTime(once));

        long soon = todo(now + MINUTE, DAILY);
        long later = todo(now + 3 * MINUTE, DAILY);
        // With lead true, a daily reminder one minute ahead moves to the next day, but one three
        // minutes ahead is kept, so the cut-off lies between one and three minutes.
        scheduler.rescheduleTodoWithLead(soon, true);
        scheduler.rescheduleTodoWithLead(later, true);
        assertEquals(nextDay(now + MINUTE), alarmTime(soon));
        assertEquals(now + 3 * MINUTE, alarmTime(later));
    }
}
