package ch.rawi.todolist.view.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ch.rawi.todolist.R;
import ch.rawi.todolist.overview.ThemeManager;
import ch.rawi.todolist.overview.TodoListController;
import ch.rawi.todolist.dialog.GroupEditorDialog;
import ch.rawi.todolist.view.fragments.GroupsFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Activity showing all groups
 */
public class GroupActivity extends AppCompatActivity {

  private void onAddGroupClicked(final View v) {
    final FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
    final Bundle bundle = new Bundle();
    bundle.putInt("key_dialogType", 1);
    // The count comes from the shared controller's group list, which onCreate reloads.
    bundle.putInt("key_group_count", TodoListController.getInstance().getGroups().size());
    final GroupEditorDialog dialog = new GroupEditorDialog();
    dialog.setArguments(bundle);
    dialog.show(fm, "");
  }

  private void setupAddButton() {
    final ThemeManager instance = ThemeManager.getInstance();
    final int color = instance.getAccentColor(this);

    final FloatingActionButton fab = findViewById(R.id.fab_add_group);
    if (fab != null) {
      // The button takes the theme accent color, and a layout without it is skipped.
      fab.setBackgroundTintList(ColorStateList.valueOf(color));
      fab.setOnClickListener(this::onAddGroupClicked);
    }
  }

  private void setupToolbar() {
    final int backGround = ThemeManager.getInstance().getPrimaryColor(this);
    final Toolbar toolbar = findViewById(R.id.toolbar);
    if (toolbar != null) {
      toolbar.setBackgroundColor(backGround);
      setSupportActionBar(toolbar);
    }
  }

  @Override
  public void onBackPressed() {
    // Starts a fresh MainActivity, as SubGroupActivity does, so its tabs and drawer show the
    // groups as changed here.
    startActivity(new Intent(this, MainActivity.class));
    finish();
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_groups);
    setupAddButton();
    setupToolbar();

    // Runs before the fragment is attached and before an add click can read getGroups().
    TodoListController.getInstance().reload(this);

    final View windowDecorView = getWindow().getDecorView();
    final ThemeManager instance = ThemeManager.getInstance();
    if (instance.isDarkTheme(this)) {
      final int darkGray = ContextCompat.getColor(this, R.color.dark_theme_background);
      windowDecorView.setBackgroundColor(darkGray);
    } else {
      // apply the theme's window background only when it resolves to a plain color
      final TypedValue typedValue = new TypedValue();
      this.getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
      if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
        windowDecorView.setBackgroundColor(typedValue.data);
      }
    }


    // replace swaps out any fragment already in content_frame, such as one restored after
    // recreation, so only one groups list is attached.
    final FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
    final Fragment groupFragment = new GroupsFragment();
    fm.replace(R.id.content_frame, groupFragment);
    fm.commit();
  }
}
