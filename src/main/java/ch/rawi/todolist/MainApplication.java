/*
 * Removes the "tab_position" entry from the app's private preferences on every process start,
 * before any activity runs; the contains check skips the write when the key is absent.
 */
package ch.rawi.todolist;

import android.app.Application;
import android.content.SharedPreferences;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences preferences =
                getSharedPreferences("ch.rawi.todolist", MODE_PRIVATE);

        if (preferences.contains("tab_position")) {
            preferences.edit()
                    .remove("tab_position")
                    .apply();
        }
    }
}
