package ch.rawi.todolist.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ch.rawi.todolist.R;
import ch.rawi.todolist.data.group.GroupItem;
import ch.rawi.todolist.overview.TodoListController;
import ch.rawi.todolist.overview.ThemeManager;
import ch.rawi.todolist.repository.TodoRepository;
import ch.rawi.todolist.view.fragments.SubgroupFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class SubGroupActivity extends AppCompatActivity {

    /**
     * Read once from the key_group_id extra in onCreate; the editor, the delete action and the
     * refresh all target this id.
     */
    private long groupId;

    /**
     * Archives immediately on either choice, with no confirmation step, matching the option by its
     * text. The local groupId shadows the field; the refresh uses the field, the id this screen
     * was opened with.
     */
    private void onDeleteChoice(CharSequence[] options, GroupItem groupItem, String removeAllOptionText,
                                String removeDoneOptionText, DialogInterface dialog, int which) {
        String selectedOption = options[which].toString();
        long groupId = groupItem.getId();

        if (selectedOption.equals(removeAllOptionText)) {
            TodoRepository.archiveAllTodosInGroup(this, groupId);
        } else if (selectedOption.equals(removeDoneOptionText)) {
            TodoRepository.archiveDoneTodosInGroup(this, groupId);
        }

        TodoListController.getInstance().refreshGroupTodos(this, this.groupId);
    }

    private void openEditor(View view) {
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("key_editor_type", 2);
        intent.putExtra("key_group_id", groupId);
        // Tells the editor that the call comes from this screen, alongside the type and group id.
        intent.putExtra("key_call_from_subgroup", true);
        startActivity(intent);
    }

    private void styleFab(int accentColor) {
        FloatingActionButton fab = findViewById(R.id.fab);

        if (fab != null) {
            fab.setBackgroundTintList(ColorStateList.valueOf(accentColor));
            fab.setOnClickListener(SubGroupActivity.this::openEditor);
        }
    }

    private void styleToolbar(int color) {
        Toolbar toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setBackgroundColor(color);
            setSupportActionBar(toolbar);
        }
    }

    /**
     * Replaces the default back behavior: a new MainActivity is started and this screen finished,
     * so MainActivity's onResume rebuilds its tabs from fresh data.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Styling runs before the extras are read, so it does not depend on the group; the title keeps
     * its default when no group matches the id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subgroup);

        ThemeManager themeManager = ThemeManager.getInstance();

        styleFab(themeManager.getAccentColor(this));
        styleToolbar(themeManager.getPrimaryColor(this));

        Bundle extras = getIntent().getExtras();
        // getLong yields 0 when the key is absent from the extras.
        groupId = extras.getLong("key_group_id");

        GroupItem groupItem = TodoRepository.getGroup(this, groupId);

        if (groupItem != null) {
            setTitle(groupItem.getName());
        }

        View rootView = getWindow().getDecorView();

        //Change root background when dark theme setup is used
        if (themeManager.isDarkTheme(this)) {
            int background = ContextCompat.getColor(this, R.color.dark_theme_background);
            rootView.setBackgroundColor(background);
        } else {
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);

            //If background is color set color of window decor view
            if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT){
                rootView.setBackgroundColor(typedValue.data);
            }
        }

        // The fragment receives the same id through its arguments and replaces whatever fills the
        // content frame.
        Fragment listing = new SubgroupFragment();

        Bundle args = new Bundle();
        args.putLong("key_group_id", groupId);

        listing.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, listing);
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_delete, menu);
        return true;
    }

    /**
     * The group is looked up again on each delete action, so a group that no longer exists opens
     * no dialog, yet the item is still reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.action_delete_all) {

            GroupItem groupItem = TodoRepository.getGroup(this, groupId);

            if (groupItem != null) {

                String removeDoneOptionText = getString(R.string.dialog_remove_done_tasks);
                String removeAllOptionText = getString(R.string.dialog_remove_all_tasks);
                // Done comes first, then all; onDeleteChoice compares the picked entry against
                // these same strings.
                CharSequence[] options = new String[]{removeDoneOptionText, removeAllOptionText};

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(groupItem.getName());
                builder.setItems(options, (dialog, which) -> onDeleteChoice(options, groupItem, removeAllOptionText, removeDoneOptionText, dialog, which));

                AlertDialog dialog = builder.create();
                dialog.show();

            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
