package ch.rawi.todolist.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.rawi.todolist.R;
import ch.rawi.todolist.overview.ThemeManager;

/**
 * Contains all the preferences for the app.
 */
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Kept from onAttach so onResume can read theme colors.
     */
    private Context context;
    private Toolbar toolbar;

    /**
     * Display chosen color, tab mode, list size, date format and checkbox position.
     */
    private void updatePreferenceSummaries() {
        //COLOR
        ListPreference prefColor = (ListPreference) findPreference("pref_color");
        if (prefColor != null) {
            //set application accent color name
            prefColor.setTitle(prefColor.getEntry());
        }

        //TAB MODE
        ListPreference prefTabMode = (ListPreference) findPreference("pref_tab_mode");
        if (prefTabMode != null) {
            //set mode name
            prefTabMode.setTitle(prefTabMode.getEntry());
        }

        //LIST SIZE
        ListPreference prefListSize = (ListPreference) findPreference("pref_list_size");
        if (prefListSize != null) {
            //set size name
            prefListSize.setSummary(prefListSize.getEntry());
        }

        //DATE FORMAT
        ListPreference prefDateFormat = (ListPreference) findPreference("pref_date_format");
        if (prefDateFormat != null) {
            //set format preview
            prefDateFormat.setSummary(prefDateFormat.getEntry());
        }

        //CHECKBOX POSITION
        ListPreference prefCheckboxPos = (ListPreference) findPreference("pref_checkbox_position");
        if (prefCheckboxPos != null) {
            //set position preview
            prefCheckboxPos.setSummary(prefCheckboxPos.getEntry());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    /**
     * Inflate preference UI from XML.
     * @param savedInstanceState the saved state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This fragment needs an AppCompatActivity whose layout has R.id.toolbar; the cast fails
        // with any other activity.
        Activity activity = getActivity();

        //connect member to the activity's toolbar
        toolbar = activity.findViewById(R.id.toolbar);

        //activate toolbar
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);

        //register itself to get informed about changed preferences
        PreferenceManager.getDefaultSharedPreferences(activity).registerOnSharedPreferenceChangeListener(this);

        //load default settings from xml
        PreferenceManager.setDefaultValues(activity, R.xml.preferences, false);

        //load resource from xml
        addPreferencesFromResource(R.xml.preferences);

        // Sets the labels once after loading; later changes arrive through
        // onSharedPreferenceChanged.
        updatePreferenceSummaries();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The toolbar color is applied on every resume, so a new accent shows without recreating
        // the activity.
        ThemeManager accentManager = ThemeManager.getInstance();

        //set toolbar color
        toolbar.setBackgroundColor(accentManager.getPrimaryColor(context));
    }

    @Override
    public void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Update the color and the summaries when a preference changed.
     * @param sharedPreferences the preferences
     * @param pref key of the changed preference
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String pref) {
        //handle accent color
        if (pref.equals("pref_color")) {
            //set new color
            ThemeManager accentManager = ThemeManager.getInstance();
            // Null is passed on when the key has no value.
            String colorName = sharedPreferences.getString(pref, null);
            // onResume is called next only to reuse its toolbar coloring with the new color.
            accentManager.setColorByName(colorName);
            updatePreferenceSummaries();

            //update fragment color
            onResume();
        }
        else if (pref.equals("pref_tab_mode") || pref.equals("pref_checkbox_position") || pref.equals("pref_list_size") || pref.equals("pref_date_format")) {
            // These keys only need their labels refreshed; other keys are ignored.
            updatePreferenceSummaries();
        }
    }

}
