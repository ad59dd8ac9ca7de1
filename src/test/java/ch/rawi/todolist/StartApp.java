package ch.rawi.todolist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as the launcher does: the manifest's launcher intent
 * through MainApplication. Prints what the first screen shows and saves screenshots under target/.
 * Run it with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setPackage limits resolution to this app's own activities, so another installed launcher
        // cannot be matched.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match and throws if the manifest declares no launcher activity.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // asSubclass throws ClassCastException if the resolved class is not an Activity, so a bad
        // manifest entry fails here rather than inside Robolectric.
        Class<? extends Activity> activityClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // Passing the launcher intent makes getIntent() return it, as on a real launch; setup()
        // runs the lifecycle through resume and makes the window visible so views are attached.
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        // Runs tasks posted during startup, such as a dialog shown after onCreate, so the lookups
        // below see them.
        ShadowLooper.idleMainLooper();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Toolbar: " + toolbar.getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each line reads like "Tab 0: Name(icon) (selected)": the suffixes appear only when
            // an icon is set or the tab is selected.
            System.out.println("Tab " + i + ": " + tabs.getTabAt(i).getText()
                    + (tabs.getTabAt(i).getIcon() != null ? "(icon)" : "") + (tabs.getTabAt(i).isSelected() ? " (selected)" : ""));
        }
        android.view.Menu drawer = ((com.google.android.material.navigation.NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            System.out.println("Drawer: " + drawer.getItem(i).getTitle());
        }
        // Header index 0 is the first header view of the drawer; texts collects every visible
        // string inside it.
        System.out.println("Drawer header: " + texts(((com.google.android.material.navigation.NavigationView) activity.findViewById(R.id.navigation_view)).getHeaderView(0)));
        ListView list = activity.findViewById(R.id.list_todo);
        // The null check covers layouts without this list. Only rows currently laid out are
        // children, not every adapter item.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            System.out.println("Row " + i + ": " + texts(list.getChildAt(i)));
        }
        // The decor view spans the whole window, including the toolbar and drawer, so the
        // screenshot shows the full screen.
        View root = activity.getWindow().getDecorView();
        save(root, "target/start-screen.png");

        // getLatestDialog returns the last dialog created in this test even if it was dismissed,
        // hence the isShowing check before saving.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogRoot = dialog.getWindow().getDecorView();
            System.out.println("Dialog: " + texts(dialogRoot));
            save(dialogRoot, "target/start-dialog.png");
        }
        System.out.println("Screenshots: target/start-screen.png, target/start-dialog.png");
    }

    /**
     * Walks the tree depth first. A TextView (including subclasses such as buttons) yields "[text]
     * " when it is VISIBLE and non-empty, and "" otherwise. A ViewGroup concatenates its children
     * in child order, and any other view yields "". Visibility is checked only on each TextView
     * itself, not on its ancestors.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return view.getVisibility() == View.VISIBLE && text.length() > 0 ? "[" + text + "] " : "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static void save(View view, String path) throws Exception {
        // A width of 0 means the view was never laid out, as can happen with a dialog's decor. It
        // is then measured at exactly 1080 px wide and at most 1920 px tall, and placed at the
        // origin.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // ARGB_8888 uses 4 bytes per pixel, so a 1080x1920 capture takes about 8.3 MB;
        // createBitmap throws if the height is still 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value 100 has no effect; try-with-resources closes
            // the file even if compress fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
