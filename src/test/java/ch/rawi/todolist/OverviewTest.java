package ch.rawi.todolist;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService.RemoteViewsFactory;

import androidx.fragment.app.Fragment;

import ch.rawi.todolist.data.todo.TodoItem;
import ch.rawi.todolist.data.todo.TodoProvider;
import ch.rawi.todolist.model.Titled;
import ch.rawi.todolist.listing.TodoUtils;
import ch.rawi.todolist.overview.OverviewList;
import ch.rawi.todolist.repository.TodoRepository;
import ch.rawi.todolist.view.activity.EditorActivity;
import ch.rawi.todolist.view.activity.MainActivity;
import ch.rawi.todolist.view.widget.OverviewWidget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OverviewTest extends AppTest {

    private static long noon(int days) {
        // Noon in the default time zone a given number of days from today; a negative count goes
        // back in time, and noon keeps each value well away from the day's edges.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static int daysToNextMonday() {
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so Monday gives 7, Sunday 1 and Saturday
        // 2; the result is never 0, and on a Monday the next Monday is 7 days away.
        return 7 - (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    private static String titles(List<?> items) {
        StringBuilder out = new StringBuilder();
        for (Object item : items) {
            out.append('[').append(item instanceof Titled ? ((Titled) item).getTitle() : ((TodoItem) item).getTitle()).append(']');
        }
        return out.toString();
    }

    private long add(String title, long alarm, long next, boolean done) {
        TodoItem todo = new TodoItem(title, "", done, 1L);
        todo.setAlarmTime(alarm);
        todo.setDueDate(next);
        return Long.parseLong(TodoRepository.insertTodo(context, todo).getLastPathSegment());
    }

    private ListView overviewList(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The overview page is the fragment whose key_group_position is -1.
            if (f.getArguments().getInt("key_group_position") == -1) {
                return f.getView().findViewById(R.id.list_todo);
            }
        }
        return null;
    }

    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row with no convertView, so all rows are read whatever would fit on
            // screen.
            out.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    @Test
    public void overviewTabListsTodosUnderTheirHeaders() {
        ListView empty = overviewList(startMain());
        assertEquals("[Nothing planned][All done][There are no tasks with a reminder coming up.]", rows(empty));

        long group = TodoRepository.getAllGroups(context).get(0).getId();
        addTodo("Read book", "", group, -1);
        // 30 days ahead falls under Later, and -1 (no reminder) falls under Without date.
        addTodo("Taxes", "", group, noon(30));
        // daysToNextMonday() + 2 is the Wednesday of next week, which is always inside Next week.
        addTodo("Dentist", "", group, noon(daysToNextMonday() + 2));
        addTodo("Buy milk", "", group, noon(1));
        long today = addTodo("Call Anna", "", group, noon(0));
        addTodo("Pay rent", "", group, noon(-1));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView list = overviewList(activity);
        assertEquals("[Overdue][Pay rent][Today][Call Anna][Tomorrow][Buy milk][Next week][Dentist]"
                + "[Later][Taxes][Without date][Read book]", rows(list));

        list.getAdapter().getView(3, null, list).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(today, editor.getLongExtra("key_todo_id", 0));

        // On the overview the add button shows a toast instead of opening the editor.
        activity.findViewById(R.id.fab).performClick();
        assertEquals(context.getString(R.string.todolist_overview_group_action), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void widgetListsTheOverviewRows() {
        startMain();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // Views are rebuilt on every update, so getViewFor returns the widget's current layout.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int id = widgets.createWidget(OverviewWidget.class, R.layout.widget_overview);
        ListView list = widgets.getViewFor(id).findViewById(R.id.widget_overview_listView);
        // The list is filled by a RemoteViewsAdapter whose service intent must name RowsService.
        Intent bound = ((RemoteViewsAdapter) list.getAdapter()).getRemoteViewsServiceIntent();
        assertEquals(OverviewWidget.RowsService.class.getName(), bound.getComponent().getClassName());

        // The factory is taken straight from the service, so its rows can be read without a real
        // host.
        RemoteViewsFactory factory = Robolectric.setupService(OverviewWidget.RowsService.class).onGetViewFactory(bound);
        factory.onCreate();
        // Added after onCreate, so the row appears only once onDataSetChanged reloads the data.
        addTodo("Buy milk", "", 1, noon(1));
        factory.onDataSetChanged();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < factory.getCount(); i++) {
            rows.append(texts(factory.getViewAt(i).apply(context, list)));
        }
        assertEquals("[Tomorrow][Buy milk]", rows.toString());
    }

    @Test
    public void weekSectionsFollowTodaysWeekday() {
        // The zone is saved first and restored in finally, so the time zones changed here do not
        // reach other tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            // UTC-12, UTC and UTC+14 can fall on different dates at the same moment, so the
            // weekday and the start of next week change with the zone.
            for (String id : new String[]{"Etc/GMT+12", "UTC", "Pacific/Kiritimati"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(id));
                context.getContentResolver().delete(TodoProvider.CONTENT_URI, null, null);
                int monday = daysToNextMonday();
                // Day 1 is always Tomorrow; days 2 up to the day before Monday get their English
                // weekday name as header.
                StringBuilder expected = new StringBuilder("[Tomorrow][d1]");
                for (int k = 1; k <= 9; k++) {
                    add("d" + k, noon(k), -1, false);
                    if (k > 1 && k < monday) {
                        expected.append(String.format(Locale.ENGLISH, "[%tA][d%d]", noon(k), k));
                    }
                }
                expected.append("[Next week]");
                // Next week then lists from day max(2, monday), and Later begins at monday + 7
                // when that is 9 or less; e.g. monday = 1 (a Sunday) puts d2 to d7 in Next week
                // and Later before d8, while monday = 3 lists d2 under its weekday and gives no
                // Later.
                for (int k = Math.max(2, monday); k <= 9; k++) {
                    expected.append(k == monday + 7 ? "[Later]" : "").append("[d" + k + "]");
                }
                assertEquals(id, expected.toString(), titles(new OverviewList().buildItems(context)));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void repositoryQueriesPickTheirDays() {
        long startOfToday = TodoUtils.startOfDay(new java.util.Date()).getTime();
        add("yesterday", noon(-1), -1, false);
        add("midnight", startOfToday, -1, false);
        add("moved on", noon(-3), noon(1), false);
        add("moved back", noon(2), noon(-2), false);
        add("done", noon(-1), -1, true);
        TodoRepository.archiveTodo(context, TodoRepository.getTodo(context, add("archived", noon(-1), -1, false)));
        add("open", -1, -1, false);
        add("done open", -1, -1, true);
        add("in a week", noon(7), -1, false);

        assertEquals("[moved back][yesterday]", titles(TodoRepository.getDueTodos(context)));
        // Both ends at today's noon still match midnight, so the range covers whole days.
        assertEquals("[midnight]", titles(TodoRepository.getTodosBetween(context, noon(0), noon(0))));
        // An hour after today's noon through tomorrow's noon returns today's midnight and moved
        // on, whose due date is tomorrow, though its alarm was three days ago.
        assertEquals("[midnight][moved on]", titles(TodoRepository.getTodosBetween(context, noon(0) + 3600_000L, noon(1))));
        // With a time an hour past noon seven days ahead, only in a week is returned.
        assertEquals("[in a week]", titles(TodoRepository.getUpcomingTodos(context, noon(7) + 3600_000L)));
        assertEquals("[open]", titles(TodoRepository.getUnscheduledTodos(context)));
    }
}
