package ch.rawi.todolist.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ch.rawi.todolist.view.fragments.TodoListFragment;

public class GroupPagerAdapter extends FragmentStatePagerAdapter {
    private int count;
    private boolean hasAllTab;
    private String[] titles;

    public GroupPagerAdapter(FragmentManager fm, int count, boolean hasAllTab) {
        super(fm);
        this.count = count;
        this.hasAllTab = hasAllTab;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Fails if setTitles was never called (titles is null) or if the array is shorter than
        // count.
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new TodoListFragment();
        Bundle b = new Bundle();
        // with the all-groups tab first, that tab gets -1 and the group positions shift by one
        if (hasAllTab && position == 0) {
            position = -1;
        } else if (hasAllTab) {
            position = position - 1;
        }
        // Example: with hasAllTab, page 3 stores group position 2; without it, page 3 stores 3.
        b.putInt("key_group_position", position);
        fragment.setArguments(b);
        return fragment;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }
}
