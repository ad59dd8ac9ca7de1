package ch.rawi.todolist;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import ch.rawi.todolist.data.todo.TodoItem;
import ch.rawi.todolist.repository.TodoRepository;
import ch.rawi.todolist.view.activity.*;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static ch.rawi.todolist.GroupsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

public class ArchiveBackupTest extends AppTest {

    /**
     * Fixed once when the class loads, one day (86,400,000 ms) after that moment, so an alarm can
     * be compared exactly with the value that was stored.
     */
    private static final long TOMORROW = System.currentTimeMillis() + 86_400_000L;

    private long archived(String title, long groupId) {
        long id = addTodo(title, "", groupId, TOMORROW);
        TodoRepository.archiveTodo(context, TodoRepository.getTodo(context, id));
        return id;
    }

    private String titles() {
        StringBuilder out = new StringBuilder();
        for (TodoItem todo : TodoRepository.queryTodos(context, null, null)) {
            out.append(todo.getTitle()).append(';');
        }
        return out.toString();
    }

    private long nextAlarm() {
        // Reads the earliest alarm scheduled on the shadow AlarmManager; with no alarm scheduled,
        // getNextScheduledAlarm returns null and the field read fails the test.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().triggerAtTime;
    }

    private void assertToast(int message) {
        assertEquals(context.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void archiveRestoresDeletesAndClears() {
        // Work is added before the main screen starts, so it already exists as the second group
        // when the screen and the restore dialog load.
        long work = addGroup("Work", 1, null);
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        // The first group returned is the default group that the main screen's first start
        // created.
        long personal = TodoRepository.getAllGroups(context).get(0).getId();
        long call = archived("Call", personal);
        long pay = archived("Pay", personal);
        long read = archived("Read", personal);
        // Opening the archive from the drawer only records an intent; start below checks that it
        // targets ArchiveActivity and builds that screen.
        main.getNavigationView().getMenu().performIdentifierAction(R.id.menu_archive, 0);
        mainScreen.pause().stop();
        ArchiveActivity archive = start(ArchiveActivity.class, shadowOf(main).getNextStartedActivity());
        Fragment fragment = archive.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Rows appear newest archived first: Read, Pay, Call, the reverse of the archiving order.
        assertEquals("[Read][Pay][Call]", list(fragment));

        // Position 2 is Call; the dialog's item 1 is Work, the second group, which the group id
        // check confirms.
        context(fragment, R.id.menu_restore, 2);
        dialog().getListView().performItemClick(null, 1, 1);
        assertEquals(work, (long) TodoRepository.getTodo(context, call).getGroupId());
        assertEquals("[Read][Pay]", list(fragment));
        assertEquals(TOMORROW, nextAlarm());

        // Delete acts at once, without a dialog, on position 0, which is Read.
        context(fragment, R.id.menu_delete, 0);
        assertNull(TodoRepository.getTodo(context, read));
        assertEquals("[Pay]", list(fragment));
        // Delete all asks first; only the positive button empties the archive.
        shadowOf(archive).clickMenuItem(R.id.action_delete_all);
        dialog().getButton(BUTTON_POSITIVE).performClick();
        assertEquals("", list(fragment));
        assertNull(TodoRepository.getTodo(context, pay));
        assertEquals("Call;", titles());

        archive.finish();
        // Brings the main screen back from stop; tab 2 is Work's page because tab 0 is the
        // overview and tab 1 is Personal, so page position 1 holds Work.
        mainScreen.restart().start().resume();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        assertTrue(list(page(main, 1)).contains("[Call]"));
    }

    @Test
    public void backupIsExportedChangedAndImportedBack() throws Exception {
        MainActivity main = startMain();
        long personal = TodoRepository.getAllGroups(context).get(0).getId();
        long keep = addTodo("Keep", "", personal, TOMORROW);
        // The backup screen is reached from the drawer, and start checks the intent's target.
        main.getNavigationView().getMenu().performIdentifierAction(R.id.menu_backup, 0);
        BackupActivity backup = start(BackupActivity.class, shadowOf(main).getNextStartedActivity());
        // One result Intent serves both the create and the open request, so the export writes the
        // very file the import later reads.
        Intent document = new Intent().setData(Uri.fromFile(new File(context.getCacheDir(), "todolist.db")));

        // The document button asks the system for ACTION_CREATE_DOCUMENT; receiveResult hands back
        // the cache file Uri as if the user had picked it.
        backup.findViewById(R.id.backup_export_document).performClick();
        Intent create = shadowOf(backup).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        shadowOf(backup).receiveResult(create, Activity.RESULT_OK, document);
        assertToast(R.string.message_backup_exported);
        // The Downloads export needs no picker; the first listed file is taken as the copy just
        // written and kept for the path import further down.
        backup.findViewById(R.id.backup_export_downloads).performClick();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles()[0];
        assertToast(R.string.message_backup_exported);

        // Changes made after the export: Later added and Keep deleted, so a correct import must
        // bring back exactly Keep.
        addTodo("Later", "", personal, -1);
        TodoRepository.deleteTodo(context, keep);
        backup.findViewById(R.id.backup_import_document).performClick();
        Intent open = shadowOf(backup).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        // Importing from the picked document replaces the current rows with the exported ones.
        shadowOf(backup).receiveResult(open, Activity.RESULT_OK, document);
        assertToast(R.string.message_backup_imported);
        assertEquals("Keep;", titles());
        assertEquals(TOMORROW, nextAlarm());
        // After a successful import the backup screen starts the main screen, whose first page
        // shows the restored row under its Open header.
        main = start(MainActivity.class, shadowOf(backup).getNextStartedActivity());
        assertTrue(list(page(main, 0)).startsWith("[Open (1)][Keep]"));

        // Adds a row again so that each failed import can be seen to leave the data unchanged.
        addTodo("Later", "", personal, -1);
        backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        EditText path = backup.findViewById(R.id.backup_import_path);
        // A path that does not exist gives the failure toast, and the screen stays open.
        path.setText(downloads.getPath() + "-missing");
        backup.findViewById(R.id.backup_import_path_button).performClick();
        assertToast(R.string.message_backup_failed);
        assertFalse(backup.isFinishing());
        assertEquals("Later;Keep;", titles());
        File notes = new File(context.getCacheDir(), "notes.txt");
        // A readable file of 5000 zero bytes that is not a database is rejected the same way, and
        // the rows stay as they were.
        java.nio.file.Files.write(notes.toPath(), new byte[5000]);
        path.setText(notes.getPath());
        backup.findViewById(R.id.backup_import_path_button).performClick();
        assertToast(R.string.message_backup_failed);
        assertEquals("Later;Keep;", titles());
        // The Downloads copy made before the changes replaces Later;Keep; with Keep; and closes
        // the screen.
        path.setText(downloads.getPath());
        backup.findViewById(R.id.backup_import_path_button).performClick();
        assertEquals("Keep;", titles());
        assertTrue(backup.isFinishing());
    }

    @Test
    public void databaseErrorAtStartOpensTheErrorScreen() {
        // Stores firstrun as false before start, so the main screen opens the existing file
        // written below rather than starting fresh.
        context.getSharedPreferences("ch.rawi.todolist", Context.MODE_PRIVATE).edit().putBoolean("firstrun", false).commit();
        File file = context.getDatabasePath("todolist.db");
        file.getParentFile().mkdirs();
        // Writes an empty database at the app's database path with user_version set to 6; the
        // app's attempt to open it is what sends it to the error screen.
        SQLiteDatabase newer = SQLiteDatabase.openOrCreateDatabase(file, null);
        newer.setVersion(6);
        newer.close();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen launches DataErrorActivity, which shows the data error message.
        DataErrorActivity error = start(DataErrorActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(texts(error.getWindow().getDecorView()).contains(context.getString(R.string.message_data_error)));
        // The main screen still handles its sort menu item after the error and opens a dialog.
        shadowOf(main).clickMenuItem(R.id.action_sort);
        assertNotNull(dialog());
    }
}
