package ch.rawi.todolist.view.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.rawi.todolist.R;
import ch.rawi.todolist.listing.TodoUtils;
import ch.rawi.todolist.overview.ThemeManager;
import ch.rawi.todolist.overview.TodoListController;
import ch.rawi.todolist.repository.TodoRepository;
import ch.rawi.todolist.view.fragments.ArchiveFragment;

/**
 * Shows the archived to-dos; its menu deletes all of them for good.
 */
public class ArchiveActivity extends AppCompatActivity {

    private void deleteArchive() {
        TodoRepository.deleteArchivedTodos(this);
        TodoListController.getInstance().refreshArchive(this);
        Toast.makeText(this, R.string.message_todos_deleted, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ThemeManager.getInstance().getPrimaryColor(this));
        setSupportActionBar(toolbar);

        // The fragment shows the controller's archive rows, so they are loaded first.
        TodoListController.getInstance().loadArchive(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new ArchiveFragment()).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete_all) {
            TodoUtils.showConfirmDialog(this, R.string.dialog_delete_all, R.string.dialog_button_delete, (dialog, which) -> deleteArchive());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
