/*
 * Shows the settings screen by inflating the settings layout and placing a new SettingsFragment in
 * its content frame through the platform fragment manager rather than the support one.
 */
package ch.rawi.todolist.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ch.rawi.todolist.R;
import ch.rawi.todolist.view.fragments.SettingsFragment;

public class PreferenceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Display the fragment as the main content.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingsFragment()).commit();
    }

}
