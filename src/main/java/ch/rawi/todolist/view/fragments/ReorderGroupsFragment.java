package ch.rawi.todolist.view.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.rawi.todolist.R;
import ch.rawi.todolist.adapter.group.GroupReorderAdapter;
import ch.rawi.todolist.data.group.GroupItem;
import ch.rawi.todolist.overview.TodoListController;
import ch.rawi.todolist.repository.TodoRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows a list the groups with drag and drop which can be saved.
 */
public class ReorderGroupsFragment extends Fragment {

    /**
     * Holds the order being edited; onPause writes it back as group positions.
     */
    private GroupReorderAdapter reorderAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reorder_groups, container, false);
        setHasOptionsMenu(true);

        RecyclerView listView = rootView.findViewById(R.id.list_reorder_groups);
        //showed items should not affect layout changes
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        TodoListController controller = TodoListController.getInstance();
        ArrayList<GroupItem> groups = controller.getGroups();

        reorderAdapter = new GroupReorderAdapter(groups);
        listView.setAdapter(reorderAdapter);

        //handle drag and drop for the items
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.DOWN | ItemTouchHelper.UP, 0) {
            // A long press on a row starts its drag; nothing calls startDrag.
            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Each call swaps only these two positions, so a long drag arrives as a series of
                // calls, e.g. 0 to 1 then 1 to 2 moves the first group to third place.
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();

                //swap now for instant visual feedback
                Collections.swap(reorderAdapter.getGroups(), fromPosition, toPosition);
                // notifyItemMoved updates only the two rows instead of rebinding the whole list
                // during the drag.
                reorderAdapter.notifyItemMoved(fromPosition, toPosition);

                //the item was moved
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                //no swipe directions are given, so this is never called
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(listView);

        return rootView;
    }

    /**
     * Include the action bar items.
     * @param menu the main menu
     * @param inflater necessary to handle menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_group_reorder_activity, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Handle click on action bar item.
     * @param menuItem selected item
     * @return true if handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            // Saving only switches back to the groups list; the positions are written in onPause,
            // which runs when this fragment is replaced.
            case R.id.action_save_reorder:
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                //change fragment now
                Fragment fragment = new GroupsFragment();
                transaction.replace(R.id.content_frame, fragment);
                transaction.commit();

                return true;
        }
        return false;
    }

    /**
     * Save the new group positions.
     */
    @Override
    public void onPause() {
        // Positions become the list indexes 0 to n-1, e.g. after dragging C to the top of A, B, C
        // the groups get C=0, A=1, B=2. Every group is written, changed or not.
        if (reorderAdapter != null) {
            //save the position for every group
            List<GroupItem> groups = reorderAdapter.getGroups();
            for (int i = 0; i < groups.size(); i++) {
                GroupItem group = groups.get(i);
                group.setPosition(i);
                Context context = getContext();
                TodoRepository.updateGroup(context, group);
            }
        }

        //refresh because position changed
        TodoListController controller = TodoListController.getInstance();
        Context context = getContext();
        // Refresh runs even when no adapter exists, so leaving the screen always reloads the
        // controller's data.
        controller.refresh(context);

        super.onPause();
    }

}
