package ch.rawi.todolist.listing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import ch.rawi.todolist.R;
import ch.rawi.todolist.data.group.GroupItem;
import ch.rawi.todolist.model.Priority;
import ch.rawi.todolist.overview.ThemeManager;
import ch.rawi.todolist.repository.TodoRepository;
import ch.rawi.todolist.adapter.group.GroupIcon;
import ch.rawi.todolist.model.TodoItem;
import ch.rawi.todolist.view.activity.EditorActivity;
import ch.rawi.todolist.view.activity.SubGroupActivity;

/**
 * In charge of all Meta-UI-logic regarding the dynamic row layouts.
 */
public class TodoRowBuilder {

    private Context context;
    /**
     * The app's default preferences, read afresh whenever a row is built or bound.
     */
    private SharedPreferences prefs;

    public TodoRowBuilder(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private GroupIcon alarmIcon(TodoItem todoItem) {
        // A -1 from resolveDueDate counts as no date. A date at or before now is overdue, and only
        // unfinished items get the red alarm icon.
        long dueDate = TodoUtils.resolveDueDate(todoItem);
        boolean overdue = dueDate != -1 && dueDate <= System.currentTimeMillis();
        return overdue && !todoItem.isDone() ? GroupIcon.ALARM_RED : GroupIcon.ALARM;
    }

    /**
     * The Checkbox also gets the list color assigned here.
     */
    @SuppressLint("RestrictedApi")
    private AppCompatCheckBox bindCheckbox(View row, TodoItem todoItem) {
        AppCompatCheckBox doneCheckbox = row.findViewById(R.id.checkbox_done);

        // Only regular rows are tinted. Both the enabled and disabled states get the accent color,
        // so disabling does not change the checkbox's color.
        if (todoItem.getPosition() == 0) {
            int accentColor = ThemeManager.getInstance().getAccentColor(context);
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_enabled}, // disabled
                    new int[]{android.R.attr.state_enabled} // enabled
            };
            int[] colors = new int[]{
                    accentColor,
                    accentColor
            };

            doneCheckbox.setSupportButtonTintList(new ColorStateList(states, colors));
        }

