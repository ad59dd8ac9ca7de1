package ch.rawi.todolist.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.rawi.todolist.R;

/**
 * Tells the user that the data could not be loaded.
 */
public class DataErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_error);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }
}
