package ch.rawi.todolist.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ch.rawi.todolist.R;
import ch.rawi.todolist.data.group.GroupItem;
import ch.rawi.todolist.overview.TodoListController;
import ch.rawi.todolist.repository.TodoRepository;
import ch.rawi.todolist.dialog.GroupEditorDialog;

import java.util.List;

/**
 * Shows a list containing all the groups for reordering and edit or delete.
 */
public class GroupsFragment extends Fragment {

    /**
     * Uses the controller's shared navigation adapter, so refreshes made through the controller
     * update this list. The options menu and context menu are both enabled here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_groups, container, false);

        ListView listView = rootView.findViewById(R.id.list_manage_groups);
        //add space below the last item
        View footerSpace = inflater.inflate(R.layout.list_footer_space, null);
        listView.addFooterView(footerSpace, null, false);

        TodoListController controller = TodoListController.getInstance();
        ArrayAdapter<GroupItem> navigationAdapter = controller.getNavigationAdapter();
        listView.setAdapter(navigationAdapter);

        //create options menu
        setHasOptionsMenu(true);

        //create context menu for edit and delete
        registerForContextMenu(listView);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The group menu is inflated before super so its items are added first.
        inflater.inflate(R.menu.menu_group_activity, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        Activity activity = getActivity();
        MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.menu_group, menu);
    }

    /**
     * Handle click on action bar item.
     * @param menuItem selected item
     * @return true if handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case R.id.action_reorder_group:
                // The reorder screen replaces this fragment in content_frame without a back stack
                // entry, so Back does not return here.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                //change fragment now
                Fragment fragment = new ReorderGroupsFragment();
                transaction.replace(R.id.content_frame, fragment);
                transaction.commit();

                return true;
        }
        // Other items return false so the activity can still handle them.
        return false;
    }

    /**
     * Handle delete or edit from context menu.
     * @param menuItem selected item
     * @return true if handled
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();

        TodoListController controller = TodoListController.getInstance();
        ArrayAdapter<GroupItem> navigationAdapter = controller.getNavigationAdapter();
        // The position indexes the adapter directly; the footer sits after all rows and is not
        // selectable.
        GroupItem selectedGroup = navigationAdapter.getItem(menuInfo.position);

        if (selectedGroup != null) {
            long groupId = selectedGroup.getId();

            switch (menuItem.getItemId()) {
                case R.id.menu_edit:
                    showEditGroupDialog(groupId);
                    break;

                case R.id.menu_delete:
                    //the last group can't be deleted
                    List<GroupItem> groups = controller.getGroups();
                    // The last-group rule reads the controller's cached group list, so it relies
                    // on that list matching the database. With one group left, deletion stops at a
                    // message and no dialog opens.
                    if (groups.size() == 1) {
                        String message = getString(R.string.message_group_cant_be_deleted);
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        //inform user and delete group if confirmed
                        confirmDeleteGroup(controller, groupId);
                    }
                    break;
            }
            return true;
        }

        return false;
    }

    /**
     * Show dialog to edit the group.
     * @param groupId the id of the selected group
     */
    private void showEditGroupDialog(Long groupId) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        //prepare arguments
        Bundle args = new Bundle();
        args.putInt("key_dialogType", 0);
        args.putLong("key_edit_id", groupId);

        //prepare and call dialog
        GroupEditorDialog dialog = new GroupEditorDialog();
        dialog.setArguments(args);
        dialog.show(transaction, "");
    }

    /**
     * Inform user with dialog and delete group for true confirm.
     * @param controller the overview controller
     * @param groupId the id from the group that can be deleted
     */
    private void confirmDeleteGroup(TodoListController controller, long groupId) {
        Context context = getContext();

        // The builder uses the fragment context; if the fragment is detached this context is null.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(getResources().getString(R.string.dialog_delete_group_text));

        //click on "confirm" deletes the group
        dialog.setPositiveButton(getResources().getString(R.string.dialog_button_delete), (dialogInterface, position) -> deleteGroup(groupId, controller, dialogInterface, position));

        //click on "decline" does nothing and closes the dialog
        dialog.setNegativeButton(getResources().getString(R.string.dialog_button_cancel), (dialogInterface, position) -> {});

        // The positive button calls deleteGroup; the negative button only closes the dialog.
        dialog.show();
    }

    /**
     * Delete the group, then refresh and inform the user if it was deleted.
     * @param groupId the id from the group that can be deleted
     * @param controller the overview controller
     * @param dialogInterface the dialog
     * @param position ignored
     */
    private void deleteGroup(long groupId, TodoListController controller, DialogInterface dialogInterface, int position) {
        // Runs from the dialog's positive button; dialogInterface and position are not used.
        Context context = getContext();

        //delete group and inform user
        int rowsAffected = TodoRepository.deleteGroup(context, groupId);
        // Refresh and message happen only when at least one row was removed; invalidateAndRefresh
        // runs first so the list is current when the toast appears.
        if (rowsAffected > 0) {
            //refresh data and update list
            controller.invalidateAndRefresh(context);

            String message = getString(R.string.message_group_deleted);
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

}
