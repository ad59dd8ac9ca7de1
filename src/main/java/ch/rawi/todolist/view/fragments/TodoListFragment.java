package ch.rawi.todolist.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import ch.rawi.todolist.R;
import ch.rawi.todolist.adapter.todo.MixedListAdapter;
import ch.rawi.todolist.model.ProgressItem;
import ch.rawi.todolist.model.Titled;
import ch.rawi.todolist.model.TodoItem;
import ch.rawi.todolist.data.group.GroupItem;
import ch.rawi.todolist.overview.TodoListController;
import ch.rawi.todolist.repository.TodoRepository;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

/**
 * Shows contents for a group in the navigation and also the overview.
 */
public class TodoListFragment extends TodoBaseFragment {

    /**
     * key_group_position -1 selects the overview; any other value indexes getAllGroups. A missing
     * key reads as 0, the first group.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_todolist, container, false);

        ListView listView = rootView.findViewById(R.id.list_todo);

        Bundle args = getArguments();
        int groupPosition = args.getInt("key_group_position");

        //get the adapter for the overview or for the group at this position
        MixedListAdapter tabAdapter = null;

        if (groupPosition == -1) {
            //specify the controller to use the overview item adapter
            TodoListController controller = TodoListController.getInstance();
            tabAdapter = controller.getOverviewTodoAdapter();
        }
        else {
            Context context = getContext();
            ArrayList<GroupItem> groups = TodoRepository.getAllGroups(context);

            // With no groups the adapter stays null and the list shows only the footer.
            if (groups != null && !groups.isEmpty()) {
                long adapterId = groups.get(groupPosition).getId();

                //get the adapter for the group
                TodoListController controller = TodoListController.getInstance();
                tabAdapter = controller.getTodoAdapterForGroup(adapterId);
            }
        }

        //add space below the last item
        View footerSpace = inflater.inflate(R.layout.list_footer_space, null);
        // The footer is added before setAdapter, which older Android versions require.
        listView.addFooterView(footerSpace, null, false);

        listView.setAdapter(tabAdapter);
        // Lets focusable views inside rows take focus and clicks.
        listView.setItemsCanFocus(true);

        //handle context menu (edit, delete, move and note)
        registerForContextMenu(listView);

        return rootView;
    }


    /**
     * Handle item selected.
     * @param menuItem selected menu item
     * @return true if handled
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        // candidate may be null; then neither branch runs and the click is still reported as
        // handled.
        Titled candidate = getContextItem(menuInfo);

        if (candidate instanceof TodoItem) {
            handleTodoAction(menuItem, (TodoItem) candidate);
        }
        else if (candidate instanceof ProgressItem) {
            handleSubgroupAction(menuItem, (ProgressItem) candidate);
        }

        //always handled
        return true;
    }

    private void handleTodoAction(MenuItem menuItem, TodoItem selectedTodo) {
        switch (menuItem.getItemId()) {
            case R.id.menu_delete:
                super.deleteTodo(selectedTodo, false);
                break;

            case R.id.menu_move:
                super.showMoveDialog(selectedTodo.getId(), null, false);
                break;

            case R.id.menu_show_note:
                super.showNoteDialog(selectedTodo.getNote());
                break;
        }
    }

    /**
     * Returns the currently selected todo or subgroup.
     * @param menuInfo describes the selected todo or subgroup
     * @return selected element as Titled instance
     */
    private Titled getContextItem(AdapterView.AdapterContextMenuInfo menuInfo) {
        Context context = getContext();

        //read if the overview is displayed on position 0
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The default true must match the default used where the tabs are built, or tab indexes
        // shift by one.
        boolean isOverviewShown = prefs.getBoolean("pref_show_overview", true);

        TodoListController controller = TodoListController.getInstance();

        // The adapter is picked from the activity's selected tab, not from this fragment's own
        // group position.
        int curTabPosition = getSelectedTabPosition();

        ArrayAdapter<Titled> todoAdapter;

        // Tab 0 is the overview only while the overview is shown; otherwise every tab maps to a
        // group.
        if ((!isOverviewShown) || (curTabPosition != 0)) {
            ArrayList<GroupItem> groups = TodoRepository.getAllGroups(context);

            if (groups == null || groups.isEmpty()) {
                return null;
            }

            // Maps tab to group index, e.g. tab 3 gives group 2 with the overview shown and group
            // 3 without.
            int adapterListId = getAdjustedTabPosition(isOverviewShown);

            //get correct adapter of clicked tab
            GroupItem selectedGroup = groups.get(adapterListId);
            todoAdapter = controller.getTodoAdapterForGroup(selectedGroup.getId());
        }
        else {
            todoAdapter = controller.getOverviewTodoAdapter();

            // An empty overview returns null, so the click does nothing.
            if (todoAdapter.isEmpty()) {
                return null;
            }
        }

        // The position indexes the adapter directly since the footer is last.
        return todoAdapter.getItem(menuInfo.position);
    }

    /**
     * Subgroups use the same menu ids as tasks but edit, delete or move the subgroup itself.
     */
    private void handleSubgroupAction(MenuItem menuItem, ProgressItem selectedSubgroup) {
        switch (menuItem.getItemId()) {
            case R.id.menu_edit:
                super.showEditDialog(selectedSubgroup.getId());
                break;

            case R.id.menu_delete:
                //delete now, inform the user, refresh controller and update list
                Context context = getContext();
                int rowsAffected = TodoRepository.deleteGroup(context, selectedSubgroup.getId());

                // Refresh and message only when exactly one row was removed.
                if (rowsAffected == 1) {
                    TodoListController controller = TodoListController.getInstance();
                    controller.refresh(context);

                    String message = getString(R.string.message_subgroup_deleted);
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.menu_move:
                super.showMoveDialog(selectedSubgroup.getId(), null, true);
                break;
        }
    }

    private int getSelectedTabPosition() {
        Activity activity = getActivity();
        // Requires the activity layout to contain R.id.tabs.
        TabLayout tabLayout = activity.findViewById(R.id.tabs);
        return tabLayout.getSelectedTabPosition();
    }

    /**
     * When the overview is enabled the tab is one further than the group's position in the database.
     * @param isOverviewShown if overview is shown or not
     * @return actual tab position
     */
    private int getAdjustedTabPosition(boolean isOverviewShown) {
        int curTabPosition = getSelectedTabPosition();
        return isOverviewShown ? (curTabPosition - 1) : curTabPosition;
    }

}
