/*
 * Checks how preferences shape the screens. It covers colour and dark theme from the settings
 * screen, tab labels and the overview tab, row layout, the done section and done subgroups, the
 * editor's date format, the help and about screens, and ThemeManager's colour lookup. Values are
 * committed straight into the default shared preferences, then a new or restarted activity is
 * built so it reads them. Results are reduced to compact strings (tab labels, row descriptions,
 * title lists) and compared whole.
 */
package ch.rawi.todolist;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import ch.rawi.todolist.data.todo.TodoItem;
import ch.rawi.todolist.model.Titled;
import ch.rawi.todolist.overview.ThemeManager;
import ch.rawi.todolist.repository.TodoRepository;
import ch.rawi.todolist.view.activity.AboutActivity;
import ch.rawi.todolist.view.activity.EditorActivity;
import ch.rawi.todolist.view.activity.HelpActivity;
import ch.rawi.todolist.view.activity.MainActivity;
import ch.rawi.todolist.view.activity.PreferenceActivity;
import ch.rawi.todolist.view.fragments.SettingsFragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Takes the next activity that the source started, checks its class, and builds it from the
     * same intent so its extras carry over.
     */
    private <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private int color(int res) {
        return ContextCompat.getColor(context, res);
    }

    /**
     * Expects a plain ColorDrawable background; any other kind fails with ClassCastException.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Booleans are stored as booleans and any other value is cast to String, the two kinds the
     * checkbox and list preferences use.
     */
    private void set(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.commit();
    }

    /**
     * One entry per tab: "i" when the tab has an icon, then its text, so an icon tab titled Work
     * gives "iWork".
     */
    private static String tabs(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.add((tabs.getTabAt(i).getIcon() != null ? "i" : "") + tabs.getTabAt(i).getText());
        }
        return out.toString();
    }

    @Test
    public void settingsFromTheDrawerRecolourAndDarkenTheScreens() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.getNavigationView().getMenu().performIdentifierAction(R.id.menu_settings, 0);
        PreferenceActivity settings = open(main, PreferenceActivity.class);
        SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);

        // The defaults exist after the first start, and TreeMap sorts them into a stable order for
        // the comparison. Each stored key must also have a matching preference in the fragment.
        assertEquals("{pref_checkbox_position=left, pref_color=green, pref_dark_theme=false, pref_date_format=dd.MM.yyyy, "
                + "pref_list_size=normal, pref_mark_subgroup_done=true, pref_show_done=true, pref_show_overview=true, pref_tab_mode=icon}",
                new TreeMap<>(prefs.getAll()).toString());
        for (String key : prefs.getAll().keySet()) {
            assertNotNull(key, fragment.findPreference(key));
        }

        ((ListPreference) fragment.findPreference("pref_color")).setValue("red");
        ((CheckBoxPreference) fragment.findPreference("pref_dark_theme")).setChecked(true);
        // The settings toolbar takes the new colour at once, and the colour preference's title
        // follows the chosen value.
        assertEquals(color(R.color.primaryColor_red), background(settings.findViewById(R.id.toolbar)));
        assertEquals("Red", fragment.findPreference("pref_color").getTitle().toString());

        settings.finish();
        // Returning to main through pause, stop, restart and resume must apply red to the toolbar,
        // tabs and button and the dark background to the window.
        controller.pause().stop().restart().resume();
        assertEquals(color(R.color.primaryColor_red), background(main.findViewById(R.id.toolbar)));
        assertEquals(color(R.color.primaryColor_red), background(main.findViewById(R.id.tabs)));
        assertEquals(color(R.color.accentColor_red), main.findViewById(R.id.fab).getBackgroundTintList().getDefaultColor());
        assertEquals(color(R.color.dark_theme_background), background(main.getWindow().getDecorView()));
    }

    /**
     * Picks drawer item 1 and checks which tab it selects. The button must then start exactly one
     * activity, carrying that group's id.
     */
    private void selectGroupAndAdd(MainActivity main, int tab, long group) {
        main.getNavigationView().getMenu().performIdentifierAction(1, 0);
        assertEquals(tab, ((TabLayout) main.findViewById(R.id.tabs)).getSelectedTabPosition());
        main.findViewById(R.id.fab).performClick();
        assertEquals(group, shadowOf(main).getNextStartedActivity().getLongExtra("key_group_id", 0));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void tabModeAndOverviewShapeTheTabsAndShiftGroupPositions() throws Exception {
        startMain();
        long work = addGroup("Work", 1, null);
        set("pref_tab_mode", "title");
        set("pref_show_overview", false);
        clearSingletons();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals("[Personal, Work]", tabs(main));
        // Without the overview tab Work is at position 1, and with it Work is at position 2, so
        // every group's tab shifts by one.
        selectGroupAndAdd(main, 1, work);

        set("pref_tab_mode", "icon");
        set("pref_show_overview", true);
        // A restart alone picks up the new tab mode and brings back the overview tab.
        controller.pause().stop().restart().resume();
        assertEquals("[i, i, i]", tabs(main));
        selectGroupAndAdd(main, 2, work);

        set("pref_tab_mode", "icon_title");
        assertEquals("[iOverview, iPersonal, iWork]", tabs(startMain()));
    }

    private ListView groupList() {
        set("pref_show_overview", false);
        ViewPager pager = startMain().findViewById(R.id.viewPager);
        return pager.getChildAt(0).findViewById(R.id.list_todo);
    }

    /**
     * Describes a row as checkbox side, note text when a note view exists, and height in dp
     * (pixels × 160 ÷ density). At density 320, a 112 px row gives 56.
     */
    private String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        TextView note = row.findViewById(R.id.todo_row_note);
        int side = ((ViewGroup) row).indexOfChild(row.findViewById(R.id.checkbox_done));
        return (side == 0 ? "left" : "right") + (note != null ? " " + note.getText() : "")
                + " " + row.getLayoutParams().height * 160 / context.getResources().getDisplayMetrics().densityDpi;
    }

    @Test
    public void listSizeAndCheckboxSideChooseTheRowLayout() {
        startMain();
        long group = TodoRepository.getAllGroups(context).get(0).getId();
        addTodo("Call", "at noon", group, -1);
        addTodo("Shop", "", group, -1);
        ListView list = groupList();
        assertEquals("left 56", row(list, 1));
        assertEquals("left at noon 56", row(list, 2));

        set("pref_checkbox_position", "right");
        assertEquals("right at noon 56", row(list, 2));
        set("pref_list_size", "small");
        // The small size also drops the note view, and the row shrinks to 44 dp.
        assertEquals("right 44", row(list, 2));
    }

    /**
     * Subtracts footer views so only titled items are listed, section headers such as "Open (1)"
     * included.
     */
    private String titles(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            out.add(((Titled) adapter.getItem(i)).getTitle());
        }
        return out.toString();
    }

    @Test
    public void doneSectionAndDoneSubgroupsFollowTheirSettings() {
        startMain();
        long group = TodoRepository.getAllGroups(context).get(0).getId();
        long trip = addGroup("Trip", 0, group);
        TodoRepository.insertTodo(context, new TodoItem("Paid", "", true, group));
        TodoRepository.insertTodo(context, new TodoItem("Packed", "", true, trip));
        addTodo("Call", "", group, -1);
        assertEquals("[Open (1), Call, Done (2), Trip, Paid]", titles(groupList()));

        set("pref_mark_subgroup_done", false);
        set("pref_show_done", false);
        assertEquals("[Open (1), Trip, Call]", titles(groupList()));
    }

    @Test
    public void dateFormatShapesTheEditorDateText() {
        startMain();
        Calendar at = Calendar.getInstance();
        // Seconds and millis are fixed so the saved time can be compared exactly.
        at.set(2030, Calendar.MARCH, 4, 5, 6, 0);
        at.set(Calendar.MILLISECOND, 0);
        long id = addTodo("Call", "", TodoRepository.getAllGroups(context).get(0).getId(), at.getTimeInMillis());
        set("pref_date_format", "MM/dd/yyyy");
        Intent intent = new Intent(context, EditorActivity.class).putExtra("key_editor_type", 4).putExtra("key_todo_id", id);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();

        // The date follows the chosen pattern, then hour and minute. Saving without changes must
        // keep the exact timestamp, so the text parses back to the same value.
        assertEquals("03/04/2030 05:06", ((TextView) editor.findViewById(R.id.editor_due_date)).getText().toString());
        editor.findViewById(R.id.editor_save_todo).performClick();
        assertEquals(at.getTimeInMillis(), (long) TodoRepository.getTodo(context, id).getAlarmTime());
    }

    @Test
    public void helpAndAboutShowTheirContent() {
        MainActivity main = startMain();
        main.getNavigationView().getMenu().performIdentifierAction(R.id.menu_information, 0);
        ListView help = open(main, HelpActivity.class).findViewById(R.id.list_help);
        // Seven help rows are expected, each with non-empty text and an image.
        assertEquals(7, help.getAdapter().getCount());
        for (int i = 0; i < 7; i++) {
            View row = help.getAdapter().getView(i, null, help);
            assertTrue(((TextView) row.findViewById(R.id.help_row_text)).getText().length() > 0);
            assertNotNull(((ImageView) row.findViewById(R.id.help_row_image)).getDrawable());
        }

        shadowOf(main).clickMenuItem(R.id.action_about);
        TextView about = open(main, AboutActivity.class).findViewById(R.id.about_text);
        // The about text is also the failure message, so a mismatch shows what was found.
        assertTrue(about.getText().toString(), about.getText().toString().startsWith("To-Do List version 1.0"));
    }

    @Test
    public void themeColoursByNameWithGreenFallback() {
        set("pref_color", "turquoise");
        ThemeManager theme = ThemeManager.getInstance();
        assertEquals(color(R.color.accentColor_blue_green), theme.getAccentColor(context));
        // Every value in the colour preference array must map to the enum constant with the same
        // lower-case name.
        for (String name : context.getResources().getStringArray(R.array.pref_color_values)) {
            theme.setColorByName(name);
            assertEquals(name, theme.getColor().name().toLowerCase());
        }
        // An unknown name and null both fall back to green.
        theme.setColorByName("violet");
        assertEquals(ThemeManager.ThemeColor.GREEN, theme.getColor());
        theme.setColorByName(null);
        assertEquals(color(R.color.primaryColor_green), theme.getPrimaryColor(context));
    }
}
