package ch.rawi.todolist;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ch.rawi.todolist.data.group.GroupItem;
import ch.rawi.todolist.repository.TodoRepository;
import ch.rawi.todolist.view.activity.HelpActivity;
import ch.rawi.todolist.view.activity.MainActivity;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void firstStartSeedsTheGroupAndWelcomes() {
        MainActivity activity = startMain();

        ArrayList<GroupItem> groups = TodoRepository.getAllGroups(context);
        assertEquals(1, groups.size());
        assertEquals(context.getString(R.string.initialdata_group_name), groups.get(0).getName());

        TabLayout tabs = activity.findViewById(R.id.tabs);
        // There is one more tab than there are groups: one group gives 2 tabs here, and two groups
        // give 3 below.
        assertEquals(2, tabs.getTabCount());

        NavigationView navigation = activity.getNavigationView();
        assertEquals(groups.get(0).getName(), navigation.getMenu().getItem(0).getTitle().toString());
        TextView openCount = navigation.getHeaderView(0).findViewById(R.id.navigation_header_open_todos);
        assertEquals("0", openCount.getText().toString());

        AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());
        welcome.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The click only queues work, so the looper is idled before the started intent is read
        // from the shadow.
        ShadowLooper.idleMainLooper();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
    }

    @Test
    public void laterStartsKeepTheDataAndShowNoWelcome() {
        startMain();
        long groupId = TodoRepository.getAllGroups(context).get(0).getId();
        addGroup("Work", 1, null);
        addTodo("Call Anna", "", groupId, -1);
        // Forgets the first start's welcome dialog, so the last assertion can only see dialogs
        // from the second activity.
        ShadowDialog.reset();

        // A second MainActivity built over the same stored data acts as a later start.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(2, TodoRepository.getAllGroups(context).size());
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        assertEquals("Work", activity.getNavigationView().getMenu().getItem(1).getTitle().toString());
        TextView openCount = activity.getNavigationView().getHeaderView(0).findViewById(R.id.navigation_header_open_todos);
        assertEquals("1", openCount.getText().toString());
        // Passes when no dialog was recorded, or when the latest one is not showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
