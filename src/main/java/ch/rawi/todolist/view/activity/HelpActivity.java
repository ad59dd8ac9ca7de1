/*
 * Shows the help layout with its toolbar tinted in the theme's primary color and set as the action
 * bar.
 */
package ch.rawi.todolist.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.rawi.todolist.R;
import ch.rawi.todolist.overview.ThemeManager;

public class HelpActivity extends AppCompatActivity {

  /**
   * The layout must already be set, as onCreate does first; a layout without a toolbar is left
   * unthemed.
   */
  private void applyToolbarColor(final int backGround) {
    final Toolbar toolbar = findViewById(R.id.toolbar);
    if (toolbar != null) {
      toolbar.setBackgroundColor(backGround);
      setSupportActionBar(toolbar);
    }
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_help);

    final ThemeManager instance = ThemeManager.getInstance();
    this.applyToolbarColor(instance.getPrimaryColor(this));
  }
}
