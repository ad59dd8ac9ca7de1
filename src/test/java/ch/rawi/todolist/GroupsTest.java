package ch.rawi.todolist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ch.rawi.todolist.adapter.group.GroupIcon;
import ch.rawi.todolist.data.group.GroupItem;
import ch.rawi.todolist.data.todo.TodoItem;
import ch.rawi.todolist.repository.TodoRepository;
import ch.rawi.todolist.view.activity.*;
import ch.rawi.todolist.view.fragments.TodoListFragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import java.util.List;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

public class GroupsTest extends AppTest {

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Failing here names a wrong navigation target directly, instead of a later cast or view
        // lookup failing without a clear reason.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with the intent passes its extras, such as key_group_id, to the activity.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idleMainLooper();
        return activity;
    }

    static AlertDialog dialog() {
        idleMainLooper();
        // Returns null when no dialog has been shown, and throws ClassCastException if the latest
        // dialog is not an androidx AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void context(Fragment fragment, int id, int position) {
        // Only the position is real; the target view is null and the id 0, so the fragment under
        // test may read nothing but the position.
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, 0);
        // Overriding getMenuInfo makes the item look like a choice made from a long-pressed row at
        // that position.
        fragment.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        idleMainLooper();
    }

    /** The page of the group at this position. */
    static Fragment page(MainActivity main, int position) {
        idleMainLooper();
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            // Pages are matched by the key_group_position argument; the overview page uses -1, and
            // a group's page uses its index among the top-level groups.
            if (page instanceof TodoListFragment && page.getArguments().getInt("key_group_position") == position) {
                return page;
            }
        }
        // No page for that position gives null, and callers then fail on the null.
        return null;
    }

    static String list(Fragment page) {
        idleMainLooper();
        return texts(page.getView());
    }

    private static void save(String name) {
        // Fills the name field of the open group editor and presses its positive button.
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.group_editor_name)).setText(name);
        dialog.getButton(BUTTON_POSITIVE).performClick();
        idleMainLooper();
    }

    private static Fragment content(GroupActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String names(List<GroupItem> groups) {
        StringBuilder out = new StringBuilder();
        for (GroupItem group : groups) {
            // Relies on GroupItem.toString: a top-level group prints its name and a subgroup
            // prints "-  " before it, as in "-  S;".
            out.append(group).append(';');
        }
        return out.toString();
    }

    private String groups() {
        return names(TodoRepository.getAllGroups(context));
    }

    private static MainActivity back(Activity activity) {
        // Back from these screens starts the main screen, and start checks that this happened.
        activity.onBackPressed();
        return start(MainActivity.class, shadowOf(activity).getNextStartedActivity());
    }

    private static String drawer(MainActivity main, int index) {
        return main.getNavigationView().getMenu().getItem(index).getTitle().toString();
    }

    private static boolean struck(MainActivity main, int row) {
        // Builds the row through the adapter with no convertView, so the row index counts header
        // rows too.
        ListView rows = page(main, 0).getView().findViewById(R.id.list_todo);
        TextView title = rows.getAdapter().getView(row, null, rows).findViewById(R.id.todo_row_title);
        // For "[Open (1)][Trip][Done (2)][Errands]", row 3 is Errands: 0 Open header, 1 Trip, 2
        // Done header, 3 Errands.
        return (title.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    @Test
    public void addedAndEditedGroupShowsInTabsAndDrawer() {
        MainActivity main = startMain();
        main.getNavigationView().getMenu().performIdentifierAction(R.id.menu_manage_groups, 0);
        GroupActivity groups = start(GroupActivity.class, shadowOf(main).getNextStartedActivity());
        groups.findViewById(R.id.fab_add_group).performClick();
        // A name of a single space is refused with the empty-field toast, so the name is checked
        // after trimming and no group is added.
        save(" ");
        assertEquals(context.getString(R.string.message_field_cant_be_empty), ShadowToast.getTextOfLatestToast());
        groups.findViewById(R.id.fab_add_group).performClick();
        ((Spinner) dialog().findViewById(R.id.group_editor_icon)).setSelection(GroupIcon.FLOWER.ordinal());
        // The icon spinner is set by ordinal, which assumes its items are listed in GroupIcon
        // order.
        save("Work");
        assertEquals("Personal;Work;", groups());

        // Position 1 is Work; the editor opens with its name and FLOWER icon filled in.
        context(content(groups), R.id.menu_edit, 1);
        Spinner icon = dialog().findViewById(R.id.group_editor_icon);
        assertEquals("Work", ((EditText) dialog().findViewById(R.id.group_editor_name)).getText().toString());
        assertEquals(GroupIcon.FLOWER, icon.getSelectedItem());
        icon.setSelection(GroupIcon.CAR.ordinal());
        save("Job");
        // Only the name and icon change; Job keeps the second place in the list.
        assertEquals("[Personal][Job]", texts(groups.findViewById(R.id.list_manage_groups)));

        main = back(groups);
        TabLayout.Tab tab = ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2);
        // Tab 2 is Job, after the overview and Personal tabs; tabs use the icon's alternate
        // resource.
        assertEquals(GroupIcon.CAR.getIconResAlt(), shadowOf(tab.getIcon()).getCreatedFromResId());
        MenuItem entry = main.getNavigationView().getMenu().getItem(1);
        assertEquals("Job", entry.getTitle().toString());
        // Drawer entries list only groups, so index 1 is Job, and the drawer uses the regular icon
        // resource.
        assertEquals(GroupIcon.CAR.getIconRes(), shadowOf(entry.getIcon()).getCreatedFromResId());
    }

    @Test
    public void deleteAsksFirstAndKeepsTheLastGroup() {
        startMain();
        addTodo("Report", "", addGroup("Work", 1, null), -1);
        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class).setup().get();
        // Choosing delete only opens a confirmation; both groups remain until it is accepted.
        context(content(groups), R.id.menu_delete, 1);
        assertEquals("Personal;Work;", groups());
        dialog().getButton(BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertEquals("Personal;", groups());
        assertEquals("[Personal]", texts(groups.findViewById(R.id.list_manage_groups)));
        assertEquals("Report", TodoRepository.getArchivedTodos(context).get(0).getTitle());

        // Clearing the dialogs shows that deleting the last group opens no dialog at all.
        ShadowDialog.reset();
        context(content(groups), R.id.menu_delete, 0);
        assertNull(ShadowDialog.getLatestDialog());
        // The only group left cannot be deleted; a toast says so and nothing changes.
        assertEquals(context.getString(R.string.message_group_cant_be_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals("Personal;", groups());
    }

    @Test
    public void draggedOrderIsSavedAndShownInMain() {
        startMain();
        addGroup("Work", 1, null);
        addGroup("Home", 2, null);
        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class).setup().get();
        // The reorder mode shows the groups in a RecyclerView that accepts drag gestures.
        shadowOf(groups).clickMenuItem(R.id.action_reorder_group);
        idleMainLooper();
        RecyclerView rows = groups.findViewById(R.id.list_reorder_groups);
        float height = rows.getChildAt(0).getHeight();
        // A swipe across the first row leaves it in place; each move is drawn as a frame.
        Canvas frame = new Canvas(Bitmap.createBitmap(rows.getWidth(), rows.getHeight(), Bitmap.Config.ARGB_8888));
        // All touches start 9 px from the left edge, half a row down, so they land inside the
        // first row, Personal.
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 9, height / 2, 0));
        for (int step = 1; step <= 6; step++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(0, step * 10, MotionEvent.ACTION_MOVE, 9 + step * rows.getWidth() / 6f, height / 2, 0));
            rows.draw(frame);
        }
        // The up event ends the swipe at the right edge; one second of idle time lets any settle
        // animation finish before the row's offset is checked.
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 70, MotionEvent.ACTION_UP, rows.getWidth(), height / 2, 0));
        idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        rows.draw(frame);
        assertEquals(0, rows.getChildAt(0).getTranslationX(), 0);
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 9, height / 2, 0));
        // Holding the touch just past the long-press timeout starts a drag of the first row.
        idleMainLooper(ViewConfiguration.getLongPressTimeout() + 1, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Six moves of a quarter row each take the touch from 0.5 to 2 row heights, past the
        // middle of the second row, so Personal swaps with Work.
        for (int step = 1; step <= 6; step++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 9, height / 2 + step * height / 4, 0));
            idleMainLooper();
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 9, height * 2, 0));
        // The new order is stored only when the save action is chosen.
        shadowOf(groups).clickMenuItem(R.id.action_save_reorder);
        idleMainLooper();
        assertEquals("Work;Personal;Home;", groups());
        assertEquals("[Work][Personal][Home]", texts(groups.findViewById(R.id.list_manage_groups)));

        // The title tab mode makes the tabs show group names as text, so the tab order can be read
        // as "[Overview][Work][Personal][Home]".
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_tab_mode", context.getString(R.string.pref_tab_mode_title_value)).commit();
        MainActivity main = back(groups);
        assertEquals("[Overview][Work][Personal][Home]", texts(main.findViewById(R.id.tabs)));
        assertEquals("Work", drawer(main, 0));
        assertEquals("Home", drawer(main, 2));
    }

    @Test
    public void pagesFollowDeletedAndAddedGroups() {
        startMain();
        long work = addGroup("Work", 1, null);
        // A second start sees Work, so the main screen has built a page for it before Work is
        // deleted below.
        startMain();
        TodoRepository.deleteGroup(context, work);
        // Shop is stored at position 2, yet its page has index 1 once Work is gone, because pages
        // are numbered among the groups that remain.
        long shop = addGroup("Shop", 2, null);
        addTodo("Milk", "", shop, -1);
        MainActivity main = startMain();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        // Tab 2 follows the overview and Personal tabs, so it shows Shop's page.
        assertTrue(list(page(main, 1)).contains("[Milk]"));

        TodoRepository.deleteGroup(context, shop);
        // The screen is built while the only group left is Personal; Call is added only after
        // setup.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        addTodo("Call", "", TodoRepository.getAllGroups(context).get(0).getId(), -1);
        screen.pause().resume();
        assertTrue(list(page(screen.get(), 0)).contains("[Call]"));
    }

    @Test
    public void drawerEntrySelectsItsGroupTab() {
        startMain();
        addGroup("Work", 1, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The same drawer entry selects tab 2 while the overview tab is shown and tab 1 once it is
        // hidden, since the overview takes index 0.
        main.getNavigationView().getMenu().performIdentifierAction(1, 0);
        assertEquals(2, ((TabLayout) main.findViewById(R.id.tabs)).getSelectedTabPosition());

        // Hiding the overview takes effect for a newly built main screen.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_show_overview", false).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getNavigationView().getMenu().performIdentifierAction(1, 0);
        assertEquals(1, ((TabLayout) main.findViewById(R.id.tabs)).getSelectedTabPosition());
    }

    @Test
    public void subgroupIsAddedOpenedAndFilled() {
        MainActivity main = startMain();
        long personal = TodoRepository.getAllGroups(context).get(0).getId();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // Tab 1, Personal, is selected first, so the new subgroup is placed under Personal.
        shadowOf(main).clickMenuItem(R.id.action_add_subgroup);
        save("Errands");
        GroupItem errands = TodoRepository.getSubGroups(context, personal).get(0);
        assertEquals("Errands", errands.getName());
        Fragment page = page(main, 0);
        assertEquals("[Open (0)][Errands][0 / 0]", list(page));

        ListView rows = page.getView().findViewById(R.id.list_todo);
        // Row 1 is Errands, because row 0 is the header; clicking it opens that subgroup by id.
        rows.getAdapter().getView(1, null, rows).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(errands.getId(), open.getLongExtra("key_group_id", 0));
        SubGroupActivity sub = start(SubGroupActivity.class, open);
        // The subgroup screen's add button opens the editor, and saving there returns to a new
        // subgroup screen.
        sub.findViewById(R.id.fab).performClick();
        EditorActivity editor = start(EditorActivity.class, shadowOf(sub).getNextStartedActivity());
        ((EditText) editor.findViewById(R.id.editor_title)).setText("Milk");
        editor.findViewById(R.id.editor_save_todo).performClick();
        sub = start(SubGroupActivity.class, shadowOf(editor).getNextStartedActivity());
        assertEquals("[Open (1)][Milk]", texts(sub.findViewById(R.id.list_subgroup_todo)));

        shadowOf(sub).clickMenuItem(R.id.action_delete_all);
        dialog().getListView().performItemClick(null, 1, 1);
        idleMainLooper();
        assertEquals("Milk", TodoRepository.getArchivedTodos(context).get(0).getTitle());
        assertTrue(texts(sub.findViewById(R.id.list_subgroup_todo)).startsWith("[Nothing here]"));
    }

    @Test
    public void subgroupRowMenuEditsMovesAndDeletes() {
        startMain();
        // Errands is a subgroup of Personal, so it appears as row 1 on Personal's page.
        long errands = addGroup("Errands", 0, TodoRepository.getAllGroups(context).get(0).getId());
        long work = addGroup("Work", 1, null);
        addTodo("Milk", "", errands, -1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        context(page(main, 0), R.id.menu_edit, 1);
        assertEquals("Errands", ((EditText) dialog().findViewById(R.id.group_editor_name)).getText().toString());
        save("Shop");
        assertEquals("[Open (1)][Shop][0 / 1]", list(page(main, 0)));

        context(page(main, 0), R.id.menu_move, 1);
        // The move dialog lists the 2 top-level groups; item 1 is Work.
        assertEquals(2, dialog().getListView().getCount());
        dialog().getListView().performItemClick(null, 1, 1);
        idleMainLooper();
        // The subgroup now hangs under Work and is shown on Work's page, index 1.
        assertEquals("-  Shop;", names(TodoRepository.getSubGroups(context, work)));
        assertEquals("[Open (1)][Shop][0 / 1]", list(page(main, 1)));

        tabs.getTabAt(2).select();
        context(page(main, 1), R.id.menu_delete, 1);
        assertNull(TodoRepository.getGroup(context, errands));
        assertEquals("Milk", TodoRepository.getArchivedTodos(context).get(0).getTitle());
        assertEquals(context.getString(R.string.message_subgroup_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void subgroupCountsFollowMarkSubgroupDone() {
        startMain();
        long personal = TodoRepository.getAllGroups(context).get(0).getId();
        long errands = addGroup("Errands", 0, personal);
        addTodo("Map", "", addGroup("Trip", 0, personal), -1);
        TodoRepository.insertTodo(context, new TodoItem("Milk", "", true, errands));
        TodoRepository.insertTodo(context, new TodoItem("Eggs", "", true, errands));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With marking on, a fully done subgroup moves under the Done header and its title is
        // struck through.
        assertEquals("[Open (1)][Trip][0 / 1][Done (2)][Errands][2 / 2]", list(page(main, 0)));
        assertTrue(struck(main, 3));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_mark_subgroup_done", false).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With marking off, all subgroups stay under Open in insertion order and none is struck.
        assertEquals("[Open (1)][Errands][2 / 2][Trip][0 / 1]", list(page(main, 0)));
        assertFalse(struck(main, 1));
    }

    @Test
    public void iconCodesAndGroupQueries() {
        for (GroupIcon icon : GroupIcon.values()) {
            // Codes below 90 map back to their own icon; any code of 90 or more falls back to
            // HOME.
            assertEquals(icon.getCode() < 90 ? icon : GroupIcon.HOME, GroupIcon.fromCode(icon.getCode()));
        }
        // ordinalOf maps a code to its position in the enum: 34 gives 18, 19 gives 22 and 0 gives
        // 0, so codes and ordinals differ.
        assertEquals(18, GroupIcon.ordinalOf(34));
        assertEquals(22, GroupIcon.ordinalOf(19));
        assertEquals(0, GroupIcon.ordinalOf(0));

        // B is inserted before A but with a higher position, so the list ordered by position reads
        // "A;B;".
        long b = addGroup("B", 2, null);
        long a = addGroup("A", 1, null);
        addGroup("S", 0, a);
        // The top-level list leaves out subgroup S, which only getSubGroups returns, with A as its
        // parent id; B has none, so its list is empty.
        assertEquals("A;B;", groups());
        assertEquals("-  S;", names(TodoRepository.getSubGroups(context, a)));
        assertEquals(a, (long) TodoRepository.getSubGroups(context, a).get(0).getParentId());
        assertEquals("", names(TodoRepository.getSubGroups(context, b)));
    }
}
