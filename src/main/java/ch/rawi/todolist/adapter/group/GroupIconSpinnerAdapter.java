/*
 * Shows group icons in a spinner as bare ImageViews, one for the closed spinner and one for each
 * dropdown row, each using the icon's plain drawable. The array passed in is also kept so
 * positions can be looked up directly.
 */
package ch.rawi.todolist.adapter.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import ch.rawi.todolist.R;
import ch.rawi.todolist.listing.TodoUtils;

public class GroupIconSpinnerAdapter extends ArrayAdapter<GroupIcon> {

    private GroupIcon[] icons;

    public GroupIconSpinnerAdapter(Context context, GroupIcon[] groupIcons) {
        super(context, R.layout.support_simple_spinner_dropdown_item, groupIcons);
        icons = groupIcons;
    }

    private View createIconView(int position) {
        int icon = icons[position].getIconRes();
        ImageView view = new ImageView(getContext());
        view.setImageResource(icon);
        view.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Padding is 16dp left and right and 8dp top and bottom, converted to pixels for the
        // device density.
        int pad8 = TodoUtils.dpToPx(getContext(), 8);
        int pad16 = pad8 * 2;
        view.setPadding(pad16, pad8, pad16, pad8);
        return view;
    }

    /**
     * convertView is ignored, so each call creates a new ImageView instead of recycling one.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createIconView(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createIconView(position);
    }
}
