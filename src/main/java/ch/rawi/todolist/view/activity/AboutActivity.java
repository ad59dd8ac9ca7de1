package ch.rawi.todolist.view.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.rawi.todolist.R;
import ch.rawi.todolist.overview.ThemeManager;

/**
 * Tells what the app is and its version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ThemeManager.getInstance().getPrimaryColor(this));
        setSupportActionBar(toolbar);

        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        TextView text = findViewById(R.id.about_text);
        text.setText(getString(R.string.about_text, getString(R.string.app_name), version));
    }
}
