/*
 * Renders GroupItem entries as card rows in a ListView. It reuses a row view when the list
 * supplies one. ThemeManager decides the text color, the card background and which icon variant is
 * shown.
 */
package ch.rawi.todolist.adapter.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import ch.rawi.todolist.R;
import ch.rawi.todolist.data.group.GroupItem;
import ch.rawi.todolist.overview.ThemeManager;

import java.util.ArrayList;

public class GroupListAdapter extends ArrayAdapter<GroupItem> {
    private Context context;
    /**
     * Same list instance handed to ArrayAdapter, so items added or removed through the adapter are
     * the ones indexed in getView.
     */
    private ArrayList<GroupItem> groups;

    public GroupListAdapter(Context context, ArrayList<GroupItem> items) {
        super(context, R.layout.listrow_todo, items);
        this.context = context;
        this.groups = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates listrow_group only when the ListView has no row to recycle; otherwise the given
        // row is refilled in place.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listrow_group, parent, false);
        }

        // position indexes the list passed to the constructor, which the adapter also reports
        // through getCount.
        GroupItem item = groups.get(position);
        TextView title = convertView.findViewById(R.id.group_row_title);
        title.setText(item.getName());
        
        ImageView icon = convertView.findViewById(R.id.group_row_icon);
        // Dark theme shows the white icon, white text and a dark card. Light theme keeps
        // the layout's colors and shows the plain icon.
        if (ThemeManager.getInstance().isDarkTheme(context)) {
            icon.setImageResource(item.getIconResAlt());
            title.setTextColor(ContextCompat.getColor(context, R.color.white));

            CardView cardView = convertView.findViewById(R.id.group_cardview);
            cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.dark_theme_background_cardview));
        } else {
            icon.setImageResource(item.getIconRes());
        }
        return convertView;
    }
}
