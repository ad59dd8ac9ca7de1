package ch.rawi.todolist.view.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import ch.rawi.todolist.R;
import ch.rawi.todolist.data.todo.TodoItem;
import ch.rawi.todolist.listing.TodoUtils;
import ch.rawi.todolist.model.Priority;
import ch.rawi.todolist.model.RepeatMode;
import ch.rawi.todolist.overview.ReminderScheduler;
import ch.rawi.todolist.overview.ThemeManager;
import ch.rawi.todolist.repository.TodoRepository;
import ch.rawi.todolist.dialog.DatePickerFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import java.text.ParseException;
import java.util.Date;

/**
 * Activity to edit / create a TodoItem
 */
public class EditorActivity extends AppCompatActivity {

  private boolean isNew;
  /**
   * Group the new item is created in, or, when editing, the loaded item's group; it is also sent
   * to SubGroupActivity after a save and stays 0 if never set.
   */
  private long groupId;
  /**
   * Chooses SubGroupActivity over MainActivity as the screen shown after a successful save.
   */
  private boolean fromSubGroup;

  /**
   * Item loaded in onCreate or built by createTodo; it is null for a new item until saved, and
   * also when the lookup by id returns null.
   */
  private TodoItem todoItem;
  private EditorViews views;

  /**
   * Copies the form values into the loaded item, stores it, then schedules its reminder by row id;
   * the alarm time comes from the date field, while the due date is reset to -1 on every edit.
   */
  private void updateTodo(final String title, final String note) {
    todoItem.setTitle(title);
    todoItem.setNote(note);
    todoItem.setAlarmTime(getReminderTime());
    todoItem.setRepeatMode(getRepeatMode());
    todoItem.setPriority(getPriority());
    todoItem.setDueDate(-1L);
    TodoRepository.updateTodo(this, this.todoItem);
    ReminderScheduler reminderScheduler = new ReminderScheduler(this);
    reminderScheduler.scheduleTodoById(this.todoItem.getRowId());
  }

  /**
   * The field holds a label taken from R.array.priorities or Priority.getLabel, so the label is
   * mapped back to a Priority by name.
   */
  private Priority getPriority() {
    return TodoUtils.priorityByName(this, this.views.priority.getText().toString());
  }

  /**
   * Returns -1L both for an empty field and for text that fails to parse; -1L is the same value
   * onCreate treats as an item having no alarm time.
   */
  private long getReminderTime() {
    final String text = this.views.dueDate.getText().toString();

    if (!text.isEmpty()) {
      try {
        return TodoUtils.parseDateTime(this, text).getTime();
      } catch (final ParseException e) {
        Log.e("ch.example.todolist", "Parse Error of reminder");
        return -1L;
      }
    } else {
      return -1L;
    }
  }

  /**
   * May return null, which onSaveClicked reads as no repeat mode chosen.
   */
  private RepeatMode getRepeatMode() {
    return TodoUtils.recurrenceByName(this, this.views.repeat.getText().toString());
  }

  /**
   * which indexes the same array the dialog listed, so the chosen label is written into the field
   * unchanged.
   */
  private void onRepeatModeSelected(final String[] items, final DialogInterface dialog, final int which) {
    this.views.repeat.setText(items[which]);
  }

  private void onPrioritySelected(final String[] items, final DialogInterface dialog, final int which) {
    this.views.priority.setText(items[which]);
  }

  /**
   * Checks run in order: an empty title is reported first, then a repeat mode without a reminder
   * time. For example, title "Buy milk" with an empty date and a chosen repeat mode marks the date
   * field and saves nothing.
   */
  private void onSaveClicked(final View v) {
    final String title = this.views.title.getText().toString();
    final String note = this.views.note.getText().toString();

    if (TextUtils.isEmpty(title)) {
      final String msg = getString(R.string.message_field_cant_be_empty);
      this.views.title.setError(msg);
      this.views.title.requestFocus();
    } else if (getReminderTime() == -1 && getRepeatMode() != null) {
      final String msg = this.getString(R.string.message_repeat_mode_but_no_remindertime);
      this.views.dueDate.setError(msg);
    } else {
      if (this.isNew || this.todoItem == null) {
        createTodo(title, note);
      } else {
        updateTodo(title, note);
      }

      final Intent intent;
      // The group id is passed so SubGroupActivity reopens the group the item belongs to.
      if (this.fromSubGroup) {
        intent = new Intent(this, SubGroupActivity.class);
        intent.putExtra("key_group_id", this.groupId);
      } else {
        intent = new Intent(this, MainActivity.class);
      }
      startActivity(intent);
      finish();
    }
  }

  private void onDueDateClicked(final View v) {
    this.showDueDatePicker();
  }

