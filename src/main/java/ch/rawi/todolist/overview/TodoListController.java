package ch.rawi.todolist.overview;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import ch.rawi.todolist.R;
import ch.rawi.todolist.adapter.group.GroupListAdapter;
import ch.rawi.todolist.adapter.todo.MixedListAdapter;
import ch.rawi.todolist.adapter.todo.TodoListAdapter;
import ch.rawi.todolist.model.ProgressItem;
import ch.rawi.todolist.model.TitleItem;
import ch.rawi.todolist.model.Titled;
import ch.rawi.todolist.data.group.GroupItem;
import ch.rawi.todolist.data.todo.TodoItem;
import ch.rawi.todolist.listing.TodoUtils;
import ch.rawi.todolist.repository.TodoRepository;
import ch.rawi.todolist.view.activity.MainActivity;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Single shared holder of the list data and adapters for the overview, the archive, the navigation
 * drawer and each group. Adapters keep references to the lists stored here, so refresh paths
 * refill those lists in place and notify the adapters instead of replacing them.
 */
public class TodoListController {
    private static TodoListController instance;
    private TodoListAdapter archiveAdapter;
    private ArrayList<GroupItem> groups = new ArrayList<>();
    private GroupListAdapter navigationAdapter;
    private ArrayList<GroupItem> navigationGroups = new ArrayList<>();
    private MixedListAdapter currentTodoAdapter;
    private Map<Long, ArrayList<Titled>> itemsByGroup = new HashMap<>();
    private ArrayList<Titled> currentItems = new ArrayList<>();
    private ArrayList<ch.rawi.todolist.model.TodoItem> archiveItems = new ArrayList<>();
    private Map<Long, MixedListAdapter> adaptersByGroup = new HashMap<>();
    private OverviewList overviewHolder = new OverviewList();

    /**
     * Clearing first means a null group list leaves the drawer list empty rather than stale.
     */
    private void syncNavigationGroups() {
        this.navigationGroups.clear();
        if (this.groups == null) {
            return;
        }
        for (GroupItem group : this.groups) {
            this.navigationGroups.add(group);
        }
    }

    /**
     * Runs only when context is MainActivity. The drawer header shows the size of
     * queryTodos(context, null, false), and a missing counter view or a null result leaves the
     * text unchanged.
     */
    private void updateOpenTodoCount(Context context) {
        if (context instanceof MainActivity) {
            NavigationView nav = ((MainActivity) context).getNavigationView();
            if (nav != null) {
                TextView opencounter = nav.getHeaderView(0).findViewById(R.id.navigation_header_open_todos);
                ArrayList<TodoItem> todos = TodoRepository.queryTodos(context, null, false);
                if (!(opencounter == null || todos == null)) {
                    opencounter.setText(Integer.toString(todos.size()));
                }
            }
        }
    }

    private void rebuildItemsByGroup(Context context) {
        if (this.groups == null) {
            return;
        }
        // Drops the lists of deleted groups and adds new lists for new groups. Then every list is
        // cleared and refilled in place, which keeps the adapters in adaptersByGroup attached to
        // them.
        ArrayList<Long> groupIds = new ArrayList<>();
        for (GroupItem g : this.groups) {
            groupIds.add(g.getId());
            if (!this.itemsByGroup.containsKey(g.getId())) {
                this.itemsByGroup.put(g.getId(), new ArrayList<>());
            }
        }
        this.itemsByGroup.keySet().retainAll(groupIds);
        for (Entry<Long, ArrayList<Titled>> e : this.itemsByGroup.entrySet()) {
            ArrayList<Titled> items = e.getValue();
            items.clear();
            buildGroupItems(context, items, e.getKey());
            // Putting back an existing key does not change the map's structure, so the loop over
            // entrySet is not disturbed.
            this.itemsByGroup.put(e.getKey(), items);
        }
    }

