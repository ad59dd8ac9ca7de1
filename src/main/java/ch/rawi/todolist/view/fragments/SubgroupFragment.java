package ch.rawi.todolist.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ch.rawi.todolist.R;
import ch.rawi.todolist.model.Titled;
import ch.rawi.todolist.model.TodoItem;
import ch.rawi.todolist.overview.TodoListController;

/**
 * Shows contents for a subgroup.
 */
public class SubgroupFragment extends TodoBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_subgroup, container, false);

        ListView listView = rootView.findViewById(R.id.list_subgroup_todo);
        //add space below the last item
        View footerSpace = inflater.inflate(R.layout.list_footer_space, null);
        listView.addFooterView(footerSpace, null, false);

        TodoListController controller = TodoListController.getInstance();

        Bundle args = getArguments();
        // Bundle.getLong returns 0 when the key is missing, so the caller must set it.
        long groupId = args.getLong("key_group_id");
        // Must run before getCurrentTodoAdapter so the adapter holds this group's tasks.
        controller.loadGroupTodos(getContext(), groupId);

        ArrayAdapter<Titled> todoAdapter = controller.getCurrentTodoAdapter();
        listView.setAdapter(todoAdapter);

        //create context menu (delete, move and note)
        registerForContextMenu(listView);

        return rootView;
    }

    /**
     * Handle context menu (delete, move and note).
     * @param menuItem selected menu item
     * @return true if handled
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();

        TodoListController controller = TodoListController.getInstance();
        ArrayAdapter<Titled> todoAdapter = controller.getCurrentTodoAdapter();
        // The footer comes after all rows, so the clicked position is also the adapter index.
        Titled selectedObject = todoAdapter.getItem(menuInfo.position);

        if (selectedObject != null) {
            // Entries that are not tasks get no action but still count as handled.
            if (selectedObject instanceof TodoItem) {
                TodoItem selectedTodo = (TodoItem) selectedObject;

                switch (menuItem.getItemId()) {
                    case R.id.menu_delete:
                        // Passing true refreshes only this group's tasks instead of the whole
                        // overview.
                        super.deleteTodo(selectedTodo, true);
                        break;

                    case R.id.menu_move:
                        // A non-null group id tells the move dialog that the task comes from a
                        // subgroup.
                        super.showMoveDialog(selectedTodo.getId(), selectedTodo.getGroupId(), false);
                        break;

                    case R.id.menu_show_note:
                        super.showNoteDialog(selectedTodo.getNote());
                        break;
                }

            }

            //return always true if the item was found
            return true;
        }

        // Returning false when no item matches lets other handlers take the menu click.
        return false;
    }

}
