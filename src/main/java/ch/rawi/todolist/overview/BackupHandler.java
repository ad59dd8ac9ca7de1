package ch.rawi.todolist.overview;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import ch.rawi.todolist.repository.DatabaseHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BackupHandler {
    /**
     * Streams the database file as raw bytes into whatever the content resolver opens for
     * outputUri. Returns true only if the copy and the closing of both streams finish without an
     * IOException.
     */
    public static boolean exportDatabase(Activity activity, Uri outputUri) {
        File dbFile = activity.getDatabasePath("todolist.db");
        try (OutputStream output = activity.getContentResolver().openOutputStream(outputUri)) {
            try (BufferedInputStream input = new BufferedInputStream(new FileInputStream(dbFile))) {
                copyStream(output, input);
            }
            return true;
        } catch (IOException e) {
            Log.e("BackupHandler", "Exception while exporting database: " + e.getMessage());
            new File(outputUri.getPath()).delete();
            return false;
        }
    }

    /**
     * The pattern gives two-digit day and month, a four-digit year, then hour and minute, so two
     * exports within the same minute get the same name and the later one overwrites the earlier.
     */
    private static String createBackupFileName() {
        return "backup-backup-" + new SimpleDateFormat("ddMMyyyy-HHmm", Locale.getDefault()).format(new Date()) + ".db";
    }

    private static boolean restoreFromStream(Activity activity, InputStream inputStream) {
        File dbFile = activity.getDatabasePath("todolist.db");
        // If no database file exists yet, nothing is written and the method reports false.
        if (dbFile.exists()) {
            // The backup is read into this file first; the current database is overwritten only
            // once the whole backup has arrived and opens as a database.
            File restoreFile = new File(dbFile.getPath() + "-restore");
            FileChannel dst = null;
            ReadableByteChannel backupFile = null;
            boolean restored = false;
            try {
                dst = new FileOutputStream(restoreFile).getChannel();
                backupFile = Channels.newChannel(inputStream);
                // Copy the backup into restoreFile in 1 MiB chunks
                long nPos = 0;
                while (true) {
                    // transferFrom returns 0 once the source channel has nothing more to give,
                    // which ends the loop.
                    if (dst.transferFrom(backupFile, nPos, 1048576) <= 0) {
                        break;
                    }
                    nPos += 1048576;
                }
                try (SQLiteDatabase backup = SQLiteDatabase.openDatabase(restoreFile.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
                    backup.getVersion();
                }
                try (OutputStream output = new FileOutputStream(dbFile);
                     BufferedInputStream input = new BufferedInputStream(new FileInputStream(restoreFile))) {
                    copyStream(output, input);
                }
                // Opening the restored database runs any pending upgrade
                new DatabaseHelper(activity).getWritableDatabase().close();
                restored = true;
            } catch (IOException | SQLiteException e) {
                Log.e("BackupHandler", "Error while overwriting database file: " + e.getMessage());
            } finally {
                restoreFile.delete();
                try {
                    if (dst != null) {
                        dst.close();
                    }
                    if (backupFile != null) {
                        backupFile.close();
                    }
                } catch (IOException e) {
                    Log.e("BackupHandler", "Error while closing streams.");
                    restored = false;
                }
            }
            return restored;
        }
        // There is no database to replace, but the stream is still closed because the caller
        // passed it over.
        try {
            inputStream.close();
        } catch (IOException e) {
            Log.e("BackupHandler", "Error while closing streams.");
        }
        return false;
    }

    public static boolean importFromUri(Activity activity, Uri uri) {
        try {
            return restoreFromStream(activity, activity.getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            Log.e("BackupHandler", "Error while overwriting database file: " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns false without writing when the Downloads directory is missing and cannot be created.
     */
    public static boolean exportToDownloads(Activity activity) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        String destinationPath = dir.getPath() + "/" + createBackupFileName();
        File dbFile = activity.getDatabasePath("todolist.db");
        try (OutputStream output = new FileOutputStream(destinationPath)) {
            try (BufferedInputStream input = new BufferedInputStream(new FileInputStream(dbFile))) {
                copyStream(output, input);
            }
            return true;
        } catch (IOException e) {
            Log.e("BackupHandler", "Exception while exporting database: " + e.getMessage());
            // A failed copy deletes the partly written destination so no truncated backup stays in
            // Downloads.
            new File(destinationPath).delete();
            return false;
        }
    }

    public static boolean importFromPath(Activity activity, String filePath) {
        try {
            return restoreFromStream(activity, new FileInputStream(filePath));
        } catch (FileNotFoundException e) {
            Log.e("BackupHandler", "Error while overwriting database file: " + e.getMessage());
            return false;
        }
    }

    /**
     * Copies through an 8192-byte buffer until read returns no bytes; neither stream is closed
     * here, the callers' try-with-resources blocks do that.
     */
    private static void copyStream(OutputStream output, BufferedInputStream input) throws IOException {
        byte[] buffer = new byte[8192];
        while (true) {
            int length = input.read(buffer);
            if (length > 0) {
                output.write(buffer, 0, length);
            } else {
                return;
            }
        }
    }
}
