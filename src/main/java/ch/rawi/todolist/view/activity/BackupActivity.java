package ch.rawi.todolist.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.rawi.todolist.R;
import ch.rawi.todolist.overview.BackupHandler;
import ch.rawi.todolist.overview.ReminderScheduler;
import ch.rawi.todolist.overview.ThemeManager;

/**
 * Exports the database to a chosen document or to Downloads, and imports it from a chosen
 * document or a file path.
 */
public class BackupActivity extends AppCompatActivity {

    private static final int REQUEST_EXPORT = 1;
    private static final int REQUEST_IMPORT = 2;

    private void showResult(boolean success, int successMessage) {
        Toast.makeText(this, success ? successMessage : R.string.message_backup_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Sets the reminders of the imported to-dos and opens the main screen anew, so every list is
     * loaded from the imported data.
     */
    private void onImported(boolean success) {
        showResult(success, R.string.message_backup_imported);
        if (success) {
            new ReminderScheduler(this).scheduleAll();
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
    }

    private void chooseDocument(String action, int requestCode) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        if (requestCode == REQUEST_EXPORT) {
            intent.putExtra(Intent.EXTRA_TITLE, "todolist.db");
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ThemeManager.getInstance().getPrimaryColor(this));
        setSupportActionBar(toolbar);

        EditText path = findViewById(R.id.backup_import_path);
        findViewById(R.id.backup_export_document).setOnClickListener(v -> chooseDocument(Intent.ACTION_CREATE_DOCUMENT, REQUEST_EXPORT));
        findViewById(R.id.backup_export_downloads).setOnClickListener(v ->
                showResult(BackupHandler.exportToDownloads(this), R.string.message_backup_exported));
        findViewById(R.id.backup_import_document).setOnClickListener(v -> chooseDocument(Intent.ACTION_OPEN_DOCUMENT, REQUEST_IMPORT));
        findViewById(R.id.backup_import_path_button).setOnClickListener(v ->
                onImported(BackupHandler.importFromPath(this, path.getText().toString())));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        if (requestCode == REQUEST_EXPORT) {
            showResult(BackupHandler.exportDatabase(this, data.getData()), R.string.message_backup_exported);
        } else if (requestCode == REQUEST_IMPORT) {
            onImported(BackupHandler.importFromUri(this, data.getData()));
        }
    }
}
