package ch.rawi.todolist.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ch.rawi.todolist.R;
import ch.rawi.todolist.model.TodoItem;
import ch.rawi.todolist.overview.TodoListController;
import ch.rawi.todolist.repository.TodoRepository;
import ch.rawi.todolist.dialog.MoveDialog;

/**
 * The archived tasks that can be restored or deleted together with context menu.
 */
public class ArchiveFragment extends Fragment {

    /**
     * Shows the archive through the controller's archive adapter rather than its own, so
     * refreshArchive updates this list directly.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_archive, container, false);

        ListView listView = rootView.findViewById(R.id.list_archive);
        //add space below the last item
        View footerSpace = inflater.inflate(R.layout.list_footer_space, null);
        // The footer is added as not selectable, and it comes after all rows, so context menu
        // positions of real rows match adapter indexes.
        listView.addFooterView(footerSpace, null, false);

        TodoListController controller = TodoListController.getInstance();
        ArrayAdapter<TodoItem> archiveAdapter = controller.getArchiveAdapter();
        listView.setAdapter(archiveAdapter);

        //create context menu (restore or delete)
        registerForContextMenu(listView);

        return rootView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        Activity activity = getActivity();
        MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.menu_archive, menu);
    }

    /**
     * Context menu (restore or delete).
     * @param menuItem selected
     * @return true if handled
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // menuInfo.position is used as an adapter index, which holds because no header precedes
        // the rows.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();

        TodoListController controller = TodoListController.getInstance();
        ArrayAdapter<TodoItem> archiveAdapter = controller.getArchiveAdapter();
        TodoItem selectedTodo = archiveAdapter.getItem(menuInfo.position);

        if (selectedTodo != null) {
            Context context = getContext();
            long todoId = selectedTodo.getId();

            // Any menu id returns true once a task is found, so unknown ids are consumed without
            // action.
            switch (menuItem.getItemId()) {
                case R.id.menu_restore:
                    showRestoreDialog(todoId);
                    break;

                case R.id.menu_delete:
                    int rowsAffected = TodoRepository.deleteTodo(context, todoId);
                    // The message and refresh happen only when a row was removed; a zero count
                    // leaves the list untouched and shows nothing.
                    if (rowsAffected > 0) {
                        String message = getString(R.string.message_todo_deleted);
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                        //refresh data and update list
                        controller.refreshArchive(context);
                    }
                    break;
            }
            return true;
        }

        return false;
    }

    /**
     * Show dialog to select new group (destination for restore).
     * @param todoId the id of the selected task
     */
    private void showRestoreDialog(long todoId) {
        //prepare arguments
        Bundle args = new Bundle();
        // These keys must match the ones MoveDialog reads; a missing long key reads back as 0.
        args.putLong("key_todo_id", todoId);

        //the dialog restores instead of moving
        args.putBoolean("key_is_move_dialog", false);

        //prepare and call dialog
        MoveDialog dialog = new MoveDialog();
        dialog.setArguments(args);
        // The dialog is shown with an empty tag, so it cannot be found by tag later.
        dialog.show(getActivity().getSupportFragmentManager().beginTransaction(), "");
    }

}