    private boolean isOverviewEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_show_overview", true);
    }

    private void buildGroupItems(Context context, ArrayList<Titled> result, Long groupId) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<TodoItem> doneTodo = TodoRepository.queryTodos(context, groupId, true);
        ArrayList<TodoItem> openTodo = TodoRepository.queryTodos(context, groupId, false);
        List<ProgressItem> allSubGroup = TodoUtils.toGroupItems(context, TodoRepository.getSubGroups(context, groupId), groupId);
        List<ProgressItem> doneGroups = new ArrayList<>();
        List<ProgressItem> openGroups = new ArrayList<>();
        int openTodoCount = 0;
        int doneTodoCount = 0;
        if (sharedPref.getBoolean("pref_mark_subgroup_done", true)) {
            for (ProgressItem item : allSubGroup) {
                if (item.isComplete()) {
                    doneTodoCount += item.getDone();
                    doneGroups.add(item);
                } else {
                    openTodoCount += item.getRemaining();
                    openGroups.add(item);
                }
            }
        } else {
            for (ProgressItem item : allSubGroup) {
                openTodoCount += item.getRemaining();
            }
            openGroups = allSubGroup;
        }
        if (!(doneTodo == null || openTodo == null)) {
            if (!openTodo.isEmpty() || !openGroups.isEmpty()) {
                result.add(new TitleItem(context.getString(R.string.todolist_header_open, openTodo.size() + openTodoCount)));
                if (!openGroups.isEmpty()) {
                    for (ProgressItem group : openGroups) {
                        result.add(group);
                    }
                }
                List<ch.rawi.todolist.model.TodoItem> todoItems = TodoUtils.toTodoItems(openTodo);
                for (ch.rawi.todolist.model.TodoItem todoItem : todoItems) {
                    result.add(todoItem);
                }
            }
            boolean show_done_headline = sharedPref.getBoolean("pref_show_done", true);
            if (show_done_headline && (!doneTodo.isEmpty() || !doneGroups.isEmpty())) {
                result.add(new TitleItem(context.getString(R.string.todolist_header_done, doneTodo.size() + doneTodoCount)));
                if (!doneGroups.isEmpty()) {
                    for (ProgressItem group : doneGroups) {
                        result.add(group);
                    }
                }
                for (ch.rawi.todolist.model.TodoItem todoItem : TodoUtils.toTodoItems(doneTodo)) {
                    result.add(todoItem);
                }
            }
            if (!show_done_headline && openTodo.isEmpty() && openGroups.isEmpty() || doneTodo.isEmpty() && openTodo.isEmpty() && allSubGroup.isEmpty()) {
                result.add(new TitleItem(context.getString(R.string.todolist_header_no_data)));
                result.add(new ch.rawi.todolist.model.TodoItem(context.getString(R.string.todolist_no_data_title), context.getString(R.string.todolist_no_data_note), 1));
            }
        }
    }

    /**
     * Created on first call and shared afterwards, so every screen works on the same lists and
     * adapters.
     */
    public static TodoListController getInstance() {
        if (instance == null) {
            instance = new TodoListController();
        }
        return instance;
    }

    public TodoListAdapter getArchiveAdapter() {
        return this.archiveAdapter;
    }

    public ArrayList<GroupItem> getGroups() {
        return this.groups;
    }

    public GroupListAdapter getNavigationAdapter() {
        return this.navigationAdapter;
    }

    public MixedListAdapter getCurrentTodoAdapter() {
        return this.currentTodoAdapter;
    }

    public MixedListAdapter getTodoAdapterForGroup(Long groupId) {
        return this.adaptersByGroup.get(groupId);
    }

    public MixedListAdapter getOverviewTodoAdapter() {
        return this.overviewHolder.getAdapter();
    }

    public void loadArchive(Context context) {
        // Replaces both the list and its adapter; refreshArchive later refills this list and
        // notifies this adapter.
        this.archiveItems = (ArrayList<ch.rawi.todolist.model.TodoItem>) TodoUtils.toTodoItems(TodoRepository.getArchivedTodos(context));
        this.archiveAdapter = new TodoListAdapter(context, this.archiveItems);
    }

    /**
     * currentItems is a single shared list, so only one group's rows are held here at a time;
     * refreshGroupTodos notifies the adapter created here.
     */
    public void loadGroupTodos(Context context, long groupId) {
        this.currentItems.clear();
        buildGroupItems(context, this.currentItems, groupId);
        this.currentTodoAdapter = new MixedListAdapter(context, this.currentItems, true);
    }

    /**
     * Groups must be fetched before rebuildItemsByGroup and syncNavigationGroups read them. Every
     * group present in itemsByGroup gets a new MixedListAdapter that replaces the previous one.
     */
    public void reload(Context context) {
        this.groups = TodoRepository.getAllGroups(context);
        rebuildItemsByGroup(context);
        syncNavigationGroups();
        this.overviewHolder.load(context);
        this.navigationAdapter = new GroupListAdapter(context, this.navigationGroups);
        for (Entry<Long, ArrayList<Titled>> e : this.itemsByGroup.entrySet()) {
            this.adaptersByGroup.put(e.getKey(), new MixedListAdapter(context, e.getValue(), false));
        }
        updateOpenTodoCount(context);
    }

    /**
     * archiveItems is refilled in place because archiveAdapter holds this list. loadArchive
     * must have run first.
     */
    public void refreshArchive(Context context) {
        List<ch.rawi.todolist.model.TodoItem> mapped = TodoUtils.toTodoItems(TodoRepository.getArchivedTodos(context));
        this.archiveItems.clear();
        for (ch.rawi.todolist.model.TodoItem item : mapped) {
            this.archiveItems.add(item);
        }
        this.archiveAdapter.notifyDataSetChanged();
    }

    /**
     * Clearing the map makes rebuildItemsByGroup allocate new lists for every group, so adapters
     * in adaptersByGroup keep the earlier lists until reload binds new adapters.
     */
    public void invalidateAndRefresh(Context context) {
        this.itemsByGroup.clear();
        refresh(context);
    }

    /**
     * navigationAdapter must already exist from reload whenever the group query succeeds. A group
     * added since the last reload gets a list in itemsByGroup but no adapter until reload runs
     * again.
     */
    public void refresh(Context context) {
        this.groups = TodoRepository.getAllGroups(context);
        if (this.groups != null) {
            syncNavigationGroups();
            this.navigationAdapter.notifyDataSetChanged();
        }
        if (isOverviewEnabled(context)) {
            this.overviewHolder.refresh(context);
        }
        rebuildItemsByGroup(context);
        for (MixedListAdapter adapter : this.adaptersByGroup.values()) {
            adapter.notifyDataSetChanged();
        }
        updateOpenTodoCount(context);
    }

    /**
     * loadGroupTodos must have run first, since its adapter is the one notified here.
     */
    public void refreshGroupTodos(Context context, long groupId) {
        this.currentItems.clear();
        buildGroupItems(context, this.currentItems, groupId);
        this.currentTodoAdapter.notifyDataSetChanged();
    }
}
