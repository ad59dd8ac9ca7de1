/*
 * Plain data object for one group: name, icon code, optional parent id and sort position. Name and
 * icon code are fixed at construction, while id, parent and position are set afterwards, so id
 * stays 0 until setId is called.
 */
package ch.rawi.todolist.data.group;

import android.provider.BaseColumns;

import ch.rawi.todolist.adapter.group.GroupIcon;

public class GroupItem implements BaseColumns {
    private long id;
    private String name;
    private int iconId;
    /**
     * Boxed so it can be null. Null marks a root group; otherwise it holds the parent group's id.
     */
    private Long parentId;
    private int position;

    public GroupItem(String name, int iconId, Long parentId) {
        this.name = name;
        this.iconId = iconId;
        this.parentId = parentId;
    }

    public int getIconId() {
        return iconId;
    }

    /**
     * Both icons are looked up from iconId through GroupIcon. Nothing else is stored.
     */
    public int getIconRes() {
        return GroupIcon.fromCode(iconId).getIconRes();
    }

    public int getIconResAlt() {
        return GroupIcon.fromCode(iconId).getIconResAlt();
    }

    public long getId() {
        return id;
    }

    public Long getParentId() {
        return parentId;
    }

    public int getPosition() {
        return position;
    }

    public String getName() {
        return name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        // Child groups get a leading dash so they read as nested when shown in a flat list.
        if (parentId != null) {
            return "-  " + name;
        } else {
            return name;
        }
    }
}
