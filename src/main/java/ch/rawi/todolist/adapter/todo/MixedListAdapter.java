package ch.rawi.todolist.adapter.todo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import ch.rawi.todolist.R;
import ch.rawi.todolist.model.ProgressItem;
import ch.rawi.todolist.model.TitleItem;
import ch.rawi.todolist.model.Titled;
import ch.rawi.todolist.model.TodoItem;
import ch.rawi.todolist.listing.TodoRowBuilder;
import ch.rawi.todolist.listing.TodoUtils;
import ch.rawi.todolist.overview.ReminderScheduler;
import ch.rawi.todolist.overview.ThemeManager;
import ch.rawi.todolist.overview.TodoListController;
import ch.rawi.todolist.repository.TodoRepository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MixedListAdapter extends ArrayAdapter<Titled> {
    /**
     * Default preferences, read for pref_mark_subgroup_done when drawing progress rows.
     */
    private SharedPreferences preferences;

    private Context context;
    private TodoRowBuilder rowHelper;
    private ArrayList<Titled> items;
    private boolean singleGroup;

    public MixedListAdapter(Context c, ArrayList<Titled> items, boolean singleGroup) {
        super(c, R.layout.listrow_todo, items);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(c);
        this.singleGroup = singleGroup;
        this.rowHelper = new TodoRowBuilder(c);
        this.context = c;
        this.items = items;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public boolean isEnabled(int position) {
        Titled item = getItem(position);
        if (item instanceof TitleItem) {
            return false;
        } else if (item instanceof TodoItem) {
            TodoItem todoItem = (TodoItem) item;
            return todoItem.getPosition() != 1;
        }
        return true;
    }

    /**
     * Returns null for an item of none of the three types; getView then falls back to the plain
     * listrow_todo layout.
     */
    private View createRow(ViewGroup parent, Titled item) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (item instanceof TitleItem) {
            return inflater.inflate(R.layout.listrow_header, parent, false);
        } else if (item instanceof ProgressItem) {
            long groupId = ((ProgressItem) item).getId();
            return rowHelper.createSubGroupRow(inflater, parent, groupId);
        } else if (item instanceof TodoItem) {
            TodoItem todoItem = (TodoItem) item;
            return rowHelper.createTodoRow(inflater, parent, todoItem);
        }
        return null;
    }

    private void onRepeatConfirmed(TodoItem item, long newDueTimeMs, DialogInterface dialog, int id) {
        item.setNextReminderTime(newDueTimeMs);
        applyDone(false, item);
    }

    private void onRepeatDeclined(TodoItem item, DialogInterface dialog, int id) {
        applyDone(true, item);
    }

    private void onDoneClicked(TodoItem item, View v) {
        AppCompatCheckBox done = (AppCompatCheckBox) v;
        if (done.isChecked() && item.getRepeatMode() != null) {
            // when done - ask to repeat
            Calendar due = Calendar.getInstance();
            long nativeDue = TodoUtils.resolveDueDate(item);
            due.setTimeInMillis(nativeDue);

            new ReminderScheduler(context)
                    .advance(due, item.getRepeatMode());

            // Kept in an effectively final local so the dialog's button lambdas can use it after
            // this method returns.
            long newDueTimeMs = due.getTimeInMillis();
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(
                    context.getString(R.string.dialog_ask_for_repeat,
                            TodoUtils.formatDateTimeAt(context, new Date(newDueTimeMs))));
            builder.setPositiveButton(context.getString(R.string.dialog_yes), (dialog, id)
                    -> onRepeatConfirmed(item, newDueTimeMs, dialog, id));
            builder.setNegativeButton(context.getString(R.string.dialog_no), (dialog, id)
                    -> onRepeatDeclined(item, dialog, id));
            builder.show();
        }

        applyDone(done.isChecked(), item);
    }


    /**
     * A done handler is attached only when getPosition() is 0. For any other position, nothing
     * here saves a click on the checkbox.
     */
    private void bindDoneCheckBox(View layout, TodoItem item) {
        AppCompatCheckBox cbDone = layout.findViewById(R.id.checkbox_done);
        if (item.getPosition() == 0) {
            cbDone.setOnClickListener((v) -> onDoneClicked(item, v));
        }
    }

    private void applyDone(boolean done, TodoItem item) {
        item.setDone(done);
        TodoRepository.updateTodo(context, TodoUtils.toTodo(item));
        ReminderScheduler scheduler = new ReminderScheduler(context);
        if (item.getReminderTime() != -1) {
            scheduler.rescheduleTodo(item.getId());
        }

        Context c = getContext();
        // singleGroup picks the narrower refresh of just this item's group.
        if (singleGroup) {
            TodoListController.getInstance().refreshGroupTodos(
                    c, item.getGroupId());
        } else {
            TodoListController.getInstance().refresh(c);
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call builds a new row and ignores convertView, so no row views are recycled.
        Titled item = items.get(position);
        View layout = createRow(parent, item);
        if (layout == null) { // pure todo row
            layout = LayoutInflater.from(context).inflate(R.layout.listrow_todo, parent, false);
        }

        TextView tvTitle = layout.findViewById(R.id.todo_row_title);
        tvTitle.setText(item.getTitle());
        rowHelper.applyNoteColor(tvTitle);

        if (item instanceof TodoItem) {
            TodoItem todoItem = (TodoItem) item;
            rowHelper.bindRow(layout, tvTitle, todoItem);
            bindDoneCheckBox(layout, todoItem);
        } else if (item instanceof ProgressItem) {
            TextView subGroupCount =
                    layout.findViewById(R.id.todolist_row_subgroup_count);
            rowHelper.applyNoteColor(subGroupCount);
            ProgressItem progressItem = (ProgressItem) item;
            // For example, 3 of 5 sub-items done shows as "3 / 5".
            String subGroupText =
                    progressItem.getDone() + " / " + progressItem.getTotal();
            subGroupCount.setText(subGroupText);

            // Strike-through is on by default if the preference was never set.
            boolean markDone = preferences.getBoolean("pref_mark_subgroup_done", true);
            // Rows are freshly inflated each time, so an incomplete group never needs the
            // strike-through flag cleared.
            if (progressItem.isComplete() && markDone) {
                tvTitle.setPaintFlags(
                        tvTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else if (item instanceof TitleItem) {
            ThemeManager theme = ThemeManager.getInstance();
            // Headers change color only in dark theme; in light theme the layout's own background
            // stays.
            if (theme.isDarkTheme(context)) {
                layout.setBackgroundColor(ContextCompat.getColor(context, R.color.dark_theme_list_header));
            }
        }

        return layout;
    }
}
