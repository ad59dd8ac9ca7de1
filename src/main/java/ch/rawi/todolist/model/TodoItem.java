package ch.rawi.todolist.model;

public class TodoItem extends BaseItem {

    private String note;
    /**
     * Stays -1 when the position constructor is used, since only the full constructor assigns it.
     */
    private long reminderTime = -1L;
    private long nextReminderTime;
    private boolean done;
    private Priority priority;
    private RepeatMode repeatMode;
    private int position = 0;

    /*
     * Creates a new todo-item with given properties
     */
    public TodoItem(long id, String title, String note, long reminderTime, long nextReminderTime, long parent,
                    boolean done, Priority priority, RepeatMode repeatMode) {
        super(id, title, parent);
        this.note = note;
        this.reminderTime = reminderTime;
        this.nextReminderTime = nextReminderTime;
        this.done = done;
        this.priority = priority;
        this.repeatMode = repeatMode;
    }

    /**
     * Id and parent are fixed at 0. Priority and repeat mode stay null.
     */
    public TodoItem(String title, String note, int position) {
        super(0, title, 0);
        this.note = note;
        this.position = position;
    }

    public int getPosition() {
        return this.position;
    }

    public long getNextReminderTime() {
        return nextReminderTime;
    }

    public String getNote() {
        return note;
    }

    public Priority getPriority() {
        return priority;
    }

    public long getReminderTime() {
        return reminderTime;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setNextReminderTime(long nextReminderTime) {
        this.nextReminderTime = nextReminderTime;
    }
}
