/*
 * Plain data holder for one to-do, read and written only through getters and setters. It carries
 * the title, note, done and completed flags, group id, due date, alarm time, priority and repeat
 * mode. Due date and alarm time start at -1, which DueDateAlarmComparator reads as "not set". The
 * row id stays 0 until setRowId is called, because the constructor does not set it.
 */
package ch.rawi.todolist.data.todo;

import android.provider.BaseColumns;

import ch.rawi.todolist.model.Priority;
import ch.rawi.todolist.model.RepeatMode;

public class TodoItem implements BaseColumns {
    private long rowId;
    /**
     * Due date and alarm time use -1 as "unset" and must stay non-null, since
     * DueDateAlarmComparator unboxes both when comparing.
     */
    private Long groupId, dueDate = -1L, alarmTime = -1L;
    private String title, note;
    /**
     * Starts at NORMAL, and setPriority maps null back to NORMAL, so getPriority never yields
     * null.
     */
    private Priority priority = Priority.NORMAL;
    private RepeatMode repeatMode;
    private boolean done, completed;

    public TodoItem(String title, String note, boolean done, Long groupId) {
        this.title = title;
        this.note = note;
        this.done = done;
        this.groupId = groupId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public long getRowId() {
        return rowId;
    }

    public Long getDueDate() {
        return dueDate;
    }

    public String getNote() {
        return note;
    }

    public Priority getPriority() {
        return priority;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public Long getAlarmTime() {
        return alarmTime;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isDone() {
        return done;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public void setDueDate(Long dueDate) {
        this.dueDate = dueDate;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPriority(Priority priority) {
        this.priority = priority == null ? Priority.NORMAL : priority;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    /**
     * Takes a primitive long, so unlike the due date the alarm time cannot be set to null through
     * here.
     */
    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
