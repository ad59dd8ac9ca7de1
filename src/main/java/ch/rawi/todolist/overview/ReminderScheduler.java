package ch.rawi.todolist.overview;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import ch.rawi.todolist.data.todo.TodoItem;
import ch.rawi.todolist.model.RepeatMode;
import ch.rawi.todolist.receiver.NotificationPublisher;
import ch.rawi.todolist.repository.TodoRepository;

import java.util.ArrayList;
import java.util.Calendar;

public class ReminderScheduler {
    private Context context;
    private AlarmManager alarmManager;

    /**
     * Set only by rescheduleTodoWithLead and kept for every later call on this instance.
     */
    private boolean remindEarly;

    public ReminderScheduler(Context context) {
        this.alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        this.context = context;
    }

    /**
     * Mutates cal; from a Friday it steps to Saturday, then Sunday, and stops on Monday.
     */
    private Calendar nextWorkday(Calendar cal) {
        cal.add(Calendar.DAY_OF_MONTH, 1);
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            nextWorkday(cal);
        }
        return cal;
    }

    /**
     * Changes cal in place and returns the same object. Calendar.add clamps the day of month, so
     * MONTHLY from the 31st can land on the last day of a shorter month.
     */
    public Calendar advance(Calendar cal, RepeatMode mode) {
        switch (mode) {
            case DAILY: {
                cal.add(Calendar.DATE, 1);
                break;
            }
            case WEEKLY: {
                cal.add(Calendar.DATE, 7);
                break;
            }
            case EVERY_SECOND_WEEK: {
                cal.add(Calendar.DATE, 14);
                break;
            }
            case MONTHLY: {
                cal.add(Calendar.MONTH, 1);
                break;
            }
            case YEARLY: {
                cal.add(Calendar.YEAR, 1);
                break;
            }
            case DAILY_WORKDAYS: {
                this.nextWorkday(cal);
            }
        }
        return cal;
    }

    /**
     * Recurses once per period still in the past, so a daily reminder last due 30 days ago
     * advances about 30 times.
     */
    private Calendar advanceToFuture(Calendar cal, RepeatMode mode) {
        this.advance(cal, mode);
        if (!this.isInFuture(cal.getTimeInMillis())) {
            this.advanceToFuture(cal, mode);
        }
        return cal;
    }

    /**
     * Starts from the due date when it is not -1, otherwise from the alarm time. A past time with
     * no repeat mode gives null, so nothing is scheduled.
     */
    private Long computeNextReminder(TodoItem todo) {
        long base = todo.getAlarmTime();
        if (todo.getDueDate() != -1L) {
            base = todo.getDueDate();
        }
        if (this.isInFuture(base)) {
            return base;
        }
        if (todo.getRepeatMode() == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(base);
        this.advanceToFuture(cal, todo.getRepeatMode());
        return cal.getTimeInMillis();
    }

    private PendingIntent buildPendingIntent(Context context, int todoId) {
        Intent i = new Intent(context, NotificationPublisher.class);
        i.putExtra("todo-id", todoId);
        return PendingIntent.getBroadcast(context, todoId, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * By default the boundary is an hour before now, so a reminder 30 minutes overdue still counts
     * as future. With remindEarly the boundary is two minutes after now, and the same reminder
     * fails.
     */
    private boolean isInFuture(long realTimeMillis) {
        int minutesBefore = -60;
        if (this.remindEarly) {
            minutesBefore = 2;
        }
        long boundary = System.currentTimeMillis() + minutesBefore * 60 * 1000;
        return realTimeMillis >= boundary;
    }

    /**
     * From API 23 setExactAndAllowWhileIdle fires even in Doze. From API 19, set is inexact, so
     * setExact is used.
     */
    private void scheduleAlarm(long rowId, long alarmTime) {
        PendingIntent pendingIntent = this.buildPendingIntent(this.context, (int)rowId);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            } else {
                this.alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            }
        } else {
            this.alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        }
    }

    private void rescheduleItem(TodoItem item) {
        if (item == null || item.isDone() || item.getAlarmTime() == -1L) {
            return;
        }
        Long next = this.computeNextReminder(item);
        if (next != null) {
            item.setDueDate(next);
            TodoRepository.updateTodo(this.context, item);
            this.scheduleAlarm(item.getRowId(), next);
        }
    }

    /**
     * Cancelling first removes the old alarm even when rescheduleItem then sets no new one.
     */
    public void rescheduleTodo(long todoId) {
        this.cancelAlarm(todoId);
        this.scheduleTodoById(todoId);
    }

    public void rescheduleTodoWithLead(long todoId, boolean withEarlyReminder) {
        this.remindEarly = withEarlyReminder;
        this.rescheduleTodo(todoId);
    }

    /**
     * Does not cancel first; setting an alarm with an equal PendingIntent replaces the earlier one
     * in AlarmManager.
     */
    public void scheduleAll() {
        ArrayList<TodoItem> todos = TodoRepository.queryTodos(this.context, null, false);
        if (todos != null) {
            for (TodoItem todo : todos) {
                this.rescheduleItem(todo);
            }
        }
    }

    public void scheduleTodoById(long todoId) {
        TodoItem todo = TodoRepository.getTodo(this.context, todoId);
        this.rescheduleItem(todo);
    }

    public void cancelAlarm(long todoId) {
        PendingIntent alarmIntent = this.buildPendingIntent(this.context, (int)todoId);
        this.alarmManager.cancel(alarmIntent);
    }
}