        return doneCheckbox;
    }

    private int layoutFor(boolean hasNoNote, String checkBoxSize) {
        String leftValue = context.getString(R.string.pref_checkbox_position_left_value);
        // An unset preference falls back to the left value, so checkboxes default to the left.
        boolean leftAlign = prefs.getString("pref_checkbox_position", leftValue).equals(leftValue);

        // Small rows and note-less to-dos use the title-only layout. A to-do with a note at normal
        // size with checkboxes on the right gets listrow_todo_right.
        return hasNoNote || checkBoxSize.equals(context.getString(R.string.pref_checkbox_list_size_small_value))
                ? (leftAlign ? R.layout.listrow_todo_only_title : R.layout.listrow_todo_only_title_right)
                : (leftAlign ? R.layout.listrow_todo : R.layout.listrow_todo_right);
    }

    private int noDataIcon(boolean overdueEnabled) {
        // The overdue and the empty placeholder each have a dark and a light drawable.
        return ThemeManager.getInstance().isDarkTheme(context) ? (overdueEnabled ? R.drawable.vd_fire_dark : R.drawable.vd_shower_dark)
                : (overdueEnabled ? R.drawable.vd_fire : R.drawable.vd_shower);
    }

    private void openSubGroup(long subGroupId, View v) {
        Intent intent = new Intent(context, SubGroupActivity.class);
        intent.putExtra("key_group_id", subGroupId);
        context.startActivity(intent);
    }

    private void openEditor(TodoItem targetTodoItem, View v) {
        Intent intent = new Intent(context, EditorActivity.class);
        intent.putExtra("key_todo_id", targetTodoItem.getId());
        intent.putExtra("key_editor_type", 4);

        GroupItem group = TodoRepository.getGroup(context, targetTodoItem.getGroupId());
        // The subgroup flag is added only when the to-do's group has a parent; a missing group
        // simply omits it.
        if (group != null && group.getParentId() != null) {
            intent.putExtra("key_call_from_subgroup", true);
        }

        context.startActivity(intent);
    }

    private void bindIcon(ImageView iconView, GroupIcon icon) {
        // A null icon leaves the view's current image untouched, for example the main icon of a
        // NORMAL to-do without a reminder.
        if (icon != null) {
            iconView.setImageResource(ThemeManager.getInstance().isDarkTheme(context) ? icon.getIconResAlt() : icon.getIconRes());
        }
    }

    private void applyListSize(View row, String checkBoxSize) {
        Integer heightDp = null;
        // Normal size gives 56dp and small gives 44dp. Any other preference value keeps the height
        // from the layout.
        if (checkBoxSize.equals(context.getString(R.string.pref_checkbox_list_size_normal_value))) {
            heightDp = 56;
        } else if (checkBoxSize.equals(context.getString(R.string.pref_checkbox_list_size_small_value))) {
            heightDp = 44;
        }

        if (heightDp != null) {
            // The cast requires the row to have been inflated with an AbsListView as parent.
            AbsListView.LayoutParams rowLayoutParams = (AbsListView.LayoutParams) row.getLayoutParams();
            rowLayoutParams.height = TodoUtils.dpToPx(context, heightDp);
            row.setLayoutParams(rowLayoutParams);
        }
    }

    private static void makeClickable(View row, View.OnClickListener clickListener) {
        // The row is made long-clickable, but no long-click listener is set here.
        row.setLongClickable(true);
        row.setClickable(true);
        row.setFocusable(true);
        row.setOnClickListener(clickListener);
    }

    /**
     * Creates a sub-group row.
     */
    public View createSubGroupRow(LayoutInflater inflater, ViewGroup parent, long subGroupId) {
        View rowContent = inflater.inflate(R.layout.listrow_subgroup, parent, false);
        // Clicking opens SubGroupActivity with this subgroup's id.
        makeClickable(rowContent, v -> openSubGroup(subGroupId, v));

        String checkBoxSize = prefs.getString("pref_list_size", context.getString(R.string.pref_checkbox_list_size_normal_value));
        applyListSize(rowContent, checkBoxSize);

        return rowContent;
    }

    /**
     * Creates rows for usual to dos and for the no data views.
     *
     * @return the new row
     */
    public View createTodoRow(LayoutInflater inflater, ViewGroup parent, TodoItem todo) {
        String note = todo.getNote();
        boolean hasNoNote = note == null || note.equals("");
        // Position 2 selects the overdue variant of the placeholder.
        boolean overdueEnabled = todo.getPosition() == 2;

        //"no data" view
        if (todo.getPosition() == 1 || overdueEnabled) {
            View noDataView = inflater.inflate(R.layout.listrow_no_data, parent, false);
            ImageView iconView = noDataView.findViewById(R.id.todo_no_data_icon);
            iconView.setImageResource(noDataIcon(overdueEnabled));
            return noDataView;
        } else if (todo.getPosition() == 0) { //regular to do
            String checkboxSize = prefs.getString("pref_list_size", context.getString(R.string.pref_checkbox_list_size_normal_value));
            View rowContent = inflater.inflate(layoutFor(hasNoNote, checkboxSize), parent, false);
            makeClickable(rowContent, v -> openEditor(todo, v));
            applyListSize(rowContent, checkboxSize);
            return rowContent;
        } else {
            // Callers must handle a null row for position codes other than 0, 1 and 2.
            return null;
        }
    }

    /**
     * Changes the note text color to white in the dark theme.
     */
    public void applyNoteColor(TextView note) {
        ThemeManager tm = ThemeManager.getInstance();
        int textColor = note.getCurrentTextColor();
        // In the light theme, the note's current color is set back unchanged.
        note.setTextColor(tm.isDarkTheme(context) ? ContextCompat.getColor(context, R.color.white) : textColor);
    }

    /**
     * Binds a new row from {@link #createTodoRow(LayoutInflater, ViewGroup, TodoItem)}.
     *
     * @param rowContent to be bound
     * @param titleView  the title view of the row
     */
    public void bindRow(View rowContent, TextView titleView, TodoItem todo) {
        String note = todo.getNote();
        boolean hasNoNote = note == null || note.equals("");

        String checkboxSize = prefs.getString("pref_list_size", context.getString(R.string.pref_checkbox_list_size_normal_value));
        boolean smallCheckboxes = checkboxSize.equals(context.getString(R.string.pref_checkbox_list_size_small_value));
        TextView noteView = rowContent.findViewById(R.id.todo_row_note);
        // Placeholder rows always get their note text set, whatever the size preference. Regular
        // rows get it only when a note exists and rows are not small, matching the layouts chosen
        // in layoutFor.
        boolean specialRow = todo.getPosition() == 1 || todo.getPosition() == 2;

        //View, set notes, apply color
        if ((!hasNoNote && !smallCheckboxes) || specialRow) {
            noteView.setText(note);
            applyNoteColor(noteView);
        }
        // Only regular rows go on to the checkbox and icon binding below.
        if (todo.getPosition() != 0) {
            return;
        }

        //Checkbox
        CheckBox doneCheckbox = bindCheckbox(rowContent, todo);
        // The note is struck through only when it is shown, that is when it is non-empty and rows
        // are not small.
        if (todo.isDone()) {
            titleView.setPaintFlags(titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            if (!hasNoNote && !smallCheckboxes) {
                noteView.setPaintFlags(noteView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            doneCheckbox.setChecked(true);
        }

        //Image: Alarm > priority
        boolean lowPriorityEnabled = todo.getPriority().equals(Priority.LOW);
        boolean highPriorityEnabled = todo.getPriority().equals(Priority.HIGH);
        boolean primaryIconAssigned = false;
        GroupIcon iconToBind = null;
        // A reminder claims the main icon, and priority then moves to the secondary icon. For
        // example, a reminder plus HIGH shows an alarm icon and a secondary high icon, while HIGH
        // alone shows the high icon as the main icon and leaves the secondary icon untouched.
        if (todo.getReminderTime() != -1) {
            iconToBind = alarmIcon(todo);
        } else if (highPriorityEnabled) {
            iconToBind = GroupIcon.PRIORITY_HIGH;
            primaryIconAssigned = true;
        } else if (lowPriorityEnabled) {
            iconToBind = GroupIcon.PRIORITY_LOW;
            primaryIconAssigned = true;
        }
        ImageView mainIconView = rowContent.findViewById(R.id.listrow_main_icon);
        bindIcon(mainIconView, iconToBind);

        //Secondary icon: priority, when the main icon does not show it
        if (!primaryIconAssigned) {
            // Reached only when a reminder took the main icon or the priority is NORMAL; in the
            // NORMAL case nothing is bound.
            ImageView secondaryIconView = rowContent.findViewById(R.id.listrow_secondary_icon);
            if (highPriorityEnabled) {
                bindIcon(secondaryIconView, GroupIcon.PRIORITY_HIGH);
            } else if (lowPriorityEnabled) {
                bindIcon(secondaryIconView, GroupIcon.PRIORITY_LOW);
            }
        }
    }
}
