package ch.rawi.todolist.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.SQLException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import ch.rawi.todolist.R;
import ch.rawi.todolist.adapter.GroupPagerAdapter;
import ch.rawi.todolist.billing.BillingHandler;
import ch.rawi.todolist.data.group.GroupItem;
import ch.rawi.todolist.listing.TodoUtils;
import ch.rawi.todolist.overview.ThemeManager;
import ch.rawi.todolist.overview.TodoListController;
import ch.rawi.todolist.repository.TodoRepository;
import ch.rawi.todolist.dialog.SubgroupEditorDialog;
import ch.rawi.todolist.dialog.SupportDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    /**
     * Looked up again in styleFab on every resume; the page listener in setupTabs hides it on the
     * overview page and shows it on group pages.
     */
    private FloatingActionButton fab;
    private TabLayout tabLayout;
    /**
     * Set only by initAds after the ads SDK reports back outside the first run, so getAdView
     * returns null before that, on the first run or once ads are removed.
     */
    private AdView adView;
    private DrawerLayout drawerLayout;
    /**
     * Stays null when loading fails in onCreate, because setupNavigationDrawer then never runs;
     * onPostCreate and onOptionsItemSelected check for that.
     */
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    /**
     * App-private file holding firstrun, removed_ads, tab_position and key_sort_option; the
     * overview and tab mode settings are read from the default preferences instead.
     */
    private SharedPreferences preferences;

    /**
     * Returns null when overview is selected or no groups exist.
     * Otherwise, it returns the selected group.
     */
    private GroupItem getSelectedGroup(boolean isOverview) {
        ArrayList<GroupItem> groups = TodoListController.getInstance().getGroups();
        int selectedTabPosition = tabLayout.getSelectedTabPosition();

        // The overview tab maps to no group, so callers show a toast instead of acting.
        if(groups == null || groups.isEmpty() || (isOverview && selectedTabPosition == 0)) {
            return null;
        }

        // One is subtracted when the overview occupies tab 0: with the overview on, tab 3 maps to
        // groups.get(2); with it off, tab 3 maps to groups.get(3).
        return isOverview ? groups.get(selectedTabPosition - 1) : groups.get(selectedTabPosition);
    }

    private NavigationView.OnNavigationItemSelectedListener createNavigationListener() {
        return this::handleNavigationItem;
    }

    /**
     * Read fresh on each call rather than cached, defaulting to showing the overview when the
     * setting was never saved.
     */
    private boolean isOverviewShown() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_show_overview", true);
    }

    /**
     * Fixed drawer entries are matched by id; any other id is taken as a group's list index,
     * because setupNavigationDrawer gives each group item its position as id. The drawer is closed
     * before either path runs.
     */
    private boolean handleNavigationItem(MenuItem item) {
        item.setChecked(false);
        drawerLayout.closeDrawers();

        int id = item.getItemId();

        switch (id) {
            case R.id.menu_archive:
                startActivity(new Intent(this, ArchiveActivity.class));
                return true;
            case R.id.menu_backup:
                startActivity(new Intent(this, BackupActivity.class));
                return true;
            case R.id.menu_information:
                startActivity(new Intent(this, HelpActivity.class));
                return true;
            case R.id.menu_manage_groups:
                startActivity(new Intent(this, GroupActivity.class));
                return true;
            case R.id.menu_settings:
                startActivity(new Intent(this, PreferenceActivity.class));
                return true;
            case R.id.menu_support_developer:
                SupportDialog dialog = new SupportDialog();
                dialog.show(getSupportFragmentManager().beginTransaction(), "");
                return true;
        }

        //If overview is shown add +1 to position
        //Otherwise it will show the wrong group
        if(isOverviewShown()) {
            id += 1;
        }

        // For example, with the overview on, the group at list index 2 carries id 2 and selects
        // tab 3; an id with no matching tab selects nothing.
        TabLayout.Tab tab = tabLayout.getTabAt(id);

        if (tab != null) {
            tab.select();
        }

        return true;
    }

    /**
     * Callback passed to MobileAds.initialize; the banner is made visible and loaded only when
     * this is not the first run.
     */
    private void initAds(InitializationStatus initializationStatus) {
        boolean isFirstRun = preferences.getBoolean("firstrun", true);

        if (!isFirstRun) {
            adView = findViewById(R.id.adView);
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    private void openEditor(View view) {

        GroupItem groupItem = getSelectedGroup(isOverviewShown());

        if(groupItem == null) {
            String message  = getString(R.string.todolist_overview_group_action);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("key_editor_type", 2);
        intent.putExtra("key_group_id", groupItem.getId());
        startActivity(intent);
    }

    private void deleteTodos(CharSequence[] options, GroupItem group, String removeAllOptionText,
                             String removeDoneOptionText, DialogInterface dialog, int which) {
        final Toast toast = Toast.makeText(this, getString(R.string.message_todos_deleted), Toast.LENGTH_SHORT);
        String selectedOption = options[which].toString();
        // Captured by the confirmation listener, which runs only after the user confirms.
        final long groupId = group.getId();

        if (selectedOption.equals(removeAllOptionText)) {
            TodoUtils.showConfirmDialog(this, R.string.dialog_delete_all, R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TodoRepository.archiveAllTodosInGroup(MainActivity.this, groupId);
                    TodoListController.getInstance().refresh(MainActivity.this);
                    toast.show();
                }
            });

        } else if (selectedOption.equals(removeDoneOptionText)) {
            TodoRepository.archiveDoneTodosInGroup(this, groupId);
            TodoListController.getInstance().refresh(this);
            toast.show();
        }
    }

    /**
     * Stores the checked index, whose order follows showSortDialog's options: 0 creation date, 1
     * priority, 2 alphabetical, 3 reminder date. It then refreshes the controller and dismisses
     * the dialog, since a single-choice list does not close it on its own.
     */
    private void saveSortOption(SharedPreferences preferences, DialogInterface dialog, int which) {
        preferences
                .edit()
                .putInt("key_sort_option", which)
                .apply();

        TodoListController.getInstance().refresh(this);
        dialog.dismiss();
    }

    private void openHelp(DialogInterface dialog, int which) {
        startActivity(new Intent(this, HelpActivity.class));
    }

    /**
     * Reattaches the accent tint and click handler on every resume. The saved tab is only
     * reselected at the end of applyTheme, after this runs, so the stored tab position is checked
     * as well as the current selection before hiding the button for the overview.
     */
    private void styleFab(int accentColor) {
        fab = findViewById(R.id.fab);

        if (fab != null) {
            fab.setBackgroundTintList(ColorStateList.valueOf(accentColor));
            fab.setOnClickListener(MainActivity.this::openEditor);
        }

        if (isOverviewShown() && tabLayout.getSelectedTabPosition() == 0 && preferences.getInt("tab_position", 0) == 0) {
            fab.hide();
        } else {
            fab.show();
        }
    }

    /**
     * Adds all available groups to the navigation view and handles
     * the items click.
     */
    private void setupNavigationDrawer() {
        // Runs only from onCreate, so the drawer lists the groups present when the activity was
        // created.
        ArrayList<GroupItem> groups = TodoListController.getInstance().getGroups();
        MenuItem groupItem;

        if (groups != null) {

            for (int i = 0; i < groups.size(); i++) {
                GroupItem group = groups.get(i);

                // Each group item gets its list index as item id and order 1 inside the groups
                // menu group; handleNavigationItem turns that id back into a tab.
                groupItem = navigationView.getMenu().add(R.id.menu_group_groups, i, 1, group.getName());
                groupItem.setIcon(group.getIconRes());
            }
        }

        navigationView.setNavigationItemSelectedListener(createNavigationListener());

        //Drawer
        drawerLayout = findViewById(R.id.drawer);

        //Toggle button
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Ties the toolbar's home button to the drawer; onPostCreate syncs its icon and
        // onOptionsItemSelected forwards clicks to it. The overrides only call through to the base
        // behavior.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * Rebuilds pager and tabs from the current group list on every resume. The tab count is the
     * number of groups, plus one with the overview: three groups give four tabs, with the overview
     * at 0 and the groups at 1 to 3. Nothing happens if either view is missing or the controller
     * holds no list.
     */
    private void setupTabs(int accentColor) {
        ViewPager viewPager = findViewById(R.id.viewPager);

        if (tabLayout == null || viewPager == null) {
            return;
        }

        ArrayList<GroupItem> adapterGroups = TodoListController.getInstance().getGroups();

        if (adapterGroups != null) {

            int tabCount = adapterGroups.size();

            boolean showOverview = isOverviewShown();

            if (showOverview) {
                tabCount++;
            }

            // Tab mode defaults to icons only; the icon-and-title value sets both flags, and
            // titles become blank strings whenever titles are off.
            String tabMode = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("pref_tab_mode", getString(R.string.pref_tab_mode_icon_value));

            boolean showIcons = isIconTabMode(tabMode);
            boolean showTitles = isTitleTabMode(tabMode);
            String[] titles = new String[tabCount];
            int[] icons = new int[tabCount];

            //Add overview
            if (showOverview) {

                if (showIcons) {
                    icons[0] = R.drawable.ic_list_black_24dp;
                }

                titles[0] = showTitles ? getString(R.string.tab_overview) : "";
            }

            //Collect icons and titles of the groups
            for (int i = 0; i < adapterGroups.size(); i++) {

                GroupItem groupItem = adapterGroups.get(i);
                // Shifts each group past the overview slot, so list index i fills array slot i + 1
                // when the overview is on.
                int tabPosition = showOverview ? (i + 1) : i;

                // A null group leaves its title null and its icon 0 in that slot.
                if (groupItem != null) {

                    if (showIcons) {
                        icons[tabPosition] = groupItem.getIconResAlt();
                    }

                    titles[tabPosition] = showTitles ? groupItem.getName() : "";
                }
            }

            GroupPagerAdapter adapter = new GroupPagerAdapter(getSupportFragmentManager(), tabCount, showOverview);
            adapter.setTitles(titles);
            viewPager.setAdapter(adapter);

            tabLayout.setBackgroundColor(accentColor);
            // The listeners added on the last resume are removed before new ones are added.
            viewPager.clearOnPageChangeListeners();
            tabLayout.clearOnTabSelectedListeners();
            tabLayout.setupWithViewPager(viewPager);

            // setupWithViewPager creates the tabs from the adapter, so icons can only be attached
            // after it has run.
            if (showIcons) {

                for (int i = 0; i < tabCount; i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab == null) {
                        continue;
                    }
                    tab.setIcon(icons[i]);
                }
            }

            // Keeps the selected tab in step with swiping, hides the button on the overview page,
            // and shows it again on any other page when it is hidden.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int i) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);

                    if (tab != null) {
                        tab.select();
                    }


                    if (isOverviewShown() && i == 0) {
                        TodoUtils.hideFab(fab);
                    } else {

                        if (fab.getVisibility() != View.VISIBLE) {
                            TodoUtils.showFab(fab);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });

            // Switches the pager to the page of the tapped tab.
            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                }
            });
        }
    }

    /**
     * Returns quietly when the layout has no toolbar; otherwise it is colored and installed as the
     * action bar that the options menu fills.
     */
    private void styleToolbar(int color) {
        Toolbar toolbar = findViewById(R.id.toolbar);

        if (toolbar == null) {
            return;
        }

        toolbar.setBackgroundColor(color);
        setSupportActionBar(toolbar);
    }

    /**
     * The order matters: setupTabs must rebuild the tabs before styleFab reads the selected tab,
     * and the saved tab is reselected last, once all tabs exist.
     */
    private void applyTheme() {
        ThemeManager themeManager = ThemeManager.getInstance();

        int primaryColor = themeManager.getPrimaryColor(this);
        styleToolbar(primaryColor);
        setupTabs(primaryColor);

        int accentColor = themeManager.getAccentColor(this);
        styleFab(accentColor);

        View rootView = getWindow().getDecorView();

        //Change root background when dark theme setup is used
        if (themeManager.isDarkTheme(this)) {
            int background = ContextCompat.getColor(this, R.color.dark_theme_background);
            rootView.setBackgroundColor(background);
        } else {
            TypedValue typedValue = new TypedValue();
            // A drawable window background resolves to a non-color type and leaves the decor view
            // unchanged.
            getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);

            //If background is color set color of window decor view
            if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT){
                rootView.setBackgroundColor(typedValue.data);
            }
        }

        View headerView = navigationView.getHeaderView(0);
        TextView openTodosView =  headerView.findViewById(R.id.navigation_header_open_todos);

        //When dark grey is selected change text color to grey
        int color = themeManager.getColor() == ThemeManager.ThemeColor.DARK_GREY ?
                ContextCompat.getColor(this, ThemeManager.ThemeColor.GREY.getAccentRes()) : accentColor;
        openTodosView.setTextColor(color);

        // tab_position is written by onStop; a position with no tab, such as -1 or one beyond the
        // current tab count, leaves the selection as setupTabs left it.
        int selectedTabPosition = preferences.getInt("tab_position", 0);
        TabLayout.Tab tab = tabLayout.getTabAt(selectedTabPosition);

        //Select the last saved tab
        if (tab != null) {
            tab.select();
        }
    }

    private void showDeleteDialog() {
        GroupItem groupItem = getSelectedGroup(isOverviewShown());

        if(groupItem == null) {
            String message  = getString(R.string.todolist_overview_group_action);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return;
        }

        String removeDoneOptionText = getString(R.string.dialog_remove_done_tasks);
        String removeAllOptionText = getString(R.string.dialog_remove_all_tasks);
        // deleteTodos matches the choice by text, so both strings are passed along with the array.
        CharSequence[] options = new String[]{removeDoneOptionText, removeAllOptionText};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(groupItem.getName());
        builder.setItems(options, (dialog, which) -> deleteTodos(options, groupItem, removeAllOptionText, removeDoneOptionText, dialog, which));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showSortDialog() {
        CharSequence[] options = {
                getString(R.string.filter_option_creation_date),
                getString(R.string.filter_option_priority),
                getString(R.string.filter_option_alphabet),
                getString(R.string.filter_option_reminderDate)
        };

        // Same private file as the preferences field; the list preselects the stored option, or
        // the first one when none was saved.
        SharedPreferences preferences = getSharedPreferences("ch.rawi.todolist", MODE_PRIVATE);
        int selectedOption = preferences.getInt("key_sort_option", 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.action_sort));
        builder.setSingleChoiceItems(options, selectedOption, (dialog, which) -> saveSortOption(preferences, dialog, which));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens the subgroup editor with dialog type 1 and the selected group as parent; the overview
     * tab has no parent group, so it only gets a toast.
     */
    private void showAddSubgroupDialog() {
        GroupItem groupItem = getSelectedGroup(isOverviewShown());

        if(groupItem == null) {
            String message  = getString(R.string.todolist_overview_group_action);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return;
        }

        SubgroupEditorDialog subgroupDialog = new SubgroupEditorDialog();
        Bundle args = new Bundle();
        args.putInt("key_dialogType", 1);
        args.putLong("key_parent_id", groupItem.getId());
        subgroupDialog.setArguments(args);
        subgroupDialog.show(getSupportFragmentManager().beginTransaction(), "");
    }

    /**
     * Shown only from the first-run branch of onCreate; the positive button opens help, and the
     * negative one only closes the dialog.
     */
    private void showWelcomeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_welcome_title));
        builder.setMessage(R.string.dialog_welcome_text);
        builder.setPositiveButton(R.string.dialog_button_show_help, (dialog, which) -> openHelp(dialog, which));
        builder.setNegativeButton(R.string.dialog_button_no, (dialog, which) -> {
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The icon-and-title value counts as icon mode here and as title mode in isTitleTabMode.
     */
    private boolean isIconTabMode(String tabMode) {
        String iconAndTitleMode = getString(R.string.pref_tab_mode_icon_title_value);
        return tabMode.equals(getString(R.string.pref_tab_mode_icon_value)) || tabMode.equals(iconAndTitleMode);
    }

    private boolean isTitleTabMode(String tabMode) {
        String iconAndTitleMode = getString(R.string.pref_tab_mode_icon_title_value);
        return tabMode.equals(getString(R.string.pref_tab_mode_title_value)) || tabMode.equals(iconAndTitleMode);
    }

    public AdView getAdView() {
        return adView;
    }

    public NavigationView getNavigationView() {
        return navigationView;
    }

    /**
     * After the default back handling, finishAffinity also finishes the activities below this one
     * in the task that share its affinity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishAffinity();
    }

    /**
     * Binds the preferences file and views first, since later steps use them, then initializes
     * billing and starts ads except on the first run or after purchase. A first run inserts the
     * default group before the reload, so it is loaded with the rest, and clears the firstrun
     * flag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        preferences = getSharedPreferences("ch.rawi.todolist", MODE_PRIVATE);
        tabLayout = findViewById(R.id.tabs);
        navigationView = findViewById(R.id.navigation_view);
        BillingHandler.getInstance().initialize(this);

        //Ads
        boolean adsRemoved = preferences.getBoolean("removed_ads", false);
        boolean isFirstRun = preferences.getBoolean("firstrun", true);

        if (!adsRemoved && !isFirstRun) {
            // Skipped once the remove-ads purchase is recorded, and on the first run, which this
            // onCreate ends before the initialization reports back.
            MobileAds.initialize(this, this::initAds);
        }

        //Show welcome dialog on first run
        if (isFirstRun) {
            TodoRepository.insertDefaultGroup(this);
            showWelcomeDialog();

            //Don't show it again.
            preferences.edit().putBoolean("firstrun", false).apply();
        }

        //Load data
        try {
            // A database failure skips setupNavigationDrawer, leaving the drawer without groups
            // and drawerToggle null, and opens the data error screen.
            TodoListController.getInstance().reload(this);
            setupNavigationDrawer();
        } catch (SQLException error) {
            Log.e("MainActivity", error.getMessage());
            startActivity(new Intent(this, DataErrorActivity.class));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Hides the remove-ads entry once the removed_ads flag is stored.
        boolean adsRemoved = preferences.getBoolean("removed_ads", false);

        if (adsRemoved) {
            MenuItem removeAdsItem = menu.findItem(R.id.action_remove_ads);
            removeAdsItem.setVisible(false);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the billing singleton initialized in onCreate.
        BillingHandler.getInstance().clearInstance();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The drawer toggle gets the first look, so the toolbar's home button opens the drawer
        // rather than reaching the checks below. It is null when loading failed in onCreate.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (id == R.id.action_remove_ads) {
            // Starts the purchase flow for the remove-ads product through the billing singleton.
            BillingHandler.getInstance().launchPurchaseFlow("iap_remove_ads");
            return true;

        } else if (id == R.id.action_rate_app) {
            // Opens the store page for the app's package id.
            TodoUtils.openStorePage(this, "ch.rawi.todolist");

            return true;
        } else if (id == R.id.action_add_subgroup) {
            showAddSubgroupDialog();
            return true;
        } else if (id == R.id.action_sort) {
            showSortDialog();
            return true;
        } else if (id == R.id.action_delete_all) {
            showDeleteDialog();
            return true;
        } else if (id == R.id.action_about) {
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncs the toggle's icon with the drawer's open state once the activity state has been
        // restored.
        super.onPostCreate(savedInstanceState);

        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    /**
     * Any refresh failure opens the data error screen, yet applyTheme still runs and rebuilds the
     * tabs from whatever the controller holds.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            TodoListController.getInstance().refresh(this);
        } catch (Exception exc) {
            startActivity(new Intent(this, DataErrorActivity.class));
        }

        applyTheme();
    }

    @Override
    public void onStop() {
        // Saves the selected tab for applyTheme to reselect on the next resume; -1 is stored when
        // no tab is selected.
        super.onStop();

        if (tabLayout != null) {
            int currentPos = tabLayout.getSelectedTabPosition();
            preferences.edit().putInt("tab_position", currentPos).apply();
        }
    }
}
