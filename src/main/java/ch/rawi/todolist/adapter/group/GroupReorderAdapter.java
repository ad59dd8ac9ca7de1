/*
 * Binds GroupItem entries to card rows in a RecyclerView for reordering groups. The adapter keeps
 * the caller's list and exposes it again through getGroups. A caller that changes the list's order
 * reads back that order from getGroups. Nothing in this adapter moves items or sends change
 * notifications.
 */
package ch.rawi.todolist.adapter.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ch.rawi.todolist.R;
import ch.rawi.todolist.data.group.GroupItem;
import ch.rawi.todolist.overview.ThemeManager;

import java.util.List;

public class GroupReorderAdapter extends RecyclerView.Adapter<GroupReorderAdapter.GroupViewHolder> {
    /**
     * Backing list shared with the caller; item count and binding read it directly each time.
     */
    private List<GroupItem> groups;

    public GroupReorderAdapter(List<GroupItem> groups) {
        this.groups = groups;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * Returns the same list object, not a copy, so its order reflects any changes made to it since
     * construction.
     */
    public List<GroupItem> getGroups() {
        return groups;
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        GroupItem item = groups.get(position);
        holder.title.setText(item.getName());
        holder.icon.setImageResource(item.getIconRes());
        Context context = holder.cardView.getContext();
        // In dark theme the white icon replaces the plain one set above, and the card and text
        // switch to dark-theme colors.
        if (ThemeManager.getInstance().isDarkTheme(context)) {
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.dark_theme_background_cardview));
            holder.icon.setImageResource(item.getIconResAlt());
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.icon.setImageResource(item.getIconRes());
        }
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the returned row itself.
        return new GroupViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.listrow_reorder_group, viewGroup, false));
    }

    /**
     * Looks up the card, title and icon views once per inflated row, so binding does not repeat
     * findViewById calls.
     */
    static class GroupViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView title;
        ImageView icon;

        /**
         * The row layout must contain group_cardview, group_row_title and group_row_icon, or the
         * fields stay null and binding fails.
         */
        GroupViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.group_cardview);
            title = itemView.findViewById(R.id.group_row_title);
            icon = itemView.findViewById(R.id.group_row_icon);
        }
    }
}
