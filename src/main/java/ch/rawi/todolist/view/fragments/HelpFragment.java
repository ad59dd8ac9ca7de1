/*
 * Builds a fixed help screen. onCreateView inflates the help layout, pairs each help drawable with
 * its string resource as a HelpAdapter.HelpItem, and binds the list to a HelpAdapter. Entries
 * appear in the order they are added.
 */
package ch.rawi.todolist.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import ch.rawi.todolist.R;
import ch.rawi.todolist.adapter.help.HelpAdapter;

import java.util.ArrayList;

/**
 * Shows pictures with description for help.
 */
public class HelpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The last argument is false because the fragment manager attaches the returned view to
        // the container itself.
        View rootView = inflater.inflate(R.layout.fragment_help, container, false);

        ListView listHelp = rootView.findViewById(R.id.list_help);

        //prepare pictures and help texts
        ArrayList<HelpAdapter.HelpItem> helpItems = new ArrayList<>();

        // helpText is reused for every entry, so each getString must come directly before the add
        // that uses it.
        String helpText = getString(R.string.help_navigation);
        // The navigation entry is added first, so it is the top row of the list.
        helpItems.add(new HelpAdapter.HelpItem(R.drawable.help_navigation, helpText));

        helpText = getString(R.string.help_menu);
        helpItems.add(new HelpAdapter.HelpItem(R.drawable.help_menu, helpText));

        helpText = getString(R.string.help_task_tap);
        helpItems.add(new HelpAdapter.HelpItem(R.drawable.help_short_click, helpText));

        helpText = getString(R.string.help_group_tap);
        helpItems.add(new HelpAdapter.HelpItem(R.drawable.help_long_click, helpText));

        helpText = getString(R.string.help_subgroup);
        helpItems.add(new HelpAdapter.HelpItem(R.drawable.help_subgroup, helpText));

        helpText = getString(R.string.help_group_icons);
        helpItems.add(new HelpAdapter.HelpItem(R.drawable.help_group_icon, helpText));

        helpText = getString(R.string.help_backup);
        helpItems.add(new HelpAdapter.HelpItem(R.drawable.help_backup, helpText));

        // The adapter receives the finished list, so every item must be added before this point.
        HelpAdapter helpAdapter = new HelpAdapter(getContext(), helpItems);
        listHelp.setAdapter(helpAdapter);

        //register the list for a context menu
        registerForContextMenu(listHelp);

        return rootView;
    }

}
