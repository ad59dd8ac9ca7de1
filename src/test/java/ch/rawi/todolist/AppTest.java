package ch.rawi.todolist;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.rawi.todolist.billing.BillingHandler;
import ch.rawi.todolist.data.group.GroupItem;
import ch.rawi.todolist.data.todo.TodoItem;
import ch.rawi.todolist.overview.ThemeManager;
import ch.rawi.todolist.overview.TodoListController;
import ch.rawi.todolist.repository.TodoRepository;
import ch.rawi.todolist.view.activity.MainActivity;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/**
 * Base of the app's tests: a fresh app (Robolectric gives each test new files and databases) with
 * the app's singletons and the billing stand-in's test state cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void clearSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{TodoListController.class, ThemeManager.class, BillingHandler.class}) {
            // Each listed class must declare a field named exactly instance, or getDeclaredField
            // throws NoSuchFieldException and every test fails in setup; the null target passed to
            // set works only because the field is static.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        BillingClient.resetTestState();
    }

    /**
     * Starts the main screen as the launcher does; the first start seeds the default group.
     */
    protected MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the tasks posted to the main looper during setup so their effects are in place
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    protected long addGroup(String name, int position, Long parent) {
        // The group is built with the given parent; tests pass null for a top-level group and a
        // group id for a subgroup.
        GroupItem group = new GroupItem(name, 1, parent);
        group.setPosition(position);
        // The insert returns a URI whose last segment is parsed as the new row id; a non-numeric
        // segment would throw NumberFormatException.
        return Long.parseLong(TodoRepository.insertGroup(context, group).getLastPathSegment());
    }

    protected long addTodo(String title, String note, long groupId, long alarmTime) {
        TodoItem todo = new TodoItem(title, note, false, groupId);
        todo.setAlarmTime(alarmTime);
        Uri uri = TodoRepository.insertTodo(context, todo);
        return Long.parseLong(uri.getLastPathSegment());
    }

    /**
     * The visible texts under a view, each in brackets, in layout order.
     */
    protected static String texts(View view) {
        // TextView subclasses such as Button and EditText count as leaves, so their children are
        // never visited; a visible label "Today" gives "[Today]", while an empty or hidden one
        // gives "".
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return view.getVisibility() == View.VISIBLE && text.length() > 0 ? "[" + text + "]" : "";
        }
        StringBuilder out = new StringBuilder();
        // An invisible or gone group hides its whole subtree, even children that are themselves
        // visible.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
