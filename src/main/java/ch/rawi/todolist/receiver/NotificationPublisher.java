package ch.rawi.todolist.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import ch.rawi.todolist.R;
import ch.rawi.todolist.adapter.group.GroupIcon;
import ch.rawi.todolist.data.todo.TodoItem;
import ch.rawi.todolist.overview.ReminderScheduler;
import ch.rawi.todolist.repository.TodoRepository;
import ch.rawi.todolist.view.activity.EditorActivity;

/**
 * Receives the reminder alarms of ReminderScheduler: posts a notification for the to-do "todo-id"
 * that opens it in the editor, then sets its next alarm when it repeats.
 */
public class NotificationPublisher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int todoId = intent.getIntExtra("todo-id", -1);
        TodoItem todo = TodoRepository.getTodo(context, todoId);
        if (todo == null) {
            return;
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("reminders",
                    context.getString(R.string.notification_channel_reminders), NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, "reminders");
        } else {
            builder = new Notification.Builder(context);
        }

        Intent editor = new Intent(context, EditorActivity.class);
        editor.putExtra("key_editor_type", 4);
        editor.putExtra("key_todo_id", (long) todoId);
        PendingIntent openEditor = PendingIntent.getActivity(context, todoId, editor, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setSmallIcon(GroupIcon.ALARM.getIconRes())
                .setContentTitle(todo.getTitle())
                .setContentText(todo.getNote())
                .setContentIntent(openEditor)
                .setAutoCancel(true);
        manager.notify(todoId, builder.build());

        // With the lead, the time that just fired no longer counts as ahead, so a repeating to-do
        // gets its next time and a one-off one no new alarm.
        new ReminderScheduler(context).rescheduleTodoWithLead(todoId, true);
    }
}