  private void onRepeatClicked(final View v) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    final String[] items = getResources().getStringArray(R.array.repeat_modes);
    builder.setTitle(getString(R.string.dialog_title_choose_repeat_mode));
    // The lambda captures items so the clicked index can be turned back into its label.
    builder.setItems(items, (dialog, which) -> onRepeatModeSelected(items, dialog, which));
    builder.show();
  }

  private void onPriorityClicked(final View v) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    final String[] items = getResources().getStringArray(R.array.priorities);
    builder.setTitle(getString(R.string.dialog_title_choose_priority));
    builder.setItems(items, (dialog, which) -> onPrioritySelected(items, dialog, which));
    builder.show();
  }

  /**
   * Confirm callback of the date picker; it receives already formatted text that getReminderTime
   * later parses.
   */
  private void setDueDateText(final String dueDate) {
    this.views.dueDate.setText(dueDate);
  }

  /**
   * Cancel callback: only a new item has its date field replaced with the no-data text, and an
   * edited item keeps its current date.
   */
  private void showNoDueDate() {
    if (this.isNew) {
      this.views.dueDate.setText(getString(R.string.no_data));
    }
  }

  /**
   * Builds the item from the form and inserts it; the returned Uri's last path segment is parsed
   * as the new row id, which then drives reminder scheduling. Unlike updateTodo, the due date is
   * left as the constructor sets it.
   */
  private void createTodo(final String title, final String note) {
    this.todoItem = new TodoItem(title, note, false, this.groupId);
    this.todoItem.setAlarmTime(getReminderTime());
    this.todoItem.setRepeatMode(getRepeatMode());
    this.todoItem.setPriority(getPriority());
    final String lastPathSegment = TodoRepository.insertTodo(this, this.todoItem).getLastPathSegment();
    final long id = Long.parseLong(lastPathSegment);

    ReminderScheduler reminderScheduler = new ReminderScheduler(this);
    reminderScheduler.scheduleTodoById(id);
  }

  /**
   * Tints the button with the theme accent color and wires it to save; a layout without the button
   * is skipped.
   */
  private void setupSaveButton(final FloatingActionButton fab) {
    final ThemeManager instance = ThemeManager.getInstance();
    final int color = instance.getAccentColor(this);
    if (fab != null) {
      fab.setBackgroundTintList(ColorStateList.valueOf(color));
      fab.setOnClickListener(this::onSaveClicked);
    }
  }

  private void setupToolbar(final Toolbar toolbar) {
    if (toolbar != null) {
      final int backGround = ThemeManager.getInstance().getPrimaryColor(this);
      toolbar.setBackgroundColor(backGround);
      setSupportActionBar(toolbar);
    }
  }

  /**
   * The annotation covers the setSupportBackgroundTintList calls. This must run after views is
   * built, since it reads every field; in dark theme it turns the text, hints, tints and labels
   * white.
   */
  @SuppressLint("RestrictedApi")
  private void setupViews() {
    final Toolbar toolbar = findViewById(R.id.toolbar);
    setupToolbar(toolbar);

    this.views.dueDate.setOnClickListener(this::onDueDateClicked);
    this.views.repeat.setOnClickListener(this::onRepeatClicked);
    this.views.priority.setOnClickListener(this::onPriorityClicked);

    final View windowDecorView = getWindow().getDecorView();
    final ThemeManager instance = ThemeManager.getInstance();
    if (instance.isDarkTheme(this)) {
      windowDecorView.setBackgroundColor(ContextCompat.getColor(this, R.color.dark_theme_background));
      final int white = ContextCompat.getColor(this, R.color.white);

      this.views.title.setTextColor(white);
      this.views.title.setHintTextColor(white);

      this.views.note.setTextColor(white);
      this.views.note.setHintTextColor(white);

      final ColorStateList whiteCSL = ColorStateList.valueOf(white);

      this.views.title.setSupportBackgroundTintList(whiteCSL);
      this.views.note.setSupportBackgroundTintList(whiteCSL);
      this.views.priority.setSupportBackgroundTintList(whiteCSL);
      this.views.repeat.setSupportBackgroundTintList(whiteCSL);
      this.views.dueDate.setSupportBackgroundTintList(whiteCSL);
      TodoUtils.setFocusedTextColor(this.views.titleLayout, white);
      TodoUtils.setFocusedTextColor(this.views.noteLayout, white);

      this.views.priority.setHintTextColor(white);
      this.views.dueDate.setHintTextColor(white);
      this.views.repeat.setHintTextColor(white);

      this.views.priority.setTextColor(white);
      this.views.dueDate.setTextColor(white);
      this.views.repeat.setTextColor(white);

      this.views.reminderTitle.setTextColor(white);
      this.views.priorityTitle.setTextColor(white);
    } else {
      // apply the theme's window background only when it resolves to a plain color
      final TypedValue typedValue = new TypedValue();
      this.getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
      if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
        windowDecorView.setBackgroundColor(typedValue.data);
      }
    }
  }

  /**
   * When the field holds a parsable time, it is passed under key_current_date so the picker opens
   * on that date; otherwise the picker gets no arguments.
   */
  private void showDueDatePicker() {
    final DatePickerFragment dialog = new DatePickerFragment();
    dialog.setConfirmCallback(this::setDueDateText);
    dialog.setCancelCallback(this::showNoDueDate);

    final long reminderTime = this.getReminderTime();
    if (reminderTime != -1L) {
      final Bundle bundle = new Bundle();
      bundle.putLong("key_current_date", reminderTime);
      dialog.setArguments(bundle);
    }

    dialog.show(getSupportFragmentManager().beginTransaction(), "");
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    // setContentView has to come before EditorViews, whose constructor looks up the views, and
    // setupViews needs those views.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_editor);
    this.views = new EditorViews();
    setupViews();

    final Bundle bundle = getIntent().getExtras();

    if (bundle != null) {
      this.fromSubGroup = bundle.getBoolean("key_call_from_subgroup", false);

      // getInt returns 0 when the key is absent, so any value other than 4 takes the new-item
      // branch.
      if (bundle.getInt("key_editor_type") == 4) {

        this.todoItem = TodoRepository.getTodo(this, bundle.getLong("key_todo_id"));
        if (this.todoItem != null) {
          this.views.title.setText(this.todoItem.getTitle());
          this.views.note.setText(this.todoItem.getNote());

          final RepeatMode repeatMode = this.todoItem.getRepeatMode();
          if (repeatMode != null) {
            this.views.repeat.setText(repeatMode.getLabel(this));
          }
          // Priority is read without a null check, unlike the repeat mode above.
          this.views.priority.setText(this.todoItem.getPriority().getLabel(this));

          if (this.todoItem.getAlarmTime() != -1L) {
            final Date dueDate = new Date(TodoUtils.resolveDueDateOf(this.todoItem));
            final String dueDateText = TodoUtils.formatDateTimeAt(this, dueDate);
            this.views.dueDate.setText(dueDateText);
          }

          this.isNew = false;
          this.groupId = this.todoItem.getGroupId();

          // Editing keeps the keyboard hidden when the screen opens.
          getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
      } else {
        this.isNew = true;
        this.groupId = bundle.getLong("key_group_id");
      }
    }

    final FloatingActionButton fab = findViewById(R.id.editor_save_todo);
    setupSaveButton(fab);
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    if (!this.isNew) {
      final MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.menu_editor_activity, menu);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // Handle item selection
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      case R.id.action_delete:
        if (this.todoItem != null) {
          TodoRepository.archiveTodo(this, this.todoItem);
          final Intent intent = new Intent(this, MainActivity.class);
          startActivity(intent);
          finish();
        }
        return true;
      case R.id.action_share:
        if (this.todoItem != null) {
          final String title = this.views.title.getText().toString();
          final String note = this.views.note.getText().toString();

          String result = title;
          if (!note.isEmpty()) {
            result += "\n" + note;
          }

          final Intent sendIntent = new Intent();
          sendIntent.setAction(Intent.ACTION_SEND);
          sendIntent.setType("text/plain");
          sendIntent.putExtra(Intent.EXTRA_TEXT, result);
          startActivity(Intent.createChooser(sendIntent, getString(R.string.menu_share)));
        }
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Holds the form views, looked up once from the activity's layout; it must be created after
   * setContentView.
   */
  private class EditorViews {
    AppCompatEditText title;
    AppCompatEditText note;
    TextInputLayout titleLayout;
    TextInputLayout noteLayout;
    AppCompatEditText dueDate;
    AppCompatEditText repeat;
    AppCompatEditText priority;
    TextView reminderTitle;
    TextView priorityTitle;

    EditorViews() {
      this.title = EditorActivity.this.findViewById(R.id.editor_title);
      this.note = EditorActivity.this.findViewById(R.id.editor_note);
      this.titleLayout = EditorActivity.this.findViewById(R.id.editor_title_input_layout);
      this.noteLayout = EditorActivity.this.findViewById(R.id.editor_note_input_layout);
      this.dueDate = EditorActivity.this.findViewById(R.id.editor_due_date);
      this.repeat = EditorActivity.this.findViewById(R.id.editor_repeat);
      this.priority = EditorActivity.this.findViewById(R.id.editor_priority);
      this.reminderTitle = EditorActivity.this.findViewById(R.id.editor_reminder_title);
      this.priorityTitle = EditorActivity.this.findViewById(R.id.editor_priority_title);
    }
  }
}
